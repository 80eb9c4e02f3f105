package com.selmevex;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.selmevex.managers.FiltersManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.StickersManager;
import com.selmevex.managers.TranslationManager;
import com.selmevex.models.ProfileModel;

import org.json.JSONObject;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.AbstractHttpClient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import selmevex.servers.ApiServer;

/**
 * Starts the app as a launcher does: the activity that the manifest names for MAIN/LAUNCHER, with
 * the servers it talks to (README.md, "Servers") up on this machine first.
 */
public final class Launcher {

    private Launcher() {}

    public static ActivityController<? extends Activity> launch() throws Exception {
        ApiServer.start(0);
        androidLikeHttp();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>)
                Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /**
     * The app's HTTP clients share one HttpContext between requests that run at once, so a request
     * may ask the user token or the proxy route of another's connection just as that one is
     * released. Android's own Apache HttpClient asks neither (no token, and no proxy auth scheme to
     * send); the JVM's 4.5 throws "Connection has been shut down" and the request fails. Both are
     * empty here (no SSL, no proxy), so the clients get a handler that says so without asking the
     * connection, and no proxy authentication step. A launch stands for a new process, whose
     * clients pool no connections yet: an earlier screen's cancelled request may have left a shut
     * down connection in the pool, and the next request on it fails with "Connection already
     * shutdown".
     */
    private static void androidLikeHttp() {
        for (AsyncHttpClient client : httpClients()) {
            AbstractHttpClient http = (AbstractHttpClient) client.getHttpClient();
            http.setUserTokenHandler(context -> null);
            http.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
            http.getConnectionManager().closeIdleConnections(0, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** The app's HTTP clients. */
    private static AsyncHttpClient[] httpClients() {
        return new AsyncHttpClient[]{
                ReflectionHelpers.getStaticField(ServiceManager.class, "syncClient"),
                ReflectionHelpers.getStaticField(ServiceManager.class, "asyncClient"),
                ReflectionHelpers.getStaticField(StickersManager.class, "sSyncHttpClient"),
                ReflectionHelpers.getStaticField(StickersManager.class, "sAsyncHttpClient"),
                ReflectionHelpers.getStaticField(TranslationManager.class, "asyncClient"),
                ReflectionHelpers.getField(FiltersManager.getInstance(), "syncClient"),
                ReflectionHelpers.getField(FiltersManager.getInstance(), "asyncClient")};
    }

    /**
     * Runs the main looper until no request of the app is running and their replies are handled,
     * so that none reaches the next test.
     */
    public static void waitForReplies() throws InterruptedException {
        waitFor(() -> java.util.Arrays.stream(httpClients())
                .allMatch(client -> ((ThreadPoolExecutor) client.getThreadPool()).getActiveCount() == 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A returning user who completed sign-up earlier: on a new device, runs the app's own start-up
     * once as a new user (terms, gender dialog, wizard), closes the app, then launches the launcher
     * again as after a restart and returns the MainActivity that the app starts.
     */
    public static Activity launchSignedUp() throws Exception {
        SignUp.finishWizard(SignUp.toWizard());
        SignUp.closeAll();
        SignUp.newProcess();
        ActivityController<? extends Activity> splash = launch();
        Activity main = next(com.selmevex.ui.activities.MainActivity.class);
        splash.pause().stop().destroy();
        return main;
    }

    /** The system's binding to the app's service, as BaseActivity asks for it. */
    public static <S extends Service> S bound(Class<S> type) {
        Application app = RuntimeEnvironment.getApplication();
        S service = Robolectric.setupService(type);
        Intent bind = new Intent(app, type);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, type), service.onBind(bind));
        return service;
    }

    /** Whether a shown TextView under view has this text (a crouton, for example). */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A 120x160 PNG of one colour, as a member's photo. */
    public static byte[] png(java.awt.Color color) throws IOException {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 120, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * A photo of the member reaches the server, and the app loads the member's profile again as its
     * first app load does; returns that profile.
     */
    public static ProfileModel withPhoto(String userId) throws Exception {
        org.junit.Assert.assertNotNull(ApiServer.addPhoto(userId, png(java.awt.Color.GRAY), true));
        String[] reply = new String[1];
        ServiceManager.get().appLoadWithSuccess((success, data) -> reply[0] = success ? data : "{}");
        waitFor(() -> reply[0] != null);
        ProfileModel profile = new Gson().fromJson(new JSONObject(reply[0])
                .getJSONObject(ServiceManager.KEY_USER_INFO).toString(), ProfileModel.class);
        profile.setPartlyLoaded(false);
        ProfileManager.get().setProfile(profile);
        return profile;
    }

    /**
     * Runs the main looper until the condition holds: replies of the servers reach the app on
     * other threads and are handed to the main thread. Fails after 60 seconds (a loaded machine is slow).
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 60 s");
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
