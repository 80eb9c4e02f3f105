/*
 * Holds one photo record as Gson maps it from JSON, keeping the server's string flags and turning
 * them into booleans only when asked.
 */
package com.selmevex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageModel implements Serializable {

	@SerializedName("url")
	protected String pic;

	@SerializedName("thumb")
	protected String thumb;

	@SerializedName("public")
	protected String isPublic;

	@SerializedName("ismain")
	protected String isMain;

	@SerializedName("status")
	protected String status;

	@SerializedName("id")
	protected String photoId;

	public ImageModel(String photoId) {
		this.photoId = photoId;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	public String getStatus() {
		return status;
	}

	public String getThumb() {
		return thumb;
	}

	public String getPic() {
		return pic;
	}

	/**
	 * A flag counts as set only when its string equals "1" (case ignored); null or any other value
	 * reads as false.
	 */
	public boolean isPublic() {
		return "1".equalsIgnoreCase(isPublic);
	}

	public boolean isMain() {
		return "1".equalsIgnoreCase(isMain);
	}

	/**
	 * The status string holds the review state: "0" is pending, "1" approved and "2" deleted,
	 * while null matches none of the three.
	 */
	public boolean isDeleted() {
		return "2".equalsIgnoreCase(status);
	}

	public boolean isPending() {
		return "0".equalsIgnoreCase(status);
	}

	public boolean isAprroved() {
		return "1".equalsIgnoreCase(status);
	}
}
