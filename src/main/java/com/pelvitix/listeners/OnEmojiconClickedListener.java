/*
 * Single-method callback that receives the Emojicon picked by the user.
 */
package com.pelvitix.listeners;

import com.pelvitix.emoji.Emojicon;

public interface OnEmojiconClickedListener {
	public void onEmojiconClicked(Emojicon emojicon);
}
