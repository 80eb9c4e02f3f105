/*
 * Receives system connectivity changes and compares the active network type with the last one
 * seen, which is kept in a static field for the whole process. Only when the type changes does it
 * send an app-internal broadcast, limited to this package, carrying a connected flag and a
 * reconnected flag.
 */
package com.selmevex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemNetworkReceiver extends BroadcastReceiver {
	static final String ACTION_NETWORK_STATE_CHANGED = "com.selmevex.receivers.ACTION_STATE_CHANGED";
	static final String EXTRA_STATE = "com.selmevex.receivers.EXTRA_STATE";
	static final String EXTRA_RECONNECTED = "com.selmevex.receivers.EXTRA_RECONNECTED";
	/**
	 * -2 means no change has been handled yet in this process; -1 stands for no active network.
	 */
	private static int previousConnectionType = -2;
	private final static int CONNECTION_TYPE_UNRECOGNIZED = -2;

	@Override
	public void onReceive(Context context, Intent intent) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Example: the first event with network type T finds -2, so it broadcasts connected=true
		// and reconnected=false. Losing the network gives -1 (connected=false), and getting T back
		// then sends reconnected=true.
		int connectionType = activeNetworkInfo != null ? activeNetworkInfo.getType() : -1;
		if (previousConnectionType != connectionType) {
			Intent networkIntent = new Intent(ACTION_NETWORK_STATE_CHANGED);
			networkIntent.setPackage(context.getPackageName());
			networkIntent.putExtra(EXTRA_STATE, (activeNetworkInfo != null));
			networkIntent.putExtra(EXTRA_RECONNECTED, previousConnectionType != CONNECTION_TYPE_UNRECOGNIZED);
			context.sendBroadcast(networkIntent);
			// Saved only after sending, so later events with the same type are ignored.
			previousConnectionType = connectionType;
		}
	}
}
