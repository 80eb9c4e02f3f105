package com.tapit.advertising;

// Stand-in for TapIt SDK's com.tapit.advertising.TapItBannerAdView: shows the plain "Ad"
// placeholder once requested (again every update interval, if one is set) and tells its listener.

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdPlaceholder;

public class TapItBannerAdView extends FrameLayout {

    public interface BannerAdListener {
        void onReceiveBannerAd(TapItBannerAdView bannerAdView);

        void onBannerAdError(TapItBannerAdView bannerAdView, String error);

        void onBannerAdFullscreen(TapItBannerAdView bannerAdView);

        void onBannerAdDismissFullscreen(TapItBannerAdView bannerAdView);

        void onBannerAdLeaveApplication(TapItBannerAdView bannerAdView);
    }

    private BannerAdListener listener;
    private int updateIntervalSeconds;

    private final Runnable received = new Runnable() {
        @Override public void run() {
            removeAllViews();
            addView(AdPlaceholder.banner(getContext()));
            if (listener != null) {
                listener.onReceiveBannerAd(TapItBannerAdView.this);
            }
            if (updateIntervalSeconds > 0) {
                AdPlaceholder.MAIN.postDelayed(this, updateIntervalSeconds * 1000L);
            }
        }
    };

    public TapItBannerAdView(Context context) {
        super(context);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** Seconds between two ads; 0 shows one ad only. */
    public void setAdUpdateInterval(int seconds) {
        updateIntervalSeconds = seconds;
    }

    public void startRequestingAds(TapItAdRequest request) {
        AdPlaceholder.MAIN.removeCallbacks(received);
        AdPlaceholder.MAIN.post(received);
    }

    public void stopRequestingAds() {
        AdPlaceholder.MAIN.removeCallbacks(received);
    }
}
