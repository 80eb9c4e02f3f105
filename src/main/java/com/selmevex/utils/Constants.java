/*
 * Shared compile-time values: intent and bundle keys, request and result codes, inbox filters,
 * status and reaction codes, date and time patterns, analytics screen names and numeric limits.
 * Several constants with different names share a value, so a value is meaningful only together
 * with the key or context it is read in.
 */
package com.selmevex.utils;

public class Constants {

    /**
     * An int request code for the Play Services resolution result.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String TYPE_TO_SEARCH = "tts";
    public static final String TYPE_COUNTRY_CODE_SEARCH = "tccs";
    public static final String RECEIVE_PROFILE_CODE = "rfc";
    public static final String ACTION_MESSAGE_TYPING = "acmt";
    public static final String ACTION_MESSAGE_STATE = "acms";

    /**
     * Not final, so it and the other non-final strings below can be reassigned at runtime. It
     * copies the receiver's action string when this class is initialised.
     */
    public static String APPROVED_ACTION = com.selmevex.receivers.PhotoApproveReceiver.ACTION_PHOTO_APPROVED;
    /**
     * APPROVED_LINK and KEY_LINK hold the same string, so either name reads the same extra.
     */
    public static String APPROVED_LINK = "link";
    public static String KEY_LINK = "link";
    public static String KEY_COUNTRIES = "countries";
    public static String KEY_CITIES = "cities";
    public static String KEY_IMAGES = "images";
    public static String KEY_EXP = "exp";

    /**
     * Push payload keys; KEY_CODE and SYNC_CODE below share the value "code".
     */
    public static final String KEY_PN_ALERT = "data";
    public static final String KEY_MSG = "msg";
    public static final String KEY_CODE = "code";
    public static final String KEY_PURCHASE_MSG = "purchase_msg";
    public static final String KEY_PURCHASE_SHOW = "show_purchase";
    public static final String KEY_PURCHASE_RESULT = "purchase_result";
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_AWARDED_TOKENS = "awarded_tokens";
    public static final String KEY_TOKEN_MSG = "token_msg";
    public static final String KEY_SEND_LOCATION = "userTempLoc";
    public static final String KEY_SEND_LOCATION_PIC = "userTempLocPic";

    public static final String KEY_RES = "res";
    public static final String KEY = "key";

    public static String AFTER_PUSH_CODE = "key_after_push";
    public static final String KEY_TOKENS_AVAILABLE = "tokens_available";

    /**
     * Distinct int identifiers; code that compares them relies on no two being equal.
     */
    public static final int UNREAD_PUSH = 6767678;
    public static final int UNREAD_MESSAGES_FOR_USER = 64364;
    public static final int UPDATE_MESSAGE = 6767886;
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final int RESULT_BLOCKED = 362;
    public static String KEY_USER_PIC = "user_thump_pic";
    public static final String PHOTO_STATE_BLANK = "no_profile_photo.png";
    public static final String TJ_ADMIN_NO_MESSAGE = "No Message";
    public static final String TJ_ADMIN_ID = "1";
    public static final String BANNED = "Banned";
    public static final String BANNED_MSG = "delid";
    public static final String DELETED = "Deleted";

    /**
     * A four-digit year, then a two-digit month and day, separated by hyphens.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * 24-hour time with two-digit hour and minute.
     */
    public static final String TIME_FORMAT = "HH:mm";
    public static final String SUPPORT_CODE = "scode";
    public static final String SYNC_CODE = "code";
    /**
     * Inbox filter selectors, with ALL_INBOX as 0 and the specific filters as 1 to 3.
     */
    public static final int UNREAD_INBOX = 1;
    public static final int ONLINE_INBOX = 2;
    public static final int FAVORITE_INBOX = 3;
    public static final int ALL_INBOX = 0;

    /**
     * Presence codes; APPROVED, WINK, LIKE and FAVORITE_STATUS below reuse 1, so only compare
     * within the same field.
     */
    public static final int ONLINE = 1;
    public static final int OFFLINE = 2;
    public static final int IDLE = 3;
    public static final int APPROVED = 1;
    public static final int FREE_VIEVED_ME_LIMIT = 0;
    public static final int INBOX_LIMIT = 5;
    /**
     * The lowercase l suffix makes this a long literal of 600,000.
     */
    public static final long MAX_CHAT_MESSAGE_WAIT_TIME = 600_000l;

    public static final String TERMS = "terms";
    public static final String PRIVACY = "privacy";
    //analytics
    public static final String TRACK_MAIN = "Android Home page";
    public static final String TRACK_EDIT = "Android Edit Profile page";
    public static final String TRACK_INBOX = "Android Inbox page";
    public static final String TRACK_CHAT = "Android Chat page";
    public static final String TRACK_USER_PROFILE = "Android Users Profile page";
    public static final String TRACK_SETTINGS = "Android Settings page";
    public static final String TRACK_TERMS = "Android Terms page";
    public static final String TRACK_ABOUT = "Android About page";


    /**
     * Zero-pads to two digits, so 5 formats as "05" and 12 as "12".
     */
    public static final String WHEEL_ADAPTER_FORMAT = "%02d";
    public static final String PARAMETER_MIN = "%min";
    public static final String PARAMETER_MAX = "%max";

    public static final int TEXT_MARGIN = 20;
    /**
     * Lower and upper limits for date-of-birth input.
     */
    public static final int LOW_BORDER_DOB = 18;
    public static final int HI_BORDER_DOB = 99;


    public static final int TJ_RESULT_LOCATION = 99;

    /**
     * Possible answers of a rate-the-app prompt.
     */
    public enum RATE_STATE {NONE, LATER, NEVER, RATED}


    /**
     * Applied as a factor, this turns a 600-pixel side into 120.
     */
    public static final float IMAGE_THUMBNAIL_SCALE = 0.2f;

    public static final int MOPUB_NATIVE_AD_INBOX_EVERY = 8;

    /**
     * Reaction codes read under the "type" key; LIKE is 1 and DISLIKE 0, and UNFAVOURITE_STATUS
     * (2) is the opposite of FAVORITE_STATUS (1).
     */
    public static final String TYPE = "type";
    public static final int WINK = 1;
    public static final int LIKE = 1;
    public static final int FAVORITE_STATUS = 1;
    public static final int UNFAVOURITE_STATUS = 2;
    public static final int DISLIKE = 0;




}
