package com.turkialkhateeb.materialcolorpicker;

import android.view.View;

/**
 * Replacement for the unserved materialcolorpicker library: only the members this app calls.
 * Gets the tapped swatch and its colour.
 */
public interface ColorListener {
    void OnColorClick(View v, int color);
}
