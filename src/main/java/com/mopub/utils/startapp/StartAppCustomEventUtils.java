package com.mopub.utils.startapp;

import android.app.Activity;

import com.startapp.android.publish.SDKAdPreferences;

import java.util.Map;

/**
 * Helpers for the StartApp custom events.
 */
public class StartAppCustomEventUtils {

    /**
     * The StartApp ad preferences from the age and gender that StartAppBannerExtras put into the
     * local extras; what is missing stays unset.
     */
    public static SDKAdPreferences extractAdPrefs(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        SDKAdPreferences prefs = new SDKAdPreferences();
        if (localExtras != null) {
            Object age = localExtras.get(StartAppBannerExtras.KEY_AGE);
            if (age instanceof Integer) {
                prefs.setAge((Integer) age);
            }
            Object gender = localExtras.get(StartAppBannerExtras.KEY_GENDER);
            if (gender instanceof SDKAdPreferences.Gender) {
                prefs.setGender((SDKAdPreferences.Gender) gender);
            }
        }
        return prefs;
    }
}
