package com.mopub.nativeads;

// Stand-in for MoPub SDK's com.mopub.nativeads.MoPubStaticNativeAdRenderer: fills a native ad's
// views as its ViewBinder names them, with the plain placeholder ad (title "Ad", grey icons).

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MoPubStaticNativeAdRenderer {

    final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    void render(View view, ViewBinder binder) {
        setText(view, binder.titleId, "Ad");
        setText(view, binder.textId, "Placeholder ad");
        setText(view, binder.callToActionId, "Open");
        setImage(view, binder.iconImageId);
        setImage(view, binder.privacyInformationIconImageId);
    }

    private static void setText(View view, int id, String text) {
        View child = id == 0 ? null : view.findViewById(id);
        if (child instanceof TextView) {
            ((TextView) child).setText(text);
        }
    }

    private static void setImage(View view, int id) {
        View child = id == 0 ? null : view.findViewById(id);
        if (child instanceof ImageView) {
            ((ImageView) child).setImageDrawable(new ColorDrawable(Color.LTGRAY));
        }
    }
}
