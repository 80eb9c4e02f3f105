package com.flurry.android.ads;

// Stand-in for Flurry SDK's com.flurry.android.ads.FlurryAdTargeting: the user's age, gender and
// position an ad request is targeted at.

public class FlurryAdTargeting {

    private int age;
    private FlurryGender gender;
    private float latitude, longitude;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(FlurryGender gender) {
        this.gender = gender;
    }

    public void setLocation(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
