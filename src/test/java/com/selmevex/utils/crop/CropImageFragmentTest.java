package com.selmevex.utils.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropImageFragmentTest {

    private static Bundle args(boolean scale, int outputX, int outputY) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("scale", scale);
        bundle.putInt("aspectX", 1);
        bundle.putInt("aspectY", 1);
        bundle.putInt("outputX", outputX);
        bundle.putInt("outputY", outputY);
        return bundle;
    }

    @Test public void cutHasTheAskedSize() {
        Bitmap source = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);

        Bitmap scaledUp = CropImageFragment.crop(source, new Rect(100, 0, 700, 600), args(true, 1024, 1024));
        assertEquals(1024, scaledUp.getWidth());
        assertEquals(1024, scaledUp.getHeight());

        Bitmap notScaled = CropImageFragment.crop(source, new Rect(100, 0, 700, 600), args(false, 1024, 1024));
        assertEquals(600, notScaled.getWidth());
        assertEquals(600, notScaled.getHeight());

        Bitmap scaledDown = CropImageFragment.crop(source, new Rect(0, 0, 600, 600), args(false, 300, 300));
        assertEquals(300, scaledDown.getWidth());

        // A frame partly off the image is cut to the image; one wholly off gives nothing.
        assertEquals(100, CropImageFragment.crop(source, new Rect(700, 0, 900, 100), args(false, 0, 0)).getWidth());
        assertNull(CropImageFragment.crop(source, new Rect(900, 0, 1000, 100), args(true, 1024, 1024)));
    }

    @Test public void okHandsTheTargetACutOfTheOutputSize() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Target target = new Target();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();

        Bundle args = args(true, 1024, 1024);
        args.putString("path", file.getPath());
        CropImageFragment.showCrop(args, target);
        shadowOf(Looper.getMainLooper()).idle();
        CropImageFragment crop = (CropImageFragment) activity.getSupportFragmentManager().findFragmentByTag("CropImageFragment");
        ViewGroup buttons = (ViewGroup) ((ViewGroup) crop.getView()).getChildAt(1);
        buttons.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(target.cropped);
        assertEquals(1024, target.result.getWidth());
        assertEquals(1024, target.result.getHeight());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CropImageFragment"));
    }

    public static class Target extends Fragment implements CropImageFragment.CropCallback {
        boolean cropped;
        Bitmap result;

        @Override public void resultOfCrop(boolean isCropped, Bitmap bitmap) {
            cropped = isCropped;
            result = bitmap;
        }
    }

    @Test public void frameIsTheLargestOfTheAspectCentred() {
        assertEquals(new RectF(100, 0, 700, 600), CropImageFragment.fitFrame(800, 600, 1, 1));
        assertEquals(new RectF(0, 150, 400, 450), CropImageFragment.fitFrame(400, 600, 4, 3));
    }
}
