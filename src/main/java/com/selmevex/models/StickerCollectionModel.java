package com.selmevex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "collection" part of a sticker pack (getCollectionStickers): what the pack detail shows.
 */
public class StickerCollectionModel implements Serializable {

    private String id;
    private String name;
    private String description;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("readable_price")
    private String readablePrice;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getReadablePrice() {
        return readablePrice;
    }
}
