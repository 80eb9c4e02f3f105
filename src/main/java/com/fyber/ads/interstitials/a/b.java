/*
 * Handler callback that sets up and fills the owner's WebView on the Handler's thread. Message 0
 * creates the WebView from the Context in msg.obj, enables JavaScript and attaches the owner's
 * client. Message 1 loads the owner's h string as page data, so it relies on message 0 having run
 * first.
 */
package com.fyber.ads.interstitials.a;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.fyber.utils.StringUtils;

final class b implements Handler.Callback {

    final a a_3;

    b(a owner) {
        this.a_3 = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Context context = (Context) msg.obj;
                this.a_3.b = new WebView(context);
                a.access$4900(this.a_3, context);
                this.a_3.b.getSettings().setJavaScriptEnabled(true);
                this.a_3.b.setWebViewClient(a.access$5000(this.a_3));
                this.a_3.b.setScrollBarStyle(0);
                break;
            case 1:
                if (StringUtils.notNullNorEmpty(this.a_3.h)) {
                    this.a_3.b.loadDataWithBaseURL(null, this.a_3.h, null, "UTF-8", null);
                    break;
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
