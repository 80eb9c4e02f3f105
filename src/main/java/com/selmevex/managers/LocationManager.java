/*
 * Keeps one GoogleApiClient with the location and app-invite APIs, created and connected the first
 * time getInstance runs. The last known location comes from the fused provider only while that
 * client is connected, otherwise it is null. The connection callbacks do nothing, so callers learn
 * the state by polling the client.
 */
package com.selmevex.managers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.services.DebugLogger;

import java.text.DateFormat;
import java.util.Date;

public class LocationManager implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static LocationManager instance;
    private GoogleApiClient googleClient;

    private LocationManager() {

    }

    /**
     * Reuses the client while it is connecting or connected; otherwise builds a new one and
     * connects it only when Play services reports SUCCESS, so the returned client may stay
     * unconnected.
     */
    public GoogleApiClient setupLocationManager() {

        if (googleClient != null && (googleClient.isConnecting() || googleClient.isConnected())) {
            return googleClient;
        }

        final Context context = TJApp.getContext();

        googleClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addApi(AppInvite.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        if (servicesConnected()) {
            googleClient.connect();

        }

        return googleClient;

    }

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
            instance.setupLocationManager();
        }

        return instance;
    }

    public boolean servicesConnected() {
        return GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(TJApp.getContext()) == ConnectionResult.SUCCESS;
    }

    /**
     * Null unless the client is connected; each non-null fix is appended to the debug log with six
     * decimal places.
     */
    public Location getLastKnownLocation() {
        Location location = googleClient != null && googleClient.isConnected() ?
                LocationServices.FusedLocationApi.getLastLocation(googleClient) : null;
        if (location != null) {
            DebugLogger.appendLog(DateFormat.getDateTimeInstance().format(new Date())
                    + ": GET LAST KNOWN LOCATION: " + String.format("%.6f, %.6f",
                    location.getLatitude(), location.getLongitude()));
        }
        return location;
    }

    /**
     * Empty string without a fix or with accuracy of 1 m or less; otherwise whole metres through
     * the resource, e.g. 12.7 becomes "12".
     */
    public String getAccuracy() {

        String accuracyString = "";

        Location location = getLastKnownLocation();

        if (location != null) {
            if (location.getAccuracy() > 1) {
                accuracyString = String.format(TJApp.getContext().getString(R.string.accuracy_string_m), String.valueOf((int) location.getAccuracy()));
            }
        }

        return accuracyString;
    }

    public GoogleApiClient getClient() {
        return googleClient;
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
