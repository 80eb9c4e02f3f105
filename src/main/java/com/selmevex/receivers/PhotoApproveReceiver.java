/*
 * When a photo-approved broadcast arrives, this receiver reloads the current user's photos from
 * the service. It sets the profile picture and thumbnail from the non-deleted main photo, or to
 * the default picture if there is none, and then tells the callback.
 */
package com.selmevex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.ImageModel;
import com.selmevex.utils.Utils;

import java.util.ArrayList;

public class PhotoApproveReceiver extends BroadcastReceiver {
	public static final String ACTION_PHOTO_APPROVED = "com.selmevex.receivers.PHOTO_APPROVED";

	private IntentFilter intentFilter = new IntentFilter(ACTION_PHOTO_APPROVED);
	private Callbacks callbacks;

	public PhotoApproveReceiver(@NonNull Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The service answers asynchronously; onPhotoApproved runs only when the request succeeds
		// and returns data.
		ServiceManager.get().getUserPhotos(ProfileManager.get().getUserId(), true, (success, data) -> {
			if (success && data != null) {
				try {
					ArrayList<ImageModel> images = data.getImages();
					ArrayList<ImageModel> publicImages = new ArrayList<>();
					ArrayList<ImageModel> privateImages = new ArrayList<>();
					ImageModel mainImage = null;
					if (images != null && images.size() > 0) {
						for (ImageModel img : images) {
							if (!img.isDeleted()) {
								// If several non-deleted images are marked main, the last one in
								// the list wins.
								if (img.isMain()) {
									mainImage = img;
								}
								if (img.isPublic()) {
									publicImages.add(img);
								} else {
									privateImages.add(img);
								}
							}
						}
					}
					if (mainImage != null) {
						ProfileManager.get().getProfile().setPic(mainImage.getPic());
						ProfileManager.get().getProfile().setThumb(mainImage.getThumb());
					} else {
						// With no main image, or no images at all, both picture and thumbnail fall
						// back to the default picture.
						ProfileManager.get().getProfile().setPic(Utils.getDefPic());
						ProfileManager.get().getProfile().setThumb(Utils.getDefPic());
					}
				} catch (Exception e) {
					// Errors while handling the images are printed, and the callback below still
					// runs.
					e.printStackTrace();
				}
				callbacks.onPhotoApproved();
			}
		});
	}

	public IntentFilter getIntentFilter() {
		return intentFilter;
	}

	public interface Callbacks {
		void onPhotoApproved();
	}
}
