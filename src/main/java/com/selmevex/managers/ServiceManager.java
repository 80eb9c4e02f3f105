/*
 * Builds form-encoded POST requests to the server endpoints named in ApiHelper.ApiPath and returns
 * the results through ResponseHandlerInterface callbacks. Most public methods fill a RequestParams
 * with the stored user id from Utils plus fields for their endpoint, then hand off to makeRequest.
 * makeRequest decodes the body as UTF-8 and reports success with that text, or failure with the
 * HTTP status code as a string. A few methods parse the JSON with Gson on the AsyncTask thread
 * pool and keep the GridUsersManager and ProfileManager caches up to date, sometimes answering
 * from those caches first and again after the network reply. The singleton shares two static
 * clients and picks one per call by whether the calling thread has a Looper.
 */
package com.selmevex.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.managers.ApiHelper.ApiPath;
import com.selmevex.managers.interfaces.ProgressHandlerInterface;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ProfileModel;
import com.selmevex.models.UserPhotos;
import com.selmevex.models.UsersResponse;
import com.selmevex.providers.Preferences;
import com.selmevex.utils.Locale;
import com.selmevex.utils.TJLog;
import com.selmevex.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through get(); the private constructor means no other instance
 * can be created.
 */
public class ServiceManager {

    /**
     * Values sent as the ispro field: "1" when Utils.isProVersion() is true, "0" otherwise.
     */
    private static final String PRO_VERSION = "1";
    private static final String FREE_VERSION = "0";
    /**
     * Sent as the os field by appStartWithSuccess.
     */
    private static final String APP_PLATFORM = "android";
    /**
     * Fixed language sent only by appLoadWithSuccess; appStartWithSuccess sends the device locale
     * instead.
     */
    private static final String APP_LANGUAGE = "en";
    private static final boolean LOGS = true;

    /**
     * Both clients are static and shared by every request. The sync client runs a request on the
     * calling thread and returns only after its response handler has run; the async client runs
     * requests on its own threads and returns a handle at once.
     */
    private static AsyncHttpClient syncClient = new SyncHttpClient();
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();
    /**
     * JSON keys read from server replies: users holds an array of profiles, user_info a single
     * profile object.
     */
    public static String KEY_USERS = "users";
    public static String KEY_USER_ID = "userid";
    public static String KEY_USER_INFO = "user_info";
    public static String KEY_SETTINGS = "app_settings";

    /**
     * The holder class is loaded, and the instance built with the application context, only on the
     * first call; the JVM runs that class initialization once even when several threads call get()
     * together.
     */
    public static ServiceManager get() {
        return InstanceHolder.INSTANCE;
    }

    private final static class InstanceHolder {
        private final static ServiceManager INSTANCE = new ServiceManager(TJApp.getContext());
    }

    /**
     * Application context supplied by InstanceHolder; makeRequest and the blocking calls pass it
     * as the request context, which is what cancelRequests matches on.
     */
    private Context context;
    /**
     * Coordinates from the last updateLocation call, stored as the strings that were sent. They
     * are recorded before the request goes out, so they keep their values even if that request
     * later fails.
     */
    public String lastSentLatitude;
    public String lastSentLongtitude;

    /**
     * Sets a 90000 ms (90 second) timeout on both shared clients; only the holder builds an
     * instance, so this runs once.
     */
    private ServiceManager(@NonNull Context context) {
        syncClient.setTimeout(90000);
        asyncClient.setTimeout(90000);
        this.context = context;
    }

    /**
     * Threads without a Looper, such as AsyncTask workers, get the blocking sync client, because
     * async response handlers post their callbacks to the Looper of the thread that created them.
     * Looper threads, such as the main thread, get the async client and a cancelable handle
     * straight away.
     */
    private static AsyncHttpClient getClient() {
        return Looper.myLooper() == null ? syncClient : asyncClient;
    }

    /**
     * Send user location to the server
     *
     * @param latitude   user latitude
     * @param longitude  user longitude
     * @param handler
     * @return possibility to cancel request
     */
    public RequestHandle updateLocation(String latitude, String longitude, ResponseHandlerInterface<String> handler) {
        // With no stored user id nothing is sent and the handler is never called; the null return
        // is the only sign, so callers must check it.
        final String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        lastSentLatitude = latitude;
        lastSentLongtitude = longitude;
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("lat", latitude);
        params.put("lon", longitude);
        TJLog.e("updateLocation", "latitude = " + latitude);
        TJLog.e("updateLocation", "longitude = " + longitude);
        return makeRequest(ApiPath.UpdateLocation, params, handler);
    }

    /**
     * Same guard as updateLocation: an empty user id gives null and no callback. Unlike
     * updateLocation, this leaves lastSentLatitude and lastSentLongtitude unchanged.
     */
    public RequestHandle updateLocationByCityID(String cityID, ResponseHandlerInterface<String> handler) {
        final String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("city", cityID);
        return makeRequest(ApiPath.UpdateLocationByCityID, params, handler);
    }

    /**
     * Complete sign up
     *
     * @param handler
     * @return
     */
    public RequestHandle completeSignUp(ResponseHandlerInterface<String> handler) {
        // Returns null without calling the handler when no user id is stored; otherwise only
        // userid is sent.
        final String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        return makeRequest(ApiPath.completeSignUp, params, handler);
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so "ab\ncd" becomes
     * "abcd". Any read error prints the stack trace and returns null. The stream is not closed
     * here.
     */
    private String convertStreamToString(InputStream in) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
            return total.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sync Profile using sync code
     *
     * @param sync_code
     * @param handler
     * @return
     */
    public RequestHandle syncProfileWithCode(String sync_code, ResponseHandlerInterface<String> handler) {
        // Sends the given code with type "sen" and a placeholder email "na". getSyncCode posts to
        // the same GetSyncCode endpoint with type "rec" and sync_code "na", so the type field is
        // what tells the two calls apart.
        final String userId = Utils.getUserId();
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userid", userId);
            params.put("email", "na");
            params.put("type", "sen");
            params.put("sync_code", sync_code);
        } else {
            handler.onComplete(false, "");
        }
        return makeRequest(ApiPath.GetSyncCode, params, handler);
    }

