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
import com.selmevex.models.AppSettingsModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.MainActivity;
import com.selmevex.ui.common.BaseActivity;

import org.json.JSONObject;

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
     * TEMPORARY until the start-up job merges: a returning member who has signed up (a new member
     * on the server, male, born 1990-05-12, named Sam), stored as start-up stores it, and the
     * MainActivity the app starts for them. The MainActivity skeleton has no layout yet, so it is
     * given the base layout that BaseActivity gives every screen (the shared fragment container).
     */
    public static Activity launchSignedUp() throws Exception {
        ApiServer.start(0);
        Context app = RuntimeEnvironment.getApplication();
        Preferences.put(app).stringValue(Preferences.Key.DEV_ID, "device-" + System.nanoTime());
        JSONObject reply = request(h -> ServiceManager.get().appStartWithSuccess(app, h));
        String userId = reply.getString("userid");
        String settings = reply.getJSONObject("app_settings").toString();
        Preferences.put(app).stringValue(Preferences.Key.USER_ID, userId);
        Preferences.put(app).stringValue(Preferences.Key.APP_SETTINGS_JSON, settings);
        Preferences.put(app).boolValue(Preferences.Key.TERMS_ACCEPTED, true);
        ProfileManager.get().setUserId(userId);
        AppSettingsModel model = new Gson().fromJson(settings, AppSettingsModel.class);
        model.setFeatureCoast(reply.getJSONObject("app_settings").getJSONArray("feature_cost"));
        ProfileManager.get().setAppSettings(model);
        request(h -> ServiceManager.get().setStartInfo(userId, "2", "1", h));
        request(h -> ServiceManager.get().setProfileValue("nickname", "Sam", h));
        request(h -> ServiceManager.get().setProfileValue("age", "1990-5-12", h));
        request(h -> ServiceManager.get().completeSignUp(h));
        ProfileModel profile = new Gson().fromJson(request(h -> ServiceManager.get().appLoadWithSuccess(h))
                .getJSONObject("user_info").toString(), ProfileModel.class);
        profile.setPartlyLoaded(false);
        ProfileManager.get().setProfile(profile);
        Preferences.put(app).boolValue(Preferences.Key.REGISTRATION_COMPLETED, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setContentView(BaseActivity.LAYOUT_BASE);
        return main;
    }

    /** Makes one request of the app's ServiceManager and waits for its answer, which must be a success. */
    private static JSONObject request(Consumer<ResponseHandlerInterface<String>> call) throws Exception {
        String[] reply = new String[1];
        boolean[] ok = new boolean[1];
        call.accept((success, data) -> {
            ok[0] = Boolean.TRUE.equals(success);
            reply[0] = String.valueOf(data);
        });
        waitFor(() -> reply[0] != null);
        if (!ok[0]) {
            throw new AssertionError("request failed: " + reply[0]);
        }
        return new JSONObject(reply[0]);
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
