package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Replacement for the unserved QuadFlask colorpicker library: only the members this app calls.
 * The dialog's positive button: the selected colour, and all colours chosen (here that one).
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
