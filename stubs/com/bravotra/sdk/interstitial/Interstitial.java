package com.bravotra.sdk.interstitial;

// Stand-in for BravoTra SDK's com.bravotra.sdk.interstitial.Interstitial: loads at once, shows the
// plain full-screen "Ad" placeholder; closing it finishes the ad, then closes it.

import android.content.Context;

import com.bravotra.sdk.networking.BravotraRequestParams;

import standin.AdPlaceholder;

public class Interstitial {

    private final Context context;
    private final String placementId;
    private String adapter;
    private InterstitialListener listener;
    private BravotraRequestParams requestParams;
    private boolean loaded;

    public Interstitial(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** The mediation layer the ad is served through, e.g. "mopub". */
    public void setAdapter(String adapter) {
        this.adapter = adapter;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void setRequestParams(BravotraRequestParams requestParams) {
        this.requestParams = requestParams;
    }

    public void load() {
        AdPlaceholder.MAIN.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onInterstitialLoaded(this);
            }
        });
    }

    /** A loaded ad shows once. */
    public void show() {
        if (loaded && AdPlaceholder.showFullScreen(context, () -> {
            if (listener != null) {
                listener.onInterstitialFinished();
                listener.onInterstitialClosed();
            }
        }) != null) {
            loaded = false;
            if (listener != null) {
                listener.onInterstitialShown();
            }
        }
    }
}
