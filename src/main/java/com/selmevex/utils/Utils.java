package com.selmevex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.chat.MessageKey;
import com.selmevex.models.ProfileModel;
import com.selmevex.models.ProfileValueModel;
import com.selmevex.models.support.ProfileValueList;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.PurchaseActivity;
import com.selmevex.ui.activities.SplashActivity;
import com.selmevex.ui.fragments.UploadPhotoFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens and managers: the user, messages to the user, screen
 * sizes, photos and files, and the paid (Plus) check.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Plus is sold as the in-app products tj_pro_1month ... tj_pro_12month (PurchaseActivity).
     */
    private static final String PLUS_PRODUCT_PREFIX = "tj_pro_";
    private static final long PLUS_CHECK_INTERVAL_MS = 60_000L;
    private static volatile boolean proVersion;
    private static long proVersionCheckedAt;

    /**
     * The signed-in user's id, as ProfileManager holds it (read from Preferences on first use).
     */
    public static String getUserId() {
        return ProfileManager.get().getUserId();
    }

    /**
     * The paid check. True only when the Play billing service has listed a Plus product among the
     * user's owned in-app purchases. There is no stored flag: the answer is asked of the billing
     * service (again at most once a minute) and kept in memory, and until it has answered, or
     * when billing is not there, the user is free.
     */
    public static boolean isProVersion() {
        long now = System.currentTimeMillis();
        if (!proVersion && now - proVersionCheckedAt > PLUS_CHECK_INTERVAL_MS) {
            proVersionCheckedAt = now;
            askBillingForPlus(TJApp.getContext());
        }
        return proVersion;
    }

    private static void askBillingForPlus(final Context context) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        try {
            context.bindService(intent, new ServiceConnection() {
                @Override public void onServiceConnected(ComponentName name, final IBinder service) {
                    final ServiceConnection connection = this;
                    // getPurchases is a blocking call into the billing service.
                    new Thread(() -> {
                        try {
                            Bundle owned = IInAppBillingService.Stub.asInterface(service)
                                    .getPurchases(3, context.getPackageName(), "inapp", null);
                            proVersion = ownsPlus(owned);
                        } catch (RemoteException | RuntimeException e) {
                            TJLog.w(TAG, "billing: " + e);
                        } finally {
                            context.unbindService(connection);
                        }
                    }).start();
                }

                @Override public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            TJLog.w(TAG, "billing: " + e);
        }
    }

    /**
     * Reads a getPurchases answer: true when RESPONSE_CODE is 0 and a Plus product is listed with
     * purchaseState 0 (purchased, not cancelled or refunded).
     */
    static boolean ownsPlus(@Nullable Bundle owned) {
        if (owned == null || owned.getInt("RESPONSE_CODE", -1) != 0) {
            return false;
        }
        ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (skus == null || data == null) {
            return false;
        }
        for (int i = 0; i < skus.size() && i < data.size(); i++) {
            if (skus.get(i) != null && skus.get(i).toLowerCase(java.util.Locale.US).startsWith(PLUS_PRODUCT_PREFIX)) {
                try {
                    if (new JSONObject(data.get(i)).optInt("purchaseState", -1) == 0) {
                        return true;
                    }
                } catch (JSONException e) {
                    TJLog.w(TAG, "purchase data: " + e);
                }
            }
        }
        return false;
    }

    /**
     * versionName, sent to the server as "ver".
     */
    public static String getAppVersion() {
        PackageInfo info = getPackageInfo(TJApp.getContext());
        return info != null ? info.versionName : "";
    }

    /**
     * versionCode, shown in settings and error reports.
     */
    public static int getBuildVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * When the app was first installed, in ms since 1970; 0 if unknown.
     */
    public static long getInstalledTime() {
        PackageInfo info = getPackageInfo(TJApp.getContext());
        return info != null ? info.firstInstallTime : 0;
    }

    @Nullable
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Token pack ids end with their count: "tj_tokens_1200" gives 1200. Ids without a count give 0.
     */
    public static int getNumTokensById(String itemId) {
        if (itemId == null) {
            return 0;
        }
        try {
            return Integer.parseInt(itemId.substring(itemId.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void showTextCrouton(@Nullable Activity activity, String text) {
        showTextCrouton(activity, text, Configuration.DURATION_LONG);
    }

    /**
     * A crouton on the activity for durationMs; with no usable activity a toast is shown instead.
     * Null or empty text shows nothing. May be called from any thread: it is shown from the main
     * thread.
     */
    public static void showTextCrouton(@Nullable final Activity activity, final String text, final int durationMs) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showTextCrouton(activity, text, durationMs));
            return;
        }
        if (isActivityAvalible(activity)) {
            Crouton.makeText(activity, text, Style.INFO)
                    .setConfiguration(new Configuration.Builder().setDuration(durationMs).build())
                    .show();
        } else {
            Toast.makeText(TJApp.getContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * After a request: on success the server's text under key (for example "msg") is shown, if
     * the answer has one; on failure the connection problem text is shown.
     */
    public static void showCompletionMessage(@Nullable Activity activity, Boolean success, String response, String key) {
        if (Boolean.TRUE.equals(success)) {
            String message = getJsonString(response, key);
            if (!TextUtils.isEmpty(message)) {
                showTextCrouton(activity, message);
            }
        } else {
            showTextCrouton(activity, TJApp.getContext().getString(R.string.connection_problem));
        }
    }

    /**
     * True when the request did not work: it failed, the answer is not a JSON object holding key,
     * or the answer says "res": false.
     */
    public static boolean requestFailed(Boolean success, String response, String key) {
        if (!Boolean.TRUE.equals(success) || TextUtils.isEmpty(response)) {
            return true;
        }
        try {
            JSONObject json = new JSONObject(response);
            return !json.has(key) || "false".equalsIgnoreCase(json.optString(Constants.KEY_RES));
        } catch (JSONException e) {
            return true;
        }
    }

    @Nullable
    private static String getJsonString(String response, String key) {
        if (TextUtils.isEmpty(response) || key == null) {
            return null;
        }
        try {
            return new JSONObject(response).optString(key, null);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Offers to restart the app from the splash screen, for a state it cannot go on from.
     */
    public static void showRestartAppDialog(final Activity activity) {
        if (!isActivityAvalible(activity)) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .content(R.string.re_open_app)
                .positiveText(R.string.restart)
                .cancelable(false)
                .onPositive((dialog, which) -> {
                    activity.startActivity(new Intent(activity, SplashActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    activity.finish();
                })
                .show();
    }

    public static boolean isActivityAvalible(@Nullable Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isWeakReferenceValid(@Nullable WeakReference<?> reference) {
        return reference != null && reference.get() != null;
    }

    public static void removeFromParent(@Nullable View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(convertDpToPixel(dp, context));
    }

    public static float convertDpToPixel(int dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * The picture the server gives a user without photos; isValidPhoto is false for it.
     */
    public static String getDefPic() {
        return Constants.PHOTO_STATE_BLANK;
    }

    public static String getDefThumb() {
        return Constants.PHOTO_STATE_BLANK;
    }

    /**
     * A real photo address: not empty, not "na" or "null", and not the server's blank picture.
     */
    public static boolean isValidPhoto(@Nullable String url) {
        return !TextUtils.isEmpty(url) && !"na".equalsIgnoreCase(url) && !"null".equalsIgnoreCase(url)
                && !url.contains(Constants.PHOTO_STATE_BLANK);
    }

    /**
     * True when the user has a main photo of their own.
     */
    public static boolean isValidPhoto(@Nullable ProfileModel profile) {
        return profile != null && isValidPhoto(profile.getPic());
    }

    /**
     * By the address's file name, ignoring case and any query: ".../a.GIF?v=2" is a GIF.
     */
    public static boolean isGif(@Nullable String url) {
        if (url == null) {
            return false;
        }
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        return path.toLowerCase(java.util.Locale.US).endsWith(".gif");
    }

    public static boolean emailValidator(@Nullable String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Where the camera writes a chat photo taken at that time.
     */
    public static File getPhotoFile(Context context, long timeMillis) {
        return new File(getPicturesDir(context), "IMG_" + timeMillis + ".jpg");
    }

    /**
     * Where the camera writes a profile photo before it is cropped.
     */
    public static File getAvatarFile(Context context) {
        return new File(getPicturesDir(context), "avatar.jpg");
    }

    public static String getAvatarPath(Context context) {
        return getAvatarFile(context).getPath();
    }

    private static File getPicturesDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Opens the camera for a profile photo written to getAvatarFile; the result comes to the
     * fragment's onActivityResult with UploadPhotoFragment.REQUEST_CODE_TAKE_PHOTO (223).
     */
    public static void startCaptureImage(Fragment fragment) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getAvatarFile(fragment.getContext())));
        if (intent.resolveActivity(fragment.getContext().getPackageManager()) != null) {
            fragment.startActivityForResult(intent, UploadPhotoFragment.REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * The file path behind a content or file address; for other addresses their path part.
     */
    public static String getRealPathFromURI(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = TJApp.getContext().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }

    /**
     * A plain file path becomes a file:// address; an address with a scheme is kept.
     */
    public static Uri convertPath(String path) {
        Uri uri = Uri.parse(path);
        return uri.getScheme() != null ? uri : Uri.fromFile(new File(path));
    }

    /**
     * A new stream on each call; null when the address cannot be opened.
     */
    @Nullable
    public static InputStream getInputStream(Context context, Uri uri) {
        try {
            return context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException | SecurityException e) {
            TJLog.w(TAG, "open " + uri + ": " + e);
            return null;
        }
    }

    /**
     * Opens the Plus purchase screen.
     */
    public static void startNewActivity(Context context) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The app's store page, in the store app or else in the browser.
     */
    public static void openInMarket(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * A mail to "to" (none when empty) with the body and subject filled in, through the user's
     * choice of mail app.
     */
    public static void sendMail(Activity activity, String to, String body, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (!TextUtils.isEmpty(to)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            showTextCrouton(activity, e.getLocalizedMessage());
        }
    }

    /**
     * The notification sound for a new message, unless sounds are muted or turned off for new
     * messages in the sound settings.
     */
    public static void playNewMessageNotification(Context context) {
        if (Preferences.get(context).boolValue(Preferences.Key.MUTE_SETTINGS)
                || !Preferences.get(context).boolValue(Preferences.Key.NEW_MESSAGE_SETTINGS, true)) {
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public static void logHeap(Context context) {
        Runtime runtime = Runtime.getRuntime();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        TJLog.d(TAG, String.format(java.util.Locale.US, "heap: %d KB used of %d KB, limit %d MB",
                (runtime.totalMemory() - runtime.freeMemory()) / 1024, runtime.maxMemory() / 1024,
                manager != null ? manager.getMemoryClass() : 0));
    }

    /**
     * Pairs keys[i] with values[i] as the extras of a chat message.
     */
    public static HashMap<MessageKey, Serializable> arrayToMapExtras(MessageKey[] keys, String[] values) {
        HashMap<MessageKey, Serializable> extras = new HashMap<>();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            extras.put(keys[i], values[i]);
        }
        return extras;
    }

    /**
     * A blurred copy at a quarter of the size, for a placeholder that is shown stretched.
     */
    public static Bitmap superFastBlur(Context context, Bitmap bitmap, int radius) {
        int width = Math.max(1, bitmap.getWidth() / 4);
        int height = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return FastBlur.doBlur(small, radius, small != bitmap);
    }

    /**
     * Reads a list of profile values given as a JSON array of {"txt": ..., "value": ...}, as the
     * bundled *_values_backup strings hold them. Text that is not such an array gives an empty list.
     */
    public static ProfileValueList parseProfileValues(String json) {
        try {
            ProfileValueModel[] values = new Gson().fromJson(json, ProfileValueModel[].class);
            return values != null ? new ProfileValueList(Arrays.asList(values)) : new ProfileValueList();
        } catch (JsonSyntaxException e) {
            TJLog.w(TAG, "profile values: " + e);
            return new ProfileValueList();
        }
    }
}
