package com.github.florent37.shapeofview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Keeps the app's import of the unserved com.github name: the served
 * io.github.florent37.shapeofview.ShapeOfView (1.4.7) under its old package.
 */
public class ShapeOfView extends io.github.florent37.shapeofview.ShapeOfView {

    public ShapeOfView(Context context) {
        super(context);
    }

    public ShapeOfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
