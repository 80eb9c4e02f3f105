package com.mopub.nativeads;

// Stand-in for MoPub SDK's com.mopub.nativeads.NativeAd: one loaded placeholder native ad and the
// renderer that draws it; it remembers the view it was drawn into until cleared.

import android.view.View;

public class NativeAd {

    final MoPubStaticNativeAdRenderer renderer;
    private View shownIn;
    private boolean destroyed;

    NativeAd(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    void render(View view, ViewBinder binder) {
        if (!destroyed) {
            renderer.render(view, binder);
            shownIn = view;
        }
    }

    /** Forgets the view when it is the one this ad was drawn into. */
    public void clear(View view) {
        if (shownIn == view) {
            shownIn = null;
        }
    }

    public void destroy() {
        shownIn = null;
        destroyed = true;
    }
}
