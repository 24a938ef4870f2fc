package com.braledor.cutewallpaper.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * PIN field: instead of its text it draws one ring per expected digit, filled for each digit
 * typed. Once the set number of digits is in, it disables itself (further digits are dropped by
 * the caller) and reports the PIN; clear() empties and enables it again.
 */
public class BorderEditText extends AppCompatEditText {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dots = 4;
    private OnBorderEditTextListener listener;

    public interface OnBorderEditTextListener {
        void OnBorderEditTextComplete(BorderEditText v, String str);
    }

    public BorderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Digits come from the app's own number pad, never from the soft keyboard.
        setFocusable(false);
        setCursorVisible(false);
    }

    public void setListener(OnBorderEditTextListener listener) {
        this.listener = listener;
    }

    public void initSetDot(int number) {
        dots = number;
        invalidate();
    }

    public void clear() {
        setText("");
        setEnabled(true);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // listener is still null while the super constructor sets the first text.
        if (listener != null && text.length() == dots) {
            setEnabled(false);
            listener.OnBorderEditTextComplete(this, text.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) dots;
        float radius = Math.min(step, getHeight()) / 5;
        paint.setColor(getTextColors().getDefaultColor());
        paint.setStrokeWidth(radius / 4);
        int typed = length();
        for (int i = 0; i < dots; i++) {
            paint.setStyle(i < typed ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
