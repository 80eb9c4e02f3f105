/*
 * Holds one process-wide store of the signed-in user's profile, app settings, location choices and
 * the option lists that turn stored option values into display text. Callers fill it through the
 * setters and read it back through the getters. The only value loaded here is the user id, which
 * falls back to Preferences on first read. getProfile goes through a check that opens
 * NoProfileActivity and hands back a placeholder when no profile has been set. The six lookup
 * methods each scan one ProfileValueList, match on getValue and return getTxt.
 */
package com.selmevex.managers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selmevex.TJApp;
import com.selmevex.models.AppSettingsModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.models.ProfileValueModel;
import com.selmevex.models.support.ProfileValueList;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.activities.NoProfileActivity;

import java.util.Calendar;

public class ProfileManager {

    public static String FLAG_FIRST_RUN = "frun";
    public static String KEY_RELATIONSHIP = "relationship";
    public static String KEY_ETHNICITY = "ethnicity";
    public static String KEY_LOOKING_FOR = "lookingfor";
    public static String KEY_HEIGHT = "height";
    public static String KEY_WEIGTH = "weight";
    public static String KEY_GENDER = "gender";

    /**
     * Cached lazily by getUserId from Preferences; setting it to null makes the next getUserId
     * read Preferences again.
     */
    private String userId;
    private String firstRunFlag;

    private ProfileModel profile;
    private AppSettingsModel appSettings;

    /**
     * These three are built from "text,value" strings by getModelFromPref, and they are null until
     * set or when the given string was empty.
     */
    private ProfileValueModel city;
    private ProfileValueModel distance;
    private ProfileValueModel country;

    /**
     * The lists start empty, so the lookup methods return "" until the setters supply real lists.
     */
    private ProfileValueList relationshipValues = new ProfileValueList();
    private ProfileValueList ethnicityValues = new ProfileValueList();
    private ProfileValueList lookingForValues = new ProfileValueList();
    private ProfileValueList heightValues = new ProfileValueList();
    private ProfileValueList weightValues = new ProfileValueList();
    private ProfileValueList genderValues = new ProfileValueList();

    private ProfileManager() {
    }

    public static ProfileManager get() {

        return InstanceHolder.INSTANCE;
    }

    public String getFirstRunFlag() {

        return firstRunFlag;
    }

    public AppSettingsModel getAppSettings() {

        return appSettings;
    }

    public ProfileModel getProfile() {

        return getSafeUserProfile();
    }

