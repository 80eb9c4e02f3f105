package com.smaato.soma.internal.requests.settings;

// Stand-in for Smaato SDK's com.smaato.soma.internal.requests.settings.UserSettings: the user's
// age, gender, position and city an ad request is targeted at.

public class UserSettings {

    public enum Gender {
        FEMALE, MALE, UNSET
    }

    private int age;
    private Gender userGender = Gender.UNSET;
    private double latitude, longitude;
    private String city;

    public void setAge(int age) {
        this.age = age;
    }

    public void setUserGender(Gender userGender) {
        this.userGender = userGender;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
