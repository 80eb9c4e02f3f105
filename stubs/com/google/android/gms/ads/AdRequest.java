package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: the targeting an AdMob ad
// request carries.

import android.location.Location;

import java.util.Date;

public final class AdRequest {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private Date birthday;
    private int gender = GENDER_UNKNOWN;
    private Location location;
    private String requestAgent;
    private boolean childDirected;

    private AdRequest() {}

    public static final class Builder {
        private final AdRequest request = new AdRequest();

        public Builder setBirthday(Date birthday) {
            request.birthday = birthday;
            return this;
        }

        public Builder setGender(int gender) {
            request.gender = gender;
            return this;
        }

        public Builder setLocation(Location location) {
            request.location = location;
            return this;
        }

        public Builder setRequestAgent(String requestAgent) {
            request.requestAgent = requestAgent;
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            request.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
