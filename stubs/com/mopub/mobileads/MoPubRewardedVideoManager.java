package com.mopub.mobileads;

// Stand-in for MoPub SDK's com.mopub.mobileads.MoPubRewardedVideoManager: receives the rewarded
// video adapters' events. No app code listens for rewarded videos, so each event is logged.

import android.util.Log;

import com.mopub.common.MoPubReward;

public class MoPubRewardedVideoManager {

    private static final String TAG = "MoPubRewardedVideo";

    private static void log(Class<? extends CustomEventRewardedVideo> adapter, String id, String event) {
        Log.d(TAG, adapter.getSimpleName() + " " + id + ": " + event);
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> adapter, String id) {
        log(adapter, id, "loaded");
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> adapter, String id, MoPubErrorCode errorCode) {
        log(adapter, id, "failed " + errorCode);
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> adapter, String id) {
        log(adapter, id, "started");
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> adapter, String id) {
        log(adapter, id, "clicked");
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> adapter, String id) {
        log(adapter, id, "closed");
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> adapter, String id, MoPubReward reward) {
        log(adapter, id, "completed, reward " + reward);
    }
}
