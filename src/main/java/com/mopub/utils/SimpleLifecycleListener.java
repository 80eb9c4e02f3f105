package com.mopub.utils;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

/**
 * A LifecycleListener that ignores every event; subclasses override only the events they follow.
 */
public class SimpleLifecycleListener implements LifecycleListener {

    @Override public void onResume(Activity activity) {}

    @Override public void onPause(Activity activity) {}

    @Override public void onBackPressed(Activity activity) {}
}
