package com.fyber.ads.interstitials.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * An HTML interstitial: the markup h is shown in the WebView b, which the handler callback b
 * builds (message 0) and loads (message 1) on the main thread.
 */
public class a {

    /** The WebView the markup is shown in, built by the handler callback. */
    WebView b;
    /** The interstitial's HTML markup. */
    String h;
    private Context context;

    /** A link tapped in the ad opens outside the ad, in the app that handles it. */
    private final WebViewClient client = new WebViewClient() {
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
    };

    /** Keeps the context the WebView was built with and lets the WebView fill its parent. */
    static void access$4900(a ad, Context context) {
        ad.context = context;
        ad.b.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    static WebViewClient access$5000(a ad) {
        return ad.client;
    }
}
