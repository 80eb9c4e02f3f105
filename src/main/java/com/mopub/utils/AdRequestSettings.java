/*
 * Builds ad targeting for several ad networks from the stored user profile and the last known
 * location, with one static method per network SDK. Most of the profile work in each method
 * happens only when ProfileManager reports a profile. Age is used only when a date-of-birth string
 * is present, and dates are parsed as yyyy-MM-dd. Some methods return a built object (Flurry
 * targeting, an AdMob request, StartApp extras), and the others fill in a settings object they are
 * given or call static SDK setters. Gender strings are matched against "Male" and "Female"
 * ignoring case, and each network has its own fallback.
 */
package com.mopub.utils;

import android.location.Location;
import android.text.TextUtils;

import com.flurry.android.ads.FlurryAdTargeting;
import com.flurry.android.ads.FlurryGender;
import com.google.android.gms.ads.AdRequest;
import com.inmobi.sdk.InMobiSdk;
import com.millennialmedia.MMSDK;
import com.millennialmedia.UserData;
import com.mopub.utils.startapp.StartAppBannerExtras;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.startapp.android.publish.SDKAdPreferences;
import com.selmevex.managers.LocationManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.models.ProfileModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AdRequestSettings {

    /********************************************
     * FLURRY
     * ******************************************/

    public static FlurryAdTargeting getFlurrySettings() {
        // With no profile, an empty targeting object is returned.
        final FlurryAdTargeting flurryAdTargeting = new FlurryAdTargeting();

        if (ProfileManager.get().hasUserProfile()) {
            ProfileModel model = ProfileManager.get().getProfile();
            if (!TextUtils.isEmpty(model.getDob())) {
                flurryAdTargeting.setAge(model.getAge());
            }
            // Any value other than "Male" or "Female" (ignoring case), including null, maps to
            // FEMALE; for example "male" gives MALE and "" gives FEMALE.
            flurryAdTargeting.setGender("Female".equalsIgnoreCase(model.getGender()) ? FlurryGender.FEMALE
                    : "Male".equalsIgnoreCase(model.getGender()) ? FlurryGender.MALE : FlurryGender.FEMALE);

            final Location location = LocationManager.getInstance().getLastKnownLocation();
            if (location != null) {
                // Coordinates are narrowed from double to float, the types this Flurry setter
                // takes.
                flurryAdTargeting.setLocation((float) location.getLatitude(), (float)location.getLongitude());
            }
        }

        return flurryAdTargeting;
    }

    /********************************************
     * SMAATO
     * ******************************************/

    public static void updateSmaatoSettings(UserSettings userSettings) {
        // A null settings object returns at once, before the profile or location is read.
        if (userSettings == null ) return;

        if (ProfileManager.get().hasUserProfile()) {
            ProfileModel model = ProfileManager.get().getProfile();
            if (!TextUtils.isEmpty(model.getDob())) {
                userSettings.setAge(model.getAge());
            }
            // Unlike the Flurry mapping, a gender that is not recognised is sent here as UNSET.
            userSettings.setUserGender("Female".equalsIgnoreCase(model.getGender()) ? UserSettings.Gender.FEMALE
                    : "Male".equalsIgnoreCase(model.getGender()) ? UserSettings.Gender.MALE : UserSettings.Gender.UNSET);

            // Latitude and longitude are set only when a location is known, but the city is set
            // whatever its value.
            if (LocationManager.getInstance().getLastKnownLocation() != null) {
                userSettings.setLatitude(LocationManager.getInstance().getLastKnownLocation().getLatitude());
                userSettings.setLongitude(LocationManager.getInstance().getLastKnownLocation().getLongitude());
            }
            userSettings.setCity(model.getCity());
        }
    }

    /********************************************
     * ADMOB
     * ******************************************/

    public static AdRequest getAdMobRequest() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The request agent is set before the profile check, so requests made without a profile
        // carry it too.
        adRequestBuilder = adRequestBuilder.setRequestAgent("MoPub");
        adRequestBuilder.tagForChildDirectedTreatment(false);

        if (ProfileManager.get().hasUserProfile()) {
            ProfileModel model = ProfileManager.get().getProfile();
            if (!TextUtils.isEmpty(model.getDob())) {
                try {
                    // A dob such as "1990-05-14" parses to a Date, while "14/05/1990" throws
                    // ParseException and the request is sent with no birthday.
                    adRequestBuilder = adRequestBuilder.setBirthday(new SimpleDateFormat("yyyy-MM-dd").parse(model.getDob()));
                } catch (ParseException ignored) {}
            }

            // A gender that is not recognised falls back to GENDER_FEMALE.
            adRequestBuilder = adRequestBuilder.setGender( "Female".equalsIgnoreCase(model.getGender()) ? AdRequest.GENDER_FEMALE
                    : "Male".equalsIgnoreCase(model.getGender()) ? AdRequest.GENDER_MALE : AdRequest.GENDER_FEMALE);

            if (LocationManager.getInstance().getLastKnownLocation() != null) {
                // The whole Location object is passed, not separate coordinates.
                adRequestBuilder = adRequestBuilder.setLocation(LocationManager.getInstance().getLastKnownLocation());
            }

            adRequestBuilder = adRequestBuilder.setRequestAgent("MoPub");
        }
        return adRequestBuilder.build();
    }


    /********************************************
     * InMobi
     * ******************************************/

    public static void setInMobiUserParams() {
        // Values go to static InMobiSdk setters rather than into a returned object; with no
        // profile, nothing is set.
        if (ProfileManager.get().hasUserProfile()) {
            ProfileModel model = ProfileManager.get().getProfile();
            if (!TextUtils.isEmpty(model.getDob())) {
                // The age is set before the dob is parsed, so a badly formatted dob still sends
                // the age but no birth year.
                InMobiSdk.setAge(model.getAge());
                try {
                    final Date date = new SimpleDateFormat("yyyy-MM-dd").parse(model.getDob());
                    // Date.getYear() counts from 1900
                    InMobiSdk.setYearOfBirth(date.getYear() + 1900);
                } catch (ParseException ignored){}
            }
            // Only "Male" (ignoring case) gives MALE; any other value, including null, gives
            // FEMALE.
            InMobiSdk.setGender( "Male".equalsIgnoreCase(model.getGender()) ?
                    InMobiSdk.Gender.MALE : InMobiSdk.Gender.FEMALE);
            if ( LocationManager.getInstance().getLastKnownLocation() != null ) {
                InMobiSdk.setLocation(LocationManager.getInstance().getLastKnownLocation());
            }
            // The state is passed as an empty string, and the city and country come from the
            // profile.
            InMobiSdk.setLocationWithCityStateCountry(model.getCity(), "", model.getCountry());
            // The profile's seeking value is sent as the user's interests.
            InMobiSdk.setInterests(model.getSeeking());
        }
    }

    /**
     * With no profile, the caller's map is returned unchanged.
     */
    public static Map<String, Object> addAppStartExtras(final Map<String, Object> localExtras){
        if (ProfileManager.get().hasUserProfile()) {
            ProfileModel model = ProfileManager.get().getProfile();
            // The age is boxed to an Integer, or null when no dob is present, and the builder
            // merges these values into the given localExtras.
            return new StartAppBannerExtras.Builder()
                    .setAge(!TextUtils.isEmpty(model.getDob()) ? Integer.valueOf(model.getAge()) : null)
                    .setGender("Male".equalsIgnoreCase(model.getGender()) ?
                            SDKAdPreferences.Gender.MALE : SDKAdPreferences.Gender.FEMALE)
                    .build(localExtras);
        }

        return localExtras;
    }


    /********************************************
     * Millennial
     * ******************************************/

    public static void setMillennialUserData() {

        // Location use is enabled before the profile check, so it is on even when no profile
        // exists.
        MMSDK.setLocationEnabled(true);

        // A new UserData is made on each call and handed to MMSDK at the end, so with no profile
        // an empty UserData is sent.
        UserData userData = new UserData();

        if (ProfileManager.get().hasUserProfile()) {
            ProfileModel model = ProfileManager.get().getProfile();
            if (!TextUtils.isEmpty(model.getDob())) {
                userData.setAge(model.getAge());
                try {
                    // Here a parse failure prints its stack trace, and the age set just above
                    // stays in place.
                    userData.setDob(new SimpleDateFormat("yyyy-MM-dd").parse(model.getDob()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            userData.setGender("Male".equalsIgnoreCase(model.getGender()) ? UserData.Gender.MALE : UserData.Gender.FEMALE);

            if ( LocationManager.getInstance().getLastKnownLocation() != null ) {
                InMobiSdk.setLocation(LocationManager.getInstance().getLastKnownLocation());
            }
            // Only the country is set, not the city.
            userData.setCountry(model.getCountry());
        }

        MMSDK.setUserData(userData);
    }
}
