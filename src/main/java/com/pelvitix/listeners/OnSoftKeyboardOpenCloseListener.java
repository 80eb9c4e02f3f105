/*
 * Soft keyboard visibility callbacks; only the open event carries the keyboard height.
 */
package com.pelvitix.listeners;

public interface OnSoftKeyboardOpenCloseListener {
	void onKeyboardOpen(int keyBoardHeight);

	void onKeyboardClose();
}
