package com.braledor.cutewallpaper.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Intro row naming one permission (its android:text), with a check box at the end that shows
 * whether the permission is granted.
 */
public class ButtonPermission extends AppCompatTextView {

    public ButtonPermission(Context context, AttributeSet attrs) {
        super(context, attrs);
        isCheckedPermission(false);
    }

    /**
     * A granted permission shows a ticked box and a dimmed title.
     */
    public void isCheckedPermission(boolean isChecked) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, isChecked
                ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background, 0);
        setAlpha(isChecked ? 0.6f : 1f);
    }
}
