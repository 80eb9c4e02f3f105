/*
 * Shows the in-app products sold through the Google Play billing service, lets the user buy one
 * and passes each purchase to the app's server. onCreate builds the list with a footer and binds
 * the billing service. Once it connects, product details load on a background task into purchases,
 * and the adapter is built from them. Tapping an item fetches the owned items, starts consuming
 * any owned purchase with the same SKU, then starts the purchase. The purchase result comes back
 * in onActivityResult and goes to ServiceManager.androidSubscribe; if the server accepts it, the
 * app restarts at SplashActivity. The restore button sends owned purchases to the same server call
 * one at a time. Every billing call goes through mService, so none can run before the connection
 * is up.
 */
package com.selmevex.ui.activities;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.SkuDetails;
import com.selmevex.ui.adapters.SubscriptionAdapter;
import com.selmevex.ui.anim.Animations;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.utils.Constants;
import com.selmevex.utils.TJLog;
import com.selmevex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends AppCompatActivity
    implements SubscriptionAdapter.ItemClickListener, View.OnClickListener {

  /**
   * Log tag used when printing owned purchases in loadOwnItemsListSync.
   */
  static final String TAG = "test";
  /**
   * "subs" and "inapp" are the item type strings of the billing API; SUBSCRIPTION_TAG is also
   * compared with each detail's "type" field to mark a SkuDetails as a subscription.
   */
  public static final String SUBSCRIPTION_TAG = "subs";
  public static final String PRODUCT_TAG = "inapp";
  /**
   * Ключи подписок
   */
  public class Subscriptions {
    public static final String PLUS_7 = "test_subscription_android";
  }

 /**
   * Синьки продуктов
   */
  public static final class Products {
    public static final String PLUS_1_MONTH = "tj_pro_1month";
    public static final String PLUS_3_MONTH = "tj_pro_3months";
    public static final String PLUS_6_MONTH = "tj_pro_6months";
    public static final String PLUS_12_MONTH = "tj_pro_12month";

  }

  public final static int REQUEST_CODE = 399;

  /**
   * Список идентификаторов подписок
   */
  private final ArrayList<String> LIST_SUBS = new ArrayList<>();

  /**
   * Список идентификаторов продуктов
   */
  private final ArrayList<String> LIST_PRODUCTS = new ArrayList<>();

  /**
   * Billing service proxy, set in onServiceConnected and cleared on disconnect; it is null before
   * that.
   */
  IInAppBillingService mService;

  private Button restore;
  private ListView listView;
  private SubscriptionAdapter adapter;
  /**
   * Progress view collapsed once product details have loaded successfully.
   */
  private View progress;
  /**
   * коллбек для получения результата от загрузки списков подписок
   */
  public interface MarketCallback {
    /**
     * Gets true only when getSkuDetails answered with response code 0.
     */
    void result(boolean success);
  }

  /**
   * Коллбек для получения результата из листа
   */
  public interface ListCallback {
    /**
     * Gets the getPurchases bundle, or null when loadOwnItemsListSync failed.
     */
    void result(Bundle success);
  }

  /**
   * Product details shown by the adapter. loadItemsListSync replaces the whole list on a
   * background thread, and the UI thread reads it in the connection callback after onPostExecute.
   */
  private ArrayList<SkuDetails> purchases = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_billing);
    // The title is the app name followed by the current user id.
    setTitle(getString(R.string.app_name) + " " + ProfileManager.get().getUserId());
    LIST_SUBS.add(Subscriptions.PLUS_7);
    LIST_PRODUCTS.add(Products.PLUS_1_MONTH);
    LIST_PRODUCTS.add(Products.PLUS_3_MONTH);
    LIST_PRODUCTS.add(Products.PLUS_6_MONTH);
    LIST_PRODUCTS.add(Products.PLUS_12_MONTH);
    ((TextView) findViewById(R.id.text_exp)).setText(String.format(getString(R.string.text_expired),
        getIntent().getStringExtra(Constants.KEY_EXP)));
    // The expiry line is shown only when the caller passed KEY_EXP and is hidden otherwise.
    findViewById(R.id.text_exp).setVisibility(getIntent().hasExtra(Constants.KEY_EXP) ? View.VISIBLE : View.GONE);
    progress = findViewById(R.id.tj_main_progress);
    listView = (ListView) findViewById(R.id.list_subscriptions);
    // The footer holds the restore and back buttons, both handled by onClick(View).
    View footerView = View.inflate(this, R.layout.activity_billing_footer, null);
    restore = (Button) footerView.findViewById(R.id.restore);
    restore.setOnClickListener(this);
    footerView.findViewById(R.id.back_free).setOnClickListener(this);
    listView.addFooterView(footerView);
    // Bind service to in-app billing
    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    // Setting the package makes the implicit bind intent explicit to the Play Store app, which
    // bindService requires on newer Android versions.
    serviceIntent.setPackage("com.android.vending");
    // The bind is asynchronous; the proxy only becomes usable inside
    // mServiceConn.onServiceConnected.
    bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  ServiceConnection mServiceConn = new ServiceConnection() {
    @Override
    public void onServiceDisconnected(ComponentName name) {
      mService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // As soon as the proxy exists, one-time product ("inapp") details are requested.
      mService = IInAppBillingService.Stub.asInterface(service);
      loadItemsListAsync(PRODUCT_TAG, new MarketCallback() {
        @Override
        public void result(boolean success) {
          // On failure the progress view stays and the list is never shown.
          if (success) {
            // The activity is the adapter's click listener, so tapping a row calls
            // onClick(String).
            adapter = new SubscriptionAdapter(getApplicationContext(), purchases, PurchaseActivity.this);
            listView.setAdapter(adapter);
            Animations.collapse(progress);
            Animations.expand(listView);
          }
        }
      });
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unbinding only happens while a proxy exists; after a disconnect mService is null and the
    // unbind is skipped.
    if (mService != null) {
      unbindService(mServiceConn);
    }
  }

  /**
   * Асинхронная загрузка маркет-айтема
   *
   * @param dataType тип подписки
   * @param loadDetailsCallback колбек
   */
  public void loadItemsListAsync(final String dataType, final MarketCallback loadDetailsCallback) {
    // The billing call is a blocking binder call, so it runs in doInBackground; onPostExecute
    // delivers the result on the UI thread.
    new AsyncTask<Void, Void, Boolean>() {
      protected Boolean doInBackground(Void... params) {
        return loadItemsListSync(dataType);
      }

      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        loadDetailsCallback.result(result);
      }
    }.execute();
  }

  /**
   * Синхронная загрузка маркет-айтемов
   *
   * @param dataType тип подписки
   * @return получилось?
   */
  public boolean loadItemsListSync(String dataType) {
    Bundle querySkus = new Bundle();
    final ArrayList<String> list = new ArrayList<>();
    // The requested IDs come from LIST_PRODUCTS; dataType is only sent as the item type.
    list.addAll(LIST_PRODUCTS);
    querySkus.putStringArrayList("ITEM_ID_LIST", list);
    try {
      // Version 3 of the billing API; response code 0 means success.
      Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), dataType, querySkus);
      if (skuDetails.getInt("RESPONSE_CODE") == 0) {
        final ArrayList<SkuDetails> list1 = new ArrayList<>();
        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
        // Each entry is a JSON string. An entry that fails to parse or has a bad price is logged
        // and skipped, and the rest still load.
        for (String thisResponse : responseList) {
          try {
            JSONObject object = new JSONObject(thisResponse);
            SkuDetails details = new SkuDetails(object.getString("productId"),
                SUBSCRIPTION_TAG.equalsIgnoreCase(object.getString("type")));
            details.setPriceText(object.getString("price"));
            // price_amount_micros is the price in millionths: "4990000" becomes 4.99.
            details.setPrice(Float.valueOf(object.getString("price_amount_micros")) / 1000000);
            details.setTitle(object.getString("title"));
            details.setDescription(object.getString("description"));
            list1.add(details);
          } catch (JSONException e) {
            e.printStackTrace();
          } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
          }
          purchases = list1;
        }
        // Returns true even if every entry was skipped; the list is then empty.
        return true;
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    // Reached on a nonzero response code or a RemoteException.
    return false;
  }


  public Bundle loadOwnSubsListSync() {
    return loadOwnItemsListSync(SUBSCRIPTION_TAG);
  }


  /**
   * Синхронная загркзка списка покупок
   *
   * @return Bundle со всеми нужными данными, или null, если нет.
   */
  public Bundle loadOwnItemsListSync(String tag) {
    try {
      // A null continuation token asks for the first page of owned items. The returned bundle
      // holds three lists with matching indexes: SKU, purchase JSON and signature.
      Bundle ownItems = mService.getPurchases(3, getPackageName(), tag, null);
      int response = ownItems.getInt("RESPONSE_CODE");
      if (response == 0) {
        ArrayList<String> ownSkus = ownItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchaseDataList = ownItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = ownItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        String continuationToken = ownItems.getString("INAPP_CONTINUATION_TOKEN");
        for (int i = 0; i < purchaseDataList.size(); ++i) {
          String purchaseData = purchaseDataList.get(i);
          String signature = signatureList.get(i);
          String sku = ownSkus.get(i);
          TJLog.d(TAG, "purchaseData = " + purchaseData + "\n");
          TJLog.d(TAG, "signature = " + signature + "\n");
          TJLog.d(TAG, "sku = " + sku + "\n");
        }
        return ownItems;
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    // Null for a nonzero response or a remote failure; async callers receive this null.
    return null;
  }

  /**
   * Загрузка списка покупок
   *
   * @param success коллбек
   */
  public void loadOwnItemsListAsync(final String tag, final ListCallback success) {
    new AsyncTask<Void, Void, Bundle>() {
      protected Bundle doInBackground(Void... params) {
        Bundle result = loadOwnItemsListSync(tag);
        return result;
      }

      protected void onPostExecute(Bundle result) {
        super.onPostExecute(result);
        success.result(result);
      }
    }.execute();
  }

  /**
   * Асинхронная покупка маркет-айтема
   *
   * @param key идентификатор продукта
   */
  public void buyItemAsync(final String key, final String type) {
    new AsyncTask<Void, Void, Void>() {
      protected Void doInBackground(Void... params) {
        buyItemSync(key, type);
        return null;
      }
    }.execute();
  }

  /**
   * Синхронная покупка маркет-айтема
   *
   * @param key идентификатор продукта
   */
  public void buyItemSync(String key, String type) {
    try {
      final int API_VERSION = 3;
      // Asks Play for a purchase intent for one SKU of the given type, with no developer payload.
      Bundle result =
          mService.getBuyIntent(API_VERSION, getPackageName(), key, type, null);
      switch (result.getInt("RESPONSE_CODE")) {
        case 0:
          PendingIntent intent = result.getParcelable("BUY_INTENT");
          // Request code 1001 links the Play purchase screen to onActivityResult. The three zeros
          // are the fill-in intent's flag mask, its flag values and the extra flags.
          startIntentSenderForResult(intent.getIntentSender(), 1001, new Intent(),
              Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
          break;
        default:
          // Any nonzero code is shown to the user inside the purchase_refused text.
          Utils.showTextCrouton(this, getString(R.string.purchase_refused, result.getInt("RESPONSE_CODE")));
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (IntentSender.SendIntentException e) {
      e.printStackTrace();
    }
  }

  /**
   *  Асинхронно потребляет маркет-айтем
   *
   *  @param token токен итема
   */
  public void consumeItemAsync(final String token) {
    new AsyncTask<Void, Void, Void>() {
      protected Void doInBackground(Void... params) {
        consumeItemSync(token);
        return null;
      }
    }.execute();
  }

  /**
   * Синхронно потребляет маркет-айтем
   *
   * @param token токен итема
   */
  public void consumeItemSync(String token) {
    try {
      final int API_VERSION = 3;
      // Consuming an owned one-time product lets it be bought again.
      mService.consumePurchase(API_VERSION, getPackageName(), token);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(final String key) {
    // The wait dialog stays open until the owned-items query returns.
    final Dialog dialog = SharedDialogs.showWaitDialog(this);
    loadOwnItemsListAsync(PRODUCT_TAG, new ListCallback() {
      @Override
      public void result(Bundle success) {
        if (dialog != null) dialog.dismiss();
        ArrayList<String> ownSkus = success.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchaseDataList = success.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        // Each owned item whose SKU matches the tapped key, ignoring case, has its purchaseToken
        // consumed. Consumption and the purchase below each run as separate background tasks.
        for (int i = 0; i < purchaseDataList.size(); ++i) {
          String purchaseData = purchaseDataList.get(i);
          String sku = ownSkus.get(i);
          if (sku.equalsIgnoreCase(key)) {
            try {
              JSONObject jo = new JSONObject(purchaseData);
              String token = jo.getString("purchaseToken");
              consumeItemAsync(token);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
        // The purchase starts whether or not a matching owned item was found.
        buyItemAsync(key, PRODUCT_TAG);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the purchase flow's result is handled here; other request codes are ignored.
    if (requestCode == 1001) {
      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
      String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
      // Only a completed purchase sends its data and signature to the server. The reply is JSON
      // with a boolean "res" and a text "msg".
      if (resultCode == RESULT_OK) {
        ServiceManager.get().androidSubscribe(dataSignature, purchaseData, new ResponseHandlerInterface<String>() {
          @Override
          public void onComplete(Boolean success, String result) {
            if (success) {
              try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getBoolean("res")) {
                  Utils.showTextCrouton(null, jsonObject.getString("msg"));
                  // CLEAR_TASK together with NEW_TASK drops the whole back stack, so the app
                  // starts over from SplashActivity.
                  startActivity(new Intent(PurchaseActivity.this,
                      SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                      Intent.FLAG_ACTIVITY_NEW_TASK));
                  finish();
                } else {
                  // When the server rejects the purchase, its message appears in a dialog and the
                  // user stays here.
                  new MaterialDialog.Builder(PurchaseActivity.this)
                      .content(jsonObject.getString("msg"))
                      .positiveText(R.string.ok).show();
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
        });
      }
    }
  }

  @Override public void onBackPressed() {
    // Tells the caller the purchase screen was left without a result.
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_free:
        onBackPressed();
        break;

      case R.id.restore:
        // Disabled for the duration of the restore; restorePurchases enables it again only after
        // trying every owned item.
        restore.setEnabled(false);
        loadOwnItemsListAsync(PRODUCT_TAG, new ListCallback() {
          @Override public void result(Bundle success) {
            restorePurchases(0, success);
          }
        });
        break;
    }
  }

  /**
   * Sends owned purchases to the server one at a time from index start, and tries the next one
   * only after the server rejects the current one. With three owned items where the server accepts
   * the second, it is called with start 0, then 1, and then the app restarts. If all three are
   * rejected, start reaches 3 and the failure message appears.
   */
  private void restorePurchases(final int start, final Bundle data) {
    ArrayList<String> ownSkus = data.getStringArrayList(
        "INAPP_PURCHASE_ITEM_LIST");
    ArrayList<String> purchaseDataList = data.getStringArrayList(
        "INAPP_PURCHASE_DATA_LIST");
    ArrayList<String> signatureList = data.getStringArrayList(
        "INAPP_DATA_SIGNATURE_LIST");
    if (start < ownSkus.size()) {
      ServiceManager.get().androidSubscribe(signatureList.get(start), purchaseDataList.get(start),
          new ResponseHandlerInterface<String>() {
            @Override
            public void onComplete(Boolean success, String result) {
              // If the request or the JSON fails, no further item is tried.
              if (success) {
                try {
                  JSONObject jsonObject = new JSONObject(result);
                  if (jsonObject.getBoolean("res")) {
                    Utils.showTextCrouton(null, jsonObject.getString("msg"));
                    startActivity(new Intent(PurchaseActivity.this,
                        SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                  } else {
                    restorePurchases(start + 1, data);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }
          });
    } else {
      // Also reached at once when there are no owned items.
      restore.setEnabled(true);
      Utils.showTextCrouton(null, getString(R.string.restore_fail_invalid));
    }
  }
}
