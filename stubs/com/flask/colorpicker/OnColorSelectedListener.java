package com.flask.colorpicker;

/**
 * Replacement for the unserved QuadFlask colorpicker library: only the members this app calls.
 * Called on each colour the user touches on the wheel.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
