/*
 * Callback contract for service events: leaving the lock, panel state, closing, seek-bar position
 * and button clicks by name.
 */
package com.braledor.cutewallpaper.lockscreen.event;

public interface OnEventServiceListener {
	void onOutLockScreenListener();
	void onPanelStateChangedListener(boolean isState);
	void onCloseLockListener();
	void onTouchSeekBarListener(int position);
	void onClickButtonListener(String button);
}
