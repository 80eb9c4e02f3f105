package com.selmevex.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.selmevex.managers.LocationManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.utils.TJLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Started and bound service that requests fused location updates and sends each fix to the server
 * through ServiceManager.
 */
public class LocationService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    // Binder given to clients to access this service.
    IBinder mBinder = new LocalBinder();
    private LocationRequest mLocationRequest;
    private GoogleApiClient googleApiClient;

    private Boolean servicesAvailable = false;

    private boolean isListening = false;
    private int PERMISSION_LOCATION_REQUEST_CODE = 1001;


    @Override
    public void onCreate() {
        super.onCreate();
        // Checked once at creation. When false, startListen, stopGoogleServices and updateInterval
        // return without touching the client.
        servicesAvailable = LocationManager.getInstance().servicesConnected();

    }

    /**
     * Does nothing when connected is false. Otherwise it sets the interval from the app settings
     * and falls back to 3 minutes. On first use it takes the shared client from LocationManager
     * and moves its connection callbacks from LocationManager to this service, so onConnected here
     * starts the updates.
     */
    public void setupLocationManager(boolean connected) {
        if (connected) {
            if (mLocationRequest == null) {
                mLocationRequest = new LocationRequest();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            }
            int intervalInMin = 3;
            if (ProfileManager.get().getAppSettings() != null) {
                intervalInMin = ProfileManager.get().getAppSettings().getLocUpdateFreqMin();
            }
            // Example: 3 minutes gives 3 * 60 * 1000 = 180000 ms. Interval and fastest interval
            // are equal, so fixes are not delivered more often than the configured period.
            mLocationRequest.setInterval(intervalInMin * 60 * 1000);
            mLocationRequest.setFastestInterval(intervalInMin * 60 * 1000);

            TJLog.i("Location", "set interval " + intervalInMin * 60 * 1000);


            if (googleApiClient == null) {
                googleApiClient = LocationManager.getInstance().getClient();
                if (googleApiClient.isConnectionCallbacksRegistered(LocationManager.getInstance())) {
                    googleApiClient.unregisterConnectionCallbacks(LocationManager.getInstance());
                }
                if (googleApiClient.isConnectionFailedListenerRegistered(LocationManager.getInstance())) {
                    googleApiClient.unregisterConnectionFailedListener(LocationManager.getInstance());
                }

                googleApiClient.registerConnectionCallbacks(this);
                googleApiClient.registerConnectionFailedListener(this);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return startListen();
    }

    public int startListen() {
        // An already connected client returns at once, so a repeated start command neither
        // reconnects nor requests updates again. START_STICKY lets the system recreate the service
        // after it is killed.
        if (!servicesAvailable || (googleApiClient != null && googleApiClient.isConnected())) {
            return START_STICKY;
        }
        setupLocationManager(servicesAvailable);

        // While connecting, onConnected requests the updates. The else branch covers a client that
        // is already connected.
        if (!googleApiClient.isConnected()) {
            if (!googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
        } else if (!isListening) {
            isListening = true;
            // Either fine or coarse permission is enough. Without both, no updates are requested,
            // yet isListening is already true.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        DebugLogger.appendLog(DateFormat.getDateTimeInstance().format(new Date()) + ": LOCATION CHANGED: " +
                String.format("%.6f, %.6f", location.getLatitude(), location.getLongitude()));
        if (location != null) {
            // Coordinates are sent as strings. The response is only logged.
            ServiceManager.get().updateLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), (successful, response) -> {
                TJLog.i("Location", "Update successful-" + response);
            });
        }

    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }


    @Override
    public void onConnected(Bundle bundle) {
        if (!isListening) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
            }
        }
        // Set even when permission is missing, so updateInterval and stopGoogleServices still
        // treat the service as listening.
        isListening = true;
        TJLog.i("Location", "Connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true lets onRebind be called for later binds. The client is released on every
        // unbind.
        stopGoogleServices();
        return true;
    }

    public class LocalBinder extends Binder {
        public LocationService getServerInstance() {
            return LocationService.this;
        }
    }

    public String getTime() {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return mDateFormat.format(new Date());
    }

    /**
     * Updates are removed before the callbacks are unregistered and the client disconnected.
     * Clearing googleApiClient makes the next startListen set it up again. A client that is not
     * connected is left as it is, still assigned.
     */
    private void stopGoogleServices() {
        if ((!servicesAvailable) || (googleApiClient == null) || (!googleApiClient.isConnected())) {
            return;
        }

        if (isListening) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            isListening = false;
        }

        if (googleApiClient.isConnectionCallbacksRegistered(this)) {
            googleApiClient.unregisterConnectionCallbacks(this);
        }

        if (googleApiClient.isConnectionFailedListenerRegistered(this)) {
            googleApiClient.unregisterConnectionFailedListener(this);
        }

        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        googleApiClient = null;

    }

    /**
     * Applies a changed interval by removing and re-requesting updates. It needs a connected
     * client and uses the same 3 minute fallback.
     */
    public void updateInterval() {
        if ((!servicesAvailable) || (googleApiClient == null) || (!googleApiClient.isConnected())) {
            return;
        }

        if (mLocationRequest == null) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        }

        int intervalInMin = 3;
        if (ProfileManager.get().getAppSettings() != null) {
            intervalInMin = ProfileManager.get().getAppSettings().getLocUpdateFreqMin();
        }

        mLocationRequest.setInterval(intervalInMin * 60 * 1000);
        mLocationRequest.setFastestInterval(intervalInMin * 60 * 1000);

        TJLog.i("Location", "set interval " + intervalInMin * 60 * 1000);

        // The old request is removed before the one with the new interval is made.
        if (isListening) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
        }

    }


    @Override
    public void onDestroy() {
        stopGoogleServices();
        TJLog.i("Location", "Stoped");
        super.onDestroy();
    }
}
