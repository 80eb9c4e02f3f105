package com.selmevex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.MainActivity;
import com.selmevex.ui.activities.NoProfileActivity;
import com.selmevex.ui.activities.SplashActivity;
import com.selmevex.ui.activities.StartWizardActivity;
import com.selmevex.ui.activities.TermsActivity;
import com.selmevex.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import selmevex.servers.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @After public void closeApp() throws Exception {
        SignUp.closeAll();
    }

    @Test public void newUserPassesTermsGenderDialogAndWizardToTheGrid() throws Exception {
        StartWizardActivity wizard = SignUp.toWizard();
        String userId = Preferences.get(wizard).stringValue(Preferences.Key.USER_ID);
        assertFalse(userId.isEmpty());
        assertEquals(userId, ProfileManager.get().getUserId());
        assertEquals("localhost", Preferences.getAppSettings(wizard).getXmpps());
        assertEquals("localhost", ProfileManager.get().getAppSettings().getXmpps());
        assertEquals(2, ProfileManager.get().getGenderValues().size());
        assertTrue(Preferences.get(wizard).boolValue(Preferences.Key.TERMS_ACCEPTED));
        // makeFirstAppLoad brought the profile as the gender dialog and appStart's location left it.
        ProfileModel profile = ProfileManager.get().getProfile();
        assertEquals("Female", profile.getGender());
        assertEquals("Male", profile.getSeeking());
        assertEquals("Sydney", profile.getCity());
        assertEquals("0", profile.getCompletedSignUp());

        assertNotNull(SignUp.finishWizard(wizard));
        assertEquals("1", ProfileManager.get().getProfile().getCompletedSignUp());
        assertEquals("Alex", ProfileManager.get().getProfile().getNickname());
    }

    @Test public void birthdayPickedAfterTheWizardTurnsReachesTheNewScreen() throws Exception {
        SignUp.toWizard().findViewById(R.id.item_dob).performClick();
        ShadowLooper.idleMainLooper();
        Activity wizard = SignUp.recreateLast();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Launcher.shows(wizard.findViewById(R.id.item_dob), "1990-5-17"));
    }

    /** A Google sign-in on the launcher fills the profile: the wizard and the server have it. */
    @Test public void googleSignInOnTheLauncherFillsTheProfile() throws Exception {
        GoogleSignIn.setAccount(new GoogleSignInAccount("sam@example.com", "Sam", "Sam", "Lee", null));
        SignUp.newDevice();
        Activity splash = SignUp.launch();
        splash.findViewById(R.id.login_google).performClick();
        Intent signIn = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        GoogleSignIn.setAccount(null);
        StartWizardActivity wizard = SignUp.toWizard(splash);
        assertEquals("Sam", ((TextView) wizard.findViewById(R.id.userName_view)).getText().toString());
        // The address went to the server before the profile was loaded.
        assertEquals("sam@example.com", ProfileManager.get().getProfile().getEmail());
    }

    @Test public void returningUserGoesStraightToTheGrid() throws Exception {
        SignUp.finishWizard(SignUp.toWizard());
        assertEquals(MainActivity.class.getName(), relaunch());
    }

    @Test public void incompleteSignUpGoesBackToTheWizardWithoutTermsOrGenderDialog() throws Exception {
        SignUp.toWizard();
        Dialog genderDialog = ShadowDialog.getLatestDialog();
        assertEquals(StartWizardActivity.class.getName(), relaunch());
        assertSame(genderDialog, ShadowDialog.getLatestDialog());
    }

    /**
     * A profile deleted earlier: the launcher offers to reactivate it, and the code mailed to its
     * address brings the member back, loaded as after any start; or it starts a new one.
     */
    @Test public void deactivatedProfileIsReactivatedOrReplacedByANewOne() throws Exception {
        SignUp.finishWizard(SignUp.toWizard());
        String deletedId = Utils.getUserId();
        boolean[] done = {false};
        ServiceManager.get().setProfileValue("email", "alex@example.com", (ok, reply) -> done[0] = ok);
        Launcher.waitFor(() -> done[0]);
        ApiServer.addTokens(deletedId, 5);
        deactivated().getActionButton(DialogAction.POSITIVE).performClick();
        answer(R.string.enter_email, "alex@example.com");
        Launcher.waitFor(() -> ApiServer.mail("alex@example.com") != null);
        String mail = ApiServer.mail("alex@example.com");
        answer(R.string.enter_s_code, mail.substring(mail.length() - 6));
        MainActivity main = SignUp.next(MainActivity.class);
        TextView nickname = main.findViewById(R.id.tj_user_nickname);
        TextView tokens = main.findViewById(R.id.tj_user_cash);
        Launcher.waitFor(() -> "Alex".equals(nickname.getText().toString()) && "5".equals(tokens.getText().toString()));
        assertTrue(((TextView) main.findViewById(R.id.tj_user_description)).getText().toString().matches("[1-9]\\d - Female - Sydney"));
        assertEquals(deletedId, ProfileManager.get().getUserId());
        assertEquals("localhost", ProfileManager.get().getAppSettings().getXmpps());

        deactivated().getActionButton(DialogAction.NEGATIVE).performClick();
        SignUp.next(SplashActivity.class);
        SignUp.next(TermsActivity.class);
        assertNotEquals(deletedId, Utils.getUserId());
    }

    /** Deactivates the member's profile and starts the app again: it asks what to do. */
    private static MaterialDialog deactivated() throws Exception {
        boolean[] deleted = {false};
        ServiceManager.get().deleteUserProfile("test", (ok, reply) -> deleted[0] = ok);
        Launcher.waitFor(() -> deleted[0]);
        SignUp.closeAll();
        SignUp.newProcess();
        Activity splash = SignUp.launch();
        String question = splash.getString(R.string.do_you_want_reactivate);
        Launcher.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && question.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the text into the reactivation's dialog with this title and sends it. */
    private static void answer(int title, String text) throws Exception {
        Launcher.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null
                && ((TextView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.text_title))
                        .getText().toString().equals(RuntimeEnvironment.getApplication().getString(title)));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.text_edit)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * The app comes back on the wizard in a new process, with no profile loaded: the profile is
     * synced in NoProfileActivity; its Restart closes the app through the launcher's "EXIT".
     */
    @Test public void noProfileLoadedIsSyncedOrTheAppCloses() throws Exception {
        SignUp.toWizard();
        SignUp.closeAll();
        SignUp.newProcess();
        Robolectric.buildActivity(StartWizardActivity.class).setup();
        NoProfileActivity noProfile = SignUp.next(NoProfileActivity.class);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.waitFor(noProfile::isFinishing);
        assertEquals("Female", ProfileManager.get().getProfile().getGender());
        startedScreens(); // each look-up of the missing profile asked for it (singleTop: one screen)

        Robolectric.buildActivity(NoProfileActivity.class).setup();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        SplashActivity exit = SignUp.next(SplashActivity.class);
        assertTrue(exit.getIntent().getBooleanExtra("EXIT", false));
        assertTrue(exit.isFinishing());
        assertEquals(0, startedScreens().size());
    }

    /**
     * Relaunches the app as after a restart of its process; returns the only screen the launcher
     * started.
     */
    private static String relaunch() throws Exception {
        SignUp.closeAll();
        SignUp.newProcess();
        Activity splash = SignUp.launch();
        Launcher.waitFor(splash::isFinishing);
        List<String> started = startedScreens();
        assertEquals(started.toString(), 1, started.size());
        return started.get(0);
    }

    /** The screens the app has started since the last look, by class name. */
    private static List<String> startedScreens() {
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }
}
