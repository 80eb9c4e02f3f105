/*
 * Decodes images from content URIs into bitmaps scaled down toward a requested size, turns
 * drawables into bitmaps, and produces a Base64 JPEG of a photo rotated upright from its EXIF
 * orientation. decodeUri opens the URI twice: once to read only the bounds, which
 * calculateInSampleSize turns into a power-of-two sample size, then again to decode the pixels.
 * getBase64String builds on decodeUri and opens the URI a third time for EXIF. Every stream opened
 * here is closed through closeQuietly, which ignores null and close errors.
 */
package com.selmevex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Default bound for both sides; decodeUri without sizes and getBase64String both use it.
     */
    private static final int MAX_SIZE_PX = 600;

    /**
     * Decodes at roughly 600 by 600 pixels or more, since sampling never shrinks a side below the
     * request.
     */
    @Nullable
    public static Bitmap decodeUri(@NonNull Context context,
                                   @NonNull Uri selectedImage) {
        return decodeUri(context, selectedImage, MAX_SIZE_PX, MAX_SIZE_PX);
    }

    @Nullable
    public static Bitmap decodeUri(@NonNull Context context,
                                   @NonNull Uri selectedImage,
                                   int reqWidth,
                                   int reqHeight) {
        // The bounds pass consumes the first stream, so the pixel pass needs a fresh stream from
        // the same URI.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Read only the image size so the sample size can be computed
        InputStream boundsStream = Utils.getInputStream(context, selectedImage);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeQuietly(boundsStream);
        }
        // Must be reset, or the second decode would again return only sizes and no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(context, options, reqWidth, reqHeight);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream pixelStream = Utils.getInputStream(context,selectedImage);
        try {
            return BitmapFactory.decodeStream(pixelStream, null, options);
        } finally {
            closeQuietly(pixelStream);
        }
    }

    private static void closeQuietly(InputStream stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }


    /**
     * Halves the image until another halving would drop the height or the width below the request.
     * For a 2400x1800 image and a 600x600 request, halfHeight is 900 and halfWidth 1200; at 1 both
     * are at least 600, so the size becomes 2; then 450 is below 600 and the loop stops, giving a
     * 1200x900 bitmap.
     */
    private static int calculateInSampleSize(Context context,
                                             BitmapFactory.Options options,
                                             int reqWidth,
                                             int reqHeight) {
        // Display size is used only when both requested sides are zero or negative; if only one
        // is, the other request still applies.
        if (reqWidth <= 0 && reqHeight <= 0) {
            reqWidth = Utils.getDisplayWidth(context);
            reqHeight = Utils.getDisplayHeight(context);
        }

        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
            // Below API 11 an image larger than the request is always sampled at least by 2, even
            // when the loop left it at 1.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && inSampleSize <= 1) inSampleSize = 2;
        }
        return inSampleSize;
    }

    /**
     * Returns null when decoding fails or throws. Otherwise the result is a JPEG at quality 90,
     * encoded with flag 0 (Base64.DEFAULT), which wraps the text with line breaks.
     */
    public static String getBase64String(Context context,
                                         Uri currentPhotoUri) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String encodedImage = null;
        try {
            // Any exception here, including reading EXIF from the URI's content, leaves the result
            // null.
            Bitmap bitmapPicture = BitmapUtils.decodeUri(context, currentPhotoUri, MAX_SIZE_PX, MAX_SIZE_PX);
            if (bitmapPicture != null) {
                InputStream exifStream = Utils.getInputStream(context, currentPhotoUri);
                ExifInterface exifInterface = new ExifInterface(exifStream);
                closeQuietly(exifStream);
                // A missing orientation tag reads as normal, which exifToDegrees maps to no
                // rotation.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                float angleInDegree = exifToDegrees(orientation);
                Matrix matrix = new Matrix();
                if (orientation != 0) {
                    matrix.preRotate(angleInDegree);
                }
                // The filter flag smooths the image when the matrix rotates it.
                Bitmap rotatedImage = Bitmap.createBitmap(bitmapPicture, 0, 0, bitmapPicture.getWidth(), bitmapPicture.getHeight(), matrix, true);
                rotatedImage.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                byte[] encodedByte = byteArrayOutputStream.toByteArray();
                encodedImage = Base64.encodeToString(encodedByte, 0);
                rotatedImage.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedImage;
    }

    /**
     * For a BitmapDrawable that holds a bitmap, its own bitmap object is returned rather than a
     * new one. Anything else is drawn onto a new ARGB_8888 bitmap of the intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, which report zero or a negative value, get a 1x1
        // bitmap so that createBitmap gets valid dimensions.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas, because draw paints only inside the drawable's bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Only the three pure rotations map to an angle; normal, undefined and mirrored or transposed
     * orientations all give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
