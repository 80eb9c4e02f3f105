package com.tapit.advertising;

// Stand-in for TapIt SDK's com.tapit.advertising.TapItVideoInterstitialAd: loads at once, shows
// the plain full-screen "Ad" placeholder for the video and tells its listener when it loaded and closed.

import android.app.Activity;

import standin.AdPlaceholder;

public class TapItVideoInterstitialAd {

    public interface TapItVideoInterstitialAdListener {
        void videoInterstitialDidLoad(TapItVideoInterstitialAd ad);

        void videoInterstitialDidClose(TapItVideoInterstitialAd ad);

        void videoInterstitialDidFail(TapItVideoInterstitialAd ad, String error);

        void videoInterstitialActionWillLeaveApplication(TapItVideoInterstitialAd ad);
    }

    private final Activity activity;
    private TapItVideoInterstitialAdListener listener;
    private boolean loaded;

    TapItVideoInterstitialAd(Activity activity, TapItAdRequest request) {
        this.activity = activity;
    }

    public void setListener(TapItVideoInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdPlaceholder.MAIN.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.videoInterstitialDidLoad(this);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A loaded video shows once; without a screen to show on it does not show. */
    public void show() {
        if (loaded && AdPlaceholder.showFullScreen(activity, () -> {
            if (listener != null) {
                listener.videoInterstitialDidClose(this);
            }
        }) != null) {
            loaded = false;
        }
    }
}
