package com.selmevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;

import com.google.gson.Gson;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.MainActivity;
import com.selmevex.utils.Utils;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

import selmevex.servers.ApiServer;

/**
 * Starts the app as a launcher does: the activity that the manifest names for MAIN/LAUNCHER, with
 * the servers it talks to (stubs/README-servers.md) up on this machine first.
 */
public final class Launcher {

    private Launcher() {}

    public static ActivityController<? extends Activity> launch() throws Exception {
        ApiServer.start(0);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>)
                Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /**
     * Temporary, until start-up (issue 6) brings its own: the app as it starts for a returning
     * signed-up user. A new phone signs up through the app's own calls (appStart, setStartInfo,
     * updateProfile, completeSignUp), start-up's stores are written (user id, app settings, terms
     * accepted, the value lists, the profile from appLoad) and the MainActivity is returned.
     */
    public static Activity launchSignedUp() throws Exception {
        ApiServer.start(0);
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-" + System.nanoTime());
        ServiceManager sm = ServiceManager.get();
        ProfileManager pm = ProfileManager.get();
        JSONObject start = new JSONObject(call(h -> sm.appStartWithSuccess(app, h)));
        String userId = start.getString(ServiceManager.KEY_USER_ID);
        Preferences.put(app).stringValue(Preferences.Key.USER_ID, userId);
        pm.setUserId(userId);
        Preferences.put(app).stringValue(Preferences.Key.APP_SETTINGS_JSON, start.getJSONObject(ServiceManager.KEY_SETTINGS).toString());
        pm.setAppSettings(Preferences.getAppSettings(app));
        Preferences.put(app).boolValue(Preferences.Key.TERMS_ACCEPTED, true);
        call(h -> sm.setStartInfo(userId, "1", "2", h));
        call(h -> sm.setProfileValue("nickname", "Anna", h));
        call(h -> sm.setProfileValue("age", "1995-06-15", h));
        call(h -> sm.completeSignUp(h));
        JSONObject values = new JSONObject(call(h -> sm.getProfileValuesWithSuccess(userId, h)));
        pm.setGenderValues(Utils.parseProfileValues(values.getJSONArray("gender").toString()));
        pm.setLookingForValues(Utils.parseProfileValues(values.getJSONArray("lookingfor").toString()));
        pm.setRelationshipValues(Utils.parseProfileValues(values.getJSONArray("relationship").toString()));
        pm.setEthnicityValues(Utils.parseProfileValues(values.getJSONArray("ethnicity").toString()));
        pm.setHeightValues(Utils.parseProfileValues(values.getJSONArray("height").toString()));
        pm.setWeightValues(Utils.parseProfileValues(values.getJSONArray("weight").toString()));
        JSONObject load = new JSONObject(call(sm::appLoadWithSuccess));
        ProfileModel me = new Gson().fromJson(load.getJSONObject(ServiceManager.KEY_USER_INFO).toString(), ProfileModel.class);
        me.setPartlyLoaded(false);
        pm.setProfile(me);
        Preferences.put(app).boolValue(Preferences.Key.REGISTRATION_COMPLETED, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends one request through the app and waits for its reply, which must be a success. */
    private static String call(Consumer<ResponseHandlerInterface<String>> request) throws InterruptedException {
        String[] reply = new String[2];
        request.accept((success, data) -> reply[success ? 0 : 1] = String.valueOf(data));
        waitFor(() -> reply[0] != null || reply[1] != null);
        if (reply[0] == null) {
            throw new AssertionError("request failed: " + reply[1]);
        }
        return reply[0];
    }

    /**
     * Runs the main looper until the condition holds: replies of the servers reach the app on
     * other threads and are handed to the main thread. Fails after 20 seconds.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 20 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the app starts an activity of the given class, as the system would, and brings
     * it up from the intent the app sent. Other activities started on the way are skipped.
     */
    public static <T extends Activity> T next(Class<T> activityClass) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(activityClass.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(activityClass, found[0]).setup().get();
    }

    /** Hands the result that the finished activity set back to the activity that asked for it. */
    public static void returnResult(Activity finished, Activity caller) {
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(),
                Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
