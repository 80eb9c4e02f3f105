/*
 * Listens for the app-internal network broadcast sent by SystemNetworkReceiver and turns each one
 * into a connected or a disconnected callback. The owner registers it with getIntentFilter.
 */
package com.selmevex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

public class LocalNetworkReceiver extends BroadcastReceiver {
	private IntentFilter intentFilter = new IntentFilter(SystemNetworkReceiver.ACTION_NETWORK_STATE_CHANGED);
	private Callbacks callbacks;

	public LocalNetworkReceiver(@NonNull Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing state extra counts as disconnected.
		final boolean connected = intent.getBooleanExtra(SystemNetworkReceiver.EXTRA_STATE, false);
		if (connected) {
			// True when a network state had already been recorded before this change in the
			// current process.
			boolean reconnect = intent.getBooleanExtra(SystemNetworkReceiver.EXTRA_RECONNECTED, false);
			callbacks.onNetworkConnected(reconnect);
		} else {
			callbacks.onNetworkDisconnected();
		}
	}

	public IntentFilter getIntentFilter() {
		return intentFilter;
	}

	public interface Callbacks {
		void onNetworkConnected(final boolean reconnected);

		void onNetworkDisconnected();
	}
}
