package com.mopub.mobileads;

// Stand-in for MoPub SDK's com.mopub.mobileads.MoPubInterstitial: loads at once, shows the plain
// full-screen "Ad" placeholder and tells its listener of each step on the main thread.

import android.app.Activity;

import standin.AdPlaceholder;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private String keywords;
    private boolean ready;

    private final Runnable loaded = () -> {
        ready = true;
        if (listener != null) {
            listener.onInterstitialLoaded(this);
        }
    };

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void load() {
        AdPlaceholder.MAIN.removeCallbacks(loaded);
        AdPlaceholder.MAIN.post(loaded);
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows a loaded ad once; returns whether it showed. */
    public boolean show() {
        if (!ready || AdPlaceholder.showFullScreen(activity, () -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        }) == null) {
            return false;
        }
        ready = false;
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
        return true;
    }

    public void destroy() {
        AdPlaceholder.MAIN.removeCallbacks(loaded);
        listener = null;
        ready = false;
    }
}
