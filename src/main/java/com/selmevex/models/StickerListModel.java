package com.selmevex.models;

import com.google.gson.annotations.SerializedName;

/**
 * A sticker pack as the shop lists it (getCollectionsList).
 */
public class StickerListModel {

    private String id;
    private String name;
    @SerializedName("icon_url")
    private String iconUrl;
    /**
     * The price as shown, for example "50 tokens" or "Free".
     */
    @SerializedName("readable_price")
    private String readablePrice;
    /**
     * 1 when the user owns the pack.
     */
    private int purchased;
    @SerializedName("is_new")
    private boolean isNew;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getReadablePrice() {
        return readablePrice;
    }

    public boolean isPurchased() {
        return purchased == 1;
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    public boolean isNew() {
        return isNew;
    }
}
