/*
 * Records strings in a static list and answers whether a given string was recorded; add skips
 * duplicates, so each value is stored once. All state is static, so the object from getInstance
 * holds none of it.
 */
package com.selmevex.managers;

import java.util.ArrayList;

public class SupportVersionManager {

    private static SupportVersionManager manager;
    private static ArrayList<String> list = new ArrayList<>();

    private SupportVersionManager() {

    }

    public static SupportVersionManager getInstance() {

        if (manager == null) {
            manager = new SupportVersionManager();
        }

        return manager;
    }

    public static boolean isEnable(String value) {

        return list.contains(value);
    }

    public static void add(String value) {

        if (!list.contains(value)) {
            list.add(value);
        }
    }
}
