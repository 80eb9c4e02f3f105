package com.mopub.mobileads;

// Stand-in for MoPub SDK's com.mopub.mobileads.CustomEventBanner: the base of a banner adapter for
// another ad network. The stand-in MoPubView shows its own placeholder and loads no adapter.

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();

        void onBannerExpanded();

        void onBannerCollapsed();

        void onLeaveApplication();
    }

    protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();
}
