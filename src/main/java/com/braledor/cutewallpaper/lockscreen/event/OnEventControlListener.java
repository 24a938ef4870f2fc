/*
 * Callback contract for a lock close and a seek-bar touch position.
 */
package com.braledor.cutewallpaper.lockscreen.event;

public interface  OnEventControlListener {
    void onCloseLockListener();
    void onTouchSeekBarListener(int position);
}
