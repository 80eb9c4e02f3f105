/*
 * Keeps one SocialProfile from a social sign-in and pushes its non-empty fields to the server as
 * profile values through ServiceManager. sendSocProfileData sends them at once when a user id
 * exists. Otherwise it only raises isNeedToUpdateProfile, and other code must check that flag and
 * send later.
 */
package com.selmevex.managers;

import android.text.TextUtils;

import com.selmevex.models.SocialProfile;
import com.selmevex.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SocialManager {

    private static SocialManager instance;
    /**
     * Set by sendSocProfileData when no user id exists yet; this class never clears it.
     */
    private boolean isNeedToUpdateProfile;
    private SocialResultListener listener;
    SocialProfile profile;

    public boolean isNeedToUpdateProfile() {
        return isNeedToUpdateProfile;
    }

    public void setNeedToUpdateProfile(boolean needToUpdateProfile) {
        this.isNeedToUpdateProfile = needToUpdateProfile;
    }

    private SocialManager() {
    }

    public static SocialManager instance() {

        if (instance == null) {
            instance = new SocialManager();
        }

        return instance;
    }

    public void setProfile(SocialProfile profile) {
        this.profile = profile;
    }

    public SocialProfile getProfile() {
        return profile;
    }

    public void sendSocProfileData() {

        if (!Utils.getUserId().isEmpty()) {
            updateProfile(profile);
        } else {
            setNeedToUpdateProfile(true);
        }
    }

    /**
     * Each non-empty field is sent as its own request, and the empty callbacks discard every
     * result.
     */
    private void updateProfile(SocialProfile profile) {

        if (!TextUtils.isEmpty(profile.getFirstName())) {
            ServiceManager.get().setProfileValue("nickname", profile.getFirstName(), (success, result) -> {
            });
        }

        if (!TextUtils.isEmpty(profile.getPhotoURL())) {
            ServiceManager.get().setProfileValue("fbimg", profile.getPhotoURL(), (success, result) -> {
            });
        }

        if (!TextUtils.isEmpty(profile.getDob())) {
            ServiceManager.get().setProfileValue("age", getFormatedDob(profile.getDob()), (success, result) -> {
            });
        }

        if (!TextUtils.isEmpty(profile.getEmail())) {
            ServiceManager.get().setProfileValue("email", profile.getEmail(), (success, result) -> {
            });
        }
    }

    /**
     * Reads the type from the profile field, not from the argument; updateProfile passes that same
     * field's date. Other types are converted from dd/MM/yyyy to yyyy-MM-dd. A string that fails
     * to parse yields null, which is then sent as the age value.
     */
    private String getFormatedDob(String dob) {

        // Profiles of type 1 already carry the date in the server format
        if (profile.getType() == SocialProfile.GOOGLE_PLUS) {
            return dob;
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date date = sdf.parse(dob);
                sdf.applyPattern("yyyy-MM-dd");
                return sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public interface SocialResultListener {
        void onResult(boolean result);
    }
}
