package com.selmevex.utils;

import android.util.Log;

/**
 * The app's log: each call goes to android.util.Log with the same tag and message. A null message
 * is written as "null" instead of making Log throw.
 */
public class TJLog {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}
