package com.mopub.utils.startapp;

import com.startapp.android.publish.SDKAdPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The StartApp targeting (age, gender) carried in MoPub's local extras, under the keys that
 * StartAppCustomEventUtils reads back.
 */
public class StartAppBannerExtras {

    static final String KEY_AGE = "startapp_age";
    static final String KEY_GENDER = "startapp_gender";

    public static class Builder {
        private Integer age;
        private SDKAdPreferences.Gender gender;

        /** A null age adds none. */
        public Builder setAge(Integer age) {
            this.age = age;
            return this;
        }

        public Builder setGender(SDKAdPreferences.Gender gender) {
            this.gender = gender;
            return this;
        }

        /**
         * Returns a copy of localExtras (which may be null) with the age and gender set here added;
         * the caller's map is not changed.
         */
        public Map<String, Object> build(Map<String, Object> localExtras) {
            Map<String, Object> extras = localExtras == null ? new HashMap<>() : new HashMap<>(localExtras);
            if (age != null) {
                extras.put(KEY_AGE, age);
            }
            if (gender != null) {
                extras.put(KEY_GENDER, gender);
            }
            return extras;
        }
    }
}
