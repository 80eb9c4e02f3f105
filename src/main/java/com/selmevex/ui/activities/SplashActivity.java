package com.selmevex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selmevex.R;
import com.selmevex.managers.LocationManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.SocialManager;
import com.selmevex.models.AppSettingsModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.ui.fragments.SocialFragment;
import com.selmevex.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: the first screen every start and restart of the app opens. It hosts the social
 * sign-in (SocialFragment) and runs the start-up in this order: appStart (user id, app settings),
 * force update or a deactivated profile, the profile value lists, the terms, the gender and
 * seeking dialog for a new user, makeFirstAppLoad, then the wizard while sign-up is not completed,
 * else the users grid. Started with the "EXIT" extra it only closes, which ends the app.
 */
public class SplashActivity extends BaseActivity implements SocialFragment.SocialResult,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private SocialFragment.OnResultActivityListener onResultActivityListener;

    /** The dialogs of a deactivated profile are up: reactivated, they open the grid from here. */
    private boolean reactivating;

    public void setOnResultActivityListener(SocialFragment.OnResultActivityListener listener) {
        onResultActivityListener = listener;
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes the app: this screen and every one below it.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finishAffinity();
            return;
        }
        // appStart waits while the location client that TJApp connects is still connecting, so
        // that it carries the last location when one is known.
        GoogleApiClient client = LocationManager.getInstance().getClient();
        if (client.isConnecting()) {
            client.registerConnectionCallbacks(this);
            client.registerConnectionFailedListener(this);
        } else {
            appStart();
        }
    }

    @Override public void onConnected(Bundle connectionHint) {
        locationClientDone();
    }

    @Override public void onConnectionSuspended(int cause) {
    }

    @Override public void onConnectionFailed(ConnectionResult result) {
        locationClientDone();
    }

    /** Connected or not, appStart goes once the location client is done connecting. */
    private void locationClientDone() {
        GoogleApiClient client = LocationManager.getInstance().getClient();
        client.unregisterConnectionCallbacks(this);
        client.unregisterConnectionFailedListener(this);
        appStart();
    }

    private void appStart() {
        ServiceManager.get().appStartWithSuccess(this, this::onAppStarted);
    }

    /**
     * Stores what appStart gives: the user id, the app settings and the first-run flag. A reply
     * with "delid" belongs to a deactivated profile and opens the reactivation dialogs instead.
     */
    private void onAppStarted(Boolean success, String data) {
        if (!Utils.isActivityAvalible(this)) {
            return;
        }
        try {
            // A failed request is no network, as is a reply that can't be read.
            if (!success) {
                throw new JSONException(data);
            }
            JSONObject reply = new JSONObject(data);
            if (reply.has("delid")) {
                reactivating = true;
                SharedDialogs.showAfterDeactivation(this, reply.getString("delid"), dialog -> { });
                return;
            }
            String userId = reply.getString(ServiceManager.KEY_USER_ID);
            Preferences.put(this).stringValue(Preferences.Key.USER_ID, userId);
            ProfileManager.get().setUserId(userId);
            Preferences.put(this).stringValue(Preferences.Key.APP_SETTINGS_JSON,
                    reply.getJSONObject(ServiceManager.KEY_SETTINGS).toString());
            ProfileManager.get().setAppSettings(Preferences.getAppSettings(this));
            // The location service began before the settings came, with its 3 minute fallback.
            if (locationService != null) {
                locationService.updateInterval();
            }
            ProfileManager.get().setFirstRunFlag(reply.optString(ProfileManager.FLAG_FIRST_RUN, "0"));
        } catch (JSONException e) {
            SharedDialogs.showNoNetwork(this);
            return;
        }
        AppSettingsModel settings = ProfileManager.get().getAppSettings();
        if (settings.isForceUpdate() && isNewer(settings.getVer(), Utils.getAppVersion())) {
            SharedDialogs.showForceUpdate(this);
            return;
        }
        // A sign-in made before the user id was known is sent now.
        if (SocialManager.instance().isNeedToUpdateProfile()) {
            SocialManager.instance().setNeedToUpdateProfile(false);
            SocialManager.instance().sendSocProfileData();
        }
        ServiceManager.get().getProfileValuesWithSuccess(Utils.getUserId(), (ok, values) -> {
            if (ok) {
                storeProfileValues(values);
            }
            if (!Utils.isActivityAvalible(this)) {
                return;
            }
            if (Preferences.get(this).boolValue(Preferences.Key.TERMS_ACCEPTED)) {
                onTermsAccepted();
            } else {
                startActivityForResult(new Intent(this, TermsActivity.class), TermsActivity.REQUEST_CODE);
            }
        });
    }

    /** The lists that turn profile keys into texts, each under its key in the reply. */
    private void storeProfileValues(String values) {
        try {
            JSONObject lists = new JSONObject(values);
            ProfileManager pm = ProfileManager.get();
            pm.setGenderValues(Utils.parseProfileValues(lists.getJSONArray(ProfileManager.KEY_GENDER).toString()));
            pm.setLookingForValues(Utils.parseProfileValues(lists.getJSONArray(ProfileManager.KEY_LOOKING_FOR).toString()));
            pm.setRelationshipValues(Utils.parseProfileValues(lists.getJSONArray(ProfileManager.KEY_RELATIONSHIP).toString()));
            pm.setEthnicityValues(Utils.parseProfileValues(lists.getJSONArray(ProfileManager.KEY_ETHNICITY).toString()));
            pm.setHeightValues(Utils.parseProfileValues(lists.getJSONArray(ProfileManager.KEY_HEIGHT).toString()));
            pm.setWeightValues(Utils.parseProfileValues(lists.getJSONArray(ProfileManager.KEY_WEIGTH).toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A new user picks gender and seeking first; the dialog is cancelled once they are saved. */
    private void onTermsAccepted() {
        if ("1".equals(ProfileManager.get().getFirstRunFlag())) {
            SharedDialogs.showSelectGenderDialog(this, dialog -> makeFirstAppLoad(ProfileManager.get(), null));
        } else {
            makeFirstAppLoad(ProfileManager.get(), null);
        }
    }

    @Override protected void onFirstAppLoadCompleted() {
        super.onFirstAppLoadCompleted();
        if (!Utils.isActivityAvalible(this)) {
            return;
        }
        boolean signUpCompleted = !"0".equals(ProfileManager.get().getProfile().getCompletedSignUp());
        startActivity(new Intent(this, signUpCompleted ? MainActivity.class : StartWizardActivity.class));
        finish();
    }

    /**
     * The grid that a reactivation opens waits for the start to run again, which now loads the
     * member as after any start and then opens it.
     */
    @Override public void startActivity(Intent intent) {
        if (reactivating && intent.getComponent() != null
                && MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
            reactivating = false;
            appStart();
            return;
        }
        super.startActivity(intent);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (onResultActivityListener != null) {
            onResultActivityListener.onResultActivity(requestCode, resultCode, data);
        }
        if (requestCode == TermsActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                onTermsAccepted();
            } else {
                finish();
            }
        }
    }

    /** A social sign-in goes to the profile now, or once appStart has given the user id. */
    @Override public void onResult(boolean result) {
        if (result) {
            SocialManager.instance().sendSocProfileData();
        }
    }

    /** Whether the version the server names is newer than this one: "1.10" is newer than "1.9". */
    private static boolean isNewer(String version, String current) {
        String[] a = String.valueOf(version).split("\\."), b = String.valueOf(current).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = number(a, i) - number(b, i);
            if (diff != 0) {
                return diff > 0;
            }
        }
        return false;
    }

    private static int number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
