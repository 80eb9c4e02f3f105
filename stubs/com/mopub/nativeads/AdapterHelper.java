package com.mopub.nativeads;

// Stand-in for MoPub SDK's com.mopub.nativeads.AdapterHelper: places ads in a list (the first at
// position start, then one every interval positions) and draws a native ad into a view.

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {

    private final Context context;
    private final int start;
    private final int interval;

    /** interval counts the ad itself: at least 2. */
    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
        this.start = start;
        this.interval = interval;
    }

    /** Draws the ad as its own renderer's binder says. */
    public View getAdView(View convertView, ViewGroup parent, NativeAd ad) {
        return getAdView(convertView, parent, ad, ad.renderer.viewBinder);
    }

    /** Reuses convertView, else inflates the binder's layout. */
    public View getAdView(View convertView, ViewGroup parent, NativeAd ad, ViewBinder viewBinder) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
        ad.render(view, viewBinder);
        return view;
    }

    public boolean isAdPosition(int position) {
        return position >= start && (position - start) % interval == 0;
    }

    /** The position among the list's own items of the item at this position. */
    public int shiftedPosition(int position) {
        return position - adsBefore(position);
    }

    /** The number of positions that count list items take once the ads are placed among them. */
    public int shiftedCount(int count) {
        int total = count;
        while (adsBefore(total) > total - count) {
            total++;
        }
        return total;
    }

    /** Ads at positions lower than this one. */
    private int adsBefore(int position) {
        return position <= start ? 0 : (position - start - 1) / interval + 1;
    }
}
