package com.selmevex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import org.jivesoftware.smackx.chatstates.ChatState;

/**
 * Receives in-app chat broadcasts whose action is suffixed with a user id, so each receiver hears
 * only the users it was built for.
 */
public class ChatEventReceiver extends BroadcastReceiver {
	/**
	 * Sender ID in notification extra
	 */
	private static final String EXTRA_SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";
	/**
	 * Extra, that contains extra data from chat event
	 */
	private static final String EXTRA_EXTRAS = "com.selmevex.EXTRA_CHAT_EVENT_EXTRAS";

	/**
	 * Argument in decomposition of {@code EXTRA_EXTRAS}, that represents message id in chat event broadcast
	 */
	public static final String ARG_MESSAGE_ID = "com.selmevex.MSG_ID";
	/**
	 * Argument in decomposition of {@code EXTRA_EXTRAS}, that represents chat state in chat state event broadcast
	 */
	public static final String ARG_CHAT_STATE = "acmt";

	/**
	 * Set of chat-relative actions
	 */
	public enum Action {
		/**
		 * Action for chat error. Extra includes sender id and bundle extra with decomposition keys
		 */
		ERROR("com.selmevex.BROADCAST_CHAT_ERROR") {
			@Override
			String getUserAction(@NonNull String userId) {
				// Builds "rawValue_userId". For example, MESSAGE for user "42" gives
				// "com.selmevex.BROADCAST_CHAT_MESSAGE_42".
				return String.format("%s_%s", rawValue, userId);
			}
		},
		/**
		 * Action for message from sender. Extra includes sender id and bundle extra with decomposition keys
		 */
		MESSAGE("com.selmevex.BROADCAST_CHAT_MESSAGE") {
			@Override
			String getUserAction(@NonNull String userId) {
				return String.format("%s_%s", rawValue, userId);
			}
		},
		/**
		 * Action for typing from sender. Extra includes sender id and bundle extra with decomposition keys
		 */
		TYPING("com.selmevex.BROADCAST_CHAT_TYPING") {
			@Override
			String getUserAction(@NonNull String userId) {
				return String.format("%s_%s", rawValue, userId);
			}
		},
		/**
		 * Action for receipt from sender. Extra includes sender id and bundle extra with decomposition keys
		 */
		RECEIPT("com.selmevex.BROADCAST_CHAT_RECEIPT") {
			@Override
			String getUserAction(@NonNull String userId) {
				return String.format("%s_%s", rawValue, userId);
			}
		};

		String rawValue;

		Action(@NonNull String value) {
			rawValue = value;
		}

		abstract String getUserAction(@NonNull String userId);
	}

	private IntentFilter intentFilter = new IntentFilter();
	private Callbacks callbacks;

	/**
	 * Creates receiver filtered by user to sender relation. This relation includes chat status listening between users (or to self)
	 * and error chat event appearing only in sender chat.
	 *
	 * @param curUserId Current user id
	 * @param senderId  Sender (recipient) user id
	 * @see Action for available filtering actions and its extras
	 */
	public ChatEventReceiver(@NonNull String curUserId, @NonNull String senderId, @NonNull Callbacks callbacks) {
		this.callbacks = callbacks;
		// Errors, typing and receipts are heard only from the sender. Messages are heard from both
		// users.
		intentFilter.addAction(Action.ERROR.getUserAction(senderId));
		intentFilter.addAction(Action.MESSAGE.getUserAction(senderId));
		// Also listens for this user's own MESSAGE broadcasts, so messages sent from this device
		// reach onMessage too.
		intentFilter.addAction(Action.MESSAGE.getUserAction(curUserId));
		intentFilter.addAction(Action.TYPING.getUserAction(senderId));
		intentFilter.addAction(Action.RECEIPT.getUserAction(senderId));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is matched against one rebuilt from this extra, so the sender extra must
		// equal the id in the action suffix, as notify guarantees.
		final String senderId = intent.getStringExtra(EXTRA_SENDER_ID);
		if (Action.ERROR.getUserAction(senderId).equals(intent.getAction())) {
			// Message id defaults to "" when the key is absent. The extras bundle itself is read
			// without a null check.
			String messageId = intent.getBundleExtra(EXTRA_EXTRAS).getString(ARG_MESSAGE_ID, "");
			callbacks.onError(senderId, messageId);
		} else if (Action.MESSAGE.getUserAction(senderId).equals(intent.getAction())) {
			String messageId = intent.getBundleExtra(EXTRA_EXTRAS).getString(ARG_MESSAGE_ID, "");
			callbacks.onMessage(senderId, messageId);
		} else if (Action.TYPING.getUserAction(senderId).equals(intent.getAction())) {
			String state = intent.getBundleExtra(EXTRA_EXTRAS).getString(ARG_CHAT_STATE);
			// Typing is true only for the "composing" state. Any other state, or none, reports
			// false.
			callbacks.onTyping(senderId, ChatState.composing.name().equals(state));
		} else if (Action.RECEIPT.getUserAction(senderId).equals(intent.getAction())) {
			final String messageId = intent.getBundleExtra(EXTRA_EXTRAS).getString(ARG_MESSAGE_ID, "");
			// The receipt callback runs 1000 ms later on the looper of the thread that called
			// onReceive.
			new Handler().postDelayed(() -> callbacks.onReceipt(senderId, messageId), 1000L);
		}
	}

	public IntentFilter getIntentFilter() {
		return intentFilter;
	}

	/**
	 * Send chat event broadcast
	 *
	 * @param context Current context
	 * @param action  Specifies broadcast action, see {@link Action}
	 * @param curUser Current user id (only for notification)
	 * @param extras  Something extra, that receiver should use while onReceive
	 */
	public static void notify(@NonNull Context context, @NonNull Action action, @NonNull String curUser, Bundle extras) {
		final String broadcastAction = action.getUserAction(curUser);
		Intent intent = new Intent(broadcastAction);
		// Limits delivery to this app's package.
		intent.setPackage(context.getPackageName());
		// The current user is both the action suffix and the sender extra, which is how onReceive
		// recovers the sender.
		intent.putExtra(EXTRA_SENDER_ID, curUser);
		intent.putExtra(EXTRA_EXTRAS, extras);
		context.sendBroadcast(intent);
	}

	/**
	 * Callback interface for chat events listener
	 */
	public interface Callbacks {
		/**
		 * Chat error detected callback
		 *
		 * @param senderId  Recipient id
		 * @param messageId Corresponding message id
		 */
		void onError(@NonNull String senderId, @NonNull String messageId);

		/**
		 * Incoming message detected callback
		 *
		 * @param senderId  Message sender id
		 * @param messageId Message id
		 */
		void onMessage(@NonNull String senderId, @NonNull String messageId);

		/**
		 * Receipt detected callback
		 *
		 * @param senderId  Receipt sender id
		 * @param messageId Corresponding message id
		 */
		void onReceipt(@NonNull String senderId, @NonNull String messageId);

		/**
		 * Typing state detected callback
		 *
		 * @param senderId Typing user id on recipient client
		 * @param isTyping True if typing started, false if typing ended
		 */
		void onTyping(@NonNull String senderId, boolean isTyping);
	}
}
