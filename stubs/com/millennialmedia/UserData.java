package com.millennialmedia;

// Stand-in for Millennial Media SDK's com.millennialmedia.UserData: the user's age, birth date,
// gender and country.

import java.util.Date;

public class UserData {

    public enum Gender {
        MALE, FEMALE
    }

    private int age;
    private Date dob;
    private Gender gender;
    private String country;

    public UserData setAge(int age) {
        this.age = age;
        return this;
    }

    public UserData setDob(Date dob) {
        this.dob = dob;
        return this;
    }

    public UserData setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public UserData setCountry(String country) {
        this.country = country;
        return this;
    }
}