    /**
     * Get User Sync Code
     *
     * @param handler
     * @return
     */
    public RequestHandle getSyncCode(ResponseHandlerInterface<String> handler) {
        // Asks for the current user's code through the same endpoint as syncProfileWithCode,
        // marked by type "rec".
        final String userId = Utils.getUserId();
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userid", userId);
            params.put("type", "rec");
            params.put("sync_code", "na");
        } else {
            handler.onComplete(false, "");
        }
        return makeRequest(ApiPath.GetSyncCode, params, handler);
    }

    /**
     * Get User Support Code
     *
     * @param handler
     * @return
     */
    public RequestHandle getSupportCode(ResponseHandlerInterface<String> handler) {
        // Only userid is sent; the reply text comes back unparsed through makeRequest.
        final String userId = Utils.getUserId();
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userid", userId);
        } else {
            handler.onComplete(false, "");
        }
        return makeRequest(ApiPath.GetSupportCode, params, handler);
    }

    /**
     * Update view count (who viewed me list)
     *
     * @param userId  id of second user
     * @param handler
     * @return
     */
    public RequestHandle updateViewCount(String userId, ResponseHandlerInterface<String> handler) {
        // No empty-id check here: userid is whatever Utils.getUserId returns, and userid2 is the
        // viewed user.
        RequestParams params = new RequestParams();
        params.put("userid", Utils.getUserId());
        params.put("userid2", userId);
        return makeRequest(ApiPath.UpdateViewCount, params, handler);
    }

    /**
     * Block Friend (blacklist)
     *
     * @param userId  id of second user
     * @param handler
     * @return
     */
    public RequestHandle blockFriend(String userId, ResponseHandlerInterface<String> handler) {
        // Posts to BlockUser without a rem field; unblockUser uses the same endpoint with rem set
        // to "1".
        RequestParams params = new RequestParams();
        params.put("userid", Utils.getUserId());
        params.put("userid2", userId);
        return makeRequest(ApiPath.BlockUser, params, handler);
    }

    /**
     * Like action
     *
     * @param userId  id of second user
     * @param handler
     * @return
     */
    public RequestHandle like(String userId, ResponseHandlerInterface<String> handler) {
        // userid is the acting user and userid2 the liked one, the same pair layout used by the
        // other two-user calls.
        RequestParams params = new RequestParams();
        params.put("userid", Utils.getUserId());
        params.put("userid2", userId);
        return makeRequest(ApiPath.Like, params, handler);
    }

    /**
     * Unblock Everyone
     *
     * @param handler
     * @return
     */
    public RequestHandle unblockEveryone(ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        final String userId = Utils.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userid", userId);
        } else {
            handler.onComplete(false, "");
        }
        return makeRequest(ApiPath.UnblockEveryone, params, handler);
    }

    /**
     * userid2 is the reported user and message is the free text, sent as given.
     */
    public RequestHandle report(String userId, String message, ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        final String user1Id = Utils.getUserId();
        if (!TextUtils.isEmpty(user1Id)) {
            params.put("userid", user1Id);
            params.put("userid2", userId);
            params.put("message", message);
        } else {
            handler.onComplete(false, "");
        }
        return makeRequest(ApiPath.Report, params, handler);
    }

    /**
     * Make favorite for second user
     *
     * @param userId            id of second user
     * @param shouldMakeFavorit true if need to make favorite
     * @param handler
     * @return
     */
    public RequestHandle makeFavourite(String userId, boolean shouldMakeFavorit, ResponseHandlerInterface<String> handler) {
        // One method covers both directions: true posts to MakeFavorite, false to UnFavorite, with
        // identical parameters.
        RequestParams params = new RequestParams();
        params.put("userid", Utils.getUserId());
        params.put("userid2", userId);
        return makeRequest(shouldMakeFavorit ? ApiPath.MakeFavorite : ApiPath.UnFavorite, params, handler);
    }

    /**
     * Synchronously get second user profile information
     *
     * @param userId
     * @param handler
     */

    public void getUserProfileSync(String userId, ResponseHandlerInterface<ProfileModel> handler) {
        // Blocks the calling thread. The request goes straight to syncClient and the handler is
        // set to synchronous mode, so onSuccess or onFailure runs on this thread before post
        // returns. Unlike getUserProfile it neither reads the caches nor stores the parsed profile
        // in them.
        RequestParams params = new RequestParams();
        params.put("userid2", userId);
        params.put("userid", Utils.getUserId());
        TJLog.d("service maanger firebase userid:", userId + " " + Utils.getUserId());

        AsyncHttpResponseHandler res = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject respObj = new JSONObject(responseString);
                    // Only the user_info object goes to Gson; other top-level fields of the reply
                    // are ignored, and a reply without that key throws JSONException.
                    String usersJsonStr = respObj.getJSONObject(KEY_USER_INFO).toString();
                    Gson gson = new GsonBuilder().create();
                    ProfileModel model = gson.fromJson(usersJsonStr, ProfileModel.class);
                    handler.onComplete(true, model);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                TJLog.d("onFailure ", " line 281 service manager " + error.getMessage() + "  " + ApiPath.GetUserProfile);
                handler.onComplete(false, null);
            }

            @Override
            public void onCancel() {
                // A cancel is reported the same way as a failure, with a null model.
                handler.onComplete(false, null);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
        // Set before posting so the callbacks run on the calling thread instead of being posted to
        // a Looper, which a background caller may not have.
        res.setUseSynchronousMode(true);

        syncClient.post(context, ApiPath.GetUserProfile, params, res);

    }

    /**
     * Get profiles by ids
     *
     * @param userIds
     * @param handler
     * @return
     */
    public RequestHandle getProfiles(final String userIds, final ResponseHandlerInterface<ArrayList<ProfileModel>> handler) {
        // Splits the comma-separated ids, answers at once with fresh cached profiles and fetches
        // only the rest. Example: for "5,7,9" with only 7 cached and not flagged, the handler
        // first gets [7], the request carries userids "5,9", and on success the handler gets [7,
        // 5, 9]. The handler can therefore be called twice. When every id is cached, no request is
        // made and null is returned.
        long started;
        final RequestParams params = new RequestParams();
        // An empty id list reports failure at once and sends nothing.
        if (TextUtils.isEmpty(userIds)) {
            handler.onComplete(false, null);
            return null;
        }

        final Context context = TJApp.getContext();
        final String[] userIdsArr = userIds.split(",");
        final ArrayList<ProfileModel> modelsFromManager = new ArrayList<>();
        StringBuilder toLoadBuilder = null;
        for (String userId : userIdsArr) {
            final ProfileModel userProfile = GridUsersManager.getInstance().getUserProfile(userId);
            // Missing profiles and those flagged isShouldUpdate are queued for the request. The
            // builder stays null until the first such id, so a null builder later means nothing
            // needs loading.
            if ((userProfile == null) || (userProfile.isShouldUpdate())) {
                if (toLoadBuilder == null) {
                    toLoadBuilder = new StringBuilder();
                    toLoadBuilder.append(userId);
                } else {
                    toLoadBuilder.append(",").append(userId);
                }
            } else {
                modelsFromManager.add(userProfile);
            }
        }
        // The first callback fires only when at least one profile came from the cache; with none,
        // the caller hears only the network result.
        if (modelsFromManager.size() > 0) {
            handler.onComplete(true, modelsFromManager);
        }
        if (toLoadBuilder == null) {
            return null;
        }
        params.put("userids", toLoadBuilder.toString());
        params.put("userid", Utils.getUserId());
        // Start time for the elapsed-milliseconds figures in the success and failure logs.
        started = System.currentTimeMillis();
        AsyncHttpResponseHandler resp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
                TJLog.d("ServiceManager", "onSuccess " + ApiPath.GetProfiles + " " + (System.currentTimeMillis() - started));
                // JSON parsing and cache updates run on the AsyncTask thread pool rather than on
                // the thread that delivered the response; onPostExecute then reports back on the
                // main thread.
                new AsyncTask<Void, Void, ArrayList<ProfileModel>>() {
                    @Override
                    protected ArrayList<ProfileModel> doInBackground(Void... params) {
                        try {
                            String responseString = new String(responseBody, "UTF-8");
                            JSONObject respObj = new JSONObject(responseString);
                            String usersJsonStr = respObj.getJSONArray(KEY_USERS).toString();
                            Gson gson = new GsonBuilder().create();

                            ArrayList<ProfileModel> friendsList = new ArrayList<>(
                                    Arrays.asList(gson.fromJson(usersJsonStr, ProfileModel[].class)));
                            for (ProfileModel model : friendsList) {
                                // Each fetched profile has its message count set and is stored in
                                // GridUsersManager, so the next getProfiles or getUserProfile call
                                // for that id can be answered from the cache.
                                GridUsersManager.getInstance().setMsgcntForUser(model);
                                GridUsersManager.getInstance().updateUser(model);
                            }
                            // Fetched profiles are appended after the cached ones, so the second
                            // callback carries both, in that order.
                            modelsFromManager.addAll(friendsList);
                            // An empty users array is reported as a failure with null, even when
                            // cached profiles were already delivered by the first callback.
                            if (friendsList.size() > 0) {
                                return modelsFromManager;
                            } else {
                                return null;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return null;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(ArrayList<ProfileModel> result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            handler.onComplete(true, result);
                        } else {
                            handler.onComplete(false, null);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                TJLog.d("ServiceManager", "onFailure " + ApiPath.GetProfiles + " " + (System.currentTimeMillis() - started));
                handler.onComplete(false, null);
            }
        };

        TJLog.d("ServiceManager", "started " + ApiPath.GetProfiles);

        // Posted with the client that matches the calling thread; on a thread without a Looper
        // this call blocks until the response handler has finished.
        return getClient().post(context, ApiPath.GetProfiles, params, resp);
    }

    /**
     * get second user profile information
     *
     * @param userId  id of second user
     * @param handler
     * @return
     */
    public RequestHandle getUserProfile(final String userId, final ResponseHandlerInterface<ProfileModel> handler) {
        // May call the handler more than once: first with a cached copy, then with the server's
        // copy. The user's own profile is answered from ProfileManager when present and fetched
        // only if flagged isShouldUpdate. Another user's profile is answered from GridUsersManager
        // and fetched only if flagged. If it is not cached there, a grid copy is delivered when
        // one exists, and a fetch always follows.
        TJLog.d("ServiceManager", "started " + ApiPath.GetUserProfile);
        // An empty target id fails at once and no request is made.
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        final Context context = TJApp.getContext();
        RequestParams params = new RequestParams();
        final String userId1 = Utils.getUserId();
        if (!TextUtils.isEmpty(userId1)) {
            params.put("userid", userId1);

            // Comparing against the current user's id decides which cache is read now and which
            // store receives the fetched profile on success.
            final boolean isProfile = userId.equals(userId1);
            if (isProfile && ProfileManager.get().hasUserProfile()) {
                handler.onComplete(true, ProfileManager.get().getProfile());
                if (!ProfileManager.get().getProfile().isShouldUpdate()) {
                    return null;
                }
            }
            if (!isProfile) {
                ProfileModel userProfile = GridUsersManager.getInstance().getUserProfile(userId);
                if (userProfile != null) {
                    handler.onComplete(true, userProfile);
                    if (!userProfile.isShouldUpdate()) {
                        return null;
                    }
                } else {
                    // A profile missing from the main cache may still exist in the grid list. It
                    // is delivered as a preliminary answer, but unlike the cached case the request
                    // below is still made.
                    ProfileModel userProfileFromGrid = GridUsersManager.getInstance().getUserProfileFromGrid(userId);
                    if (userProfileFromGrid != null) {
                        handler.onComplete(true, userProfileFromGrid);
                    }
                }
            }
            params.put("userid2", userId);
            final long started = System.currentTimeMillis();
            AsyncHttpResponseHandler resp = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
                    TJLog.d("ServiceManager", "onSuccess " + ApiPath.GetUserProfile + " " + (System.currentTimeMillis() - started));
                    new AsyncTask<Void, Void, ProfileModel>() {
                        @Override
                        protected ProfileModel doInBackground(Void... params) {
                            try {
                                String responseString = new String(responseBody, "UTF-8");
                                JSONObject respObj = new JSONObject(responseString);
                                String usersJsonStr = respObj.getJSONObject(KEY_USER_INFO).toString();
                                Gson gson = new GsonBuilder().create();
                                ProfileModel model = gson.fromJson(usersJsonStr, ProfileModel.class);
                                // Other users' profiles go to GridUsersManager with their message
                                // count set; the user's own profile replaces the one held by
                                // ProfileManager.
                                if (!isProfile) {
                                    GridUsersManager.getInstance().setMsgcntForUser(model);
                                    GridUsersManager.getInstance().updateUser(model);
                                } else {
                                    ProfileManager.get().setProfile(model);
                                }
                                return model;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                return null;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(ProfileModel result) {
                            super.onPostExecute(result);
                            // A null result from a parse error becomes a failure callback, which
                            // may come after an earlier success from the cache.
                            if (result != null) {
                                handler.onComplete(true, result);
                            } else {
                                handler.onComplete(false, null);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    TJLog.d("ServiceManager", "onFailure " + ApiPath.GetUserProfile + " " + (System.currentTimeMillis() - started));
                    handler.onComplete(false, null);
                }

                @Override
                public void onCancel() {
                    handler.onComplete(false, null);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            };


            TJLog.d("ServiceManager", "started " + ApiPath.GetUserProfile);
            return getClient().post(context, ApiPath.GetUserProfile, params, resp);
        } else {
            handler.onComplete(false, null);
            return null;
        }

    }

    /**
     * Fetches the current user's profile with only userid set, no userid2, and writes the parsed
     * result into GridUsersManager, not ProfileManager. Nothing reaches the caller: failures,
     * cancels and parse errors are all dropped.
     */
    public void refreshUserProfile() {
        AsyncHttpResponseHandler resp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
                new AsyncTask<Void, Void, ProfileModel>() {
                    @Override
                    protected ProfileModel doInBackground(Void... params) {
                        try {
                            String responseString = new String(responseBody, "UTF-8");
                            JSONObject respObj = new JSONObject(responseString);
                            String usersJsonStr = respObj.getJSONObject(KEY_USER_INFO).toString();
                            Gson gson = new GsonBuilder().create();
                            ProfileModel model = gson.fromJson(usersJsonStr, ProfileModel.class);
                            GridUsersManager.getInstance().setMsgcntForUser(model);
                            GridUsersManager.getInstance().updateUser(model);
                            return model;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return null;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(ProfileModel result) {
                        super.onPostExecute(result);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        };


        TJLog.d("ServiceManager", "started " + ApiPath.GetUserProfile);
        RequestParams params = new RequestParams();
        params.put("userid", Utils.getUserId());
        getClient().post(TJApp.getContext(), ApiPath.GetUserProfile, params, resp);

    }

    /**
     * API Load
     *
     * @param handler
     * @return
     */

    public RequestHandle appLoadWithSuccess(ResponseHandlerInterface<String> handler) {
        // Sends the user id, the pro flag and the fixed language "en"; the raw reply string goes
        // to the handler unparsed.
        RequestParams params = new RequestParams();
        params.put("userid", Utils.getUserId());
        params.put("ispro", Utils.isProVersion() ? PRO_VERSION : FREE_VERSION);
        params.put("lang", APP_LANGUAGE);

        return makeRequest(ApiPath.AppLoad, params, handler);
    }

    /**
     * API upload image
     *
     * @param imageToUpload
     * @param handler
     * @return
     */

    public RequestHandle uploadImage(Bitmap imageToUpload, ResponseHandlerInterface<String> handler) {
        // Reads the user id directly from Preferences rather than through Utils.getUserId; an
        // empty value fails at once.
        String userId = Preferences.get(context).stringValue(Preferences.Key.USER_ID);
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is encoded in memory as JPEG at quality 90 and sent as the multipart part pic
        // with content type image/jpg. The whole encoded image is held in a byte array while the
        // request is built.
        imageToUpload.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] bitmapData = baos.toByteArray();
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("pic", new ByteArrayInputStream(bitmapData), "image/jpg");
        params.put("name", "pic");
        params.put("filename", "image.jpg");

        return makeRequest(ApiPath.UploadPhoto, params, handler);

    }

    /**
     * API App Start
     *
     * @param context Context
     * @param handler
     * @return requesthandle for cancel if necesary
     */
    public RequestHandle appStartWithSuccess(final Context context, ResponseHandlerInterface<String> handler) {
        // Location is sent only when LocationManager has a last known fix; otherwise lat and lon
        // are left out.
        RequestParams params = new RequestParams();
        final Location lastKnownLocation = LocationManager.getInstance().getLastKnownLocation();
        if (lastKnownLocation != null) {
            params.put("lat", String.valueOf(lastKnownLocation.getLatitude()));
            params.put("lon", String.valueOf(lastKnownLocation.getLongitude()));
        }

        // A device id saved by an earlier start is reused as is, so the selection below runs only
        // until an id has been stored.
        String devId = Preferences.get(context).stringValue(Preferences.Key.DEV_ID);
        if (TextUtils.isEmpty(devId)) {
            final String androidId = String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            // Below API level 23 the first non-empty value among the Wi-Fi MAC address, IMEI, SIM
            // serial and ANDROID_ID is used, in that order. The other three are also sent as extra
            // fields only when the MAC is chosen. From API 23 on, only ANDROID_ID is tried.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                final String mac = manager.getConnectionInfo().getMacAddress();
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                final String imei = String.valueOf(telephonyManager.getDeviceId());
                final String simSerialNumber = String.valueOf(telephonyManager.getSimSerialNumber());
                if (!TextUtils.isEmpty(mac)) {
                    devId = mac;
                    params.put("optionDeviceId", imei);
                    params.put("serialid", simSerialNumber);
                    params.put("androidid", androidId);
                } else if (!TextUtils.isEmpty(imei)) {
                    devId = imei;
                } else if (!TextUtils.isEmpty(simSerialNumber)) {
                    devId = simSerialNumber;
                } else if (!TextUtils.isEmpty(androidId)) {
                    devId = androidId;
                } else {
                    handler.onComplete(false, context.getString(R.string.auth_fail));
                }
            } else {
                if (!TextUtils.isEmpty(androidId)) {
                    devId = androidId;
                } else {
                    handler.onComplete(false, context.getString(R.string.auth_fail));
                }
            }
            // Only a non-empty id is saved, so a failed selection is tried again on the next
            // start.
            if (!TextUtils.isEmpty(devId)) {
                Preferences.put(context).stringValue(Preferences.Key.DEV_ID, devId);
            }
        }
        params.put("devid", devId);
        params.put("ispro", Utils.isProVersion() ? PRO_VERSION : FREE_VERSION);
        // Unlike appLoadWithSuccess, the language comes from the device locale.
        params.put("lang", Locale.getDefaultLocale(context));
        params.put("ver", Utils.getAppVersion());
        params.put("os", APP_PLATFORM);

        // Integer third of the display width; for example, 1080 gives 360.
        params.put("thumbsize", Utils.getDisplayWidth(context) / 3);
        // Date.getTimezoneOffset gives the minutes to add to local time to reach UTC, so the value
        // is negated. In a zone two hours ahead of UTC it returns -120, and 120 is sent.
        params.put("timediff", -new Date().getTimezoneOffset());
        return makeRequest(ApiPath.AppStart, params, handler);
    }

    /**
     * Synchronous CKPush request for the given user
     *
     * @param context
     * @param userId
     * @param handler
     */
    public void makeCkPush(Context context, String userId, ResponseHandlerInterface<String> handler) {
        // Blocks like getUserProfileSync: synchronous mode plus syncClient mean the handler runs
        // on the calling thread before this returns. Success passes the raw reply text; failure
        // passes the HTTP status code as a string.
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        AsyncHttpResponseHandler resp = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    handler.onComplete(true, responseString);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handler.onComplete(false, String.valueOf(statusCode));
            }
        };
        resp.setUseSynchronousMode(true);
        syncClient.post(context, ApiPath.CKPush, params, resp);
    }

    /**
     * register for push notifications
     *
     * @param userId
     * @param regId
     * @param handler
     * @return
     */
    public RequestHandle droidReg(String userId, String regId, ResponseHandlerInterface<String> handler) {
        // The userid sent is the one passed in, not the stored user id, together with the given
        // regId.
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("regId", regId);
        return makeRequest(ApiPath.RegisterForNotifications, params, handler);
    }


    public RequestHandle adsActive(ResponseHandlerInterface<String> handler) {
        // Sends no parameters at all, not even the user id.
        RequestParams params = new RequestParams();

        return makeRequest(ApiPath.adsActivePath, params, handler);

    }

    /**
     * Get Profile Values
     *
     * @param handler
     * @return
     */
    public RequestHandle getProfileValuesWithSuccess(String userId, ResponseHandlerInterface<String> handler) {
        // Only null is rejected; an empty string is still sent as userid.
        RequestParams params = new RequestParams();
        if (userId != null) {
            params.put("userid", userId);
            return makeRequest(ApiPath.GetProfileValues, params, handler);
        } else {
            handler.onComplete(false, null);
            return null;
        }
    }

    /**
     * String.valueOf turns a null gender or seeking into the text "null" rather than leaving the
     * field out.
     */
    public RequestHandle setStartInfo(String userId, String seeking, String gender, ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("gender", String.valueOf(gender));
        params.put("seeking", String.valueOf(seeking));
        return makeRequest(ApiPath.SetStartInfo, params, handler);
    }

    /**
     * update profile information
     *
     * @param fld     field name
     * @param val     field value
     * @param handler
     * @return
     */
    public RequestHandle setProfileValue(String fld, String val, ResponseHandlerInterface<String> handler) {
        // A null field name fails at once; val is sent as given, and the current user id is always
        // attached.
        RequestParams params = new RequestParams();
        if (fld != null) {
            params.put("fld", fld);
            params.put("val", val);
            params.put("userid", Utils.getUserId());
            TJLog.d("params", params.toString());
            return makeRequest(ApiPath.UpdateProfileValue, params, handler);
        } else {
            handler.onComplete(false, null);
            return null;
        }

    }

    /**
     * @param fileName
     * @param handler
     * @return possibility cancel one request
     */
    public RequestHandle loadTextWithName(String fileName, ResponseHandlerInterface<String> handler) {
        // A null name fails at once; otherwise the reply text is passed through unparsed.
        RequestParams requestParams = new RequestParams();
        if (fileName != null) {
            requestParams.put("name", fileName);
            return makeRequest(ApiPath.GetHTMLText, requestParams, handler);
        } else {
            handler.onComplete(false, null);
            return null;
        }
    }

    /**
     * Get Users List (END POINT)
     *
     * @param handler
     * @return possibility to cancel
     */
    public RequestHandle getUsersList(@NonNull GridUsersManager.ListType type, String limit, ResponseHandlerInterface<UsersResponse> handler) {
        // Delegates with an empty yearKey, which leaves the count field out of the request.
        return getUsersList(type, limit, "", handler);
    }

    /**
     * Wraps the caller's typed handler in a String handler. The raw text from makeRequest is
     * parsed on the AsyncTask pool into a UsersResponse built from the users array, numUsers and
     * cache_time, then delivered on the main thread. A failed request, a missing key and malformed
     * JSON all reach the caller as false with null, so the status code string from makeRequest is
     * not passed on.
     */
    public RequestHandle getUsersList(@NonNull GridUsersManager.ListType type, String limit, String yearKey, ResponseHandlerInterface<UsersResponse> handler) {
        RequestParams params = new RequestParams();
        String usersId = Utils.getUserId();
        String apiPath = ApiPath.GetUsersList;
        if (!TextUtils.isEmpty(usersId)) {
            params.put("userid", usersId);
            params.put("limit", limit);
            // The list type is sent as its rawValue string in ltype, and limit as the string
            // given.
            params.put("ltype", type.rawValue);
            // count is sent only when yearKey is non-empty.
            if (!TextUtils.isEmpty(yearKey)) {
                params.put("count", yearKey);
            }
            TJLog.d("params", params.toString());
            return makeRequest(apiPath, params, new ResponseHandlerInterface<String>() {
                @Override
                public void onComplete(final Boolean isSuccessful, final String result) {
                    new AsyncTask<Void, Void, UsersResponse>() {
                        @Override
                        protected UsersResponse doInBackground(Void... params) {
                            try {
                                if (isSuccessful) {
                                    JSONObject object = new JSONObject(result);
                                    String usersStr = object.getJSONArray(KEY_USERS).toString();
                                    Gson gson = new GsonBuilder().create();
                                    int usersCount = object.getInt("numUsers");
                                    String cache = object.getString("cache_time");
                                    List<ProfileModel> profileModels = Arrays.asList(gson.fromJson(usersStr, ProfileModel[].class));
                                    return new UsersResponse(profileModels, usersCount, cache);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(UsersResponse usersResponse) {
                            super.onPostExecute(usersResponse);
                            if (usersResponse != null) {
                                handler.onComplete(isSuccessful, usersResponse);
                            } else {
                                handler.onComplete(false, null);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
        // Reached only when no user id is stored, because the branch above returns.
        handler.onComplete(false, null);
        return null;
    }

    /**
     * Notify user status Online
     *
     * @param handler
     * @return possibility to cancel request
     */
    public RequestHandle online(ResponseHandlerInterface<String> handler) {
        // Status values: "1" for online and "2" for offline; both go through setUserStatus to the
        // OnlineStatus endpoint.
        return setUserStatus("1", handler);
    }

    /**
     * Notify user status Offline
     *
     * @param handler
     * @return possibility to cancel request
     */
    public RequestHandle offline(ResponseHandlerInterface<String> handler) {
        return setUserStatus("2", handler);
    }

    private RequestHandle setUserStatus(String status, ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.put("userid", Utils.getUserId());
        params.put("status", status);
        return makeRequest(ApiPath.OnlineStatus, params, handler);
    }

    /**
     * Delete user profile
     *
     * @param reason  from UI
     * @param handler
     * @return possibility to cancel
     */
    public RequestHandle deleteUserProfile(String reason, ResponseHandlerInterface<String> handler) {
        // reason is sent as given, and there is no check for an empty user id.
        RequestParams params = new RequestParams();
        params.put("userid", Utils.getUserId());
        params.put("reason", reason);
        return makeRequest(ApiPath.deleteProfile, params, handler);
    }

    /**
     * wink user
     *
     * @param userId
     * @param handler
     * @return
     */
    public RequestHandle winkUser(String userId, ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.put("userid", Utils.getUserId());
        params.put("userid2", userId);
        return makeRequest(ApiPath.Wink, params, handler);
    }

    /**
     * connect to FB
     *
     * @param tokenOrEmail
     * @param handler
     * @return
     */
    public RequestHandle connectFB(String tokenOrEmail, ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.put("userid", Utils.getUserId());
        params.put("email", tokenOrEmail);
        return makeRequest(ApiPath.FBconnect, params, handler);
    }

    /**
     * Start new account
     *
     * @param accId
     * @param handler
     * @return
     */
    public RequestHandle startNew(String accId, ResponseHandlerInterface<String> handler) {
        // userid carries the passed account id rather than the stored user id.
        RequestParams params = new RequestParams();
        params.put("userid", accId);
        return makeRequest(ApiPath.StartNew, params, handler);
    }

    /**
     * Request code for email
     *
     * @param accId
     * @param email
     * @param handler
     * @return
     */
    public RequestHandle sendCodeOnEmail(String accId, String email, ResponseHandlerInterface<String> handler) {
        // Both public overloads feed one private method that always sends email, code and userid,
        // leaving the unused one as an empty string. This overload sends the email with an empty
        // code, and reactivate sends the code with an empty email.
        return reactivate(accId, email, "", handler);
    }

    /**
     * reactivate account
     *
     * @param accId
     * @param code
     * @param handler
     * @return
     */
    public RequestHandle reactivate(String accId, String code, ResponseHandlerInterface<String> handler) {
        return reactivate(accId, "", code, handler);
    }

    private RequestHandle reactivate(String accId, String email, String code, ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("code", code);
        params.put("userid", accId);
        return makeRequest(ApiPath.Reactivate, params, handler);
    }

    /**
     * getUser BlackList
     *
     * @param handler
     * @return
     */

    public RequestHandle getBlockedUsers(ResponseHandlerInterface<String> handler) {
        String usersId = Utils.getUserId();
        if (TextUtils.isEmpty(usersId) == false) {
            RequestParams params = new RequestParams();
            params.put("userid", usersId);
            return makeRequest(ApiPath.GetBlockList, params, handler);
        } else {
            handler.onComplete(false, null);
            return null;
        }
    }

    // Settings

    /**
     * Get Countries List
     *
     * @param handler
     * @return
     */
    public RequestHandle getCountries(ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        return makeRequest(ApiPath.Countries, params, handler);
    }

    /**
     * Get cities List
     *
     * @param handler
     * @return
     */
    public RequestHandle getCities(String countryCode, String cityName, ResponseHandlerInterface<String> handler) {
        // A null or empty city name is sent as an empty txt value, so the field is always present.
        RequestParams params = new RequestParams();
        if (TextUtils.isEmpty(cityName)) {
            cityName = "";
        }
        params.add("country", countryCode);
        params.add("txt", cityName);
        return makeRequest(ApiPath.GetCities, params, handler);
    }

    /**
     * Add Promo Code
     *
     * @param promoCode
     * @param handler
     * @return
     */
    public RequestHandle addPromo(String promoCode, ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.add("userid", Utils.getUserId());
        params.add("promocode", promoCode);
        return makeRequest(ApiPath.AddPromo, params, handler);
    }

    /**
     * Subscribe with transaction receipt
     *
     * @param receipt
     * @param handler
     * @return
     */
    public RequestHandle subscribeWithRecipt(String receipt, ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.add("userid", Utils.getUserId());
        params.add("transaction_receipt", receipt);
        return makeRequest(ApiPath.AppSubscribe, params, handler);
    }

    /**
     * Ask server about if is Subscribe active now
     *
     * @param handler
     * @return
     */
    public RequestHandle checkSubscribe(ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.add("userid", Utils.getUserId());
        return makeRequest(ApiPath.CheckSubscribe, params, handler);
    }


    /**
     * Ask server about if is Pro Subscribe active now
     *
     * @param handler
     * @return
     */
    public RequestHandle checkProSubscribe(ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.add("userid", Utils.getUserId());
        return makeRequest(ApiPath.CheckProSubscribe, params, handler);
    }

    /**
     * Get facebook share message
     *
     * @param handler
     * @return
     */
    public RequestHandle getFBShareMessage(ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.add("userid", Utils.getUserId());
        return makeRequest(ApiPath.FBShare, params, handler);
    }

    /**
     * Unblock User
     *
     * @param userId
     * @param handler
     * @return
     */
    public RequestHandle unblockUser(String userId, ResponseHandlerInterface<String> handler) {
        // Same BlockUser endpoint as blockFriend; the extra rem field set to "1" is what separates
        // unblocking from blocking.
        RequestParams params = new RequestParams();
        params.add("userid", Utils.getUserId());
        params.add("userid2", userId);
        params.add("rem", "1");
        return makeRequest(ApiPath.BlockUser, params, handler);
    }

    public RequestHandle uploadImageNew(Bitmap bitmap, boolean isMain, boolean isPublic, ResponseHandlerInterface<String> handler) {
        // Delegates with no progress listener.
        return uploadImageNew(bitmap, isMain, isPublic, handler, null);
    }

    /**
     * Encodes JPEG at quality 90 like uploadImage, but the part carries main and public flags as
     * "1" or "0" instead of name and filename fields. Upload progress can be reported through the
     * optional listener.
     */
    public RequestHandle uploadImageNew(Bitmap bitmap, boolean isMain, boolean isPublic, ResponseHandlerInterface<String> handler, ProgressHandlerInterface progressHandlerInterface) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] bitmapData = baos.toByteArray();
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("pic", new ByteArrayInputStream(bitmapData), "image/jpg");
        params.put("main", isMain ? "1" : "0");
        params.put("public", isPublic ? "1" : "0");

        return makeRequest(ApiPath.UploadPhotoNew, params, handler, progressHandlerInterface);
    }

    /**
     * No image bytes are sent: the server is given the url, with the same main and public flags as
     * uploadImageNew.
     */
    public RequestHandle uploadImageFromURL(String url, boolean isMain, boolean isPublic, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("url", url);
        params.put("main", isMain ? "1" : "0");
        params.put("public", isPublic ? "1" : "0");
        return makeRequest(ApiPath.UploadPhotoFromURL, params, handler);
    }

    /**
     * get photo info
     *
     * @param photoId
     * @param handler
     * @return
     */
    public RequestHandle getPhoto(String photoId, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("photoid", photoId);
        return makeRequest(ApiPath.GetPhoto, params, handler);
    }

    /**
     * get user photos list
     *
     * @param userId
     * @param handler
     * @return
     */
    public RequestHandle getUserPhotos(String userId, ResponseHandlerInterface<UserPhotos> handler) {
        // Delegates with updateAnyway false, so a cached photo list may answer without a request.
        return getUserPhotos(userId, false, handler);
    }

    /**
     * The cached list is used only when updateAnyway is false, the target's profile is in
     * GridUsersManager, it is not flagged isShouldUpdate and it already holds photos; otherwise a
     * request is sent with showall 1. Only that cache is checked, so the user's own photos are
     * fetched unless GridUsersManager also holds a profile for that id.
     */
    public RequestHandle getUserPhotos(final String userId, boolean updateAnyway, final ResponseHandlerInterface<UserPhotos> handler) {
        final String userId1 = Utils.getUserId();
        if (TextUtils.isEmpty(userId1)) {
            handler.onComplete(false, null);
            return null;
        }
        final ProfileModel userProfile = GridUsersManager.getInstance().getUserProfile(userId);
        if ((!updateAnyway) && (userProfile != null) && !(userProfile.isShouldUpdate()) && (userProfile.getUserPhotos() != null)) {
            handler.onComplete(true, userProfile.getUserPhotos());
            return null;
        }
        final long started;
        RequestParams params = new RequestParams();
        params.put("userid", userId1);
        params.put("userid2", userId);
        params.put("showall", 1);

        started = System.currentTimeMillis();
        AsyncHttpResponseHandler resp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
                TJLog.d("ServiceManager", "onSuccess " + ApiPath.GetUserPhotos + " " + (System.currentTimeMillis() - started));
                new AsyncTask<Void, Void, UserPhotos>() {
                    @Override
                    protected UserPhotos doInBackground(Void... params) {
                        try {
                            String responseString = new String(responseBody, "UTF-8");
                            UserPhotos userPhotos = new UserPhotos(responseString);
                            // Ids are compared ignoring case. A match stores the list on
                            // ProfileManager's profile; otherwise it is stored on the grid profile
                            // only when one is cached, so photos of uncached users are returned
                            // but not kept.
                            if (userId1.equalsIgnoreCase(userId)) {
                                ProfileManager.get().getProfile().setUserPhotos(userPhotos);
                            } else {
                                if (GridUsersManager.getInstance().getUserProfile(userId) != null) {
                                    GridUsersManager.getInstance().getUserProfile(userId).setUserPhotos(userPhotos);
                                }
                            }
                            return userPhotos;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return null;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(UserPhotos result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            handler.onComplete(true, result);
                        } else {
                            handler.onComplete(false, null);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                TJLog.d("ServiceManager", "onFailure " + ApiPath.GetUserPhotos + " " + (System.currentTimeMillis() - started));
                handler.onComplete(false, null);
            }

            @Override
            public void onCancel() {
                handler.onComplete(false, null);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };

        TJLog.d("ServiceManager", "started " + ApiPath.GetUserPhotos);
        // Posted with the client that matches the calling thread, with the application context as
        // the request context.
        return getClient().post(TJApp.getContext(), ApiPath.GetUserPhotos, params, resp);
    }

    /**
     * Delete user photo
     *
     * @param photoId
     * @param handler
     * @return
     */
    public RequestHandle deletePhoto(String photoId, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("photoid", photoId);
        return makeRequest(ApiPath.DeletePhoto, params, handler);
    }

    /**
     * get upload lots
     *
     * @param handler
     * @return
     */
    public RequestHandle imageUploadsLots(ResponseHandlerInterface<String> handler) {
        // Like the other photo calls, this is guarded by the stored user id and returns the reply
        // text unparsed.
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        return makeRequest(ApiPath.ImageUploadsLots, params, handler);
    }

    /**
     * set photo as main
     *
     * @param photoId
     * @param handler
     * @return
     */
    public RequestHandle setImageAsMain(String photoId, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("photoid", photoId);
        return makeRequest(ApiPath.SetImageAsMain, params, handler);
    }

    /**
     * Set photo as public
     *
     * @param photoId
     * @param isPublic
     * @param handler
     * @return
     */
    public RequestHandle setImageAsPublic(String photoId, boolean isPublic, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("photoid", photoId);
        // The public flag is sent as "1" or "0".
        params.put("public", isPublic ? "1" : "0");
        return makeRequest(ApiPath.SetImageAsPublic, params, handler);

    }

    /**
     * Send feedback
     *
     * @param rating  int: rating
     * @param comment String comment
     * @param handler
     * @return
     */
    public RequestHandle rateFeedback(int rating, String comment, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        // rating is sent as the int given; no range check is made here.
        params.put("rating", rating);
        params.put("comment", comment);
        return makeRequest(ApiPath.RateFeedback, params, handler);
    }

    /**
     * signature and purchaseData are forwarded unchanged; androidPurchaseTokens sends the same two
     * fields to its own endpoint.
     */
    public RequestHandle androidSubscribe(String signature, String purchaseData, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("signature", signature);
        params.put("purchaseData", purchaseData);
        return makeRequest(ApiPath.AndroidSubscribe, params, handler);
    }

    public RequestHandle downloadApp(String appid, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("marketref", appid);
        return makeRequest(ApiPath.DownloadApp, params, handler);
    }

    /**
     * Get random application
     *
     * @return
     */
    public RequestHandle getRandomApp(ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        return makeRequest(ApiPath.GetRandomApp, params, handler);
    }

    /**
     * Invite Friend
     * @param code
     * @param handler
     * @return possibility to cancel
     */
    public RequestHandle inviteFriend(String[] code, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        // The whole array is passed to RequestParams under the one key code, and the library
        // decides how several values are encoded.
        params.put("code", code);
        return makeRequest(ApiPath.InviteFriend, params, handler);
    }

    /**
     * Accept friend invite
     * @param code String
     * @param handler Handler
     * @return possibility for cancel
     */
    public RequestHandle acceptInvite(String code, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("code", code);
        return makeRequest(ApiPath.AcceptInvite, params, handler);
    }

    /**
     * Sends only the stored user id; an empty id fails at once without a request.
     */
    public RequestHandle signIn(ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        return makeRequest(ApiPath.SignIn, params, handler);
    }

    /**
     * Get token for watched video
     * @param handler
     * @return
     */
    public RequestHandle watchedVideo(ResponseHandlerInterface<String> handler) {
        // watchedVideo and canWatchVideo send the same single userid field to two endpoints, and
        // both return the reply text unparsed.
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        return makeRequest(ApiPath.WatchedVideo, params, handler);
    }


    /**
     * Can Get token for watched video
     * @param handler
     * @return
     */
    public RequestHandle canWatchVideo(ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        return makeRequest(ApiPath.CanWatchVideo, params, handler);
    }

    public RequestHandle androidPurchaseTokens(String signature, String purchaseData, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("signature", signature);
        params.put("purchaseData", purchaseData);
        return makeRequest(ApiPath.AndroidPurchaseTokens, params, handler);
    }

    /**
     * userid here is the user whose price is requested, as passed in by the caller, and no empty
     * check is made.
     */
    public RequestHandle getPrivatePhotoPrice(String userId, ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        return makeRequest(ApiPath.GetPrivatePhotoPrice, params, handler);
    }

    public RequestHandle getUserTokens(ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        return makeRequest(ApiPath.GetUserTokens, params, handler);
    }

    public RequestHandle hasUnlockedPrivatePhotos(String otherUserId, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("userid2", otherUserId);
        return makeRequest(ApiPath.HasUnlockedPrivatePhotos, params, handler);
    }

    /**
     * Each constant's toString gives the display text sent as the feature field by
     * hasUnlockedFeature and unlockFeature, so changing that text changes what the server
     * receives.
     */
    public enum Feature {
        WHO_VIEWED_ME, WHO_FAVORITED_ME;

        @Override
        public String toString() {
            switch (this) {
                case WHO_VIEWED_ME:
                    return "Who Viewed Me";
                case WHO_FAVORITED_ME:
                    return "Who Favorited Me";
            }
            // Reached only for a constant missing from the switch; the compiler needs a return
            // here because it does not treat a switch over an enum as exhaustive.
            return super.toString();
        }

    }


    /**
     * feature is a free string here, while unlockFeature takes the enum; the two wrappers below
     * pass the enum's display text.
     */
    public RequestHandle hasUnlockedFeature(ResponseHandlerInterface<String> handler, String feature) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("feature", feature);
        return makeRequest(ApiPath.HasUnlockedFeature, params, handler);
    }

    public RequestHandle hasUnlockedViewedMe(ResponseHandlerInterface<String> handler) {
        return hasUnlockedFeature(handler, Feature.WHO_VIEWED_ME.toString());
    }

    public RequestHandle hasUnlockedFavoritedMe(ResponseHandlerInterface<String> handler) {
        return hasUnlockedFeature(handler, Feature.WHO_FAVORITED_ME.toString());
    }

    public RequestHandle setPrivatePhotoPrice(String price, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("price", price);
        return makeRequest(ApiPath.SetPrivatePhotoPrice, params, handler);
    }

    public RequestHandle unlockPrivatePhotos(String otherUserId, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("userid2", otherUserId);
        return makeRequest(ApiPath.UnlockPrivatePhotos, params, handler);
    }

    public RequestHandle unlockChat(String otherUserId, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("userid2", otherUserId);
        return makeRequest(ApiPath.UnlockPrivatePhotos, params, handler);
    }

    public RequestHandle unlockFeature(Feature feature, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        // A null feature is rejected along with an empty user id, before toString could be called
        // on it.
        if (TextUtils.isEmpty(userId) || (feature == null)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("feature", feature.toString());
        return makeRequest(ApiPath.UnlockFeature, params, handler);
    }

    /**
     * rate is sent as the rating string, and photoid names the rated photo.
     */
    public RequestHandle ratePhoto(String rate, String photoId, ResponseHandlerInterface<String> handler) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("photoid", photoId);
        params.put("rating", rate);
        return makeRequest(ApiPath.RatePhoto, params, handler);
    }

    /**
     * The array overload sends several key values in one request and the String overload a single
     * key; both post to GetTokenSetting and return the reply text unparsed.
     */
    public RequestHandle getTokenSetting(final String[] strings, final ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.put("key", strings);
        return makeRequest(ApiPath.GetTokenSetting, params, handler);
    }
    public RequestHandle getTokenSetting(final String strings, final ResponseHandlerInterface<String> handler) {
        RequestParams params = new RequestParams();
        params.put("key", strings);
        return makeRequest(ApiPath.GetTokenSetting, params, handler);
    }

    /**
     * A null bitmap is rejected along with an empty user id. Unlike the profile uploads, this
     * encodes at JPEG quality 100 and sends the part as image.
     */
    public RequestHandle uploadChatImage(Bitmap bitmap, ResponseHandlerInterface<String> handler, ProgressHandlerInterface progressHandlerInterface) {
        String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId) || bitmap == null) {
            handler.onComplete(false, null);
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapData = baos.toByteArray();
        RequestParams params = new RequestParams();
        params.put("userid", userId);
        params.put("image", new ByteArrayInputStream(bitmapData), "image/jpg");
        return makeRequest(ApiPath.UploadChatImage, params, handler, progressHandlerInterface);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Make Request
    ///////////////////////////////////////////////////////////////////////////

    private RequestHandle makeRequest(String API, RequestParams params, ResponseHandlerInterface<String> handler) {
        // Shortcut for requests without a progress listener.
        return makeRequest(API, params, handler, null);
    }

    /**
     * Common path for most endpoints. On success the body is decoded as UTF-8 and passed with
     * true; on failure the handler gets false with the HTTP status code as text, for example
     * "404", and the body is only logged. A null handler is allowed, and the call then runs
     * without any callback. The returned handle can cancel the request, and on a thread without a
     * Looper the post blocks until these callbacks have run.
     */
    private RequestHandle makeRequest(final String API, RequestParams params, final ResponseHandlerInterface<String> handler, final ProgressHandlerInterface progressHandlerInterface) {
        final long started = System.currentTimeMillis();
        TJLog.d("ServiceManager", "started " + API);
        AsyncHttpResponseHandler resp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                TJLog.d("ServiceManager", "onSuccess " + API + " " + (System.currentTimeMillis() - started));
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    TJLog.d("ServiceManager", "responseBody " + responseString);
                    if (handler != null) {
                        handler.onComplete(true, responseString);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // The failure body may be null, so the text "null" is logged instead of
                    // decoding it.
                    String responseString = (responseBody != null) ? new String(responseBody, "UTF-8") : "null";

                    TJLog.d("ServiceManager", "onFailure " + API + " " + (System.currentTimeMillis() - started));
                    TJLog.d("ServiceManager", "onFailure " + API + " " + error.getMessage() + " " + responseString);
                    if (handler != null) {
                        handler.onComplete(false, String.valueOf(statusCode));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // super runs first so the library's own progress handling still happens; progress is
            // forwarded only when a listener was given.
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                if (progressHandlerInterface != null) {
                    progressHandlerInterface.onProgress(bytesWritten, totalSize);
                }
            }
        };
        // The shared application context is the request context, which is what cancelRequests
        // matches.
        return getClient().post(context, API, params, resp);
    }

    /**
     * Cancels requests with the given context on whichever client getClient picks for the calling
     * thread. A call from the main thread reaches the async client; a call from a thread without a
     * Looper reaches the sync client.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        getClient().cancelRequests(context, mayInterruptIfRunning);
    }

}
