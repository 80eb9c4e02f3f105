/*
 * Sorts a user's photos into public and private lists, picks the main photo, and holds the private
 * album's rating, vote count and unlock flag. One constructor parses a JSON response with Gson.
 * The other takes a ready list and sorts it the same way, except that it does not filter public
 * photos by review status.
 */
package com.selmevex.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selmevex.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class UserPhotos implements Serializable {

	private ArrayList<ImageModel> publicPhotos = new ArrayList<>();
	private ArrayList<ImageModel> privatePhotos = new ArrayList<>();

	private ImageModel mainPhoto;
	private float privateRating;
	private int privateVotes;
	private ArrayList<ImageModel> images;

	private boolean isPrivateUnlocked;


	/**
	 * Requires the images array and the "votes", "rating" and "isUnlocked" keys; a missing or
	 * mistyped key throws. The rating is rounded to a whole number, so 3.6 becomes 4.0.
	 */
	public UserPhotos(String jsonObject) throws Exception {
		JSONObject data = new JSONObject(jsonObject);
		String images = data.getJSONArray(Constants.KEY_IMAGES).toString();
		Gson gson = new GsonBuilder().create();

		privateVotes = data.getInt("votes");
		privateRating = Math.round(data.getDouble("rating"));
		isPrivateUnlocked = data.getBoolean("isUnlocked");

		this.images = new ArrayList<>(Arrays.asList(gson.fromJson(images, ImageModel[].class)));
		if (this.images != null) {
			for (ImageModel image : this.images) {
				if (image.isPublic()) {
					if (image.isMain()) {
						// When several public photos are flagged main, the last one in the list
						// wins; a main photo that is private is never picked.
						mainPhoto = image;
					}
					// A public photo is listed only when approved or main, which drops pending and
					// deleted public photos, while every private photo is kept whatever its
					// status.
					if (image.isAprroved() || image.isMain()) {
						publicPhotos.add(image);
					}
				} else {
					privatePhotos.add(image);
				}
			}
		}
	}

	public UserPhotos(ArrayList<ImageModel> images, int votes, float rating) {
		privateVotes = votes;
		privateRating = rating;
		this.images = images;
		if (images != null) {
			for (ImageModel image : this.images) {
				if (image.isPublic()) {
					if (image.isMain()) {
						mainPhoto = image;
					}
					publicPhotos.add(image);
				} else {
					privatePhotos.add(image);
				}
			}
		}
	}


	public UserPhotos setRating(float rating) {
		privateRating = rating;
		return this;
	}

	public UserPhotos setVotes(int votes) {
		privateVotes = votes;
		return this;
	}

	public ArrayList<ImageModel> getImages() {
		return images;
	}

	public ArrayList<ImageModel> getPrivatePhotos() {
		return privatePhotos;
	}

	public ArrayList<ImageModel> getPublicPhotos() {
		return publicPhotos;
	}

	public ImageModel getMainPhoto() {
		return mainPhoto;
	}

	public float getPrivateRating() {
		return privateRating;
	}

	public int getPrivateVotes() {
		return privateVotes;
	}

	public UserPhotos setIsPrivateUnlocked(boolean isPrivateUnlocked) {
		this.isPrivateUnlocked = isPrivateUnlocked;
		return this;
	}

	public boolean isPrivateUnlocked() {
		return isPrivateUnlocked;
	}
}
