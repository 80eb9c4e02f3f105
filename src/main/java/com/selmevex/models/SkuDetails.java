/*
 * Describes one purchasable product or subscription. The id and subscription flag are fixed at
 * construction, and the title, price text, numeric price and description are filled in later by
 * setters.
 */
package com.selmevex.models;

import android.text.TextUtils;

public class SkuDetails {

	private boolean isSubscription;

	private String mTitle;
	private String mId;
	private String mPriceText;
	private float mPrice;
	private String mDescription;

	public SkuDetails(String productId, boolean isSubscription) {
		mId = productId;
		this.isSubscription = isSubscription;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		if (TextUtils.isEmpty(title)) {
			return;
		}

		// Cuts the title before its last "(" when that bracket sits past index 0, so "Gold (App)"
		// becomes "Gold " with the space kept. Null or empty titles leave the old value.
		this.mTitle = title.substring(0, title.lastIndexOf("(") > 0 ? title.lastIndexOf("(") : title.length());
	}

	public String getId() {
		return mId;
	}

	public String getPriceText() {
		return mPriceText;
	}

	public boolean isSubscription() {
		return isSubscription;
	}

	public void setPriceText(String priceText) {
		this.mPriceText = priceText;
	}

	public float getPrice() {
		return mPrice;
	}

	public void setPrice(float price) {
		mPrice = price;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}
}
