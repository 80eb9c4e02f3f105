/*
 * Adapts a video interstitial from the TapIt SDK to MoPub's rewarded-video custom event contract.
 * MoPub calls loadWithSdkInitialized with server extras that carry the zone id. The ad is built
 * for that zone, given this object as its listener, and loaded. TapIt listener callbacks then pass
 * load success, failure, close, click and completion to MoPubRewardedVideoManager, keyed by this
 * class and the stored zone id. hasVideoAvailable and showVideo act only on a loaded ad, and
 * onInvalidate detaches the listener and drops the ad.
 */
package com.mopub.rewardedvideo;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.tapit.advertising.TapItAdvertising;
import com.tapit.advertising.TapItVideoInterstitialAd;
import com.selmevex.utils.TJLog;

import java.util.Map;

public class TapItRewardedCustomEvent extends CustomEventRewardedVideo implements TapItVideoInterstitialAd.TapItVideoInterstitialAdListener {

    public static final String LOG_TAG = StartAppRewardedCustomEvent.class.getSimpleName();
    /**
     * Key in the server extras map whose non-empty value is the TapIt zone id.
     */
    public static final String ZONE_ID = "zone_id";

    /**
     * Set on each valid load and passed as the network id in every report to
     * MoPubRewardedVideoManager.
     */
    private String zoneId;
    private TapItVideoInterstitialAd ad;

    /**
     * A missing key and an empty value both fail this check, since TextUtils.isEmpty is true for
     * null and for "".
     */
    private boolean serverExtrasAreValid(@NonNull final Map<String, String> serverExtras) {
        return !TextUtils.isEmpty(serverExtras.get(ZONE_ID));
    }

    @Nullable
    @Override
    protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
        return null;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return zoneId;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Does no SDK setup here and reports false.
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // This failure is reported before zoneId is read from these extras.
        if (!serverExtrasAreValid(serverExtras)) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(TapItRewardedCustomEvent.class, zoneId, MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }

        zoneId = serverExtras.get(ZONE_ID);
        // Test mode is set to false, so the request asks for live ads rather than test ads.
        ad = TapItAdvertising.get().getVideoInterstitialAd(activity,
                TapItAdvertising.get().getAdRequestBuilder(zoneId).setTestMode(false).getTapItAdRequest());
        // The listener is attached before load so that videoInterstitialDidLoad or
        // videoInterstitialDidFail reaches this object.
        ad.setListener(this);
        ad.load();
    }

    @Override
    protected boolean hasVideoAvailable() {
        return ad !=null && ad.isLoaded();
    }

    @Override
    protected void showVideo() {
        // If the ad is missing or still loading, nothing is shown and MoPub gets no callback from
        // this call.
        if (ad != null && ad.isLoaded()) {
            ad.show();
        }
    }

    @Override
    protected void onInvalidate() {
        if(ad != null) {
            // Clearing the listener first stops later TapIt callbacks from reaching MoPub after
            // invalidation.
            ad.setListener(null);
            ad = null;
        }
    }

    @Override
    public void videoInterstitialDidLoad(TapItVideoInterstitialAd tapItVideoInterstitialAd) {
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(TapItRewardedCustomEvent.class, zoneId);
    }

    @Override
    public void videoInterstitialDidClose(TapItVideoInterstitialAd tapItVideoInterstitialAd) {
        MoPubRewardedVideoManager.onRewardedVideoClosed(TapItRewardedCustomEvent.class, zoneId);
    }

    @Override
    public void videoInterstitialDidFail(TapItVideoInterstitialAd tapItVideoInterstitialAd, String s) {
        // The TapIt message is only logged; MoPub receives NETWORK_NO_FILL whatever the reason.
        if(s != null) {
            TJLog.d("TapItRewardedCustomEvent", "" + s);
        }

        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(TapItRewardedCustomEvent.class, zoneId, MoPubErrorCode.NETWORK_NO_FILL);
    }

    @Override
    public void videoInterstitialActionWillLeaveApplication(TapItVideoInterstitialAd tapItVideoInterstitialAd) {
        MoPubRewardedVideoManager.onRewardedVideoClicked(TapItRewardedCustomEvent.class, zoneId);
        // Leaving the app is reported as both a click and a completed view, with a fixed reward of
        // 5 "Tokens".
        MoPubRewardedVideoManager.onRewardedVideoCompleted(TapItRewardedCustomEvent.class, zoneId, MoPubReward.success("Tokens", 5));
    }
}
