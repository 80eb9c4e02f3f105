package com.tapit.advertising;

// Stand-in for TapIt SDK's com.tapit.advertising.TapItAdvertising: builds requests and full-screen ads.

import android.app.Activity;
import android.content.Context;

public class TapItAdvertising {

    private static final TapItAdvertising INSTANCE = new TapItAdvertising();

    public static TapItAdvertising get() {
        return INSTANCE;
    }

    public TapItAdRequest.Builder getAdRequestBuilder(String zoneId) {
        return new TapItAdRequest.Builder(zoneId);
    }

    public TapItInterstitialAd getInterstitialAd(Context context, TapItAdRequest request) {
        return new TapItInterstitialAd(context, request);
    }

    public TapItVideoInterstitialAd getVideoInterstitialAd(Activity activity, TapItAdRequest request) {
        return new TapItVideoInterstitialAd(activity, request);
    }
}
