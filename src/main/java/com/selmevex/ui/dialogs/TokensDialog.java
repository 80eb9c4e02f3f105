/*
 * Shows a dialog fragment that offers a paid feature or a token package. The nested Builder packs
 * texts, an image, a store product id, a token price and a feature into an argument Bundle and
 * shows a new fragment. onCreateView reads that Bundle, hides the sections whose values are
 * missing, and fills in the store price for the product id asynchronously. The buttons start a
 * store purchase whose signed data sendData forwards to the server, unlock the feature by spending
 * tokens, open the token packages screen, or open the plus-version info screen. InappManager is
 * connected on attach and disconnected on detach.
 */
package com.selmevex.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.selmevex.ui.fragments.BuyTokensFragment;
import com.selmevex.ui.fragments.SelmevexPlusInfoFragment;
import com.selmevex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TokensDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Receives the unlock result when no target fragment was set. requestCode is always
	 * REQUEST_CODE_DEFAULT, and args holds the unlocked feature under "type".
	 */
	public interface TokensDialogResult {
		public void onTokensResult(int requestCode, boolean accepted, Bundle args);
	}

	public enum DialogType {
		WHO_VIEWED_ME,
		WHO_FAVORITED_ME,
		UNLOCK_PRIVATE_PHOTOS,
		BUY_TOKENS
	}

	/**
	 * Store product id taken from the arguments; both the price lookup and the buy button use it.
	 */
	private String itemId;
	/**
	 * Feature sent to the server when the user pays with tokens; it may be null if the Builder
	 * never set one.
	 */
	private ServiceManager.Feature feature;

	/**
	 * Sent with every unlock result, whatever request code was passed to Builder.show.
	 */
	static final int REQUEST_CODE_DEFAULT = 2212;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_with_close, null);
		v.findViewById(R.id.close).setOnClickListener(this);
		v.findViewById(R.id.buy).setOnClickListener(this);
		v.findViewById(R.id.second_button).setOnClickListener(this);
		v.findViewById(R.id.buy_by_tokens).setOnClickListener(this);
		v.findViewById(R.id.tj_sett_get_pro).setOnClickListener(this);

		// The Builder always sets arguments; without them every section stays visible and itemId
		// and feature stay null.
		Bundle args = getArguments();
		if (args != null) {
			feature = (ServiceManager.Feature) args.getSerializable("feature");
			if (!TextUtils.isEmpty(args.getString("title"))) {
				((TextView) v.findViewById(R.id.title)).setText(args.getString("title"));
			} else {
				v.findViewById(R.id.title).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(args.getString("descr"))) {
				((TextView) v.findViewById(R.id.description)).setText(args.getString("descr"));
			} else {
				v.findViewById(R.id.description).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(args.getString("descrExtra"))) {
				((TextView) v.findViewById(R.id.extra_description)).setText(args.getString("descrExtra"));
			} else {
				v.findViewById(R.id.extra_description).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(args.getString("button2"))) {
				((TextView) v.findViewById(R.id.second_button)).setText(args.getString("button2"));
			} else {
				// Hides the whole layout around the second button, not just the button itself.
				v.findViewById(R.id.second_button_lt).setVisibility(View.GONE);
			}
			// An image URL wins over a bitmap; if neither is given, the image view is hidden.
			if (!TextUtils.isEmpty(args.getString("pic"))) {
				Glide.with(this).load(args.getString("pic")).crossFade().into(((ImageView) v.findViewById(R.id.image)));
			} else {
				Bitmap pic = args.getParcelable("bitmap");
				if (pic != null) {
					((ImageView) v.findViewById(R.id.image)).setImageBitmap(pic);
				} else {
					v.findViewById(R.id.image).setVisibility(View.GONE);
				}
			}
			// A price of zero or less hides the pay-with-tokens button; for example, a price of 5
			// shows the text "5".
			if (args.getInt("priceInTokens", 0) > 0) {
				((TextView) v.findViewById(R.id.price_in_tokens)).setText("" + args.getInt("priceInTokens"));
			} else {
				v.findViewById(R.id.buy_by_tokens).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(args.getString("itemId"))) {
				itemId = args.getString("itemId");

				ArrayList<String> ids = new ArrayList<String>();
				ids.add(itemId);
				// Queries the store for this one product; the callback fills the package size and
				// the localized price.
				InappManager.getInstance().loadItemsListAsync("inapp", ids, new InappManager.ListSkuCallback() {
					@Override
					public void onResult(boolean accepted, ArrayList<SkuDetails> skuDetails) {
						// The callback can arrive after the dialog has closed, so the view is
						// touched only while the fragment is visible or resumed. Only the first
						// result is used, and an empty list leaves the progress wheel showing.
						if (!skuDetails.isEmpty() && (isVisible() || isResumed())) {
							getView().findViewById(R.id.progress_wheel).setVisibility(View.GONE);
							SkuDetails details = skuDetails.get(0);
							((TextView) getView().findViewById(R.id.tokens_text)).setText(String.format(getString(R.string.purchase_tokens), Utils.getNumTokensById(itemId)));
							((TextView) getView().findViewById(R.id.tokens_price)).setText(String.format(getString(R.string.for_price), details.getPriceText()));
						}
					}

				});
			} else {
				// Without a product id there is nothing to buy in the store, so both the buy area
				// and the buttons area are hidden.
				v.findViewById(R.id.buy_lt).setVisibility(View.GONE);
				v.findViewById(R.id.buttons_Lt).setVisibility(View.GONE);
			}
			// The Builder already stores false here when the app is the pro version.
			if (!args.getBoolean("showPlusVersion")) {
				v.findViewById(R.id.tj_sett_get_pro).setVisibility(View.GONE);
			}

		}

		return v;
	}

	@Override
	public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
		// Removes the title and makes the window background transparent, so only the inflated
		// layout's own background is drawn.
		final Dialog dialog = super.onCreateDialog(savedInstanceState);

		// request a window without the title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		return dialog;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.close:
				getDialog().dismiss();
				break;
			case R.id.tj_sett_get_pro:
				// Dismisses this dialog, then adds the info screen to the activity's shared
				// container with animations. It goes on the back stack so Back returns to the
				// previous screen; the host must be a BaseActivity.
				getDialog().dismiss();
				getActivity().getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left,
								R.anim.slide_out_to_right)
						.add(((BaseActivity) getActivity()).getSharedFragmentId(), new SelmevexPlusInfoFragment(),
								SelmevexPlusInfoFragment.class.getSimpleName()).addToBackStack(SelmevexPlusInfoFragment.class.getSimpleName())
						.commit();
				break;
			case R.id.buy:
				// A failed or cancelled purchase does nothing, and the dialog stays open; on
				// success the purchase data and signature go to the server.
				InappManager.getInstance().buyItem(getActivity(), itemId, "inapp", new InappManager.BuyCallback() {
					@Override
					public void onResult(boolean success, final String data, String signature) {
						if (success) {
							sendData(signature, data);
						}
					}
				});
				break;

			case R.id.second_button:
				getDialog().dismiss();
				BuyTokensFragment.show((BaseActivity) getActivity());
				break;

			case R.id.buy_by_tokens:
				// The server tries to unlock the feature by spending the user's tokens and answers
				// with JSON.
				ServiceManager.get().unlockFeature(feature, new ResponseHandlerInterface<String>() {
					@Override
					public void onComplete(Boolean success, String response) {
						// The response can come after the dialog has been dismissed; in that case
						// it is ignored.
						if (getDialog() == null) return;
						if (success) {
							getDialog().dismiss();
							try {
								JSONObject jsonObject = new JSONObject(response);
								// On success the result goes to the target fragment as an intent
								// extra, otherwise to the activity, which must then implement
								// TokensDialogResult.
								if (jsonObject.getBoolean("purchase_result")) {
									Utils.showTextCrouton(getActivity(), jsonObject.getString("purchase_msg"));
									Bundle args = new Bundle();
									args.putSerializable("type", feature);
									if (getTargetFragment() != null) {
										getTargetFragment().onActivityResult(REQUEST_CODE_DEFAULT, Activity.RESULT_OK, new Intent().putExtras(args));
									} else {
										((TokensDialogResult) getActivity()).onTokensResult(REQUEST_CODE_DEFAULT, true, args);
									}
								} else if (jsonObject.getBoolean("show_purchase")) {
									// Offers a store package named by the server instead. No
									// feature or price is set, so priceInTokens is 0 and the new
									// dialog hides its pay-with-tokens button, showing only the
									// store purchase, the other-packages button and the plus link.
									new Builder(((BaseActivity) getActivity()))
											.setTitle(getString(R.string.get_tokens))
											.setDescr(jsonObject.getString("purchase_msg"))
											.setShowPlusVersion(true)
											.setButton2(getString(R.string.view_other_packages))
											.setItemId(jsonObject.getString("product_id"))
											.show();
								}
							} catch (JSONException e) {
								// Malformed JSON or a missing key is only logged; this dialog has
								// already been dismissed.
								e.printStackTrace();
							}
						}
					}
				});
				break;
		}
	}

	/**
	 * Links InappManager to the host activity so a store purchase can be started from this dialog;
	 * onDetach undoes it.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		InappManager.connectActivity(getActivity());
	}

	public void onDetach() {
		super.onDetach();

		InappManager.disconnect(getActivity());
	}

	private void sendData(final String signature, final String data) {
		// A wait dialog covers the server's check of the purchase. On failure only the wait dialog
		// closes and this dialog stays open.
		final Dialog progressDialog = SharedDialogs.showWaitDialog(getActivity());
		ServiceManager.get().androidPurchaseTokens(signature, data, new ResponseHandlerInterface<String>() {
			public void onComplete(final Boolean success, String response) {
				progressDialog.dismiss();
				if (success) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						Utils.showTextCrouton((Activity) null, jsonObject.getString("msg"));
						// Closes this dialog once the server's message has been shown.
						getDialog().dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		});
	}

	/**
	 * Collects the dialog's settings in a fluent chain. setFeature fills defaults only into fields
	 * that are still empty, so a title set before setFeature is kept, while a title set after it
	 * replaces the default.
	 */
	public static class Builder {

		private final BaseActivity mActivity;
		private String title;
		private String descr;
		private String descrExtra;
		private String pic;
		private String button2;
		private String itemId;
		private boolean showPlusVersion;
		private int priceInTokens;
		private Bitmap bitmap;
		private ServiceManager.Feature feature;

		public Builder(BaseActivity context) {
			this.mActivity = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setDescr(String descr) {
			this.descr = descr;
			return this;
		}

		public Builder setDescrExtra(String descrExtra) {
			this.descrExtra = descrExtra;
			return this;
		}

		public Builder setButton2(String button2) {
			this.button2 = button2;
			return this;
		}


		public Builder setShowPlusVersion(boolean showPlusVersion) {
			this.showPlusVersion = showPlusVersion;
			return this;
		}

		public Builder setPic(String pic) {
			this.pic = pic;
			return this;
		}

		public Builder setItemId(String itemId) {
			this.itemId = itemId;
			return this;
		}

		public Builder setPriceInTokens(int priceInTokens) {
			this.priceInTokens = priceInTokens;
			return this;
		}

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public Builder setFeature(ServiceManager.Feature feature) {
			this.feature = feature;
			// Only these two features get default texts and prices; any other feature keeps the
			// fields exactly as set.
			switch (feature) {
				case WHO_FAVORITED_ME:
					if (TextUtils.isEmpty(title)) {
						title = mActivity.getString(R.string.unlock_favorited_me);
					}
					if (TextUtils.isEmpty(descr)) {
						descr = mActivity.getString(R.string.unlock_favorited_me_by_tokens);
					}
					// Zero counts as unset, so the price comes from the server-provided app
					// settings.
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


		public TokensDialog show() {
			// Uses request code 0 and no target fragment, so an unlock result goes to the
			// activity.
			return show(0, null);
		}

		public TokensDialog show(int requestCode) {
			return show(requestCode, null);

		}

		public TokensDialog show(int requestCode, Fragment targetFragment) {
			Bundle args = new Bundle();
			// The plus link appears only when it was asked for and the app is not already the pro
			// version.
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
			FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
			TokensDialog fragment = new TokensDialog();
			fragment.setArguments(args);
			// A null target fragment is allowed; the unlock result then goes to the activity.
			fragment.setTargetFragment(targetFragment, requestCode);
			// Commits the transaction, with the class name as the fragment tag.
			fragment.show(transaction, TokensDialog.class.getSimpleName());

			return fragment;
		}

	}

}
