/*
 * Binds StickerListFragment's two required views by id and clears them again on unbind.
 */
package com.selmevex.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmevex.R;

public class StickerListFragment_ViewBinding implements Unbinder {
    private StickerListFragment target;

    @UiThread
    public StickerListFragment_ViewBinding(StickerListFragment target, View source) {
        this.target = target;

        // Each lookup is required, so a missing view or one of the wrong type throws and names the
        // field.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.sticker_recycle, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.view_circle_progress, "field 'mProgress'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StickerListFragment target = this.target;
        // Calling unbind a second time throws, because the target was nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the views after the fragment's view is destroyed.
        target.mRecyclerView = null;
        target.mProgress = null;
    }
}
