/*
 * Callback contract for recording an emoji as recently used, with a Context.
 */
package com.pelvitix.listeners;

import android.content.Context;

import com.pelvitix.emoji.Emojicon;

public interface EmojiconRecents {
	public void addRecentEmoji(Context context, Emojicon emojicon);
}
