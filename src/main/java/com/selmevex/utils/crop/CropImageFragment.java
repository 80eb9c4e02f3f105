package com.selmevex.utils.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selmevex.utils.BitmapUtils;

import java.io.File;

/**
 * Full-screen cropper over the current screen. The user moves the frame with a finger and
 * resizes it with two; the frame keeps the asked aspect. OK hands the cut to the target fragment,
 * Cancel (or Back) hands it false and null.
 * <p>
 * Arguments: "path" (image file), "aspectX" / "aspectY" (frame aspect), "outputX" / "outputY"
 * (size of the result in px) and "scale" (scale a smaller cut up to that size).
 */
public class CropImageFragment extends Fragment {

    private static final String TAG = "CropImageFragment";
    /**
     * The image is decoded no larger than this on either side.
     */
    private static final int MAX_SOURCE_PX = 2048;

    public interface CropCallback {
        /**
         * @param isCropped true with the cut image, false (and null) when cancelled or the image
         *                  could not be read
         */
        void resultOfCrop(boolean isCropped, Bitmap result);
    }

    private Bitmap source;
    private CropView cropView;
    private boolean answered;

    /**
     * Shows the cropper over the target's activity; the target must implement CropCallback.
     */
    public static void showCrop(Bundle args, Fragment target) {
        CropImageFragment fragment = new CropImageFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(target, 0);
        target.getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, TAG)
                .addToBackStack(TAG)
                .commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        String path = getArguments().getString("path");
        if (path != null && source == null) {
            source = BitmapUtils.decodeUri(context, Uri.fromFile(new File(path)), MAX_SOURCE_PX, MAX_SOURCE_PX);
        }

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        root.setClickable(true);
        cropView = new CropView(context, source, getArguments().getInt("aspectX", 1), getArguments().getInt("aspectY", 1));
        root.addView(cropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish(false));
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setEnabled(source != null);
        ok.setOnClickListener(v -> finish(true));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    /**
     * Leaving by Back counts as Cancel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!answered && isRemoving()) {
            answered = true;
            sendResult(false, null);
        }
    }

    private void finish(boolean cropped) {
        if (answered) {
            return;
        }
        answered = true;
        Bitmap result = cropped && source != null ? crop(source, cropView.getRegion(), getArguments()) : null;
        // The cropper is gone before the target hears of it, as an activity's result comes after
        // it finished: a target that closes its own screen then (a picker) pops itself, not this.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate(TAG, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        sendResult(result != null, result);
    }

    private void sendResult(boolean cropped, Bitmap result) {
        if (getTargetFragment() instanceof CropCallback) {
            ((CropCallback) getTargetFragment()).resultOfCrop(cropped, result);
        }
    }

    /**
     * The largest frame of aspect aspectX : aspectY that fits width x height, centred.
     */
    static RectF fitFrame(float width, float height, int aspectX, int aspectY) {
        float aspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : width / height;
        float frameWidth = Math.min(width, height * aspect);
        float frameHeight = frameWidth / aspect;
        float left = (width - frameWidth) / 2;
        float top = (height - frameHeight) / 2;
        return new RectF(left, top, left + frameWidth, top + frameHeight);
    }

    /**
     * Cuts region (in source pixels) out of source. The result is outputX x outputY when both
     * are set and the region is larger than that or "scale" is set; otherwise the region's size.
     */
    static Bitmap crop(@NonNull Bitmap source, @NonNull Rect region, @NonNull Bundle args) {
        Rect cut = new Rect(region);
        if (!cut.intersect(0, 0, source.getWidth(), source.getHeight()) || cut.isEmpty()) {
            return null;
        }
        int outputX = args.getInt("outputX", 0);
        int outputY = args.getInt("outputY", 0);
        boolean scale = args.getBoolean("scale", false);
        int width = cut.width();
        int height = cut.height();
        if (outputX > 0 && outputY > 0 && (scale || width > outputX || height > outputY)) {
            width = outputX;
            height = outputY;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, cut, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Shows the image fitted to the view with the frame over it; outside the frame is dimmed.
     */
    private static class CropView extends View {

        private final Bitmap bitmap;
        private final int aspectX;
        private final int aspectY;
        private final Matrix imageMatrix = new Matrix();
        /**
         * Where the image is drawn, and the frame, in view pixels.
         */
        private final RectF imageBounds = new RectF();
        private final RectF frame = new RectF();
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final ScaleGestureDetector scaleDetector;
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
            super(context);
            this.bitmap = bitmap;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            dimPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    scaleFrame(detector.getScaleFactor());
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (bitmap == null) {
                return;
            }
            imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            imageBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            imageMatrix.mapRect(imageBounds);
            RectF fitted = fitFrame(imageBounds.width(), imageBounds.height(), aspectX, aspectY);
            fitted.offset(imageBounds.left, imageBounds.top);
            frame.set(fitted);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, imageMatrix, imagePaint);
            canvas.drawRect(0, 0, getWidth(), frame.top, dimPaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), dimPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, dimPaint);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        moveFrame(event.getX() - lastX, event.getY() - lastY);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    break;
                default:
                    break;
            }
            return true;
        }

        private void moveFrame(float dx, float dy) {
            dx = Math.max(imageBounds.left - frame.left, Math.min(dx, imageBounds.right - frame.right));
            dy = Math.max(imageBounds.top - frame.top, Math.min(dy, imageBounds.bottom - frame.bottom));
            frame.offset(dx, dy);
            invalidate();
        }

        /**
         * Resizes the frame about its centre, no smaller than a sixth of the image's short side
         * and no larger than fits in the image.
         */
        private void scaleFrame(float factor) {
            RectF largest = fitFrame(imageBounds.width(), imageBounds.height(), aspectX, aspectY);
            float minWidth = largest.width() / 6;
            float width = Math.max(minWidth, Math.min(frame.width() * factor, largest.width()));
            float height = width * largest.height() / largest.width();
            float cx = frame.centerX();
            float cy = frame.centerY();
            frame.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
            moveFrame(0, 0);
        }

        /**
         * The frame in image pixels.
         */
        Rect getRegion() {
            Matrix toImage = new Matrix();
            imageMatrix.invert(toImage);
            RectF region = new RectF(frame);
            toImage.mapRect(region);
            Rect rounded = new Rect();
            region.round(rounded);
            return rounded;
        }
    }
}
