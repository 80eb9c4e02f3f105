package com.mopub.mobileads;

// Stand-in for MoPub SDK's com.mopub.mobileads.MoPubView: a banner that, once loaded, shows the
// plain "Ad" placeholder and tells its listener on the main thread.

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import standin.AdPlaceholder;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener listener;
    private String adUnitId;
    private String keywords;
    private Location location;

    private final Runnable loaded = () -> {
        removeAllViews();
        addView(AdPlaceholder.banner(getContext()));
        if (listener != null) {
            listener.onBannerLoaded(this);
        }
    };

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /** The listener set when the load completes is the one told. */
    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdPlaceholder.MAIN.removeCallbacks(loaded);
        AdPlaceholder.MAIN.post(loaded);
    }

    public void destroy() {
        AdPlaceholder.MAIN.removeCallbacks(loaded);
        listener = null;
        removeAllViews();
    }
}
