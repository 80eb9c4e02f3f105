package com.selmevex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selmevex.managers.LocationManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.models.support.ProfileValueList;
import com.selmevex.ui.activities.MainActivity;
import com.selmevex.ui.activities.StartWizardActivity;
import com.selmevex.ui.activities.TermsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Takes a new user through the app's start-up as they would: the launcher, the terms, the gender
 * and seeking dialog and the wizard, tapping the app's own views. With shots on, it leaves a PNG
 * of each screen under target/screens.
 */
public final class SignUp {

    /** Sydney, where a new device is (data/cities.csv of the API server stand-in). */
    static final double LAT = -33.87, LON = 151.21;

    static boolean shots;

    /** Every screen brought up, so that they can all be closed as the app is. */
    private static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();

    private SignUp() {}

    /**
     * A clean install on a device of its own: its own Android id (so the server sees a new
     * device), location and storage allowed, a location fix, and no app state in memory.
     */
    static void newDevice() {
        // Screens of an earlier test belong to an application that Robolectric has since replaced.
        SCREENS.clear();
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        android.location.LocationManager device =
                (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setTime(System.currentTimeMillis());
        shadowOf(device).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(device).simulateLocation(fix);
    }

    /**
     * What a new process of the app starts with: nothing loaded (the preferences stay), and a
     * location client of its own that TJApp has begun to connect.
     */
    static void newProcess() {
        LocationManager.getInstance().getClient().disconnect();
        LocationManager.getInstance().setupLocationManager();
        ProfileManager.get().setProfile(null);
        ProfileManager.get().setUserId(null);
        ProfileManager.get().setAppSettings(null);
        ProfileManager.get().setFirstRunFlag(null);
        ProfileManager.get().setGenderValues(new ProfileValueList());
        ProfileManager.get().setLookingForValues(new ProfileValueList());
        ProfileManager.get().setRelationshipValues(new ProfileValueList());
        ProfileManager.get().setEthnicityValues(new ProfileValueList());
        ProfileManager.get().setHeightValues(new ProfileValueList());
        ProfileManager.get().setWeightValues(new ProfileValueList());
    }

    static Activity launch() throws Exception {
        ActivityController<? extends Activity> splash = Launcher.launch();
        SCREENS.add(splash);
        shot("splash", splash.get());
        return splash.get();
    }

    /** Waits until the app starts an activity of the class; returns the intent it sent. */
    static Intent started(Class<? extends Activity> activityClass) throws InterruptedException {
        Intent[] found = new Intent[1];
        Launcher.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Brings up the next activity of the class that the app starts. */
    static <T extends Activity> T next(Class<T> activityClass) throws InterruptedException {
        ActivityController<T> screen = Robolectric.buildActivity(activityClass, started(activityClass)).setup();
        SCREENS.add(screen);
        return screen.get();
    }

    /** Builds the screen brought up last anew, as turning the device does; returns the new one. */
    static Activity recreateLast() {
        return SCREENS.get(SCREENS.size() - 1).recreate().get();
    }

    /**
     * Ends every screen brought up, as closing the app does; replies still on their way (the
     * wizard sends the name again on Finish) land first, as they would in the old process.
     */
    static void closeAll() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        for (ActivityController<? extends Activity> screen : SCREENS) {
            screen.pause().stop().destroy();
        }
        SCREENS.clear();
    }

    /** From the launcher on a new device, through terms and the gender dialog, to the wizard. */
    public static StartWizardActivity toWizard() throws Exception {
        newDevice();
        return toWizard(launch());
    }

    /** From the launcher on view, through terms and the gender dialog, to the wizard. */
    static StartWizardActivity toWizard(Activity splash) throws Exception {
        TermsActivity terms = next(TermsActivity.class);
        Launcher.waitFor(() -> !terms.findViewById(R.id.tj_terms_progress).isShown());
        shot("terms", terms);
        terms.findViewById(R.id.tj_agree_text).performClick();
        Launcher.returnResult(terms, splash);

        Dialog gender = ShadowDialog.getLatestDialog();
        pick(gender.findViewById(R.id.item_iam), 1);
        pick(gender.findViewById(R.id.item_iam_seeking), 0);
        shot("gender", gender);
        gender.findViewById(R.id.continue_btn).performClick();
        StartWizardActivity wizard = next(StartWizardActivity.class);
        shot("wizard", wizard);
        return wizard;
    }

    /**
     * Fills both wizard pages (the location is the one the device gave) and taps Finish; returns
     * the intent of the users grid that the app then starts.
     */
    static Intent finishWizard(StartWizardActivity wizard) throws Exception {
        ((TextView) wizard.findViewById(R.id.userName_view)).setText("Alex");
        pick(wizard.findViewById(R.id.item_looking_for), 1);
        wizard.findViewById(R.id.item_dob).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shot("wizard_important_info", wizard);
        wizard.findViewById(R.id.continue_btn).performClick();
        ShadowLooper.idleMainLooper();
        pick(wizard.findViewById(R.id.item_relationship), 0);
        pick(wizard.findViewById(R.id.item_ethnicity), 2);
        pick(wizard.findViewById(R.id.item_height), 3);
        pick(wizard.findViewById(R.id.item_body_type), 1);
        shot("wizard_about_user", wizard);
        wizard.findViewById(R.id.finish).performClick();
        return started(MainActivity.class);
    }

    /** Taps a row, then the items in its list dialog, then Done. */
    static void pick(View row, int... items) {
        row.performClick();
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView view = list.getListView();
        for (int item : items) {
            view.performItemClick(view.getAdapter().getView(item, null, view), item, item);
        }
        list.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void shot(String name, Activity screen) throws Exception {
        if (shots) {
            System.out.println("Screen: " + Launcher.screenshot(screen, name).getAbsolutePath());
        }
    }

    /** A dialog has a window of its own: it is drawn at its own size. */
    static void shot(String name, Dialog dialog) throws Exception {
        if (!shots) {
            return;
        }
        View decor = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
