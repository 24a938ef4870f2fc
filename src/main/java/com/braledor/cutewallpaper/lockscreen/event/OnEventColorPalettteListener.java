/*
 * Callback contract through which an implementer receives one Palette.
 */
package com.braledor.cutewallpaper.lockscreen.event;

import androidx.palette.graphics.Palette;

public interface OnEventColorPalettteListener {
   void onPaletteImageListener(Palette palette);
}
