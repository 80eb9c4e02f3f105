package com.selmevex;

import static com.selmevex.Launcher.png;
import static com.selmevex.Launcher.shows;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.database.UsersDataBaseHelper;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.chat.MessageState;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.services.fcm.MyFirebaseMessagingService;
import com.selmevex.ui.activities.MainActivity;
import com.selmevex.ui.activities.UsersProfileActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;


import selmevex.servers.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes as Firebase hands them to the app: MyFirebaseMessagingService gets each message on a
 * worker thread of its own while the signed-up member's app runs in the foreground or background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    private Application app;
    private Activity main;
    private String me;
    private MyFirebaseMessagingService service;

    @Before public void signUp() throws Exception {
        main = Launcher.launchSignedUp();
        app = RuntimeEnvironment.getApplication();
        me = ProfileManager.get().getUserId();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** The service keeps its counts, texts and profiles in statics, and Crouton its queue. */
    @After public void forget() {
        ShadowLooper.idleMainLooper();
        Crouton.cancelAllCroutons();
        MyFirebaseMessagingService.clearData();
        MyFirebaseMessagingService.setProfileUpdated();
    }

    @Test public void eachPushTypeInTheBackgroundShowsItsNotification() throws Exception {
        background();
        String ben = member("Ben"), cy = member("Cy");

        push("type", "1", "sender_id", ben, "body", "Hi Alex");
        Notification user = notification(MyFirebaseMessagingService.NOTIFICATION_ID_USER);
        assertEquals("Ben", extra(user, Notification.EXTRA_TITLE));
        assertEquals("Hi Alex", extra(user, Notification.EXTRA_TEXT));
        Intent open = shadowOf(user.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ben, open.getStringExtra("userid"));

        push("type", "5", "sender_id", ben, "body", "Ben added you to his favourites");
        assertEquals("You have 2 new messages",
                extra(notification(MyFirebaseMessagingService.NOTIFICATION_ID_USER), Notification.EXTRA_TEXT));

        push("type", "3", "sender_id", cy, "body", "Cy looked at your profile");
        Notification both = notification(MyFirebaseMessagingService.NOTIFICATION_ID_USER);
        assertEquals("Selmevex", extra(both, Notification.EXTRA_TITLE));
        assertEquals("3 messages from 2 users", extra(both, Notification.EXTRA_SUMMARY_TEXT));
        assertTrue(extra(both, Notification.EXTRA_BIG_TEXT).contains("2 new messages from Ben"));
        assertTrue(extra(both, Notification.EXTRA_BIG_TEXT).contains("New message from Cy"));
        assertEquals(new HashSet<>(Arrays.asList(ben, cy)), new HashSet<>(Arrays.asList(
                shadowOf(both.contentIntent).getSavedIntent().getStringArrayExtra("users"))));

        push("type", "4", "sender_id", "1", "body", "Selmevex turns ten today");
        Notification team = notification(MyFirebaseMessagingService.NOTIFICATION_ID_ADMIN);
        assertEquals("Selmevex Team", extra(team, Notification.EXTRA_TITLE));
        assertEquals("Selmevex turns ten today", extra(team, Notification.EXTRA_TEXT));

        // A blocked member's push is dropped; one without a type shows its "msg" from the team.
        UsersDataBaseHelper.getInstance().addUserToBase(cy, 1);
        push("type", "1", "sender_id", cy, "body", "Why no answer?");
        assertSame(both, notification(MyFirebaseMessagingService.NOTIFICATION_ID_USER));
        push("msg", "We are down for maintenance at 2am");
        assertEquals("We are down for maintenance at 2am",
                extra(notification(MyFirebaseMessagingService.NOTIFICATION_ID_ADMIN), Notification.EXTRA_TEXT));

        // The Play services' push intent reaches the service through FcmBroadcastReceiver.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the app started before
        }
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.selmevex"));
        ShadowLooper.idleMainLooper();
        assertEquals(MyFirebaseMessagingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test public void teamMessagesAreFetchedStoredAndTheNewestShown() throws Exception {
        ApiServer.teamMessage(me, "Tips for a great profile");
        ApiServer.teamMessage(me, "Welcome to Selmevex, Alex");
        push("type", "1", "sender_id", "1", "body", "A message from the team");

        try (Cursor stored = ChatDataBaseHelper.getInstance().getChatHistoryForUser("1")) {
            assertEquals(2, stored.getCount());
            while (stored.moveToNext()) {
                assertEquals(MessageState.SEEN.rawValue, stored.getInt(stored.getColumnIndex("received")));
            }
        }
        Launcher.waitFor(() -> shows(main.getWindow().getDecorView(), "Welcome to Selmevex, Alex"));
        assertNull("shown once", ChatDataBaseHelper.getInstance().getLastSelmevexMessage());
        assertEquals("A message from the team",
                extra(notification(MyFirebaseMessagingService.NOTIFICATION_ID_ADMIN), Notification.EXTRA_TEXT));
    }

    @Test public void photoApprovalRefreshesTheOwnPhoto() throws Exception {
        assertEquals("", ProfileManager.get().getProfile().getPic());
        ApiServer.addPhoto(me, png(Color.GREEN), true);
        push("type", "2", "data", "Your photo was approved");

        Launcher.waitFor(() -> ProfileManager.get().getProfile().getPic().endsWith(".jpg"));
        Notification approved = notification(MyFirebaseMessagingService.NOTIFICATION_ID_ADMIN);
        assertEquals("Your photo was approved", extra(approved, Notification.EXTRA_TEXT));
        assertEquals(MyFirebaseMessagingService.TYPE_PHOTO_APPROVAL,
                shadowOf(approved.contentIntent).getSavedIntent().getIntExtra("type", 0));
    }

    @Test public void aMessageInTheForegroundShowsTheBannerThatOpensTheSender() throws Exception {
        String ben = member("Ben");
        push("type", "1", "sender_id", ben, "body", "Hi Alex");

        View banner = main.findViewById(R.id.local_notification_layout);
        Launcher.waitFor(banner::isShown);
        assertEquals("Hi Alex", ((TextView) main.findViewById(R.id.local_notification_text)).getText().toString());
        assertEquals("no notification while the app is on view", 0, notifications().size());
        banner.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UsersProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ben, ((ProfileModel) opened.getSerializableExtra("user_key")).getUserid());
    }

    @Test public void aNewTokenIsSentWithDroidregOnTheNextStart() throws Exception {
        service.onNewToken("token-of-this-device");
        assertEquals("token-of-this-device", Preferences.get(app).stringValue(Preferences.Key.REG_ID));

        background();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        SignUp.newProcess();
        Launcher.launch();
        Launcher.waitFor(() -> "token-of-this-device".equals(ApiServer.regId(me)));
    }

    // ---- helpers

    /** The member leaves the app: its screen is paused and stopped. */
    private void background() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
    }

    /** Hands the data to the service on a thread of its own, as Firebase does, until it is done. */
    private void push(String... keysAndValues) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage("fcm", data, null)));
        worker.start();
        Launcher.waitFor(() -> !worker.isAlive());
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification notification(int id) {
        Notification notification = notifications().getNotification(id);
        assertTrue("notification " + id, notification != null);
        return notification;
    }

    private static String extra(Notification notification, String key) {
        CharSequence value = notification.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    /** A man seeking women with a public photo, as the signed-up woman would see him. */
    private static String member(String nick) throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("nickname", nick);
        fields.put("age", "1990-5-5");
        fields.put("gender", "1");
        fields.put("seeking", "2");
        String id = ApiServer.createUser(fields);
        ApiServer.addPhoto(id, png(Color.BLUE), true);
        return id;
    }
}
