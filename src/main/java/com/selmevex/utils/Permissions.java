package com.selmevex.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Run-time permission checks and requests.
 */
public class Permissions {

    public interface Callback {

        void onGranted(@NonNull String[] permissions);

        /**
         * shouldShowRationale is ActivityCompat.shouldShowRequestPermissionRationale for the first
         * permission: true once the user has refused before without "never ask again".
         */
        void onDenied(@NonNull String[] permissions, boolean shouldShowRationale);
    }

    /**
     * Answers at once, on the calling thread; nothing is requested here.
     */
    public static void checkGranted(@NonNull Activity activity, @NonNull String permission, @NonNull Callback callback) {
        String[] permissions = {permission};
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted(permissions);
        } else {
            callback.onDenied(permissions, ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
        }
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult with this request code.
     */
    public static void request(@NonNull Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True only for the expected request code with every permission granted; an empty result (the
     * request was interrupted) is false.
     */
    public static boolean checkRequestPermissionsResult(int expectedCode, int requestCode, @NonNull int[] grantResults) {
        if (expectedCode != requestCode || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
