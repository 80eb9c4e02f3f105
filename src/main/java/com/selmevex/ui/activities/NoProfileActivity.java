package com.selmevex.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selmevex.ui.dialogs.SharedDialogs;

/**
 * Opened by ProfileManager when a screen asks for the user's profile and none is loaded. Its
 * dialog loads the profile again (and closes this screen) or restarts the app.
 */
public class NoProfileActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedDialogs.showNoProfile(this);
    }
}
