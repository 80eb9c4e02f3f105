package com.selmevex.utils;

import android.util.Log;

/**
 * Usage and problem tracking. Messages go to the log at their priority; screens are logged under
 * the "TJTracker" tag, one line per screen shown.
 */
public class TJTracker {

    private static final String TAG = "TJTracker";

    public enum Priority {
        ERROR(Log.ERROR),
        WARNING(Log.WARN);

        final int logPriority;

        Priority(int logPriority) {
            this.logPriority = logPriority;
        }
    }

    private static final TJTracker INSTANCE = new TJTracker();

    public static TJTracker get() {
        return INSTANCE;
    }

    public static void logMessage(Priority priority, String tag, String message) {
        Log.println(priority.logPriority, tag, String.valueOf(message));
    }

    /**
     * The name is one of the TRACK_* texts, for example "Android Settings page".
     */
    public void logScreen(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }
}
