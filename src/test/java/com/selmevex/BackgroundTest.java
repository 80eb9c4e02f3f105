package com.selmevex;

import static com.selmevex.Launcher.bound;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.chat.ChatManager;
import com.selmevex.models.ProfileModel;
import com.selmevex.providers.Preferences;
import com.selmevex.receivers.SystemNetworkReceiver;
import com.selmevex.services.ChatService;
import com.selmevex.services.LocationService;
import com.selmevex.ui.activities.StartWizardActivity;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app does in the background of its screens: location updates, network changes, the
 * install referral and the Facebook sign-in result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the sandbox ChatTest runs in
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private boolean online;

    /** Chat left as a new process finds it: logged out, with no credentials remembered. */
    @After public void close() throws Exception {
        if (online) {
            ChatManager.get().disconnect();
            Launcher.waitFor(() -> !ChatManager.get().isConnectedOrConnecting());
            ReflectionHelpers.setField(AbstractXMPPConnection.class, connection(), "wasAuthenticated", false);
        }
        SignUp.closeAll();
    }

    private static AbstractXMPPConnection connection() {
        return ReflectionHelpers.getField(ChatManager.get(), "connection");
    }

    /** The member moves to Melbourne: the fix reaches the server at the app settings' interval. */
    @Test public void aNewLocationReachesTheServer() throws Exception {
        bound(LocationService.class);
        Launcher.launchSignedUp();
        android.location.LocationManager device =
                (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // loc_update_freq of the server's settings: 5 minutes
        assertEquals(300_000, shadowOf(device).getLegacyLocationRequests(
                android.location.LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        Location melbourne = new Location(android.location.LocationManager.GPS_PROVIDER);
        melbourne.setLatitude(-37.81);
        melbourne.setLongitude(144.96);
        melbourne.setTime(System.currentTimeMillis());
        shadowOf(device).simulateLocation(melbourne);
        ShadowLooper.idleMainLooper(); // the fix is handed on and sent
        String city = serverCity();
        for (long end = System.currentTimeMillis() + 20_000; !"Melbourne".equals(city)
                && System.currentTimeMillis() < end; city = serverCity()) { }
        assertEquals("Melbourne", city);
    }

    /** The city the server holds for the member, as the app's first load gives it. */
    private static String serverCity() throws Exception {
        String[] reply = new String[1];
        ServiceManager.get().appLoadWithSuccess((ok, data) -> reply[0] = ok ? data : "{}");
        Launcher.waitFor(() -> reply[0] != null);
        return new JSONObject(reply[0]).getJSONObject(ServiceManager.KEY_USER_INFO).optString("city");
    }

    /** The system tells of a connectivity change, with the network given or gone. */
    private void network(NetworkInfo active) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** A new process: no connectivity change told yet. */
    private static void firstChange() {
        ReflectionHelpers.setStaticField(SystemNetworkReceiver.class, "previousConnectionType", -2);
    }

    /** The network goes and comes back: the chat, closed with it, logs in again. */
    @Test public void networkBackLogsTheChatInAgain() throws Exception {
        online = true;
        bound(ChatService.class);
        Launcher.launchSignedUp();
        Launcher.waitFor(() -> connection().isAuthenticated());
        NetworkInfo wifi = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        firstChange();
        network(null);
        ChatManager.get().disconnect(); // the lost network closes the connection
        Launcher.waitFor(() -> !ChatManager.get().isConnectedOrConnecting());
        network(wifi);
        Launcher.waitFor(() -> connection().isAuthenticated());
    }

    /** A profile only partly loaded (from a push or a list) is loaded in full once back online. */
    @Test public void networkBackLoadsAPartlyLoadedProfile() throws Exception {
        online = true;
        Launcher.launchSignedUp();
        ProfileModel partly = ProfileManager.get().getProfile();
        partly.setPartlyLoaded(true);
        NetworkInfo wifi = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        firstChange();
        network(null);
        network(wifi);
        Launcher.waitFor(() -> ProfileManager.get().getProfile() != partly
                && !ProfileManager.get().getProfile().isPartlyLoaded());
        assertEquals("Alex", ProfileManager.get().getProfile().getNickname());
    }

    /** The Play Store's install referrer: its invitation id is kept for the app. */
    @Test public void installReferralStoresTheInvitation() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=invite&invitation_id=inv-42"));
        ShadowLooper.idleMainLooper();
        assertEquals("inv-42", Preferences.get(app).stringValue(Preferences.Key.INVITATION_ID));
        assertEquals(2, Preferences.get(app).intValue(Preferences.Key.INVITATION));
    }

    /** A Facebook login's result reaches the launcher's sign-in: the wizard and the server have it. */
    @Test public void facebookLoginResultFillsTheProfile() throws Exception {
        LoginManager.setAccount(new AccessToken(new JSONObject().put("id", "77").put("name", "Kim Park")
                .put("first_name", "Kim").put("email", "kim@example.com")));
        SignUp.newDevice();
        Activity splash = SignUp.launch();
        LoginManager.getInstance().logInWithReadPermissions(splash, Arrays.asList("public_profile", "email"));
        Intent login = shadowOf(splash).getNextStartedActivityForResult().intent;
        shadowOf(splash).receiveResult(login, Activity.RESULT_OK, new Intent());
        LoginManager.setAccount(null);
        StartWizardActivity wizard = SignUp.toWizard(splash);
        assertEquals("Kim", ((TextView) wizard.findViewById(R.id.userName_view)).getText().toString());
        assertEquals("kim@example.com", ProfileManager.get().getProfile().getEmail());
    }
}
