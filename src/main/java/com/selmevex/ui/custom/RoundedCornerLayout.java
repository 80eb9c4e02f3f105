/*
 * A FrameLayout that draws each child clipped to a rectangle with rounded corners. init converts
 * the 6 dp radius to pixels and prepares two paints. For each child, drawChild paints a rounded
 * rect at the child's bounds, then draws the child's drawing-cache bitmap over it with SRC_IN, so
 * only pixels inside the rounded shape remain. A child with no cache bitmap is drawn the normal
 * way.
 */
package com.selmevex.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

public class RoundedCornerLayout extends FrameLayout {
    private static final float CORNER_RADIUS = 6.0f;
    private float cornerRadius;
    private Paint paint;
    private Paint maskPaint;
    private Bitmap maskBitmap;

    public RoundedCornerLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // A software layer lets the SRC_IN blend in drawChild combine with the rounded rect drawn
        // just before it into the same layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // e.g. at a display density of 2.0, the 6 dp radius becomes 12 px.
        cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                CORNER_RADIUS,
                context.getResources().getDisplayMetrics()
        );
        // paint for the rounded area the child is masked into
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        setWillNotDraw(false);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

        // The cache must be enabled before getDrawingCache can return a bitmap, and it can still
        // return null, for example for a child of zero size.
        child.setDrawingCacheEnabled(true);
        Bitmap bitmap = child.getDrawingCache();


        if (bitmap != null) {
            // draw the rounded area
            RectF rect = new RectF(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            // This rounded shape is the destination that SRC_IN keeps; the corners outside it
            // receive no bitmap pixels.
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            // draw the masked bitmap
            canvas.drawBitmap(bitmap, child.getLeft(), child.getTop(), maskPaint);

        } else {
            // not in cache, do the default
            super.drawChild(canvas, child, drawingTime);
        }


        // Returns true whichever branch ran, rather than the result of super.drawChild.
        return true;
    }

    /**
     * Builds an ALPHA_8 bitmap that is first fully opaque, then has the rounded rect cleared to
     * transparent, so only the four corners stay opaque.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        return mask;
    }


}
