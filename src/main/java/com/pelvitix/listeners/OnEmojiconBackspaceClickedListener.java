/*
 * Callback that receives the clicked View when the emoji backspace is pressed.
 */
package com.pelvitix.listeners;

import android.view.View;

public interface OnEmojiconBackspaceClickedListener {
	public void onEmojiconBackspaceClicked(View v);
}
