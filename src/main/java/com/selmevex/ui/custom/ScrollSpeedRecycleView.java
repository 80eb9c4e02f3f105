/*
 * A RecyclerView that scales the vertical velocity of each fling by an adjustable factor, 0.85 by
 * default, before the normal fling runs.
 */
package com.selmevex.ui.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ScrollSpeedRecycleView extends RecyclerView {

    private float scrollFactor = 0.85f;

    public ScrollSpeedRecycleView(Context context) {
        super(context);
    }

    public ScrollSpeedRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollSpeedRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // e.g. a vertical velocity of 1000 becomes 850. Horizontal velocity passes through
        // unchanged, and a factor above 1 makes flings faster.
        velocityY = Math.round(velocityY * scrollFactor);
        return super.fling(velocityX, velocityY);
    }

    public void setScrollFactor(float scrollFactor) {
        this.scrollFactor = scrollFactor;
    }
}
