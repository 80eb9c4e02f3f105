/*
 * Shows a paid-upgrade dialog. It displays the title, descriptions, image and prices passed in its
 * arguments. From there the user can buy an item through the in-app billing manager, unlock a
 * feature with tokens, or open the plus-version info screen. The nested builder collects the
 * settings, fills per-feature defaults, packs them into a Bundle under string keys and shows the
 * dialog, and onCreateView reads those same keys back, so both sides must use identical key names.
 * A token unlock result goes to the target fragment through onActivityResult, or otherwise to the
 * hosting activity through TokensDialogResult.
 */
package com.selmevex.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmevex.R;
import com.selmevex.managers.InappManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.SkuDetails;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.fragments.SelmevexPlusInfoFragment;
import com.selmevex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Request code reported with every token unlock result, whatever request code was passed to
     * the builder's show().
     */
    static final int REQUEST_CODE_DEFAULT = 2212;

    /**
     * Product id taken from the "itemId" argument; it is used both for the price query and for the
     * purchase in onClick.
     */
    private String itemId;
    /**
     * Read from the "feature" argument; it is sent to unlockFeature and echoed back to the caller
     * under the "type" key.
     */
    private ServiceManager.Feature feature;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The close button, both buy buttons and the plus-version button all route to onClick on
        // this fragment.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.subscription_with_close, null);
        root.findViewById(R.id.close).setOnClickListener(this);
        root.findViewById(R.id.buy).setOnClickListener(this);
        root.findViewById(R.id.buy_by_tokens).setOnClickListener(this);
        root.findViewById(R.id.tj_sett_get_pro).setOnClickListener(this);
        Bundle args = getArguments();
        // Without arguments every view keeps its layout defaults, and feature and itemId stay
        // null.
        if (args != null) {
            feature = (ServiceManager.Feature) args.getSerializable("feature");
            // Each optional text view is hidden when its argument is missing or empty, so no blank
            // gap is left.
            if (!TextUtils.isEmpty(args.getString("title"))) {
                ((TextView) root.findViewById(R.id.title)).setText(args.getString("title"));
            } else {
                root.findViewById(R.id.title).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(args.getString("descr"))) {
                ((TextView) root.findViewById(R.id.description)).setText(args.getString("descr"));
            } else {
                root.findViewById(R.id.description).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(args.getString("descrExtra"))) {
                ((TextView) root.findViewById(R.id.extra_description)).setText(args.getString("descrExtra"));
            } else {
                root.findViewById(R.id.extra_description).setVisibility(View.GONE);
            }
            // An image URL loaded through Glide takes precedence over a bitmap argument; with
            // neither, the image view is hidden.
            if (!TextUtils.isEmpty(args.getString("pic"))) {
                Glide.with(this).load(args.getString("pic")).crossFade().into(((ImageView) root.findViewById(R.id.image)));
            } else {
                Bitmap bitmap = args.getParcelable("bitmap");
                if (bitmap != null) {
                    ((ImageView) root.findViewById(R.id.image)).setImageBitmap(bitmap);
                } else {
                    root.findViewById(R.id.image).setVisibility(View.GONE);
                }
            }
            // A missing, zero or negative token price hides the whole buy-by-tokens button rather
            // than only the price label.
            if (args.getInt("priceInTokens", 0) > 0) {
                ((TextView) root.findViewById(R.id.price_in_tokens)).setText("" + args.getInt("priceInTokens"));
            } else {
                root.findViewById(R.id.buy_by_tokens).setVisibility(View.GONE);
            }
            // The price is fetched asynchronously for the single id, and the labels are filled
            // when the billing query answers.
            if (!TextUtils.isEmpty(args.getString("itemId"))) {
                itemId = args.getString("itemId");
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(itemId);
                InappManager.getInstance().loadItemsListAsync("subs", skuList,
                        new InappManager.ListSkuCallback() {
                            @Override
                            public void onResult(boolean result, ArrayList<SkuDetails> skuDetails) {
                                // The callback can arrive after the dialog is gone, so the
                                // visibility and resumed check keeps getView() from being used
                                // without a view. Only the first SKU is read because the query
                                // list holds exactly one id.
                                if (!skuDetails.isEmpty() && (isVisible() || isResumed())) {
                                    getView().findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                                    SkuDetails skuDetail = skuDetails.get(0);
                                    ((TextView) getView().findViewById(R.id.tokens_text)).setText(String.format(
                                            getString(R.string.Subscribe_text), Utils.getNumTokensById(itemId)));
                                    ((TextView) getView().findViewById(R.id.tokens_price)).setText(String.format(
                                            getString(R.string.for_price), skuDetail.getPriceText()));
                                }
                            }
                        });
            } else {
                // Without an item id there is nothing to buy with money, so the purchase section
                // and its button row are hidden.
                root.findViewById(R.id.buy_lt).setVisibility(View.GONE);
                root.findViewById(R.id.buttons_Lt).setVisibility(View.GONE);
            }
            // A missing key reads as false and hides the button; the builder has already folded
            // the pro-version check into this flag.
            if (!args.getBoolean("showPlusVersion")) {
                root.findViewById(R.id.tj_sett_get_pro).setVisibility(View.GONE);
            }
        }
        return root;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog gets its content, which DialogFragment
        // attaches later from onCreateView. The transparent background lets the layout's own shape
        // show instead of the default frame.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close the dialog, so the close button or back is needed.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy:
                // A successful purchase hands the purchase data and signature to sendData for the
                // server call; a failed purchase does nothing further.
                InappManager.getInstance().buyItem(getActivity(), itemId, "inapp",
                        new InappManager.BuyCallback() {
                            @Override
                            public void onResult(boolean result, String signature, String purchaseData) {
                                if (result) {
                                    sendData(purchaseData, signature);
                                }
                            }
                        });
                break;
            case R.id.buy_by_tokens:
                // Asks the server to unlock the feature with tokens and reads a JSON response in
                // the callback.
                ServiceManager.get().unlockFeature(feature, new ResponseHandlerInterface<String>() {
                    @Override
                        public void onComplete(Boolean b, String response) {
                        // The response can arrive after the user closed the dialog, and
                        // getDialog() is then null, so nothing more happens.
                        if (getDialog() == null) {
                            return; // do not continue if dialog closed
                        }
                        // A failed request is ignored and leaves the dialog open; a successful one
                        // closes it before the body is parsed.
                        if (b) {
                            getDialog().dismiss();
                            try {
                                JSONObject result = new JSONObject(response);
                                // If purchase_result is true, the success message is shown and the
                                // result reported. Otherwise, if show_purchase is true, a new
                                // dialog offering the token package named by product_id is opened.
                                if (result.getBoolean("purchase_result")) {
                                    Utils.showTextCrouton(getActivity(), result.getString("purchase_msg"));
                                    Bundle arguments = new Bundle();
                                    arguments.putSerializable("type", feature);
                                    // A target fragment set through the builder takes precedence.
                                    // Without one, the host activity must implement
                                    // TokensDialogResult or the cast throws ClassCastException.
                                    if (getTargetFragment() != null) {
                                        getTargetFragment().onActivityResult(REQUEST_CODE_DEFAULT, Activity.RESULT_OK,
                                                new Intent().putExtras(arguments));
                                    } else {
                                        ((TokensDialogResult) getActivity()).onTokensResult(REQUEST_CODE_DEFAULT, true, arguments);
                                    }
                                } else if (result.getBoolean("show_purchase")) {
                                    // Builds a follow-up dialog with no feature and no token
                                    // price, so only the money purchase and the plus-version
                                    // button can appear.
                                    new DialogBuilder((BaseActivity) getActivity())
                                            .setTitle(getString(R.string.get_tokens))
                                            .setDescr(result.getString("purchase_msg"))
                                            .setShowPlusVersion(true)
                                            .setButton2(getString(R.string.view_other_packages))
                                            .setItemId(result.getString("product_id"))
                                            .show();
                                }
                            } catch (JSONException e) {
                                // Parse errors are only logged; by then the dialog has already
                                // been dismissed.
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case R.id.close:
                getDialog().dismiss();
                break;
            case R.id.tj_sett_get_pro:
                getDialog().dismiss();
                // Adds the plus info screen over the activity's shared container with slide
                // animations. The back-stack entry lets back return to the previous screen.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                                R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                        .add(((BaseActivity) getActivity()).getSharedFragmentId(),
                                new SelmevexPlusInfoFragment(),
                                SelmevexPlusInfoFragment.class.getSimpleName())
                        .addToBackStack(SelmevexPlusInfoFragment.class.getSimpleName())
                        .commit();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Connects billing to the host activity for as long as the dialog is attached; the
        // disconnect in onDetach is its pair.
        InappManager.connectActivity(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        InappManager.disconnect(getActivity());
    }

    private void sendData(String data, String signature) {
        // The wait dialog is dismissed as soon as the server answers, whether or not the call
        // succeeded.
        final Dialog progress = SharedDialogs.showWaitDialog(getActivity());
        ServiceManager.get().androidPurchaseTokens(data, signature, new ResponseHandlerInterface<String>() {
            @Override
            public void onComplete(Boolean b, String response) {
                progress.dismiss();
                if (b) {
                    try {
                        // On success the server's "msg" text is shown and this dialog closes; on
                        // failure or a parse error the dialog stays open.
                        JSONObject result = new JSONObject(response);
                        Utils.showTextCrouton(null, result.getString("msg"));
                        getDialog().dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public enum DialogType {
        WHO_VIEWED_ME,
        WHO_FAVORITED_ME,
        UNLOCK_PRIVATE_PHOTOS,
        BUY_TOKENS,
    }

    /**
     * Implemented by host activities that need token unlock results when no target fragment was
     * set. The args Bundle carries the feature under "type".
     */
    public interface TokensDialogResult {
        void onTokensResult(int requestCode, boolean result, Bundle args);
    }

    /**
     * Fluent builder whose fields map one-to-one onto the argument keys read in onCreateView.
     */
    public static class DialogBuilder {
        private final BaseActivity mActivity;
        private String title;
        private String descr;
        private String descrExtra;
        private boolean showPlusVersion;
        private String pic;
        private String button2;
        private String itemId;
        private ServiceManager.Feature feature;
        private int priceInTokens;
        private Bitmap bitmap;

        public DialogBuilder(BaseActivity context) {
            mActivity = context;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setDescr(String descr) {
            this.descr = descr;
            return this;
        }

        public DialogBuilder setDescrExtra(String descrExtra) {
            this.descrExtra = descrExtra;
            return this;
        }

        public DialogBuilder setButton2(String button2) {
            this.button2 = button2;
            return this;
        }

        public DialogBuilder setShowPlusVersion(boolean showPlusVersion) {
            this.showPlusVersion = showPlusVersion;
            return this;
        }

        public DialogBuilder setPic(String pic) {
            this.pic = pic;
            return this;
        }

        public DialogBuilder setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public DialogBuilder setPriceInTokens(int priceInTokens) {
            this.priceInTokens = priceInTokens;
            return this;
        }

        public DialogBuilder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /**
         * Fills the title, description and token price only where they are still empty or zero.
         * Explicit values set earlier therefore win, while setters called afterwards overwrite
         * them anyway. For example, with no price set, WHO_VIEWED_ME takes the price from the app
         * settings. Other features leave the fields unchanged. A null feature throws
         * NullPointerException, because a switch on a null enum does.
         */
        public DialogBuilder setFeature(ServiceManager.Feature feature) {
            this.feature = feature;
            switch (feature) {
                case WHO_FAVORITED_ME:
                    if (TextUtils.isEmpty(title)) {
                        title = mActivity.getString(R.string.unlock_favorited_me);
                    }
                    if (TextUtils.isEmpty(descr)) {
                        descr = mActivity.getString(R.string.unlock_favorited_me_by_tokens);
                    }
                    if (priceInTokens == 0) {
                        priceInTokens = ProfileManager.get().getAppSettings().getWhoFavoritedMePrice();
                    }
                    break;
                case WHO_VIEWED_ME:
                    if (TextUtils.isEmpty(title)) {
                        title = mActivity.getString(R.string.unlock_visitors);
                    }
                    if (TextUtils.isEmpty(descr)) {
                        descr = mActivity.getString(R.string.unlock_visitors_by_tokens);
                    }
                    if (priceInTokens == 0) {
                        priceInTokens = ProfileManager.get().getAppSettings().getWhoViewedMePrice();
                    }
                    break;
            }
            return this;
        }

        /**
         * Uses request code 0 and no target fragment, so unlock results go to the activity.
         */
        public SubscriptionDialog show() {
            return show(0, null);
        }

        public SubscriptionDialog show(int requestCode) {
            return show(requestCode, null);
        }

        public SubscriptionDialog show(int requestCode, @Nullable Fragment fragment) {
            Bundle args = new Bundle();
            // The plus-version button is offered only when requested and the app is not already
            // the pro version.
            args.putBoolean("showPlusVersion", showPlusVersion && !Utils.isProVersion());
            args.putString("title", title);
            args.putString("descr", descr);
            args.putString("descrExtra", descrExtra);
            args.putString("button2", button2);
            args.putString("pic", pic);
            args.putString("itemId", itemId);
            args.putInt("priceInTokens", priceInTokens);
            args.putParcelable("bitmap", bitmap);
            args.putSerializable("feature", feature);
            FragmentTransaction fts = mActivity.getSupportFragmentManager().beginTransaction();
            SubscriptionDialog sd = new SubscriptionDialog();
            sd.setArguments(args);
            // A null fragment is allowed, and results then fall back to the activity callback.
            sd.setTargetFragment(fragment, requestCode);
            // show() commits the transaction itself, so the caller must not commit it again.
            sd.show(fts, SubscriptionDialog.class.getSimpleName());
            return sd;
        }

    }
}
