package com.bravotra.sdk.adapters;

import android.util.Log;

import java.util.Map;

/**
 * Helpers for the BravoTra MoPub adapters.
 */
class MoPubUtils {

    static final String AD_REPORT_KEY = "mopub-intent-ad-report";

    /** Logs the ad report that MoPub put into the local extras, under the adapter's tag. */
    static void setAdReport(String tag, Map<String, Object> localExtras) {
        Object report = localExtras == null ? null : localExtras.get(AD_REPORT_KEY);
        if (report != null) {
            Log.d(tag, "MoPub ad report: " + report);
        }
    }
}
