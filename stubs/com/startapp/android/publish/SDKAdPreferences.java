package com.startapp.android.publish;

// Stand-in for StartApp SDK's ad preferences (com.startapp.android.publish.SDKAdPreferences): the
// user's age and gender an ad request is targeted at.

public class SDKAdPreferences {

    public enum Gender {
        MALE, FEMALE
    }

    private Integer age;
    private Gender gender;

    public SDKAdPreferences setAge(int age) {
        this.age = age;
        return this;
    }

    public SDKAdPreferences setGender(Gender gender) {
        this.gender = gender;
        return this;
    }
}