    /**
     * When no profile is loaded and the id does not contain "Banned", this opens NoProfileActivity
     * and returns a placeholder that carries only the user id, so callers get a non-null model.
     */
    private ProfileModel getSafeUserProfile() {

        // getUserId is called rather than reading the field, so the id is loaded from Preferences
        // before the check runs.
        if (!getUserId().contains("Banned") && !hasUserProfile()) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an Activity.
            Context context = TJApp.getContext();
            context.startActivity(new Intent(context, NoProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            ProfileModel profile = new ProfileModel();
            profile.setUserid(userId);

            return profile;
        }

        return profile;
    }

    public String getUserId() {

        if (userId == null) {
            userId = Preferences.get(TJApp.getContext()).stringValue(Preferences.Key.USER_ID);
        }

        return userId;
    }

    public ProfileValueModel getCity() {

        return city;
    }

    public ProfileValueModel getCountry() {

        return country;
    }

    public ProfileValueModel getDistance() {

        return distance;
    }

    /**
     * Expects the text before the first comma and the value after it. For example, "A,7" gives txt
     * "A" and value "7", and anything after a second comma is dropped. An empty or null string
     * yields null, while a non-empty string with no comma throws ArrayIndexOutOfBoundsException at
     * items[1].
     */
    private ProfileValueModel getModelFromPref(String value) {

        ProfileValueModel result = null;

        if (!TextUtils.isEmpty(value)) {
            result = new ProfileValueModel();
            String[] items = value.split(",");

            result.setValue(items[1]);
            result.setTxt(items[0]);
        }

        return result;
    }

    public ProfileValueList getRelationshipValues() {

        return relationshipValues;
    }

    public ProfileValueList getEthnicityValues() {

        return ethnicityValues;
    }

    public ProfileValueList getLookingForValues() {

        return lookingForValues;
    }

    public ProfileValueList getHeightValues() {

        return heightValues;
    }

    public ProfileValueList getWeightValues() {

        return weightValues;
    }

    public ProfileValueList getGenderValues() {

        return genderValues;
    }

    /**
     * The loop has no break, so when several entries share the value the last one's text wins; no
     * match returns "". The five methods below follow the same pattern over their own lists.
     */
    public String getSeekingValuesForKey(String key) {

        String result = "";

        for (ProfileValueModel valueModel : genderValues) {

            if (valueModel.getValue().equals(key)) {
                result = valueModel.getTxt();
            }
        }

        return result;
    }

    public String getLookingValuesForKey(String key) {

        String result = "";

        for (ProfileValueModel valueModel : lookingForValues) {

            if (valueModel.getValue().equals(key)) {
                result = valueModel.getTxt();
            }
        }

        return result;
    }

    public String getEthValuesForKey(String key) {

        String result = "";

        for (ProfileValueModel valueModel : ethnicityValues) {
            if (valueModel.getValue().equals(key)) {
                result = valueModel.getTxt();
            }
        }

        return result;
    }

    public String getWeightValuesForKey(String key) {

        String result = "";

        for (ProfileValueModel valueModel : weightValues) {
            if (valueModel.getValue().equals(key)) {
                result = valueModel.getTxt();
            }
        }

        return result;
    }

    public String getHeightValuesForKey(String key) {

        String result = "";

        for (ProfileValueModel valueModel : heightValues) {
            if (valueModel.getValue().equals(key)) {
                result = valueModel.getTxt();
            }
        }

        return result;
    }

    public String getRelationsValuesForKey(String key) {

        String result = "";

        for (ProfileValueModel valueModel : relationshipValues) {
            if (valueModel.getValue().equals(key)) {
                result = valueModel.getTxt();
            }
        }

        return result;
    }

    /**
     * Output order follows genderValues, not the order of the keys. For example, entries (1,"M")
     * and (2,"F") with values "2,1" give "M,F". A key listed twice is appended twice, and unknown
     * keys are skipped.
     */
    public String getGendersForKeys(String values) {

        StringBuilder result = new StringBuilder();
        String[] keys = values.split(",");

        for (ProfileValueModel valueModel : genderValues) {

            for (String key : keys) {
                if (valueModel.getValue().equals(key)) {

                    // The comma goes only between items, so a single match gives no leading or
                    // trailing separator.
                    if (result.length() > 0) {
                        result.append(",");
                    }

                    result.append(valueModel.getTxt());
                }
            }
        }

        return result.toString();
    }

    // Set's

    public void setAppSettings(AppSettingsModel appSettings) {

        this.appSettings = appSettings;
    }

    public void setFirstRunFlag(String firstRunFlag) {

        this.firstRunFlag = firstRunFlag;
    }

    /**
     * month is zero-based, as Calendar expects. Age is the year difference, minus one if this
     * year's birthday month and day are still ahead. Example: difference 24, today 1 March,
     * birthday 16 June gives 23. Throws if no profile has been set.
     */
    public void setAge(int year, int month, int day) {

        Calendar dateOfBirth = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        dateOfBirth.set(year, month, day);

        int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dateOfBirth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        // Writes to the profile field directly, bypassing getSafeUserProfile, so no placeholder is
        // made and no activity is opened.
        profile.setAge(age);
    }

    public void setProfile(ProfileModel pProfile) {

        this.profile = pProfile;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRelationshipValues(ProfileValueList mRelationshipValues) {
        this.relationshipValues = mRelationshipValues;
    }

    public void setLookingForValues(ProfileValueList mLookingForValues) {
        this.lookingForValues = mLookingForValues;
    }

    public void setEthnicityValues(ProfileValueList mEthnicityValues) {
        this.ethnicityValues = mEthnicityValues;
    }

    public void setHeightValues(ProfileValueList mHeightValues) {
        this.heightValues = mHeightValues;
    }

    public void setWeightValues(ProfileValueList mWeightValues) {
        this.weightValues = mWeightValues;
    }

    public void setGenderValues(ProfileValueList mGenderValues) {
        this.genderValues = mGenderValues;
    }

    /**
     * Takes the same "text,value" format that getModelFromPref parses.
     */
    public void setCity(String mCity) {
        this.city = getModelFromPref(mCity);
    }

    public void setCountry(String mCountry) {
        this.country = getModelFromPref(mCountry);
        // Because city is cleared here, setCity must be called after setCountry; otherwise the
        // city just set is lost.
        this.city = null;
    }

    public void setDistance(String mDistance) {
        this.distance = getModelFromPref(mDistance);
    }

    public boolean hasUserProfile() {

        // Checks the field only, without the activity launch or placeholder that getProfile may
        // produce.
        return profile != null;
    }

    public boolean isEmptyProfileFields() {

        // genderValues starts as an empty list, so this is true only after setGenderValues(null).
        return genderValues == null;
    }

    /**
     * The JVM creates INSTANCE once, when get first touches this holder class, so no explicit
     * locking is used.
     */
    private static final class InstanceHolder {

        private static final ProfileManager INSTANCE = new ProfileManager();
    }
}
