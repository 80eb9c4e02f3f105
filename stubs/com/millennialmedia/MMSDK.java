package com.millennialmedia;

// Stand-in for Millennial Media SDK's com.millennialmedia.MMSDK: keeps the user data and the
// location setting that Millennial ad requests would carry.

public class MMSDK {

    static boolean locationEnabled;
    static UserData userData;

    public static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    public static void setUserData(UserData data) {
        userData = data;
    }
}
