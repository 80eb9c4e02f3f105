package com.inmobi.sdk;

// Stand-in for InMobi SDK's com.inmobi.sdk.InMobiSdk: keeps the user targeting that InMobi ad
// requests would carry.

import android.location.Location;

public class InMobiSdk {

    public enum Gender {
        MALE, FEMALE
    }

    static int age;
    static int yearOfBirth;
    static Gender gender;
    static Location location;
    static String city, state, country;
    static String interests;

    public static void setAge(int age) {
        InMobiSdk.age = age;
    }

    public static void setYearOfBirth(int yearOfBirth) {
        InMobiSdk.yearOfBirth = yearOfBirth;
    }

    public static void setGender(Gender gender) {
        InMobiSdk.gender = gender;
    }

    public static void setLocation(Location location) {
        InMobiSdk.location = location;
    }

    public static void setLocationWithCityStateCountry(String city, String state, String country) {
        InMobiSdk.city = city;
        InMobiSdk.state = state;
        InMobiSdk.country = country;
    }

    public static void setInterests(String interests) {
        InMobiSdk.interests = interests;
    }
}
