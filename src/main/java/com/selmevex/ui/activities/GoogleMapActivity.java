package com.selmevex.ui.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * TODO
 */
public class GoogleMapActivity extends AppCompatActivity {
}
