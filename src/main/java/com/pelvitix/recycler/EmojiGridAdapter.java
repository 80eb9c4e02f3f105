/*
 * RecyclerView adapter that shows Emojicon values as a grid of text cells. replaceItems swaps the
 * whole backing list and refreshes the view. onCreateViewHolder inflates a cell and hands it the
 * listener held at that moment, and onBindViewHolder writes the emoji for a position. Because each
 * holder keeps the listener it was created with, setRecyclerViewClickListener must be called
 * before the first layout, or earlier cells keep a stale or null listener. The nested decoration
 * pads each cell equally.
 */
package com.pelvitix.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvitix.emoji.Emojicon;
import com.pelvitix.listeners.RecyclerViewClickListener;
import com.selmevex.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiGridAdapter extends RecyclerView.Adapter<EmojiGridViewHolder> {

    private final List<Emojicon> mModels = new ArrayList<>();
    private RecyclerViewClickListener mRecyclerViewClickListener;

    /**
     * Copies the items into the adapter's own list, so later edits to the caller's list do not
     * show. A null argument throws in addAll after the old items are cleared.
     */
    public void replaceItems(List<Emojicon> recipes) {
        mModels.clear();
        mModels.addAll(recipes);

        notifyDataSetChanged();
    }


    @Override
    public EmojiGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View rootView = LayoutInflater.from(context).inflate(R.layout.emojicon_item, parent, false);

        return new EmojiGridViewHolder(rootView, mRecyclerViewClickListener);
    }

    @Override
    public void onBindViewHolder(EmojiGridViewHolder holder, int position) {
        holder.bind(getItems().get(position));
    }

    @Override
    public int getItemCount() {
        return mModels.size();
    }


    /**
     * Returns the live backing list, so direct edits bypass notifyDataSetChanged.
     */
    public List<Emojicon> getItems() {
        return mModels;
    }

    public void setRecyclerViewClickListener(RecyclerViewClickListener recyclerViewClickListener) {
        this.mRecyclerViewClickListener = recyclerViewClickListener;
    }

    public static class RecyclerInsetsDecoration extends RecyclerView.ItemDecoration {
        private int mInsets;

        public RecyclerInsetsDecoration(Context context) {
            mInsets = context.getResources().getDimensionPixelSize(R.dimen.insets_sticker_grid);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Same inset on all four sides, so adjacent cells are separated by twice the inset.
            outRect.set(mInsets, mInsets, mInsets, mInsets);
        }
    }
}
