/*
 * Lists sticker packs in a RecyclerView, and each row is bound by a StickerListViewHolder that
 * holds the click listener. addItems replaces the whole list. itemPurchased sets the purchased
 * flag on packs whose id matches a purchase event. RecyclerInsetsDecoration spaces the rows with a
 * fixed inset.
 */
package com.selmevex.ui.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmevex.R;
import com.selmevex.eventbus.StickerPurchasedEvent;
import com.selmevex.models.StickerListModel;
import com.selmevex.ui.adapters.common.RecyclerViewClickListener;
import com.selmevex.ui.adapters.viewholders.StickerListViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListViewHolder> {
	private final List<StickerListModel> mModels;
	private RecyclerViewClickListener mRecyclerViewClickListener;

	public StickerListAdapter() {
		mModels = new ArrayList<>();
	}

	/**
	 * The list is cleared first, so this replaces the items rather than appending to them.
	 */
	public void addItems(List<StickerListModel> models) {
		mModels.clear();
		mModels.addAll(models);
		notifyDataSetChanged();
	}

	public void itemPurchased(StickerPurchasedEvent event) {
		// Every entry with a matching id is updated, and the full refresh runs even when none
		// match.
		for (int i = 0; i < mModels.size(); i++) {
			if (mModels.get(i).getId().equals(event.id)) {
				mModels.get(i).setPurchased(event.purchased);
			}
		}
		notifyDataSetChanged();
	}

	@Override public StickerListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_shop_item, parent, false);
		// The click listener is read when a holder is created, so it must be set before rows are
		// built.
		return new StickerListViewHolder(view, mRecyclerViewClickListener);
	}

	@Override public void onBindViewHolder(StickerListViewHolder holder, int position) {
		holder.bind(getItems().get(position));
	}
    
    @Override public int getItemCount() {
        return mModels.size();
    }

	public void setRecyclerViewClickListener(RecyclerViewClickListener recyclerViewClickListener) {
		mRecyclerViewClickListener = recyclerViewClickListener;
	}

	public List<StickerListModel> getItems() {
		return mModels;
	}



	public static class RecyclerInsetsDecoration extends RecyclerView.ItemDecoration {
		private int mInsets;

		public RecyclerInsetsDecoration(Context context) {
			mInsets = context.getResources().getDimensionPixelSize(R.dimen.insets);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Each item gets the inset below it and no side offsets.
			outRect.left = 0;
			outRect.right = 0;
			outRect.bottom = mInsets;

			// Add top margin only for the first item to avoid double space between items
			if (parent.getChildPosition(view) == 0) {
				outRect.top = mInsets;
			}
		}
	}
}
