package com.selmevex;

import android.app.Activity;
import android.widget.TextView;

import com.selmevex.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test public void launcherFromTheManifestShowsTheSplashScreen() throws Exception {
        Activity activity = Launcher.launch().get();
        assertTrue(activity instanceof SplashActivity);
        assertTrue(activity.findViewById(R.id.splash_logo).isShown());
    }
}
