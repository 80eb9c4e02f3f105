package com.selmevex;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: launches the app under Robolectric, its host here, and leaves a PNG of
 * each screen it passes under target/screens. Not a test (surefire skips the name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test public void start() throws Exception {
        Activity splash = Launcher.launch().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + Launcher.screenshot(splash, "splash").getAbsolutePath());
    }
}
