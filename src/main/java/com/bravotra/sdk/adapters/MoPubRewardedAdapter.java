/*
 * Serves a BravoTra Interstitial as a MoPub rewarded video. loadWithSdkInitialized reads the
 * placement id and privacy state, builds the interstitial with a listener that forwards its events
 * to MoPubRewardedVideoManager, and starts the load. The isVideoLoaded flag is set by that
 * listener; hasVideoAvailable reports it, and showVideo checks it before calling show. Below
 * KitKat, or without a non-empty invh server extra, the load fails at once and no interstitial is
 * built.
 */
package com.bravotra.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bravotra.sdk.interstitial.Interstitial;
import com.bravotra.sdk.interstitial.InterstitialListener;
import com.bravotra.sdk.networking.BravotraRequestParams;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;

import java.util.Map;

/**
 * Bridges a BravoTra Interstitial into MoPub's rewarded-video callbacks. Every event is reported
 * under this class and the network id "BravoTraRewarded".
 */
public class MoPubRewardedAdapter extends CustomEventRewardedVideo {

    static final String REWARDED_FACILITY = "MoPubInterstitialAdapter";
    static final String TAG = "MoPubRewarded";

    /**
     * Holds the ad-report local extra as a string when it is present; otherwise it stays empty.
     */
    String extra = "";
    /**
     * Placement id passed to the Interstitial, taken from the invh server extra.
     */
    String invh;
    Context context;
    protected Interstitial interstitial;
    protected InterstitialListener interstitialListener;
    /**
     * Starts false; only the load-success and load-failure callbacks change it.
     */
    boolean isVideoLoaded = false;

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        Log.d(TAG, "BravoTra MoPub Adapter >> loadRewarded");
        // The activity becomes the context the Interstitial is built with.
        this.context = activity;

        try {
            // Devices below API 19 get VIDEO_NOT_AVAILABLE without any request being made.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(this.getClass(), getAdNetworkId(), MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            } else {
                PersonalInfoManager mgr = MoPub.getPersonalInformationManager();
                // gdprApplies is sent to the request as "1" or "0".
                String gdpr = mgr.gdprApplies()?"1":"0";
                String gdprConsent = mgr.getConsentData().getConsentedVendorListIabFormat();
                // When the IAB vendor-list string is null or empty, the consent value falls back
                // to "1" or "0" from canCollectPersonalInformation; for example, with no vendor
                // string and collection allowed, gdpr_consent is sent as 1.
                if(gdprConsent == null || gdprConsent.length() == 0){
                    gdprConsent = mgr.canCollectPersonalInformation()?"1":"0";
                }

                // A missing or empty invh goes to the else branch as ADAPTER_CONFIGURATION_ERROR;
                // a key mapped to null throws NullPointerException on isEmpty, which the catch
                // reports as INTERNAL_ERROR.
                if (serverExtras != null && serverExtras.containsKey("invh") && !serverExtras.get("invh").isEmpty()) {
                    invh = serverExtras.get("invh");
                    // The ad-report extra is converted with toString only when the key exists and
                    // its value is non-null.
                    if (localExtras.containsKey("mopub-intent-ad-report") && localExtras.get("mopub-intent-ad-report") != null) {
                        extra = localExtras.get("mopub-intent-ad-report").toString();
                    }
                    interstitial = new Interstitial(context, invh);
                    // Marks the interstitial with the adapter name "mopub".
                    interstitial.setAdapter("mopub");

                    // Each BravoTra event maps to one MoPub rewarded-video event. Load and failure
                    // also keep isVideoLoaded in step.
                    interstitialListener = new InterstitialListener() {
                        @Override
                        public void onInterstitialLoaded(Interstitial interstitial) {
                            isVideoLoaded = true;
                            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(MoPubRewardedAdapter.this.getClass(), getAdNetworkId());
                        }

                        @Override
                        public void onInterstitialFailed(String error) {
                            isVideoLoaded = false;
                            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MoPubRewardedAdapter.this.getClass(), getAdNetworkId(), MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                        }

                        @Override
                        public void onInterstitialClosed() {
                            MoPubRewardedVideoManager.onRewardedVideoClosed(MoPubRewardedAdapter.this.getClass(), getAdNetworkId());
                        }

                        @Override
                        public void onInterstitialClicked() {
                            MoPubRewardedVideoManager.onRewardedVideoClicked(MoPubRewardedAdapter.this.getClass(), getAdNetworkId());
                        }

                        @Override
                        public void onInterstitialShown() {
                            MoPubRewardedVideoManager.onRewardedVideoStarted(MoPubRewardedAdapter.this.getClass(), getAdNetworkId());
                        }

                        @Override
                        public void onInterstitialFinished() {
                            // Completion grants a success reward built from an empty label and the
                            // fixed amount -123, not from any value supplied by the ad.
                            MoPubReward mpReward = MoPubReward.success("", -123);
                            MoPubRewardedVideoManager.onRewardedVideoCompleted(MoPubRewardedAdapter.this.getClass(), getAdNetworkId(), mpReward);
                        }
                    };
                    // The listener is attached before load so that callbacks from this load are
                    // not missed.
                    interstitial.setListener(interstitialListener);
                    BravotraRequestParams requestParams = new BravotraRequestParams();
                    requestParams.setParam("gdpr",gdpr);
                    requestParams.setParam("gdpr_consent",gdprConsent);
                    // v_rewarded=1 is sent alongside the two consent values.
                    requestParams.setParam("v_rewarded", 1);
                    interstitial.setRequestParams(requestParams);
                    // MoPub learns whether this load succeeded or failed only through the listener
                    // callbacks above.
                    interstitial.load();
                    MoPubUtils.setAdReport(TAG, localExtras);
                } else {
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(this.getClass(), getAdNetworkId(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            }
        }catch(Exception ex){
            // Any exception while setting up or starting the load ends here, is logged and
            // reported as a load failure.
            Log.d(TAG, "BravoTra MoPub Adapter >> error "+ex.getLocalizedMessage());
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(this.getClass(), getAdNetworkId(), MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Reports the flag that the listener's load callbacks maintain.
        return isVideoLoaded;
    }

    @Override
    protected void showVideo() {
        // A show request made before a successful load is ignored, and nothing is reported to
        // MoPub.
        if (isVideoLoaded) {
            interstitial.show();
        }
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // No separate SDK setup is done here; it always returns true.
        return true;
    }

    @Override
    protected void onInvalidate() {

    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // No lifecycle listener is supplied.
        return null;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return "BravoTraRewarded";
    }

}
