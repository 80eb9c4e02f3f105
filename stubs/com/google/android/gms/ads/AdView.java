package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a banner of its AdSize that
// shows the plain "Ad" placeholder once loaded.

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdPlaceholder;

public final class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;

    private final Runnable loaded = () -> {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        addView(AdPlaceholder.banner(getContext()),
                new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        AdPlaceholder.MAIN.removeCallbacks(loaded);
        AdPlaceholder.MAIN.post(loaded);
    }

    /** A placeholder has nothing running to pause or resume. */
    public void pause() {}

    public void resume() {}

    public void destroy() {
        AdPlaceholder.MAIN.removeCallbacks(loaded);
        removeAllViews();
    }
}
