package com.mopub.mobileads;

// Stand-in for MoPub SDK's com.mopub.mobileads.CustomEventRewardedVideo: the base of a rewarded
// video adapter for another ad network; it reports through MoPubRewardedVideoManager.

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

public abstract class CustomEventRewardedVideo {

    /** A listener that a network's SDK calls for every ad of that network; none by default. */
    public interface CustomEventRewardedVideoListener {}

    protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
        return null;
    }

    protected abstract LifecycleListener getLifecycleListener();

    protected abstract String getAdNetworkId();

    protected abstract void onInvalidate();

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras,
            Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
            Map<String, String> serverExtras) throws Exception;

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();
}
