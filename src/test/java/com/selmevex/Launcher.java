package com.selmevex;

import android.app.Activity;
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
import com.selmevex.models.AppSettingsModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.MainActivity;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import selmevex.servers.ApiServer;
import selmevex.servers.Phone;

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
     * Temporary (chat issue) until the start-up issue's version: a member who signed up (Tom, a
     * man with a photo) on the stand-in server, stored as start-up stores it (user id, app settings,
     * accepted terms, the fully loaded profile), and the main screen built.
     */
    public static Activity launchSignedUp() throws Exception {
        ApiServer.start(0);
        Map<String, String> fields = new HashMap<>();
        fields.put("nickname", "Tom");
        fields.put("gender", "1");
        fields.put("seeking", "2");
        fields.put("age", "1990-04-02");
        String id = ApiServer.createUser(fields);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ApiServer.addPhoto(id, png.toByteArray(), true);
        android.content.Context app = RuntimeEnvironment.getApplication();
        Preferences.put(app).stringValue(Preferences.Key.DEV_ID, Phone.devid(id));
        String[] reply = new String[1];
        ServiceManager.get().appStartWithSuccess(app, (success, data) -> reply[0] = success ? data : "{}");
        waitFor(() -> reply[0] != null);
        JSONObject start = new JSONObject(reply[0]);
        String settings = start.getJSONObject("app_settings").toString();
        Preferences.put(app).stringValue(Preferences.Key.USER_ID, start.getString("userid"));
        Preferences.put(app).stringValue(Preferences.Key.APP_SETTINGS_JSON, settings);
        Preferences.put(app).boolValue(Preferences.Key.TERMS_ACCEPTED, true);
        Preferences.put(app).boolValue(Preferences.Key.REGISTRATION_COMPLETED, true);
        ProfileModel profile = new Gson().fromJson(start.getJSONObject("user_info").toString(), ProfileModel.class);
        profile.setPartlyLoaded(false);
        ProfileManager.get().setUserId(start.getString("userid"));
        ProfileManager.get().setAppSettings(new Gson().fromJson(settings, AppSettingsModel.class));
        ProfileManager.get().setProfile(profile);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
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
