/*
 * Talks to the Play Store in-app billing service through its bound AIDL interface, from one static
 * instance that release() unbinds and clears. Until onServiceConnected fires, each request is
 * parked as a MarketCallback and then replayed or failed when the connection reports. Catalogue
 * lookups run getSkuDetails on AsyncTasks and leave their result in the shared purchases list,
 * which loadList also caches per catalogue. A purchase goes through loadOwnItemsListAsync,
 * consumption of any owned copy, getBuyIntent, and finally the host activity's forwarded
 * onActivityResult. The owned-item, buy and consume calls take the package name from the attached
 * activity, so one must be set by connectActivity or passed in.
 */
package com.selmevex.managers;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.SkuDetails;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.utils.TJLog;
import com.selmevex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InappManager {

    /**
     * Item-type strings the billing service takes: "inapp" for one-time products, "subs" for
     * subscriptions.
     */
    public static final String PRODUCT_TAG = "inapp";
    public static final String SUBSCRIPTION_TAG = "subs";
    /**
     * Log tag for the owned-item dump in loadOwnItemsListSync.
     */
    static final String TAG = "test";

    /**
     * The PLUS_ ids form the catalogue loadList queries for LoadProdForSub, and TOKENS_500 to
     * TOKENS_18000 the one for LoadProdForToken; TOKENS_CHAT is in neither.
     */
    public static final class Products {
        public static final String PLUS_1_MONTH = "tj_pro_1month";
        public static final String PLUS_3_MONTH = "tj_pro_3months";
        public static final String PLUS_6_MONTH = "tj_pro_6months";
        public static final String PLUS_12_MONTH = "tj_pro_12month";

        public static final String TOKENS_500 = "tj_tokens_500";
        public static final String TOKENS_1200 = "tj_tokens_1200";
        public static final String TOKENS_3000 = "tj_tokens_3000";
        public static final String TOKENS_8000 = "tj_tokens_8000";
        public static final String TOKENS_18000 = "tj_tokens_18000";
        public static final String TOKENS_CHAT = "tj_tokens_chat";

    }

    /**
     * Subscription ids outside loadList's fixed catalogues.
     */
    public class Subscriptions {
        public static final String SUBS_CHAT = "chat_male";
        public static final String SUBS_TEST = "test_free_subs";
    }

    /**
     * init() replaces it and release() clears it; getInstance and connectActivity create it
     * lazily, and every creation binds the service again.
     */
    private static InappManager inappManager;
    /**
     * Supplies the package name for owned-item, buy and consume calls and hosts the wait dialog,
     * purchase intent and refusal crouton; null while no activity is attached.
     */
    private Activity mActivity;
    /**
     * Run once the service connection reports, each request that waited for it in turn, and then
     * forgotten.
     */
    private final ArrayList<MarketCallback> waitConnectionToService = new ArrayList<>();
    /**
     * Only one purchase is followed at a time: each buyItem overwrites it, and it is answered from
     * buyItemAsync on a refused start or from onActivityResult.
     */
    private BuyCallback mBuyCallback;
    /**
     * Set by restorePurchases and answered when the owned-item walk finds a restorable item or
     * runs out.
     */
    private MarketCallback mRestoreCallback;

    private ArrayList<String> LIST_SUBS = new ArrayList<>();
    /**
     * Id list of the latest loadList; loadItemsListSync caches a result only when its items are
     * this exact reference. Each loadList assigns a fresh list, so a query started for the other
     * catalogue no longer matches and is not cached under the wrong key.
     */
    private ArrayList<String> LIST_PRODUCTS = new ArrayList<>();

    /**
     * Per-catalogue caches filled by loadItemsListSync; loadList answers from them without a query
     * while they are non-empty.
     */
    private ArrayList<SkuDetails> tokens = new ArrayList<>();
    private ArrayList<SkuDetails> subscriptions = new ArrayList<>();
    /**
     * Result of the latest lookup, shared by every loader and handed to callbacks; after a cache
     * hit it is the cache list object itself.
     */
    private ArrayList<SkuDetails> purchases = new ArrayList<>();

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; the public loaders
     * queue their request while it is null.
     */
    private IInAppBillingService mService;
    /**
     * Cancelled together on release and on service disconnect.
     */
    private ArrayList<AsyncTask> mTasks = new ArrayList<>();

    /**
     * mService is always null on a new instance, so every construction binds with
     * BIND_AUTO_CREATE; the binder arrives later through mServiceConn.
     */
    private InappManager() {
        if (mService == null) {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            TJApp.getContext().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Starts a fresh instance and asks for the token catalogue; since the bind has not completed
     * yet, that request waits in the queue and runs on connection.
     */
    public static void init() {
        inappManager = new InappManager();
        inappManager.loadList(Action.LoadProdForToken, null);
    }

    /**
     * Creates the instance, and so binds, if none exists yet.
     */
    public static void connectActivity(Activity activity) {
        if (inappManager == null) {
            inappManager = new InappManager();
        }

        inappManager.mActivity = activity;
    }

    /**
     * Detaches only when the given activity is the attached one, so an older activity's teardown
     * does not clear a newer one that attached before it.
     */
    public static void disconnect(Activity activity) {
        if (inappManager != null && inappManager.mActivity == activity) {
            inappManager.mActivity = null;
        }
    }

    /**
     * The one instance: it binds once, and requests made before the service connects wait for it.
     */
    public static InappManager getInstance() {
        if (inappManager == null) {
            inappManager = new InappManager();
        }

        return inappManager;
    }

    /**
     * Queued requests and stored callbacks are dropped without being called; unbinding happens
     * only while connected, and the next access creates and binds a new instance.
     */
    public static void release() {
        if (inappManager != null) {
            if (inappManager.mTasks.size() > 0) {
                for (AsyncTask mTask : inappManager.mTasks) {
                    mTask.cancel(true);
                }
            }
            if (inappManager.mService != null) {
                TJApp.getContext().unbindService(inappManager.mServiceConn);
            }
            inappManager.mActivity = null;
            inappManager.waitConnectionToService.clear();
            inappManager.mRestoreCallback = null;
            inappManager.mBuyCallback = null;
        }

        inappManager = null;
    }

    /**
     * Answers a non-empty cached catalogue at once; otherwise waits for the connection, rebuilds
     * LIST_PRODUCTS and queries. Example: the first LoadProdForToken while connected queries the
     * five TOKENS ids as "inapp" and fills tokens, so a later call returns that list without a
     * query. The callback may be null.
     */
    public void loadList(final Action type, final ListSkuCallback callback) {

        switch (type) {
            case LoadProdForSub:
                if(subscriptions.size() > 0) {
                    purchases = subscriptions;
                    if(callback != null){
                        callback.onResult(true, purchases);
                    }
                    return;
                }
                break;
            case LoadProdForToken:
                if(tokens.size() > 0) {
                    purchases = tokens;
                    if(callback != null){
                        callback.onResult(true, purchases);
                    }
                    return;
                }
                break;
        }


        // The queued retry re-enters loadList, so a cache filled in the meantime is used; a
        // disconnect answers (false, null).
        if (mService == null) {
            waitConnectionToService.add(new MarketCallback() {
                @Override
                public void result(boolean success) {
                    if (success) {
                        loadList(type, callback);
                    } else {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                    }
                }
            });
            return;
        }

        String listId = null;

        switch (type) {
            case LoadProdForSub:
                LIST_PRODUCTS = new ArrayList<>();
                LIST_PRODUCTS.add(Products.PLUS_1_MONTH);
                LIST_PRODUCTS.add(Products.PLUS_3_MONTH);
                LIST_PRODUCTS.add(Products.PLUS_6_MONTH);
                LIST_PRODUCTS.add(Products.PLUS_12_MONTH);
                listId = SUBSCRIPTION_TAG;
                break;
            case LoadProdForToken:
                LIST_PRODUCTS = new ArrayList<>();
                LIST_PRODUCTS.add(Products.TOKENS_500);
                LIST_PRODUCTS.add(Products.TOKENS_1200);
                LIST_PRODUCTS.add(Products.TOKENS_3000);
                LIST_PRODUCTS.add(Products.TOKENS_8000);
                LIST_PRODUCTS.add(Products.TOKENS_18000);
                listId = PRODUCT_TAG;
                break;
        }

        // purchases is read when the task finishes; on success it is this query's list, on failure
        // the earlier list is passed with success false.
        loadItemsListAsync(listId, new MarketCallback() {
            @Override
            public void result(boolean success) {
                if(callback != null) {
                    callback.onResult(success, purchases);
                }
            }
        });
    }

    public interface MarketCallback {
        void result(boolean success);
    }

    /**
     * With a null callback no query starts; the id list is LIST_PRODUCTS as it stands at this
     * call.
     */
    private void loadItemsListAsync(String type, final MarketCallback callback) {
        if (callback == null) {
            return;
        }
        loadItemsListAsync(type, LIST_PRODUCTS, callback);
    }

    /**
     * The query runs off the main thread and the callback on it, so the callback must be non-null
     * and may touch UI.
     */
    private void loadItemsListAsync(final String type, @NonNull final ArrayList<String> items, final MarketCallback callback) {
        mTasks.add((AsyncTask) new AsyncTask<Void, Void, ArrayList<SkuDetails>>() {
            @Override
            protected ArrayList<SkuDetails> doInBackground(Void... params) {
                // On success loadItemsListSync has just set purchases to this query's parsed list.
                return loadItemsListSync(type, items) ? purchases : null;
            }

            @Override
            protected void onPostExecute(ArrayList<SkuDetails> result) {
                super.onPostExecute(result);
                // The list this query loaded, not one a later query loaded meanwhile.
                purchases = result != null ? result : purchases;
                callback.result(result != null);
            }
        }.execute());
    }

    public interface ListSkuCallback {
        void onResult(boolean success, ArrayList<SkuDetails> list);
    }

    /**
     * Looks up any ids; the result is not cached because items is not LIST_PRODUCTS. callback must
     * be non-null, and the request waits for the connection like loadList does.
     */
    public void loadItemsListAsync(final String type, @NonNull final ArrayList<String> items, final ListSkuCallback callback) {

        final MarketCallback callback1 = new MarketCallback() {
            @Override
            public void result(boolean success) {
                callback.onResult(success, purchases);
            }
        };

        if (mService == null) {
            waitConnectionToService.add(new MarketCallback() {
                @Override
                public void result(boolean success) {
                    if (success) {
                        loadItemsListAsync(type, items, callback1);
                    } else {
                        callback.onResult(false, null);
                    }
                }
            });
            return;
        }

        loadItemsListAsync(type, items, callback1);
    }

    /**
     * Blocking binder call that must run off the main thread, using billing API version 3. Returns
     * false when not connected, on a non-zero response code or on RemoteException.
     */
    private boolean loadItemsListSync(String type, ArrayList<String> items) {
        if (mService == null) {
            return false;
        }

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", items);

        try {
            Bundle skuDetails = mService.getSkuDetails(3, TJApp.getContext().getPackageName(), type, querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<SkuDetails> sds = new ArrayList<>();
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                for (String thisResponse : responseList) {
                    try {
                        JSONObject t = new JSONObject(thisResponse);
                        // The subscription flag is true when the entry's type is "subs", ignoring
                        // case.
                        SkuDetails skuDetailsNew = new SkuDetails(t.getString("productId"), SUBSCRIPTION_TAG.equalsIgnoreCase(t.getString("type")));
                        skuDetailsNew.setPriceText(t.getString("price"));
                        // Prices come in micro-units: "1990000" becomes 1990000 / 1000000 = 1.99.
                        // An entry missing a field or with an unparseable amount is skipped, and
                        // the rest are kept.
                        skuDetailsNew.setPrice(Float.valueOf(t.getString("price_amount_micros")) / 1000000);
                        skuDetailsNew.setTitle(t.getString("title"));
                        skuDetailsNew.setDescription(t.getString("description"));
                        sds.add(skuDetailsNew);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                    // Assigned inside the loop, so purchases is replaced only when the service
                    // returned at least one entry, and then ends up holding every parsed entry.
                    purchases = sds;
                }

                // Any type other than "inapp" is cached as subscriptions. Only loadList's whole
                // lists are cached, not a lookup of chosen ids.
                if (items != LIST_PRODUCTS) {
                    return true;
                } else if(type.equals(PRODUCT_TAG)){
                    tokens = purchases;
                } else {
                    subscriptions = purchases;
                }

                return true;
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    private Bundle loadOwnSubsListSync() {
        return loadOwnItemsListSync(SUBSCRIPTION_TAG);
    }

    /**
     * Synchronous variant: blocks the caller on a binder call, so it must run off the main thread;
     * a non-null activity replaces the attached one.
     */
    public Bundle loadOwnItemsListSyncParent(Activity activity, String tag) {
        if (activity != null) {
            mActivity = activity;
        }
        return loadOwnItemsListSync(tag);
    }

    /**
     * Returns the service bundle when the response code is 0, otherwise null. Needs a connected
     * service and an attached activity, and asks only for the first page, since the continuation
     * token argument is null.
     */
    private Bundle loadOwnItemsListSync(String tag) {
        try {
            Bundle ownedItems = mService.getPurchases(3, mActivity.getPackageName(), tag, null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                // The three lists are parallel: index i of each describes the same purchase.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    TJLog.d(TAG, "purchaseData = " + purchaseData + "\n");
                    TJLog.d(TAG, "signature = " + signature + "\n");
                    TJLog.d(TAG, "sku = " + sku + "\n");
                }

                return ownedItems;

            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }

    public interface ListCallback {
        void result(Bundle bundle);
    }

    /**
     * The callback is always called on the main thread with the bundle or null, so it must be
     * non-null and handle null.
     */
    public void loadOwnItemsListAsync(final Activity activity, final String tag, final ListCallback callback) {
        if(activity != null) {
            mActivity = activity;
        }
        // Not connected yet: asked again once the service connects; a disconnect answers null.
        if (mService == null) {
            waitConnectionToService.add(success -> {
                if (success) {
                    loadOwnItemsListAsync(activity, tag, callback);
                } else {
                    callback.result(null);
                }
            });
            return;
        }
        AsyncTask task = new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) {
                return loadOwnItemsListSync(tag);
            }

            @Override
            protected void onPostExecute(Bundle result) {
                super.onPostExecute(result);
                callback.result(result);
            }
        }.execute();
        mTasks.add(task);
    }

    public interface BuyCallback {
        void onResult(boolean success, String purchaseData, String signature);
    }

    /**
     * The callback is stored first and the wait dialog is shown on the activity just attached.
     * Once the owned list arrives the dialog closes, matching copies are consumed and the purchase
     * starts; the outcome reaches the callback through buyItemAsync on a refusal or through
     * onActivityResult.
     */
    public void buyItem(Activity activity, final String itemId, final String itemType, final BuyCallback callback) {
        mBuyCallback = callback;
        if(activity != null) {
            mActivity = activity;
        }
        final Dialog dialog = SharedDialogs.showWaitDialog(mActivity);
        // Consume any owned copy of this item before starting a new purchase
        loadOwnItemsListAsync(activity, itemType, new ListCallback() {
                    @Override
                    public void result(Bundle bundle) {

                        if(dialog != null){
                            dialog.dismiss();
                        }

                        ArrayList<String> ownedSkus =
                                bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList =
                                bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String purchaseData = purchaseDataList.get(i);
                            // Matching ignores case, and every owned copy with this id is
                            // consumed, each in its own task started before the purchase task.
                            if (ownedSkus.get(i).equalsIgnoreCase(itemId)) {
                                try {
                                    JSONObject object = new JSONObject(purchaseData);
                                    String consumeToken = object.getString("purchaseToken");
                                    consumeItemAsync(consumeToken);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The purchase starts whether or not a copy was found or consumed.
                        buyItemAsync(itemId, itemType);
                    }
                }
        );
    }

    /**
     * A response of 0 reports nothing here; the outcome comes through onActivityResult.
     * buyItemSync also returns 0 with no activity attached, and then the caller hears nothing.
     */
    private void buyItemAsync(final String id, final String type) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return buyItemSync(id, type);
            }

            @Override
            protected void onPostExecute(Integer response) {
                // The store refused to start the purchase: the user is told, and so is the caller.
                if (response != 0) {
                    Utils.showTextCrouton(mActivity, TJApp.getContext().getString(R.string.purchase_refused, response));
                    if (mBuyCallback != null) {
                        mBuyCallback.onResult(false, null, null);
                    }
                }
            }
        }.execute();
    }

    /**
     * Does nothing when no activity is attached. Returns the store's response code (0 when the
     * purchase flow started).
     */
    private int buyItemSync(String itemId, String itemType) {

        if (mActivity == null) {
            return 0;
        }

        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mActivity.getPackageName(),
                    itemId, itemType, null);

            int response = buyIntentBundle.getInt("RESPONSE_CODE");

            if (response == 0) {

                PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                // 1001 is the request code onActivityResult filters on; the fill-in intent is
                // empty and all flags are zero.
                mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0),
                        Integer.valueOf(0), Integer.valueOf(0));
            }
            return response;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
        // 6: the store's "error" response.
        return 6;
    }

    /**
     * Fire-and-forget, tracked only so it can be cancelled.
     */
    public void consumeItemAsync(final String purchaseToken) {
        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                consumeItemSync(purchaseToken);
                return null;
            }
        }.execute();
        mTasks.add(task);
    }

    /**
     * Blocking binder call for a background thread; needs a connected service and an attached
     * activity.
     */
    public void consumeItemSync(String purhaseToken) {
        try {
            mService.consumePurchase(3, mActivity.getPackageName(), purhaseToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be forwarded from the hosting activity. Only the purchase flow's result (request code
     * 1001) goes to the BuyCallback. Success means RESULT_OK.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes belong to the host activity's own flows.
        if (inappManager == null || requestCode != 1001) {
            return;
        }

        String purchaseData = null;
        String signature = null;
        if (requestCode == 1001) {
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        }

        if (inappManager.mBuyCallback != null) {
            // getStringExtra yields null for missing extras, so on a cancel both strings may be
            // null.
            inappManager.mBuyCallback.onResult(resultCode == Activity.RESULT_OK, purchaseData, signature);
        }
    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Running tasks are cancelled because the service they query is gone.
            if (mTasks.size() > 0) {
                for (AsyncTask mTask : mTasks) {
                    if (mTask != null)
                        mTask.cancel(true);
                }
            }
            mService = null;
            // Every waiting request is failed, so callers get (false, null) or a null bundle.
            for (MarketCallback waiter : takeWaiters()) {
                waiter.result(false);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            for (MarketCallback waiter : takeWaiters()) {
                waiter.result(true);
            }
            // After each connection the token catalogue is preloaded unless already cached.
            loadList(Action.LoadProdForToken, null);
        }
    };

    /**
     * Copying and clearing before the callbacks run lets a callback queue a new request without
     * changing the list being iterated; that request waits for the next connection.
     */
    private ArrayList<MarketCallback> takeWaiters() {
        ArrayList<MarketCallback> waiters = new ArrayList<>(waitConnectionToService);
        waitConnectionToService.clear();
        return waiters;
    }

    /**
     * Checks the attached activity's owned "inapp" items: the callback gets true once the server
     * accepts one, false when none is accepted.
     */
    public void restorePurchases(final MarketCallback callback) {
        mRestoreCallback = callback;
        loadOwnItemsListAsync(mActivity, PRODUCT_TAG, new ListCallback() {
            @Override
            public void result(Bundle bundle) {
                restorePurchases(0, bundle);
            }
        });

    }

    /**
     * Selects which fixed catalogue loadList loads and caches.
     */
    public enum Action {
        LoadProdForSub,
        LoadProdForToken
    }

    /**
     * Walks the owned items one server call at a time, recursing with the next offset. Example:
     * owned ["tj_tokens_500", "tj_pro_1month"]: offset 0 is skipped as tokens, offset 1 is sent;
     * "res" true answers true, otherwise offset 2 reaches the end and answers false.
     */
    private void restorePurchases(final int offset, final Bundle bundle){

        ArrayList<String> ownedSkus =
                bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchaseDataList =
                bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList =
                bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");


        if(offset < ownedSkus.size()) {
            String purchaseData = purchaseDataList.get(offset);
            String signature = signatureList.get(offset);
            String sku = ownedSkus.get(offset);

            // Token packs are consumables and are not restored
            if(sku.contains("tokens")){
                restorePurchases(offset + 1, bundle);
                return;
            }

            ServiceManager.get().androidSubscribe(signature, purchaseData, new ResponseHandlerInterface<String>() {
                @Override
                public void onComplete(Boolean success, String response) {
                    if (success) {
                        try {
                            JSONObject subscribeResponse = new JSONObject(response);
                            // The walk stops at the first item the server accepts.
                            if (subscribeResponse.getBoolean("res")) {
                                if(mRestoreCallback != null){
                                    mRestoreCallback.result(true);
                                }
                            } else {
                                restorePurchases(offset + 1, bundle);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            if(mRestoreCallback != null){
                mRestoreCallback.result(false);
            }
        }
    }
}
