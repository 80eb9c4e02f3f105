/*
 * Handles new-message broadcasts. It asks the callbacks whether to react for the sending user,
 * builds a generic notification model when the intent carries none, shows it, and plays a sound.
 * The owner registers it with getIntentFilter.
 */
package com.selmevex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.selmevex.R;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.LocalNotificationModel;

public class ChatMessageReceiver extends BroadcastReceiver {
	public static String ACTION_NEW_MESSAGE = "new_message_broadcast";
	public static String EXTRA_NOTIFICATION_DATA = "localNotificationData";
	private IntentFilter filter;
	private Callbacks callbacks;

	public ChatMessageReceiver(@NonNull Callbacks listener) {
		callbacks = listener;
		filter = new IntentFilter(ACTION_NEW_MESSAGE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) return;
		final String user = intent.getStringExtra(ServiceManager.KEY_USER_ID);
		// Both checks must pass; shouldShowMessage is not called when shouldPlaySound already
		// returned false.
		if (!callbacks.shouldPlaySound(user) || !callbacks.shouldShowMessage(user)) {
			return;
		}
		LocalNotificationModel model = (LocalNotificationModel) intent.getSerializableExtra(EXTRA_NOTIFICATION_DATA);
		// When the sender is "1" and no model was sent, nothing is shown, but the sound still
		// plays.
		if (model == null && !user.equalsIgnoreCase("1")) {
			String message = context.getString(R.string.new_message);
			model = new LocalNotificationModel(LocalNotificationModel.LocalNotificationType.UserPM, user, message);
		}
		if (model != null) {
			callbacks.showMessage(model);
		}
		// Runs whenever both checks passed, even if there was no model to show.
		callbacks.playSound();
	}

	public IntentFilter getIntentFilter() {
		return filter;
	}

	public interface Callbacks {
		void showMessage(@NonNull LocalNotificationModel model);

		boolean shouldPlaySound(@NonNull String user);

		boolean shouldShowMessage(@NonNull String user);

		void playSound();
	}
}
