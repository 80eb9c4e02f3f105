/*
 * Passes every broadcast that matches its action to onMessageReceived and reads nothing from the
 * intent. The owner registers it with getIntentFilter.
 */
package com.selmevex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

public class TJMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_TJ_MESSAGE_RECEIVED = "thijmess";
	private IntentFilter intentFilter = new IntentFilter(ACTION_TJ_MESSAGE_RECEIVED);
	private Callbacks callbacks;

	public TJMessageReceiver(@NonNull Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callbacks.onMessageReceived();
	}

	public IntentFilter getIntentFilter() {
		return intentFilter;
	}

	public interface Callbacks {
		void onMessageReceived();
	}
}
