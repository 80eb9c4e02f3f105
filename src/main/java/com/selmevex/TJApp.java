package com.selmevex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.selmevex.managers.LocationManager;
import com.selmevex.receivers.SystemNetworkReceiver;

/**
 * The application: hands its context to the managers, which are built before any screen, and
 * tracks whether one of the app's screens is on view.
 */
public class TJApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static TJApp instance;
    private static int startedActivities;

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static boolean isForeground() {
        return startedActivities > 0;
    }

    @Override public void onCreate() {
        super.onCreate();
        instance = this;
        startedActivities = 0;
        registerActivityLifecycleCallbacks(this);
        // Connects before the launcher asks for the last location, so appStart can carry it.
        LocationManager.getInstance();
        // Connectivity changes reach no receiver in the manifest (target 24+): the process listens
        // for them as long as it runs.
        registerReceiver(new SystemNetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override public void onActivityResumed(Activity activity) {}

    @Override public void onActivityPaused(Activity activity) {}

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override public void onActivityDestroyed(Activity activity) {}
}
