/*
 * Fetches sticker data from the server over HTTP POST and keeps an insertion-ordered map of the
 * user's own sticker packs. getStickerList and getStickerPack decode JSON with Gson on AsyncTask's
 * thread pool and report through ResponseHandlerInterface from onPostExecute. unlockStickers hands
 * back the raw body. loadMyStickerCollection chains the first two: it lists the user's
 * collections, then fetches and stores each pack not yet held. The two HTTP clients are static and
 * shared, and getClient picks between them by whether the calling thread has a Looper.
 */
package com.selmevex.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.selmevex.TJApp;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.StickerListModel;
import com.selmevex.models.StickerPackModel;
import com.selmevex.utils.TJLog;
import com.selmevex.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;

public class StickersManager {

    private static final boolean LOGS = true;
    private static final String TAG = "StickersManager";
    private static StickersManager instance;
    /**
     * SyncHttpClient runs the request on the calling thread and blocks until it ends; getClient
     * returns it only to threads without a Looper.
     */
    private static AsyncHttpClient sSyncHttpClient = new SyncHttpClient();
    private static AsyncHttpClient sAsyncHttpClient = new AsyncHttpClient();
    private Context mContext;

    /**
     * Keyed by the collection id found inside each fetched pack. Insertion order is kept, so
     * getStickerCollection lists packs in the order their responses were stored.
     */
    private LinkedHashMap<String, StickerPackModel> mStickerCollection = new LinkedHashMap<>();

    public boolean isStickersUpdated = false;

    /**
     * The constructor is public, so extra instances can be made, and each one sets the 90 000 ms
     * timeout again on the shared static clients.
     */
    public StickersManager() {
        sSyncHttpClient.setTimeout(90 * 1000);
        sAsyncHttpClient.setTimeout(90 * 1000);
        mContext = TJApp.getContext();
    }

    /**
     * Returns a new list on each call, so callers can change it without touching the map.
     */
    public List<StickerPackModel> getStickerCollection() {
        return new ArrayList<>(mStickerCollection.values());
    }

    public static StickersManager getInstance() {

        if (instance == null) {
            instance = new StickersManager();
        }

        return instance;
    }

    /**
     * AsyncHttpClient delivers its callbacks through the current thread's Looper, so a thread
     * without one gets the synchronous client instead.
     */
    private static AsyncHttpClient getClient() {
        if (Looper.myLooper() == null) {
            return sSyncHttpClient;
        } else {
            return sAsyncHttpClient;
        }
    }

    /**
     * Reads instance.mContext, so getInstance must have run first or this throws
     * NullPointerException. Both clients are cancelled because a request may have gone through
     * either one.
     */
    public static void stopAll() {

        sAsyncHttpClient.cancelRequests(instance.mContext, true);
        sSyncHttpClient.cancelRequests(instance.mContext, true);
    }

    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {

        getClient().cancelRequests(context, mayInterruptIfRunning);
    }

