package com.android.vending.billing;

// Stand-in for Google Play's in-app billing service (the IInAppBillingService AIDL, API 3). There
// is no store here: it answers product details for the ids asked, owns nothing and refuses every
// purchase. Only a test's own call to Stub.recordPurchase can make it own something.

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public interface IInAppBillingService {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** The one store of this process; any binding, the null one that Robolectric hands out included, reaches it. */
    abstract class Stub extends Binder implements IInAppBillingService {

        static final int RESULT_OK = 0;
        static final int RESULT_BILLING_UNAVAILABLE = 3;
        static final int RESULT_ITEM_NOT_OWNED = 8;
        /** The one price every product has here: US$0.99. */
        static final long PRICE_MICROS = 990000;

        private static final Store STORE = new Store();

        public static IInAppBillingService asInterface(IBinder binder) {
            return STORE;
        }

        /** For tests only: makes the store own sku (of type "inapp" or "subs"); returns its purchase token. */
        public static String recordPurchase(String sku, String type) {
            synchronized (STORE.owned) {
                String token = "token-" + sku + "-" + System.nanoTime();
                STORE.owned.put(token, new String[] {sku, type});
                return token;
            }
        }

        private static final class Store extends Stub {
            /** purchase token -> {sku, type} */
            final Map<String, String[]> owned = new LinkedHashMap<>();

            @Override public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    try {
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", "US$0.99").put("price_amount_micros", String.valueOf(PRICE_MICROS))
                                .put("title", sku).put("description", sku).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", RESULT_OK);
                reply.putStringArrayList("DETAILS_LIST", details);
                return reply;
            }

            /** No purchase can be made here: the answer is "billing unavailable" and no buy intent. */
            @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return reply;
            }

            /** Only what recordPurchase recorded, all in one page; signatures are empty, nothing is signed. */
            @Override public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                synchronized (owned) {
                    for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
                        if (purchase.getValue()[1].equals(type)) {
                            skus.add(purchase.getValue()[0]);
                            data.add("{\"productId\":" + JSONObject.quote(purchase.getValue()[0])
                                    + ",\"packageName\":" + JSONObject.quote(packageName)
                                    + ",\"purchaseState\":0,\"purchaseToken\":" + JSONObject.quote(purchase.getKey()) + "}");
                            signatures.add("");
                        }
                    }
                }
                Bundle reply = new Bundle();
                reply.putInt("RESPONSE_CODE", RESULT_OK);
                reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                reply.putString("INAPP_CONTINUATION_TOKEN", null);
                return reply;
            }

            @Override public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (owned) {
                    return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
                }
            }
        }
    }
}
