/*
 * Holds application settings deserialized by Gson, with each field bound to a JSON key through
 * SerializedName, and exposes them through getters. Two feature prices are not read from keys but
 * filled afterwards by setFeatureCoast from an array of named cost entries. Several getters
 * convert their stored form: rate intervals are kept as strings and parsed on read, the force flag
 * is a string compared against "1", and some boxed fields are unboxed to primitives.
 */
package com.selmevex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsModel implements Serializable {
    /**
     * Gson matches the annotation string, not the field name, so only a change to the string
     * alters which key is read.
     */
    @SerializedName("verck")
    protected String ver;
    @SerializedName("default_list_key")
    protected String defViewCode;
    @SerializedName("rate_every")
    protected String rateEvery;
    @SerializedName("rate_after")
    protected String rateAfter;
    @SerializedName("ads_slide_up")
    protected Boolean adsSlideUp;
    @SerializedName("xmpps")
    protected String xmpps;
    @SerializedName("xmppass")
    protected String xmppass;
    @SerializedName("force")
    protected String force;
    @SerializedName("inactive_chat")
    protected Integer inactiveChatCount;
    @SerializedName("active_chat")
    protected Integer activeChatCount;
    @SerializedName("profile_limit")
    protected Integer profileLimit;
    /**
     * Primitive fields stay false or 0 when their key is absent, while boxed Integer and Boolean
     * fields stay null.
     */
    @SerializedName("upload_contacts")
    protected boolean uploadContacts;
    @SerializedName("loc_update_freq")
    protected int locUpdateFreqMin;
    @SerializedName("reward_watched_video")
    protected Integer rewardWatchedVideo;
    @SerializedName("reward_invite_friend")
    protected Integer rewardInviteFriend;
    @SerializedName("reward_signed_in")
    protected Integer rewardSignedIn;
    @SerializedName("min_cost_private_photos")
    protected Integer minCostPrivatePhotos;
    @SerializedName("max_cost_private_photos")
    protected Integer maxCostPrivatePhotos;
    @SerializedName("unlock_photos_percentage")
    protected Integer unlockPhotosPercentage;
    @SerializedName("trans_key")
    protected String transKey;
    @SerializedName("trans_service")
    protected String transService;
    @SerializedName("chat_subscription")
    protected Integer chatSubscription;
    @SerializedName("chat_subscription_text")
    protected String chatSubscriptionText;
    /**
     * These two carry no SerializedName and are set by setFeatureCoast, so they stay null until it
     * runs with a matching entry.
     */
    protected Integer whoFavoritedMePrice;
    protected Integer whoViewedMePrice;

    /**
     * @return the ver
     */
    public String getVer() {
        return ver;
    }

    public int getRateEvery() {
        // Integer.valueOf parses the stored string, throwing NumberFormatException for a missing
        // or non-numeric value; "7" yields 7.
        return Integer.valueOf(rateEvery);
    }

    public int getRateAfter() {
        return Integer.valueOf(rateAfter);
    }

    public boolean getAdsSlideUp() {
        // Unboxes the Boolean, so an absent ads_slide_up key throws NullPointerException here.
        return adsSlideUp;
    }

    public String getXmpps() {
        return xmpps;
    }

    public String getXmppass() {
        return xmppass;
    }

    public Integer getInactiveChatCount() {
        return inactiveChatCount;
    }

    public boolean isUploadContacts() {
        return uploadContacts;
    }

    public Integer getActiveChatCount() {
        return activeChatCount;
    }

    public boolean isForceUpdate() {
        // Only the exact string "1" means a forced update; null, "0" or "true" all give false.
        return "1".equalsIgnoreCase(force);
    }

    public int getProfileLimit() {
        // Unboxing means a missing profile_limit throws NullPointerException rather than returning
        // 0.
        return profileLimit;
    }

    public int getLocUpdateFreqMin() {
        return locUpdateFreqMin;
    }

    public String getDefViewCode() {
        return defViewCode;
    }

    public void setFeatureCoast(JSONArray featureCoast) {
        // Entries are matched by exact name; others are ignored, and a later duplicate overwrites
        // an earlier cost. For [{"name":"Who Viewed Me","cost":5}] whoViewedMePrice becomes 5 and
        // whoFavoritedMePrice is untouched.
        for (int i = 0; i < featureCoast.length(); i++) {
            try {
                JSONObject object = featureCoast.getJSONObject(i);
                String name = object.getString("name");
                switch (name) {
                    case "Who Viewed Me":
                        whoViewedMePrice = object.getInt("cost");
                        break;
                    case "Who Favorited Me":
                        whoFavoritedMePrice = object.getInt("cost");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public Integer getMaxCostPrivatePhotos() {
        return maxCostPrivatePhotos;
    }

    public Integer getRewardWatchedVideo() {
        return rewardWatchedVideo;
    }

    public Integer getMinCostPrivatePhotos() {
        return minCostPrivatePhotos;
    }

    public Integer getRewardInviteFriend() {
        return rewardInviteFriend;
    }

    public Integer getUnlockPhotosPercentage() {
        return unlockPhotosPercentage;
    }

    public Integer getRewardSignedIn() {
        return rewardSignedIn;
    }

    public Integer getWhoViewedMePrice() {
        return whoViewedMePrice;
    }

    public Integer getWhoFavoritedMePrice() {
        return whoFavoritedMePrice;
    }

    public String getTransKey() {
        return transKey;
    }

    public String getTransService() {
        return transService;
    }

    public Integer getChatSubscription() {
        return chatSubscription;
    }

    public String getChatSubscriptionText() {
        return chatSubscriptionText;
    }

}
