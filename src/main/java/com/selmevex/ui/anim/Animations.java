/*
 * Static helpers start view animations on a given View and set its visibility right after starting
 * them, plus one helper that turns a Bitmap into a blurred Drawable. expand and collapse change
 * the layout height frame by frame through an anonymous Animation, with a duration equal to the
 * height in dp, so the speed is the same for any height. The other view helpers run an
 * AlphaAnimation, a ScaleAnimation in an AnimationSet, or an animation loaded from resources. No
 * state is kept between calls.
 */
package com.selmevex.ui.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import com.selmevex.R;
import com.selmevex.utils.FastBlur;
import com.selmevex.utils.Utils;

public class Animations {

    public static void expand(final View v) {
        // UNSPECIFIED specs on both axes measure the view's natural height, ignoring any limit
        // from the parent.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // The height starts at 0 before the view is shown, so the first frame does not flash the
        // full content.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame restores WRAP_CONTENT instead of a fixed pixel count, so later
                // content changes can still resize the view. For example, targetHeight 300 at
                // interpolatedTime 0.5 gives 150.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that the view's bounds change during the
                // animation.
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        int show_duration = (int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density);
        // For example, 300 px at density 2 gives 150 ms. Heights under 1 dp truncate to a 0 ms
        // duration.
        a.setDuration(show_duration);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // This reads the last measured height, so the view must already have been laid out. An
        // unmeasured view gives 0 and a 0 ms animation.
        final int initialHeight = v.getMeasuredHeight();
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The layout height is left at the last partial value when the view is hidden.
                // expand overwrites it with 0 before growing.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // For example, initialHeight 200 at interpolatedTime 0.25 gives 200 - 50 =
                    // 150.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Collapse speed of 1dp/ms
        int hide_duration = (int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(hide_duration);
        v.startAnimation(a);
    }

    public static void fadeIn(View view) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(300);
        view.startAnimation(fadeIn);
        // Visibility is set as soon as the 300 ms fade starts, not when it ends.
        view.setVisibility(View.VISIBLE);
    }

    public static void fadeOut(View view) {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300);
        view.startAnimation(fadeOut);
        view.setVisibility(View.INVISIBLE);
    }

    public static void slideInFromBottom(Context context, View view) {
        Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        view.startAnimation(slide);
        view.setVisibility(View.VISIBLE);
    }

    public static void slideOutToBottom(Context context, View view) {
        Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
        view.startAnimation(slide);
        // GONE is set right after the slide starts rather than from an animation listener.
        view.setVisibility(View.GONE);
    }

    public static void slideInFromTop(Context context, View view) {
        Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
        view.startAnimation(slide);
        view.setVisibility(View.VISIBLE);
    }

    public static void slideOutToTop(Context context, View view) {
        Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top);
        view.startAnimation(slide);
        view.setVisibility(View.GONE);
    }

    /**
     * The view starts at a scale of anchor size divided by pivotX/pivotY and grows to full size,
     * so both must be nonzero. An anchor width of 100 with pivotX 400 starts at an x scale of
     * 0.25.
     */
    public static void scaleUp(Context context, View view, Animation.AnimationListener listener, View anchor, float pivotX, float pivotY) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        float left = location[0];
        float top = location[1] - 108;
        // Pivots are absolute pixel values. For example, left 50, width 100 and pivotX 400 give 50
        // + 100*150/400 = 87.5.
        float scalePivotX = left + anchor.getWidth() * (anchor.getWidth() + left) / pivotX;
        float scalePivotY = top + anchor.getHeight() * (anchor.getHeight() + top) / pivotY;
        Animation zoom = new ScaleAnimation(anchor.getWidth() / pivotX, 1, anchor.getHeight() / pivotY, 1, scalePivotX, scalePivotY);
        zoom.setDuration(800);
        if (null != listener) {
            zoom.setAnimationListener(listener);
        }
        // Passing true makes the set's interpolator apply to both children. The 100 ms fade ends
        // long before the 800 ms zoom.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(zoom);
        Animation fadeIn = new AlphaAnimation(0.5f, 1);
        fadeIn.setDuration(100);
        set.addAnimation(fadeIn);
        view.startAnimation(set);
        view.setVisibility(View.VISIBLE);
    }

    public static void scaleDown(Context context, View view, Animation.AnimationListener listener, View anchor, float pivotX, float pivotY) {
        float displayWidth = Utils.getDisplayWidth(context);
        float displayHeight = Utils.getDisplayHeight(context);
        // The given offsets are added to the anchor's position in its parent. The y value is also
        // pushed down by 56 dp.
        pivotX = pivotX + anchor.getX();
        float top = pivotY + anchor.getY() + Utils.dpToPx(context, 56);
        pivotY = (Utils.dpToPx(context, 5) * 2) + top;
        // When the pivot lies in the right or bottom half of the display, it moves toward the
        // anchor's far edge, so the shrink heads there.
        if (pivotX >= displayWidth / 2) {
            pivotX = pivotX + (anchor.getWidth() - Utils.dpToPx(context, 8));
        }
        if (top >= displayHeight / 2) {
            pivotY = pivotY + (anchor.getHeight() - (Utils.dpToPx(context, 5) * 4));
        }
        // The end scale fits the anchor plus padding. For example, a 200 px anchor with 16 px of 8
        // dp padding on a 1080 px display gives (200+32)/1080 ≈ 0.215.
        Animation zoom = new ScaleAnimation(1f, (anchor.getWidth() + (Utils.dpToPx(context, 8) * 2)) / displayWidth, 1f, (anchor.getHeight() + Utils.dpToPx(context, 8)) / displayHeight, pivotX, pivotY);
        zoom.setDuration(500);
        if (null != listener) {
            zoom.setAnimationListener(listener);
        }
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(zoom);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        set.addAnimation(fadeOut);
        view.startAnimation(set);
        view.setVisibility(View.GONE);
    }

    public static void typing(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        Animation typing = AnimationUtils.loadAnimation(context, R.anim.typing);
        view.startAnimation(typing);
        view.setVisibility(View.INVISIBLE);
    }

    public static void winking(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        Animation winking = AnimationUtils.loadAnimation(context, R.anim.winking);
        view.startAnimation(winking);
        view.setVisibility(View.INVISIBLE);
    }

    public static void invalidText(Context context, View view) {
        Animation invalidText = AnimationUtils.loadAnimation(context, R.anim.focus_animation);
        // Visibility is not touched, so this works on an already visible view.
        view.startAnimation(invalidText);
    }

    public static Drawable blur(Context context, Bitmap image) {
        // Blurring a copy at one eighth of the size keeps the radius-2 pass cheap and widens its
        // visible spread once the result is stretched back up.
        final float BITMAP_SCALE = 0.125f;
        final float BLUR_RADIUS = 2f;

        // For example, 800x600 becomes 100x75. A side under 8 px truncates to 0, and
        // Bitmap.createBitmap rejects that with IllegalArgumentException.
        int width = (int) (image.getWidth() * BITMAP_SCALE);
        int height = (int) (image.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(inputBitmap);
        // Scaling the canvas lets a draw at 0,0 fill the small bitmap. The filter flag smooths the
        // downsampling.
        canvas.scale(BITMAP_SCALE, BITMAP_SCALE);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(image, 0, 0, paint);

        Bitmap outputBitmap = FastBlur.doBlur(inputBitmap, (int) BLUR_RADIUS, true);
        // The drawable wraps the small bitmap and is stretched to whatever bounds it is drawn at.
        return new BitmapDrawable(context.getResources(), outputBitmap);
    }
}
