package com.selmevex.ui.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selmevex.Launcher;
import com.selmevex.R;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.managers.GridUsersManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.receivers.ChatMessageReceiver;
import com.selmevex.ui.activities.EditMyProfileActivity;
import com.selmevex.ui.activities.MainActivity;
import com.selmevex.ui.activities.TermsActivity;
import com.selmevex.ui.activities.TipsActivity;
import com.selmevex.ui.custom.SettingsProfileItemLayout;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import selmevex.servers.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings, opened as the drawer opens it and driven by the app's own clicks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /** Croutons queue in one manager for the whole process: drop what earlier tests left there. */
    @Before public void clearCroutons() {
        Crouton.cancelAllCroutons();
    }

    @Test public void generalSettingsAreStoredOnTheServer() throws Exception {
        SettingsGeneralActivity general = open(settings(), R.id.tj_sett_general, SettingsGeneralActivity.class);
        CheckBox distance = general.findViewById(R.id.cb_settings_show_distance);
        assertTrue(distance.isChecked());

        general.findViewById(R.id.tj_setting_show_distance).performClick();
        Launcher.waitFor(() -> !distance.isChecked());
        assertFalse(me().getBoolean("show_dis"));
        assertTrue(shows(general, "Your profile was updated"));

        general.findViewById(R.id.item_settings_measure).performClick();
        pick(dialog(), general.getString(R.string.mi));
        SettingsProfileItemLayout units = general.findViewById(R.id.item_settings_measure);
        Launcher.waitFor(() -> units.getText().equals(general.getString(R.string.mi)));
        assertEquals(general.getString(R.string.mi), me().getString("diset"));
    }

    @Test public void blockedUsersAreListedAndUnblocked() throws Exception {
        SettingsActivity settings = settings();
        String ann = member("Ann");
        post("mapps/blockFriend", "userid", ProfileManager.get().getUserId(), "userid2", ann);
        SettingsGeneralActivity general = open(settings, R.id.tj_sett_general, SettingsGeneralActivity.class);
        SettingsBlockedUsersActivity blocked = open(general, R.id.tj_sett_general_blocked_users,
                SettingsBlockedUsersActivity.class);
        ListView list = blocked.findViewById(R.id.blocked_list);
        Launcher.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());

        list.getChildAt(0).findViewById(R.id.unblock_user).performClick();
        TextView empty = (TextView) ((ViewGroup) list.getParent()).getChildAt(0);
        Launcher.waitFor(() -> empty.isShown());
        assertEquals("You have not blocked anyone", empty.getText().toString());
        assertTrue(shows(blocked, "The member was unblocked"));
        assertFalse(new JSONObject(post("mapps/getblocklist", "userid", ProfileManager.get().getUserId())).getBoolean("res"));
    }

    @Test public void generalHiResUnblockEveryoneAndClearChats() throws Exception {
        SettingsActivity settings = settings();
        String me = ProfileManager.get().getUserId(), ann = member("Ann"), bob = member("Bob");
        post("mapps/blockFriend", "userid", me, "userid2", ann);
        post("mapps/blockFriend", "userid", me, "userid2", bob);
        ChatDataBaseHelper.getInstance().addMessageToBase("m1", "Hi", ann, 1L, true, false, 0, false, 1);
        ProfileModel fromGrid = new ProfileModel();
        fromGrid.setUserid(ann);
        GridUsersManager.getInstance().updateUser(fromGrid);
        SettingsGeneralActivity general = open(settings, R.id.tj_sett_general, SettingsGeneralActivity.class);

        // Accepting the terms at sign-up turned hi-res on; the row turns it off.
        CheckBox hiRes = general.findViewById(R.id.cb_settings_hires);
        assertTrue(hiRes.isChecked());
        general.findViewById(R.id.tj_setting_hires).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(hiRes.isChecked());
        assertFalse(Preferences.get(general).boolValue(Preferences.Key.HI_RES_PHOTO_SETTINGS));

        general.findViewById(R.id.tj_sett_general_unblock).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.waitFor(() -> shows(general, "Everyone was unblocked"));
        assertFalse(new JSONObject(post("mapps/getblocklist", "userid", me)).getBoolean("res"));

        general.findViewById(R.id.tj_sett_general_clear_all).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.waitFor(() -> {
            try (Cursor chats = ChatDataBaseHelper.getInstance().getChatUsersList()) {
                return chats.getCount() == 0;
            }
        });
        ShadowLooper.idleMainLooper();
        assertNull(GridUsersManager.getInstance().getUserProfile(ann));
    }

    @Test public void syncCodeIsShownAndAccepted() throws Exception {
        SettingSyncProfileActivity sync = open(settings(), R.id.tj_sett_sync, SettingSyncProfileActivity.class);
        SettingsSendReceiveProfileActivity send = open(sync, R.id.sendProf, SettingsSendReceiveProfileActivity.class);
        EditText shown = send.findViewById(R.id.sendEdit);
        Launcher.waitFor(() -> shown.length() > 0);
        assertEquals(code(ProfileManager.get().getUserId()), shown.getText().toString());
        assertEquals("Enter this code on your other device", dialog().getContentView().getText().toString());

        String otherDevice = code(member("Bob"));
        SettingsSendReceiveProfileActivity receive = open(sync, R.id.recProf, SettingsSendReceiveProfileActivity.class);
        EditText typed = receive.findViewById(R.id.sendEdit);
        receive.findViewById(R.id.sendOk).performClick();
        assertEquals(receive.getString(R.string.sync_toast), dialog().getContentView().getText().toString());
        typed.setText("NOTACODE");
        receive.findViewById(R.id.sendOk).performClick();
        Launcher.waitFor(() -> !receive.findViewById(R.id.syncProgress).isShown());
        assertFalse(receive.isFinishing());
        typed.setText(otherDevice);
        receive.findViewById(R.id.sendOk).performClick();
        MainActivity main = Launcher.next(MainActivity.class);
        assertEquals("Your profile is now on this device", main.getIntent().getStringExtra("msg"));
        assertTrue(receive.isFinishing());
    }

    @Test public void termsAndPrivacyTextsAreShown() throws Exception {
        SettingsAboutActivity about = open(settings(), R.id.tj_sett_about, SettingsAboutActivity.class);
        for (int row : new int[]{R.id.terms, R.id.privacy}) {
            TermsActivity terms = open(about, row, TermsActivity.class);
            TextView text = terms.findViewById(R.id.tj_text_terms);
            Launcher.waitFor(() -> text.length() > 0);
            String name = row == R.id.terms ? "terms" : "privacy";
            assertEquals(android.text.Html.fromHtml(post("mapps/loadtext", "name", name)).toString(), text.getText().toString());
            assertFalse(terms.findViewById(R.id.tj_agree_Lt).isShown());
        }
    }

    @Test public void soundPreferenceIsObeyed() throws Exception {
        SettingsActivity settings = settings();
        String ann = member("Ann");
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ApiServer.addPhoto(ann, jpeg.toByteArray(), true);
        SettingsSoundActivity sound = open(settings, R.id.tj_sett_sound, SettingsSoundActivity.class);
        int[] players = {0};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        View banner = sound.findViewById(R.id.local_notification_layout);
        newMessage(sound, ann);
        Launcher.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertTrue(players[0] > 0);
        Launcher.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return banner.getVisibility() == View.GONE;
        });

        sound.findViewById(R.id.tj_settings_sound_mute).performClick();
        assertTrue(((CheckBox) sound.findViewById(R.id.cb_settings_sound_mute)).isChecked());
        players[0] = 0;
        newMessage(sound, ann);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            assertEquals(View.GONE, banner.getVisibility());
        }
        assertEquals(0, players[0]);
    }

    @Test public void rateShareAndLanguageFromTheHub() throws Exception {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.tj_sett_edit).performClick();
        assertEquals(EditMyProfileActivity.REQUEST_CODE,
                Shadows.shadowOf(settings).getNextStartedActivityForResult().requestCode);

        settings.findViewById(R.id.tj_sett_rate).performClick();
        MaterialDialog rating = dialog();
        ((RatingBar) rating.getCustomView().findViewById(R.id.ratingBar)).setRating(3);
        rating.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog feedback = dialog();
        ((EditText) feedback.getCustomView().findViewById(R.id.edit_feedback)).setText("More people nearby");
        feedback.getActionButton(DialogAction.POSITIVE).performClick();
        Launcher.waitFor(() -> !settings.findViewById(R.id.tj_sett_rate).isShown());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals("RATED", Preferences.get(settings).stringValue(Preferences.Key.RATE_STATE));

        settings.findViewById(R.id.tj_sett_share).performClick();
        Intent share = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        JSONObject fbshare = new JSONObject(post("mapps/fbshare", "userid", ProfileManager.get().getUserId()));
        assertEquals(fbshare.getString("msg") + "\n" + fbshare.getString("link"), share.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.tj_sett_translate).performClick();
        MaterialDialog translation = dialog();
        translation.getCustomView().findViewById(R.id.switchView1).performClick();
        translation.getCustomView().findViewById(R.id.button_lang).performClick();
        pick(dialog(), "Spanish");
        translation.getActionButton(DialogAction.POSITIVE).performClick();
        try {
            assertEquals("es", com.selmevex.utils.Locale.getDefaultLocale(settings));
            assertEquals("Spanish", Preferences.get(settings).stringValue(Preferences.Key.LANGUAGE));
        } finally {
            com.selmevex.utils.Locale.setDefaultLocale(settings, null);
        }
    }

    @Test public void supportMailCarriesTheSupportCodeAndTipsLeadOn() throws Exception {
        SettingsActivity settings = settings();
        SettingsAboutActivity about = open(settings, R.id.tj_sett_about, SettingsAboutActivity.class);
        about.findViewById(R.id.mail_supp).performClick();
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        String scode = new JSONObject(post("mapps/supportcode", "userid", ProfileManager.get().getUserId())).getString("scode");
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(scode, mail.getStringExtra(Intent.EXTRA_SUBJECT));

        TipsActivity tips = open(settings, R.id.tj_sett_tips, TipsActivity.class);
        tips.findViewById(R.id.activityTips_inviteFriendsButton).performClick();
        mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(tips.getString(R.string.cool_app), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // ButterKnife takes one click a frame
        open(tips, R.id.activityTips_aboutButton, SettingsAboutActivity.class);
        ViewGroup toolbar = tips.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(tips.isFinishing());
    }

    // ---------------------------------------------------------------------------------------

    /** Starts the app for a signed-up user and opens Settings as the drawer does. */
    static SettingsActivity settings() throws Exception {
        SettingsActivity.start(Launcher.launchSignedUp());
        return Launcher.next(SettingsActivity.class);
    }

    static <T extends Activity> T open(Activity from, int row, Class<T> screen) throws Exception {
        from.findViewById(row).performClick();
        return Launcher.next(screen);
    }

    static String member(String nickname) {
        return ApiServer.createUser(Collections.singletonMap("nickname", nickname));
    }

    /** The member's sync code, as the server gives it to their device. */
    static String code(String userid) throws Exception {
        return new JSONObject(post("mapps/syncp", "userid", userid, "type", "rec", "sync_code", "na")).getString("code");
    }

    /** A new message arrives from the user, as the push service announces it to the open screen. */
    static void newMessage(Activity screen, String from) {
        screen.sendBroadcast(new Intent(ChatMessageReceiver.ACTION_NEW_MESSAGE).setPackage(screen.getPackageName())
                .putExtra("userid", from));
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the app starts with this action. */
    static Intent started(String action) throws InterruptedException {
        Intent[] found = new Intent[1];
        Launcher.waitFor(() -> {
            Intent next;
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static MaterialDialog dialog() {
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the row of a list dialog that shows this text. */
    static void pick(MaterialDialog dialog, String text) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(text + " is not offered");
    }

    /** Whether the screen shows this text (a crouton included). */
    static boolean shows(Activity screen, String text) {
        ShadowLooper.idleMainLooper();
        return Launcher.shows(screen.getWindow().getDecorView(), text);
    }

    /** The server's own view of the signed-in member's profile. */
    static JSONObject me() throws Exception {
        return new JSONObject(post("mapps/getUserProfile", "userid", ProfileManager.get().getUserId()))
                .getJSONObject("user_info");
    }

    /** A request straight to the API server, as another device or the server's own view. */
    static String post(String path, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.start(0) + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
