package com.selmevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowLooper;

import com.google.gson.Gson;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.MainActivity;
import com.selmevex.utils.Utils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
     * The MainActivity that the app starts for a returning user who has signed up: the servers
     * up, the member made by appStart and its sign-up completed, and what the start-up stores
     * stored (user id, app settings, value lists, terms accepted, the loaded profile).
     * Stands in for start-up's own until that is merged.
     */
    public static Activity launchSignedUp() throws Exception {
        ApiServer.start(0);
        Context app = RuntimeEnvironment.getApplication();
        ServiceManager api = ServiceManager.get();
        // Each call is another phone, so each test gets a member of its own.
        Preferences.put(app).stringValue(Preferences.Key.DEV_ID, java.util.UUID.randomUUID().toString());
        JSONObject start = new JSONObject(reply(h -> api.appStartWithSuccess(app, h)));
        String userId = start.getString("userid");
        Preferences.put(app).stringValue(Preferences.Key.USER_ID, userId);
        ProfileManager.get().setUserId(userId);
        Preferences.put(app).stringValue(Preferences.Key.APP_SETTINGS_JSON, start.getString("app_settings"));
        ProfileManager.get().setAppSettings(Preferences.getAppSettings(app));
        ProfileManager.get().getAppSettings().setFeatureCoast(start.getJSONObject("app_settings").getJSONArray("feature_cost"));
        JSONObject values = new JSONObject(reply(h -> api.getProfileValuesWithSuccess(userId, h)));
        ProfileManager.get().setGenderValues(Utils.parseProfileValues(values.getString("gender")));
        ProfileManager.get().setLookingForValues(Utils.parseProfileValues(values.getString("lookingfor")));
        ProfileManager.get().setRelationshipValues(Utils.parseProfileValues(values.getString("relationship")));
        ProfileManager.get().setEthnicityValues(Utils.parseProfileValues(values.getString("ethnicity")));
        ProfileManager.get().setHeightValues(Utils.parseProfileValues(values.getString("height")));
        ProfileManager.get().setWeightValues(Utils.parseProfileValues(values.getString("weight")));
        Preferences.put(app).boolValue(Preferences.Key.TERMS_ACCEPTED, true);
        reply(h -> api.setStartInfo(userId, "2", "1", h));
        reply(h -> api.setProfileValue("nickname", "Sam", h));
        reply(h -> api.setProfileValue("age", "1990-5-20", h));
        ProfileModel profile = new Gson().fromJson(new JSONObject(reply(api::appLoadWithSuccess))
                .getJSONObject(ServiceManager.KEY_USER_INFO).toString(), ProfileModel.class);
        profile.setPartlyLoaded(false);
        ProfileManager.get().setProfile(profile);
        Preferences.put(app).boolValue(Preferences.Key.REGISTRATION_COMPLETED, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends a request through the app and waits for its reply, which must be a success. */
    private static String reply(java.util.function.Consumer<ResponseHandlerInterface<String>> request)
            throws InterruptedException {
        String[] answer = new String[2];
        request.accept((success, data) -> {
            answer[1] = String.valueOf(data);
            answer[0] = String.valueOf(success);
        });
        waitFor(() -> answer[0] != null);
        if (!"true".equals(answer[0])) {
            throw new AssertionError("request failed: " + answer[1]);
        }
        return answer[1];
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
