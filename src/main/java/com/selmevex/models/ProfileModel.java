package com.selmevex.models;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.selmevex.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A user's profile as the server sends it ("user_info", and each entry of "users"). Gson fills it
 * by the field names below; the same model is passed between screens as a Serializable extra.
 * Text fields hold "na" when the user left them empty.
 */
public class ProfileModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userid;
    private String nickname;
    private String pic;
    private String thumb;
    private String gender;
    private String seeking;
    @SerializedName("looking")
    private String looking;
    private String city;
    private String country;
    /**
     * Date of birth, "yyyy-M-d".
     */
    private String dob;
    private int age;
    private String email;
    private String ethnicity;
    private String height;
    private String weight;
    private String relationship;
    private String headline;
    private String bio;
    /**
     * With its unit, for example "5Km" or "3Mi".
     */
    private String distance;
    /**
     * The distance unit the user chose.
     */
    private String diset;
    private boolean show_dis;
    private String soc;
    private String fbimg;
    /**
     * The user's local time, "HH:mm".
     */
    private String usertime;
    /**
     * "0" until the sign-up wizard is finished.
     */
    private String completedsignup;
    /**
     * 1 online, 2 offline, 3 idle.
     */
    private int online;
    /**
     * Unread messages from this user.
     */
    private int msgcnt;
    /**
     * 1 when the signed-in user made this user a favourite, 2 when they took it back.
     */
    private int favstatus;
    private int like;
    private int wink;

    /**
     * Set after loading, not sent by the server.
     */
    private boolean partlyLoaded = true;
    private boolean shouldUpdate;
    private UserPhotos userPhotos;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getGender() {
        return gender;
    }

    public String getSeeking() {
        return seeking;
    }

    public String getLooking() {
        return looking;
    }

    public String getCity() {
        return city;
    }

    /**
     * The city, or "" when it is missing or "na".
     */
    public String getCitySafe() {
        return safe(city);
    }

    public String getCountry() {
        return country;
    }

    /**
     * The country, or "" when it is missing or "na".
     */
    public String getCountrySafe() {
        return safe(country);
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    /**
     * 18, the lowest age, when the date of birth is not known.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getEmail() {
        return email;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getHeadLine() {
        return headline;
    }

    public String getBio() {
        return bio;
    }

    /**
     * The social link, "fb||" + the address; "(null)||https://www." when taken away.
     */
    public String getSoc() {
        return soc;
    }

    public String getDistance() {
        return distance;
    }

    public String getDiset() {
        return diset;
    }

    public boolean isShow_dis() {
        return show_dis;
    }

    public String getUserTime() {
        return usertime;
    }

    public String getCompletedSignUp() {
        return completedsignup;
    }

    public void setCompletedSignUp(String completedsignup) {
        this.completedsignup = completedsignup;
    }

    public int getOnline() {
        return online;
    }

    public int getMsgcnt() {
        return msgcnt;
    }

    public void setMsgcnt(int msgcnt) {
        this.msgcnt = msgcnt;
    }

    public int getFavstatus() {
        return favstatus;
    }

    public void setFavstatus(int favstatus) {
        this.favstatus = favstatus;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getWink() {
        return wink;
    }

    public void setWink(int wink) {
        this.wink = wink;
    }

    public boolean isPartlyLoaded() {
        return partlyLoaded;
    }

    public void setPartlyLoaded(boolean partlyLoaded) {
        this.partlyLoaded = partlyLoaded;
    }

    /**
     * True when the cached copy is stale and the next look-up should ask the server again.
     */
    public boolean isShouldUpdate() {
        return shouldUpdate;
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    public UserPhotos getUserPhotos() {
        return userPhotos;
    }

    public void setUserPhotos(UserPhotos userPhotos) {
        this.userPhotos = userPhotos;
    }

    /**
     * A sun by day (6:00 to 17:59 of the user's local time) and a moon at night; 0 when the time
     * is not known.
     */
    @DrawableRes
    public int getTimeIconRes() {
        if (usertime == null || !usertime.matches("\\d{1,2}:\\d{2}.*")) {
            return 0;
        }
        int hour = Integer.parseInt(usertime.substring(0, usertime.indexOf(':')));
        return hour >= 6 && hour < 18 ? R.drawable.profile_time_day : R.drawable.profile_time_night;
    }

    /**
     * Applies a value the server accepted for the profile field fld (the "fld" of updateProfile).
     * "age" carries the date of birth, "yyyy-M-d", and the age is worked out from it; "dis" is "1"
     * or "0". Unknown fields are ignored.
     */
    public void updateValue(String fld, String val) {
        switch (fld) {
            case "nickname":
                nickname = val;
                break;
            case "lookingfor":
                looking = val;
                break;
            case "seeking":
                seeking = val;
                break;
            case "headline":
                headline = val;
                break;
            case "bio":
                bio = val;
                break;
            case "age":
                dob = val;
                age = ageFromDob(val, age);
                break;
            case "relationship":
                relationship = val;
                break;
            case "ethnicity":
                ethnicity = val;
                break;
            case "height":
                height = val;
                break;
            case "weight":
                weight = val;
                break;
            case "dis":
                show_dis = "1".equals(val);
                break;
            case "diset":
                diset = val;
                break;
            case "soc":
                soc = val;
                break;
            case "email":
                email = val;
                break;
            case "fbimg":
                fbimg = val;
                break;
            default:
                break;
        }
    }

    private static int ageFromDob(String dob, int fallback) {
        try {
            Date date = new SimpleDateFormat("yyyy-M-d", Locale.US).parse(dob);
            Calendar born = Calendar.getInstance();
            born.setTime(date);
            Calendar now = Calendar.getInstance();
            int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
                years--;
            }
            return years;
        } catch (ParseException | NullPointerException e) {
            return fallback;
        }
    }

    private static String safe(String value) {
        return TextUtils.isEmpty(value) || "na".equalsIgnoreCase(value) ? "" : value;
    }
}
