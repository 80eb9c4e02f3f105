/*
 * Binds a grid of stickers in a RecyclerView, and each cell is a StickerGridViewHolder that
 * receives the click listener. replaceItems copies the given models into the adapter's own list,
 * and getItems exposes that same live list.
 */
package com.selmevex.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmevex.R;
import com.selmevex.models.StickerModel;
import com.selmevex.ui.adapters.common.RecyclerViewClickListener;
import com.selmevex.ui.adapters.viewholders.StickerGridViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridViewHolder> {
	private final List<StickerModel> mModels;
	private RecyclerViewClickListener mRecyclerViewClickListener;

	public StickerGridAdapter() {
		mModels = new ArrayList<>();
	}

	public void replaceItems(List<StickerModel> models) {
		mModels.clear();
		mModels.addAll(models);
		notifyDataSetChanged();
	}

	@Override
	public StickerGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker, parent, false);
		// The listener is captured when a holder is created, so set it before the grid lays out
		// its cells; holders made earlier keep the old listener, which may be null.
		return new StickerGridViewHolder(view, mRecyclerViewClickListener);
	}

	@Override
	public void onBindViewHolder(StickerGridViewHolder holder, int position) {
		holder.bind(getItems().get(position));
	}
    
    @Override
    public int getItemCount() {
        return mModels.size();
    }

	public List<StickerModel> getItems() {
		return mModels;
	}

	public void setRecyclerViewClickListener(RecyclerViewClickListener recyclerViewClickListener) {
		mRecyclerViewClickListener = recyclerViewClickListener;
	}

}
