/*
 * Builds a four-by-three grid of text keys in the constructor and turns each tap into one of three
 * listener callbacks. A tap carries only the key's label, whose first character onClick reads to
 * pick the callback and, for a digit, its value.
 */
package com.braledor.cutewallpaper.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Number pad built in code: rows 1 2 3, 4 5 6, 7 8 9 and clear, 0, backspace. Each key reports to
 * one listener.
 */
public class BorderNumberInputView extends LinearLayout implements View.OnClickListener {
    /** Key labels row by row; "C" clears, "←" deletes the last digit. */
    private static final String KEYS = "123456789C0\u2190";
    private OnNumberInputViewListener listener;

    public interface OnNumberInputViewListener {
        void onNumberClick(BorderNumberInputView v, int num);

        void onClearClick(BorderNumberInputView v);

        void onBackwardClick(BorderNumberInputView v);
    }

    public BorderNumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            // Weight 1 on each row and on each key splits the height into four equal rows and each
            // row's width into three equal keys.
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
            for (int col = 0; col < 3; col++) {
                TextView key = new TextView(context);
                // The key at row r, column c takes character r*3+c of KEYS; row 3, column 2 is
                // index 11, the backspace arrow.
                key.setText(KEYS.substring(row * 3 + col, row * 3 + col + 1));
                key.setTextSize(28);
                key.setGravity(Gravity.CENTER);
                key.setPadding(0, padding, 0, padding);
                key.setOnClickListener(this);
                line.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    public void setListener(OnNumberInputViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set do nothing.
        if (listener == null) {
            return;
        }
        char key = ((TextView) v).getText().charAt(0);
        if (key == 'C') {
            listener.onClearClick(this);
        } else if (key == '\u2190') {
            listener.onBackwardClick(this);
        } else {
            // Any other label is a digit, so subtracting '0' gives its value; '7' minus '0' is 7.
            listener.onNumberClick(this, key - '0');
        }
    }
}
