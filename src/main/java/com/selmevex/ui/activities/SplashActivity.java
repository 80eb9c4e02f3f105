package com.selmevex.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selmevex.R;
import com.selmevex.ui.fragments.SocialFragment;

/**
 * The launcher: the first screen every start and restart of the app opens.
 */
public class SplashActivity extends AppCompatActivity {

    private SocialFragment.OnResultActivityListener onResultActivityListener;

    public void setOnResultActivityListener(SocialFragment.OnResultActivityListener listener) {
        onResultActivityListener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }
}
