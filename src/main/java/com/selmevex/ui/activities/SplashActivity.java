package com.selmevex.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selmevex.R;

/**
 * The launcher: the first screen every start and restart of the app opens.
 */
public class SplashActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }
}
