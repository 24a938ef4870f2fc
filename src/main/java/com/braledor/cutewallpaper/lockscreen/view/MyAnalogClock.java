/*
 * Thin VectorAnalogClock subclass whose only addition is calling the library's initializeSimple
 * from each of its four constructors, after the superclass constructor has run, so the clock is
 * set up the same way whether built in code or inflated from XML.
 */
package com.braledor.cutewallpaper.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;

import com.turki.vectoranalogclockview.VectorAnalogClock;

public class MyAnalogClock extends VectorAnalogClock {

    public MyAnalogClock(Context context) {
        super(context);
        init();
    }

    public MyAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyAnalogClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MyAnalogClock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    private void init(){
        initializeSimple();
    }
}
