/*
 * Chat list item that pairs a blurred copy of a picture with a progress value, and always reports
 * itself as reversed.
 */
package com.selmevex.models;

import android.graphics.Bitmap;

import com.selmevex.TJApp;
import com.selmevex.ui.adapters.chat.ChatAdapter;
import com.selmevex.utils.Utils;

public class ProgressMessageModel implements ChatAdapter.Item {

	private Bitmap mBitmap;
	/**
	 * Volatile so that a value written by one thread is seen by another thread reading it.
	 */
	private volatile float progress;
	private long id;

	public ProgressMessageModel(Bitmap bitmap) {
		// The creation time in milliseconds serves as the id, so two items made in the same
		// millisecond share it.
		id = System.currentTimeMillis();
		mBitmap = Utils.superFastBlur(TJApp.getContext(), bitmap, 2);
		progress = 0;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public float getProgress() {
		return progress;
	}

	@Override
	public boolean isReversed() {
		return true;
	}

	public long getId() {
		return id;
	}
}
