/*
 * Pairs a sticker collection with its stickers, which Gson maps from the "collection" and
 * "stickers" JSON keys.
 */
package com.selmevex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StickerPackModel implements Serializable {

	@SerializedName("collection")
	private StickerCollectionModel collection;

	@SerializedName("stickers")
	private List<StickerModel> stickers = new ArrayList<>();

	public StickerPackModel() {
	}

	public StickerPackModel(StickerCollectionModel collectionModel, List<StickerModel> stickers) {
		this.collection = collectionModel;
		this.stickers = stickers;
	}

	public StickerCollectionModel getCollection() {
		return collection;
	}

	public void setCollection(StickerCollectionModel collection) {
		this.collection = collection;
	}

	public List<StickerModel> getStickers() {
		return stickers;
	}

	public void setStickers(List<StickerModel> stickers) {
		this.stickers = stickers;
	}
}
