/*
 * RecyclerView adapter for sticker images. It keeps its own copy of the StickerModel items and
 * inflates a sticker cell for each holder, passing the click listener current at creation. It then
 * binds the model at each position. replaceItems clears and refills the list and triggers a full
 * refresh, so no per-item change animations run.
 */
package com.pelvitix.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvitix.listeners.RecyclerViewClickListener;
import com.selmevex.R;
import com.selmevex.models.StickerModel;

import java.util.ArrayList;
import java.util.List;

public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridViewHolder> {

    private final List<StickerModel> mModels = new ArrayList<>();
    private RecyclerViewClickListener mRecyclerViewClickListener;

    /**
     * A null list throws in addAll, after the old items are already cleared.
     */
    public void replaceItems(List<StickerModel> recipes) {
        mModels.clear();
        mModels.addAll(recipes);

        notifyDataSetChanged();
    }


    @Override
    public StickerGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_sticker, parent, false);

        return new StickerGridViewHolder(rootView, mRecyclerViewClickListener);
    }

    @Override
    public void onBindViewHolder(StickerGridViewHolder holder, int position) {
        holder.bind(getItems().get(position));
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }


    /**
     * Returns the backing list itself; callers that change it must notify the adapter.
     */
    public List<StickerModel> getItems() {
        return mModels;
    }

    public void setRecyclerViewClickListener(RecyclerViewClickListener recyclerViewClickListener) {
        this.mRecyclerViewClickListener = recyclerViewClickListener;
    }


}
