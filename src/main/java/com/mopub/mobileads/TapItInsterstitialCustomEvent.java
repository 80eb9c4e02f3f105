/*
 * Adapts a TapIt interstitial ad to MoPub's custom interstitial events. loadInterstitial checks
 * the zone_id server extra, gets an ad for that zone with location tracking on, sets itself as
 * listener and loads. showInterstitial shows the ad only after TapIt reports it loaded. The TapIt
 * callbacks below relay load, close, failure and leave-app events to the MoPub listener saved
 * during load, and onInvalidate detaches and drops the ad.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;

import com.tapit.advertising.TapItAdvertising;
import com.tapit.advertising.TapItInterstitialAd;
import com.selmevex.utils.TJLog;

import java.util.Map;

public class TapItInsterstitialCustomEvent extends CustomEventInterstitial implements TapItInterstitialAd.TapItInterstitialAdListener {

    public static final String ZONE_ID = "zone_id";

    private CustomEventInterstitialListener interstitialListener;
    private TapItInterstitialAd mInterstitialAd;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localAdParameters, Map<String, String> serverAdParameters) {
        TJLog.d("Mopub", "TapItInsterstitialCustomEvent");

        // A missing or empty zone_id fails with ADAPTER_CONFIGURATION_ERROR before the listener is
        // saved or any ad is made.
        if (!serverExtrasAreValid(serverAdParameters)) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        interstitialListener = customEventInterstitialListener;

        mInterstitialAd = TapItAdvertising.get()
            .getInterstitialAd(context, TapItAdvertising.get()
                    .getAdRequestBuilder(serverAdParameters.get(ZONE_ID))
                    .setLocationTrackingEnabled(true)
                    .getTapItAdRequest()
            );
        // The listener is set before load so the result reaches interstitialDidLoad or
        // interstitialDidFail.
        mInterstitialAd.setListener(this);
        mInterstitialAd.load();

    }

    @Override
    protected void showInterstitial() {
        // Show is ignored when no ad exists or it is not yet loaded; onInterstitialShown is sent
        // by this class right after show, not by a TapIt callback.
        if(mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                interstitialListener.onInterstitialShown();
            }
        }
    }

    @Override
    protected void onInvalidate() {
        if(mInterstitialAd != null) {
            mInterstitialAd.setListener(null);
            // Dropping the ad makes any later showInterstitial do nothing.
            mInterstitialAd = null;
        }
    }

    private boolean serverExtrasAreValid(Map<String, String> serverExtras) {
        return !TextUtils.isEmpty(serverExtras.get(ZONE_ID) );
    }

    @Override
    public void interstitialDidLoad(TapItInterstitialAd tapItInterstitialAd) {
        interstitialListener.onInterstitialLoaded();
    }

    @Override
    public void interstitialDidClose(TapItInterstitialAd tapItInterstitialAd) {
        interstitialListener.onInterstitialDismissed();
    }

    @Override
    public void interstitialDidFail(TapItInterstitialAd tapItInterstitialAd, String error) {
        if(error != null)
            TJLog.d("TapItInsterstitialCustomEvent", "" + error);
        // Any failure is reported as NETWORK_NO_FILL; its text is only logged when it is not null.
        interstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    @Override
    public void interstitialActionWillLeaveApplication(TapItInterstitialAd tapItInterstitialAd) {
        // Leaving the app is reported as a click followed by leave-application.
        interstitialListener.onInterstitialClicked();
        interstitialListener.onLeaveApplication();
    }




}
