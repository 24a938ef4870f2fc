/*
 * Callbacks a lock view raises: clicks, successful lock setup, touch actions and back.
 */
package com.braledor.cutewallpaper.lockscreen.event;

public interface OnLockViewListener {
	void onClickLockViewListener();
	void onSetLockSuccessfullyListener();
	void onTouchViewListener(int action);
	void onBackClickButtonListener();
}
