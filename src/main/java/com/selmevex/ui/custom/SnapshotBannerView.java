/*
 * Mirrors another view by painting that view's drawing-cache bitmap onto this view's canvas.
 * setBanner stores the source view through a weak reference and turns its drawing cache on.
 * startSnapshoting lets onDraw paint, and stopSnapshoting stops it and releases the references.
 * onDraw rebuilds the bitmap at most once per UPDATE_EVERY milliseconds unless the old bitmap is
 * gone, and it paints only when something else triggers a redraw.
 */
package com.selmevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.selmevex.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Snapshot module
 */

@SuppressWarnings("ALL")
public class SnapshotBannerView extends View {

    private static final int UPDATE_EVERY = 16;// milliseconds

    /**
     * Both references are weak, so this view never keeps the source view or its cache bitmap
     * alive, and every use rechecks them.
     */
    private WeakReference<View> snapshotView;
    private WeakReference<Bitmap> cacheBitmap;

    private boolean isSnapshoting;

    private long lastUpdate = 0;

    public SnapshotBannerView(Context context) {
        super(context);
    }

    public SnapshotBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SnapshotBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isSnapshoting) return;
        if (!Utils.isWeakReferenceValid(snapshotView)) return;
        // Rebuild when the old bitmap reference is no longer valid or the throttle window has
        // passed. A redraw 30 ms after the last rebuild refreshes the bitmap, while one after 10
        // ms reuses the bitmap still held.
        if (!Utils.isWeakReferenceValid(cacheBitmap) ||
                System.currentTimeMillis() - lastUpdate > UPDATE_EVERY) { //throttle update
            snapshotView.get().buildDrawingCache();
            if (cacheBitmap != null) cacheBitmap.enqueue();
            cacheBitmap = new WeakReference<>(snapshotView.get().getDrawingCache());
            lastUpdate = System.currentTimeMillis();
        }
        if (cacheBitmap.get() == null || cacheBitmap.get().isRecycled()) return;

        if (cacheBitmap.get().getHeight() == 0 || cacheBitmap.get().getWidth() == 0) return; //width and height not defined yet

        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(cacheBitmap.get(), 0, 0, null);
    }

    /**
     * Set banner view
     */
    public void setBanner(View view) {
        if (view == null) return;
        view.setDrawingCacheEnabled(true);
        snapshotView = new WeakReference<>(view);
    }

    /**
     * Start snapshot
     */
    public void startSnapshoting() {
        this.isSnapshoting = true;
    }


    /**
     * Stop snapshot
     */
    public void stopSnapshoting() {
        this.isSnapshoting = false;
        // Without a live, unqueued bitmap reference the method returns here, leaving the source
        // view's drawing cache enabled.
        if (cacheBitmap != null && !cacheBitmap.isEnqueued()) {
            cacheBitmap.enqueue();
        } else {
            return;
        }
        if (!Utils.isWeakReferenceValid(snapshotView)) return;

        snapshotView.get().setDrawingCacheEnabled(false);
        snapshotView.enqueue();
    }
}
