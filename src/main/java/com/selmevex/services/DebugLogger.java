package com.selmevex.services;

public class DebugLogger {

    public static final String LOG_FILE = "sdcard/log.txt";

    public static final boolean LOG_ENABLE = false;

    /**
     * Does nothing. LOG_ENABLE and LOG_FILE are not read here.
     */
    public static void appendLog(String text) {
    }
}
