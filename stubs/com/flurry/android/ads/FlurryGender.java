package com.flurry.android.ads;

// Stand-in for Flurry SDK's com.flurry.android.ads.FlurryGender.

public enum FlurryGender {
    MALE, FEMALE
}
