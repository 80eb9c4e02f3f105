package com.mopub.nativeads;

// Stand-in for MoPub SDK's com.mopub.nativeads.MoPubNative: each request loads one placeholder
// native ad for the registered renderer and hands it to the listener on the main thread.

import android.content.Context;

import standin.AdPlaceholder;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Context context;
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest(RequestParameters requestParameters) {
        final MoPubStaticNativeAdRenderer rendererAsked = renderer;
        AdPlaceholder.MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (rendererAsked == null) {
                listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
            } else {
                listener.onNativeLoad(new NativeAd(rendererAsked));
            }
        });
    }

    /** Requests still pending are then delivered to nobody. */
    public void destroy() {
        listener = null;
    }
}
