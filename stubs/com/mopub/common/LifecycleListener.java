package com.mopub.common;

// Stand-in for MoPub SDK's com.mopub.common.LifecycleListener: the activity events an ad network
// adapter may follow.

import android.app.Activity;

public interface LifecycleListener {

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onBackPressed(Activity activity);
}
