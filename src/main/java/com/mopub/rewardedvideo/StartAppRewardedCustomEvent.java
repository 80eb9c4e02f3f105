/*
 * Adapts a StartApp rewarded video ad to MoPub's rewarded-video custom event contract. A load
 * creates a StartAppAd held in a single field. Its load, display and video callbacks are relayed
 * to MoPubRewardedVideoManager under this class and a fixed network id. That same field drives the
 * availability check, showing, lifecycle forwarding and invalidation, so a show is expected after
 * a successful load and before onInvalidate clears it.
 */
package com.mopub.rewardedvideo;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.utils.AdRequestSettings;
import com.mopub.utils.SimpleLifecycleListener;
import com.mopub.utils.startapp.StartAppCustomEventUtils;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.video.VideoListener;
import com.selmevex.utils.TJLog;

import java.util.Map;

public class StartAppRewardedCustomEvent extends CustomEventRewardedVideo {
    public static final String LOG_TAG = "StartAppRewardedCustomEvent";
    /**
     * Fixed network id returned by getAdNetworkId and passed with every manager callback, so all
     * events from this adapter share one id.
     */
    private static final String id = "MoPub.REWARDED_VIDEO";

    /**
     * Set by each load and cleared by onInvalidate; every other method reads it, and a new load
     * replaces any earlier ad.
     */
    private StartAppAd ad;

    @Nullable
    @Override
    protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
        // Returning null registers no separate SDK-level listener; events flow through the
        // anonymous listeners created in loadWithSdkInitialized and showVideo.
        return null;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // Each call builds a new listener, and each hook checks the field because the host
        // activity can resume, pause or go back before a load or after invalidation.
        return new SimpleLifecycleListener() {
            @Override
            public void onResume(Activity activity) {
                if (ad != null) {
                    ad.onResume();
                }
            }

            @Override
            public void onPause(Activity activity) {
                if (ad != null) {
                    ad.onPause();
                }
            }

            @Override
            public void onBackPressed(Activity activity) {
                if (ad != null) {
                    ad.onBackPressed();
                }
            }
        };
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return id;
    }

    @Override
    protected void onInvalidate() {
        if (ad != null) {
            // Detaching the video listener first stops a later completion from granting a reward
            // after invalidation, and nulling the field makes hasVideoAvailable report false.
            ad.setVideoListener(null);
            ad = null;
        }
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> map, @NonNull Map<String, String> map1) throws Exception {
        TJLog.d("MoPub", "StartAppRewardedCustomEvent");

        ad = new StartAppAd(activity);
        // The app-start extras are added to the local extras before both maps are turned into
        // StartApp ad preferences for a rewarded-video request.
        ad.loadAd(
                StartAppAd.AdMode.REWARDED_VIDEO,
                StartAppCustomEventUtils.extractAdPrefs(
                        activity,
                        AdRequestSettings.addAppStartExtras(map),
                        map1
                ),
                new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        TJLog.d(LOG_TAG, "onReceiveAd");
                        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(StartAppRewardedCustomEvent.class, id);
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        TJLog.d(LOG_TAG, "onFailedToReceiveAd");
                        // Every load failure is reported as no fill, whatever the SDK's reason.
                        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(StartAppRewardedCustomEvent.class, id, MoPubErrorCode.NETWORK_NO_FILL);
                    }
                }
        );
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> map, @NonNull Map<String, String> map1) throws Exception {
        // Always returns false, reporting that no SDK initialization was done here.
        return false;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Reports ready only when an ad exists and the SDK says it has finished loading.
        return this.ad != null && this.ad.isReady();
    }

    @Override
    protected void showVideo() {
        // The listener is set before showAd so that a completion during playback is seen;
        // completion grants a fixed reward of 5 "Tokens".
        this.ad.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                MoPubRewardedVideoManager.onRewardedVideoCompleted(StartAppRewardedCustomEvent.class, id, MoPubReward.success("Tokens", 5));
            }
        });

        // Display events map one to one onto manager calls: displayed to started, hidden to
        // closed, clicked to clicked.
        this.ad.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                MoPubRewardedVideoManager.onRewardedVideoClosed(StartAppRewardedCustomEvent.class, id);
            }

            @Override
            public void adDisplayed(Ad ad) {
                MoPubRewardedVideoManager.onRewardedVideoStarted(StartAppRewardedCustomEvent.class, id);
            }

            @Override
            public void adClicked(Ad ad) {
                MoPubRewardedVideoManager.onRewardedVideoClicked(StartAppRewardedCustomEvent.class, id);
            }

            @Override
            public void adNotDisplayed(Ad ad) {
            }
        });
    }
}
