package com.tapit.advertising;

// Stand-in for TapIt SDK's com.tapit.advertising.TapItInterstitialAd: loads at once, shows the
// plain full-screen "Ad" placeholder and tells its listener when it loaded and closed.

import android.content.Context;

import standin.AdPlaceholder;

public class TapItInterstitialAd {

    public interface TapItInterstitialAdListener {
        void interstitialDidLoad(TapItInterstitialAd ad);

        void interstitialDidClose(TapItInterstitialAd ad);

        void interstitialDidFail(TapItInterstitialAd ad, String error);

        void interstitialActionWillLeaveApplication(TapItInterstitialAd ad);
    }

    private final Context context;
    private TapItInterstitialAdListener listener;
    private boolean loaded;

    TapItInterstitialAd(Context context, TapItAdRequest request) {
        this.context = context;
    }

    public void setListener(TapItInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdPlaceholder.MAIN.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.interstitialDidLoad(this);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A loaded ad shows once; without a screen to show on it does not show. */
    public void show() {
        if (loaded && AdPlaceholder.showFullScreen(context, () -> {
            if (listener != null) {
                listener.interstitialDidClose(this);
            }
        }) != null) {
            loaded = false;
        }
    }
}
