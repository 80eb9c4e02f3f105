package com.crashlytics.android;

// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics: no crash server here, so a
// reported exception goes to the device log.

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal exception", throwable);
    }
}