    /**
     * Without a user id, the handler is called at once with false and null is returned instead of
     * a RequestHandle, so callers must check the handle for null.
     */
    public RequestHandle getStickerList(@NonNull String type, final ResponseHandlerInterface<List<StickerListModel>> handler) {

        final String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", userId);
        requestParams.put("ltype", type);

        // Start time for the elapsed-milliseconds figure in the log lines.
        final long started = System.currentTimeMillis();

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {

                if (LOGS) {
                    TJLog.d(TAG, "onSuccess " + ApiHelper.ApiPath.GetStickersList + " " + (System.currentTimeMillis() - started));
                }

                // JSON parsing runs on the shared pool instead of the callback thread, and
                // onPostExecute then reports on the main thread.
                new AsyncTask<Void, Void, List<StickerListModel>>() {

                    @Override
                    protected List<StickerListModel> doInBackground(Void... params) {

                        try {
                            String list = new String(responseBody, "UTF-8");
                            // Gson returns null for an empty body, and Arrays.asList then throws.
                            // The catch turns that, like any parse error, into a null result and
                            // so into a false completion.
                            StickerListModel[] modelList = new Gson().fromJson(list, StickerListModel[].class);
                            return new ArrayList<>(Arrays.asList(modelList));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(List<StickerListModel> userListModels) {

                        super.onPostExecute(userListModels);
                        if (userListModels != null) {
                            handler.onComplete(true, userListModels);
                        } else {
                            handler.onComplete(false, null);
                        }
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (LOGS) {
                    TJLog.d(TAG, "onFailure " + ApiHelper.ApiPath.GetStickersList + " " + (System.currentTimeMillis() - started));
                }

                handler.onComplete(false, null);
            }

            // Cancellation reports false as well, so a cancelled request still completes the
            // handler.
            @Override
            public void onCancel() {

                handler.onComplete(false, null);
            }
        };

        if (LOGS) {
            TJLog.d(TAG, "started " + ApiHelper.ApiPath.GetStickersList);
        }

        return getClient().post(mContext, ApiHelper.ApiPath.GetStickersList, requestParams, responseHandler);
    }

    /**
     * Unlike the other two requests, this one sends no user id and so has no early return.
     */
    public RequestHandle getStickerPack(@NonNull String collectionId, final ResponseHandlerInterface<StickerPackModel> handler) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("collectionid", collectionId);

        final long started = System.currentTimeMillis();

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {

                if (LOGS) {
                    TJLog.d(TAG, "onSuccess " + ApiHelper.ApiPath.GetStickerPack + " " + (System.currentTimeMillis() - started));
                }

                new AsyncTask<Void, Void, StickerPackModel>() {

                    @Override
                    protected StickerPackModel doInBackground(Void... params) {

                        try {
                            String json = new String(responseBody, "UTF-8");
                            return new Gson().fromJson(json, StickerPackModel.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(StickerPackModel pack) {

                        super.onPostExecute(pack);
                        if (pack != null) {
                            handler.onComplete(true, pack);
                        } else {
                            handler.onComplete(false, null);
                        }
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (LOGS) {
                    TJLog.d(TAG, "onFailure " + ApiHelper.ApiPath.GetStickerPack + " " + (System.currentTimeMillis() - started));
                }
                handler.onComplete(false, null);
            }

            @Override
            public void onCancel() {

                handler.onComplete(false, null);
            }
        };

        if (LOGS) {
            TJLog.d(TAG, "started " + ApiHelper.ApiPath.GetStickerPack);
        }

        return getClient().post(mContext, ApiHelper.ApiPath.GetStickerPack, requestParams, responseHandler);
    }

    /**
     * On success the body is passed back as an unparsed UTF-8 string; the null check on handler
     * covers only that success path.
     */
    public RequestHandle unlockStickers(@NonNull String collectionId, final ResponseHandlerInterface<String> handler) {

        final String userId = Utils.getUserId();
        if (TextUtils.isEmpty(userId)) {
            handler.onComplete(false, null);
            return null;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", userId);
        requestParams.put("collectionid", collectionId);

        final long started = System.currentTimeMillis();

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {

                if (LOGS) {

                    TJLog.d(TAG, "onSuccess " + ApiHelper.ApiPath.UnlockStickers + " " + (System.currentTimeMillis() - started));
                }

                try {
                    String json = new String(responseBody, "UTF-8");
                    if (handler != null) {
                        handler.onComplete(true, json);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if (LOGS) {
                    TJLog.d(TAG, "onFailure " + ApiHelper.ApiPath.UnlockStickers + " " + (System.currentTimeMillis() - started));
                }
                handler.onComplete(false, null);
            }

            @Override
            public void onCancel() {

                handler.onComplete(false, null);
            }
        };

        if (LOGS) {
            TJLog.d(TAG, "started " + ApiHelper.ApiPath.UnlockStickers);
        }

        return getClient().post(mContext, ApiHelper.ApiPath.UnlockStickers, requestParams, responseHandler);
    }

    /**
     * The handler is called once per pack fetched, not once for the whole load. It is never called
     * if the list fails, comes back empty, or every id is already held. With the async client the
     * pack requests run concurrently, so packs are stored in the order their responses arrive.
     */
    public void loadMyStickerCollection(final ResponseHandlerInterface handler) {

        StickersManager.getInstance().getStickerList(ApiHelper.StickerListTypes.MyCollection.toString(), (success, result) -> {
            if (success) {
                if (result != null) {
                    for (int i = 0; i < result.size(); i++) {
                        StickerListModel stickerList = result.get(i);

                        // The check uses the list entry's id, while the map stores the pack's own
                        // collection id; if the two differ, the pack is fetched again on every
                        // load.
                        if (!mStickerCollection.containsKey(stickerList.getId())) {
                            StickersManager.getInstance().getStickerPack(stickerList.getId(), (success1, result1) -> {

                                // Only packs that carry a collection id are stored, but the
                                // handler below still receives success1 either way.
                                if (mStickerCollection != null && result1 != null && result1.getCollection() != null && result1.getCollection().getId() != null) {
                                    mStickerCollection.put(result1.getCollection().getId(), result1);
                                }

                                if (handler != null) {
                                    handler.onComplete(success1, null);
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
