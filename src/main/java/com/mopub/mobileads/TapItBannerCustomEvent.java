/*
 * Adapts a TapIt banner view to MoPub's custom banner events. loadBanner checks the zone_id server
 * extra, creates the view with itself as listener and starts requests. The TapIt callbacks below
 * relay load, failure, expand, collapse and leave-app events to the MoPub listener stored during
 * load. onInvalidate detaches the listener from the view, stops requests and drops the view.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;

import com.tapit.advertising.TapItAdvertising;
import com.tapit.advertising.TapItBannerAdView;
import com.selmevex.utils.TJLog;

import java.util.Map;

public class TapItBannerCustomEvent extends CustomEventBanner implements TapItBannerAdView.BannerAdListener  {

    public static final String ZONE_ID = "zone_id";

    private TapItBannerAdView bannerAdView;
    private CustomEventBannerListener bannerListener;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localAdParameters, Map<String, String> serverAdParameters) {

        TJLog.d("Mopub", "TapItBannerCustomEvent");

        // An absent or empty zone_id fails immediately with ADAPTER_CONFIGURATION_ERROR, before
        // any listener is stored or view is created.
        if (!serverExtrasAreValid(serverAdParameters)) {
            customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        bannerListener = customEventBannerListener;
        bannerAdView = new TapItBannerAdView(context);

        bannerAdView.setListener(this);
        bannerAdView.setAdUpdateInterval(0);

        // Location tracking is off for banners, unlike the interstitial event, which turns it on.
        bannerAdView.startRequestingAds(TapItAdvertising.get()
                .getAdRequestBuilder(serverAdParameters.get(ZONE_ID))
                .setLocationTrackingEnabled(false)
                .getTapItAdRequest());
    }

    @Override
    protected void onInvalidate() {
        if(bannerAdView != null) {
            // Detaching first means this object stops being the view's listener before requests
            // are stopped.
            bannerAdView.setListener(null);
            bannerAdView.stopRequestingAds();
            bannerAdView = null;
        }
    }

    private boolean serverExtrasAreValid(Map<String, String> serverExtras) {
        return !TextUtils.isEmpty(serverExtras.get(ZONE_ID) );
    }

    @Override
    public void onReceiveBannerAd(TapItBannerAdView bannerAdView) {
        bannerListener.onBannerLoaded(bannerAdView);

    }

    @Override
    public void onBannerAdError(TapItBannerAdView bannerAdView, String error) {
        if(error != null)
            TJLog.d("TapItBannerCustomEvent", "" + error);
        // Every TapIt error, whatever its text, is reported as NETWORK_NO_FILL; the text is only
        // logged when it is not null.
        bannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    @Override
    public void onBannerAdFullscreen(TapItBannerAdView bannerAdView) {
        // Going fullscreen is reported as a click and then an expand, in that order.
        bannerListener.onBannerClicked();
        bannerListener.onBannerExpanded();

    }

    @Override
    public void onBannerAdDismissFullscreen(TapItBannerAdView bannerAdView) {
        // Leaving fullscreen is what MoPub sees as the banner collapsing.
        bannerListener.onBannerCollapsed();
    }

    @Override
    public void onBannerAdLeaveApplication(TapItBannerAdView bannerAdView) {
        bannerListener.onLeaveApplication();
    }
}
