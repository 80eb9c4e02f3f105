/*
 * Chat list item marking that a given user is typing. Two items are equal when they are of the
 * same class and carry equal user ids, with two null ids also counting as equal.
 */
package com.selmevex.models;

import android.support.annotation.NonNull;

import com.selmevex.ui.adapters.chat.ChatAdapter;

public class TypingMessageModel implements ChatAdapter.Item {

	private String userId;

	public TypingMessageModel(@NonNull String userId) {
		this.userId = userId;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		TypingMessageModel that = (TypingMessageModel) o;

		if (userId != null) {
			return userId.equals(that.userId);
		} else if (that.userId == null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isReversed() {
		return true;
	}
}
