/*
 * Collects the server endpoint URLs, request parameter names and sticker list categories that the
 * network code builds its requests from. ApiPath joins a host with a SubPath segment and an
 * endpoint name. The host is read once from a system property, with a built-in default. Every URL
 * except the chat image upload therefore has the shape host/segment/endpoint. ApiKey holds only
 * string constants used as parameter keys. StickerListTypes maps between the server's sticker list
 * strings, enum constants and string resources. No member holds mutable state; every value is
 * fixed when its nested type is first initialized.
 */
package com.selmevex.managers;

import com.selmevex.R;

/**
 * ApiHelper has no members of its own; it only groups the three nested classes and the enum.
 */
public class ApiHelper {


    /**
     * Every field is static final and is computed once, in declaration order, when ApiPath is
     * first touched. A host property set after that point changes nothing, because the strings are
     * never rebuilt.
     */
    public static class ApiPath {

        /**
         * If the property is unset, System.getProperty returns the second argument. This field
         * must stay above the paths. They reach it as ApiPath.WEB_HOST, and Java accepts that
         * qualified form even before the declaration. Moved below them, the field would still be
         * null while they are formatted, and every URL would start with the text null.
         */
        private static final String WEB_HOST = System.getProperty("selmevex.web_host", "https://www.datingapp.example");

