package com.fyber.utils;

/**
 * String checks.
 */
public class StringUtils {

    /** True when text has at least one character. */
    public static boolean notNullNorEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
