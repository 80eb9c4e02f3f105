package com.jirbo.adcolony;

// Stand-in for AdColony SDK's com.jirbo.adcolony.AdColony: remembers the configured zone and the
// resumed activity that videos show on.

import android.app.Activity;

public class AdColony {

    static String zoneId;
    static Activity activity;

    /** Videos can play once a zone is configured. */
    public static void configure(Activity activity, String clientOptions, String appId, String zoneId) {
        AdColony.zoneId = zoneId;
        AdColony.activity = activity;
    }

    public static void pause() {
        activity = null;
    }

    public static void resume(Activity activity) {
        AdColony.activity = activity;
    }
}
