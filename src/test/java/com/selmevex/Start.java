package com.selmevex;

import android.app.Activity;

import com.selmevex.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches the app under Robolectric, its host here, as a new user on a clean
 * install, and takes them through the start-up (terms, gender dialog, wizard) to the users grid,
 * leaving a PNG of each screen it passes under target/screens. Not a test (surefire skips the
 * name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test public void start() throws Exception {
        SignUp.shots = true;
        Activity grid = Robolectric.buildActivity(MainActivity.class, SignUp.finishWizard(SignUp.toWizard())).setup().get();
        SignUp.shot("grid", grid);
    }
}