        /**
         * The three parts are joined with slashes. With a host H this yields
         * H/mapps/getUsersListNew. The SubPath values are compile-time constant strings, so they
         * are already available here whatever order the classes load in.
         */
        public static final String GetUsersList
                = String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "getUsersListNew");
        public static final String GetUserProfile
                = String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "getUserProfile");
        public static final String GetProfiles
                = String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "getProfiles");
        public static final String GetHTMLText
                = String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "loadtext");

        public static final String UpdateProfileValue
                = String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "updateProfile");
        public static final String AppStart
                = String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "appStart");
        public static final String AppLoad
                = String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "appLoad");
        /**
         * The endpoint name here is uploadPhoto under the mapps segment. UploadPhotoNew further
         * down reuses the same endpoint name under the photos segment, so the two URLs differ only
         * in the middle part.
         */
        public static final String UploadPhoto
                = String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "uploadPhoto");
        /**
         * This path reads a second system property with its own default host. It appends a fixed
         * file name directly instead of using String.format and a SubPath segment, so changing
         * WEB_HOST does not move it.
         */
        public final static String UploadChatImage = System.getProperty("selmevex.admin_host", "https://admin.datingapp.example") + "/chatimage.php";
        public static final String SetStartInfo =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "setStartInfo");
        public static final String GetProfileValues =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "getProfileValues");
        public static final String UpdateLocation =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "updateLocation");
        public static final String UpdateLocationByCityID =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "updateLocationByCity");
        public static final String completeSignUp =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "completeSignUp");
        public static final String RegisterForNotifications =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "droidreg");
        public static final String adsActivePath =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "ads_active");


        /*MAIN FEATURE PATHS*/

        public static final String UnFavorite =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "unfav");
        /**
         * UnFavorite, just above, and every action down to AndroidSubscribe use the mapps segment;
         * only the last path element tells them apart.
         */
        public static final String MakeFavorite =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "makeFavorite");
        public static final String BlockUser =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "blockFriend");
        public static final String GetFavorites =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "getFavs");
        public static final String Report =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "report");
        public static final String UnblockEveryone =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "unblockeveryone");
        public static final String GetSyncCode =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "syncp");
        public static final String GetSupportCode =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "supportcode");
        public static final String Like =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "like");
        public static final String CKPush =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "ckpush");
        public static final String UpdateViewCount =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "updateViewCnt");
        public static final String OnlineStatus =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "onlinestatus");
        public static final String deleteProfile =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "deleteProfile");
        public static final String Wink =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "wink");
        public static final String FBconnect =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "fbconnect");
        public static final String StartNew =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "startNew");
        public static final String Reactivate =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "reactivate");
        public static final String UsersListLocation =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "userslistlocation");
        public static final String GetBlockList =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "getblocklist");
        public static final String CheckSubscribe =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "checksubscribe");
        public static final String CheckProSubscribe =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "check_pro_subscription");
        public static final String AppSubscribe =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "appsubscribe");
        public static final String Countries =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "countries");
        public static final String GetCities =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "getcities");
        public static final String AddPromo =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "addpromo");
        public static final String FBShare =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "fbshare");
        public static final String AndroidSubscribe =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "androidsubscribe");


        /*PHOTOS API PATHS*/

        public static final String UploadPhotoNew =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.photos, "uploadPhoto");
        /**
         * From UploadPhotoNew, just above, through RatePhoto, the paths use the photos segment.
         * The photo endpoints therefore move together if SubPath.photos changes.
         */
        public static final String UploadPhotoFromURL =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.photos, "uploadPhotoFromURL");
        public static final String DeletePhoto =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.photos, "deletephoto");
        public static final String GetPhoto =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.photos, "getPhoto");
        public static final String GetUserPhotos =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.photos, "getUserPhotos");
        public static final String ImageUploadsLots =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.photos, "imageuploadslots");
        public static final String SetImageAsMain =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.photos, "setImageAsMain");
        public static final String SetImageAsPublic =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.photos, "setImageAsPublic");
        public static final String RatePhoto =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.photos, "ratePhoto");


        /*RATING*/
        public static final String RateFeedback =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "feedback");


        /*REWARDS*/
        public static final String DownloadApp =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.rewards, "downloadApp");
        /**
         * DownloadApp and the paths below it use the rewards segment. RateFeedback, just before
         * them, sits under mapps despite having its own heading.
         */
        public static final String GetRandomApp =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.rewards, "getRandomApp");
        public static final String InviteFriend =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.rewards, "inviteFriend");
        public static final String AcceptInvite =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.rewards, "acceptInvite");
        public static final String SignIn =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.rewards, "signIn");
        public static final String WatchedVideo =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.rewards, "watchedVideo");
        public static final String CanWatchVideo =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.rewards, "canWatchVideo");


        /*TOKENS*/
        public static final String AndroidPurchaseTokens =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "androidPurchaseTokens");
        /**
         * AndroidPurchaseTokens, just above, and the rest of this group are built on the tokens
         * segment.
         */
        public static final String GetPrivatePhotoPrice =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "getPrivatePhotoPrice");
        public static final String GetUserTokens =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "getUserTokens");
        public static final String HasUnlockedPrivatePhotos =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "hasUnlockedPrivatePhotos");
        public static final String HasUnlockedChat =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "hasUnlockedChat");
        public static final String HasUnlockedFeature =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "hasUnlockedFeature");
        public static final String SetPrivatePhotoPrice =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "setPrivatePhotoPrice");
        public static final String UnlockPrivatePhotos =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "unlockPrivatePhotos");
        public static final String UnlockFeature =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "unlockFeature");
        public static final String GetTokenSetting =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "getTokenSetting");

        /**
         * The sticker collection paths have no segment of their own; they also use tokens, so they
         * share the token endpoints' prefix.
         */
        public static final String GetStickerPack =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "getCollectionStickers");
        public static final String GetStickersList =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "getCollectionsList");
        public static final String UnlockStickers =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.tokens, "unlockCollection");

        /**
         * The filter paths return to the mapps segment. FiltersManager posts to these three
         * through its makeRequest.
         */
        public static final String UpdateFilter =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "updateFilter");
        public static final String UpdateFilterLocation =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "updateFilterLocation");
        public static final String GetUserFilters =
                String.format("%s/%s/%s", ApiPath.WEB_HOST, SubPath.mapps, "getUserFilters");

    }

    /**
     * Segment names placed between the host and the endpoint name. Editing one moves every ApiPath
     * URL built on it, since ApiPath reads them while its own fields are initialized.
     */
    public static class SubPath {
        public static final String mapps = "mapps";
        public static final String photos = "photos";
        public static final String rewards = "rewards";
        public static final String tokens = "tokens";
    }

    /**
     * Parameter keys as they travel in requests and replies. Several field names differ from their
     * string values, and some values are shared by two fields. Code matching on the wire must
     * therefore go by the value, not the field name.
     */
    public static class ApiKey {
        // Common
        public final static String isdev = "isdev";
        public final static String serialid = "serialid";
        public final static String os = "os";
        public static final String devid = "devid";
        public static final String newdevid = "optionDeviceId";
        public static final String androidid = "androidid";
        public static final String regId = "regId";
        public static final String main = "main";
        public static final String reason = "reason";
        public static final String email = "email";
        public static final String name = "name";
        public static final String userid = "userid";
        public static final String userid2 = "userid2";
        public static final String nickname = "nickname";
        public static final String code = "code";
        public static final String url = "url";
        public static final String message = "message";
        public static final String image = "pic";
        public static final String field = "fld";
        public static final String value = "val";
        public static final String valueArray = "val[]";
        public static final String type = "type";
        public static final String result = "res";
        public static final String count = "count";
        public static final String language = "lang";
        /**
         * Like valueArray above, this key ends in [], so it is a distinct parameter name from its
         * single-value counterpart code. Both arrays and single values can be sent in the same
         * request without clashing.
         */
        public static final String codes = "code[]";

        // Android subscription
        public static final String receipt = "transaction_receipt";
        public static final String tokens = "tokens";
        public static final String price = "price";
        /**
         * isProversion and ispro further down hold the same string, so either field produces the
         * same key.
         */
        public static final String isProversion = "ispro";
        public static final String isUnlocked = "isUnlocked";
        public static final String promocode = "promocode";
        public static final String status = "status";
        public static final String showPurchase = "show_purchase";
        public static final String awardedTokens = "awarded_tokens";
        public static final String tokenMsg = "token_msg";
        public static final String signature = "signature";
        public static final String marketRef = "marketref";
        public static final String purchaseData = "purchaseData";
        public static final String sync_code = "sync_code";
        public static final String tokensAvailable = "tokens_available";
        public static final String ispro = "ispro";

        // My profile
        public static final String gender = "gender";
        public static final String lookingFor = "lookingfor";
        public static final String seeking = "seeking";
        public static final String age = "age";
        public static final String height = "height";
        public static final String weight = "weight";
        public static final String relationship = "relationship";
        public static final String ethnicity = "ethnicity";
        public static final String city = "city";
        public static final String country = "country";
        /**
         * lalitude and longtitude, spelled as they stand, hold the short keys lat and lon.
         */
        public static final String lalitude = "lat";
        public static final String longtitude = "lon";

        /**
         * This holds the same value as stickerListType further down, so the two fields name one
         * parameter.
         */
        public static final String ltype = "ltype";

        // UpdateLocation
        public static final String rem = "rem";

        // Upload Photo
        public static final String photoType = "public";
        /**
         * photoType, just above, sends its value under the key public, not under a key named after
         * the field.
         */
        public static final String photoId = "photoid";
        public static final String text = "txt";
        public static final String thumbSize = "thumbsize";

        // APP LOAD PARAMS
        public final static String locationType = "loctype";
        public final static String distance = "distance";
        public final static String locationCity = "loccity";
        public final static String sortBy = "sortby";
        public final static String limit = "limit";
        /**
         * distanceLimit and ageLimit go out as the abbreviated keys dislim and agelmt. Using the
         * fields keeps those spellings in one place.
         */
        public final static String distanceLimit = "dislim";
        public final static String ageLimit = "agelmt";
        public final static String bodytype = "bodytype";

        /**
         * The app version goes out under the short key ver.
         */
        public final static String appVersion = "ver";

        public final static String timeDiff = "timediff";
        public final static String comment = "comment";
        public final static String votes = "votes";
        public final static String rating = "rating";
        public final static String userids = "userids";
        /**
         * This duplicates ltype above; a request setting both would carry the same key twice.
         */
        public final static String stickerListType = "ltype";
        public final static String stickerCollectionId = "collectionid";

    }

    /**
     * Each constant carries the string the server uses for that sticker list. toString returns
     * that string rather than the constant name, so converting a constant to text yields the wire
     * value.
     */
    public enum StickerListTypes {
        All("all"),
        Newest("newest"),
        Featured("featured"),
        MostPopular("popular"),
        Free("free"),
        MyCollection("mycollections");

        /**
         * This holds the wire value. It does not affect Enum.name(), which still returns the Java
         * constant name, such as MostPopular.
         */
        private final String name;

        StickerListTypes(String s) {
            name = s;
        }

        /**
         * Matches the argument against toString, that is, the wire values. mycollections gives
         * MyCollection. The text MyCollection, or any unknown, empty or null string, falls through
         * to All. Each call loops over values(), which returns a fresh array.
         */
        public final static StickerListTypes getTypeFromString(String type) {
            for (StickerListTypes t : StickerListTypes.values()) {
                if (t.toString().equals(type)) {
                    return t;
                }
            }
            return All;
        }

        /**
         * Picks the string resource used to label a list type. A null argument throws
         * NullPointerException at the switch.
         */
        public static int getResId(StickerListTypes type) {
            switch (type) {
                case All:
                    return R.string.stickers_all;
                case Newest:
                    return R.string.newest;
                case Featured:
                    return R.string.stickers_featured;
                case MostPopular:
                    return R.string.stickers_most_popular;
                case Free:
                    return R.string.stickers_free;
                case MyCollection:
                    return R.string.stickers_my_collection;
            }
            // Reached only for a constant that has no case above. Java requires this return
            // because a switch statement over an enum is not treated as covering every value.
            return 0;
        }

        /**
         * Returning the wire value here is what getTypeFromString compares against. It is also
         * what string concatenation or String.valueOf produce for a constant.
         */
        public String toString() {
            return name;
        }
    }

}
