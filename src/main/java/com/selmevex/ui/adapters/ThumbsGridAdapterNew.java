/*
 * Feeds a RecyclerView grid of ImageModel thumbnails from an internal list that setItems replaces
 * wholesale before refreshing every row. Each constructor goes through init, which fixes the pixel
 * size that every ThumbViewHolder receives when it is created. onBindViewHolder then passes the
 * current edit, user-photo, private-mark and selection values plus the delete listener to the
 * holder. The click listener is captured in onCreateViewHolder, so it has to be set before holders
 * are created.
 */
package com.selmevex.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.selmevex.R;
import com.selmevex.models.ImageModel;
import com.selmevex.ui.adapters.common.RecyclerViewClickListener;
import com.selmevex.ui.adapters.common.RecyclerViewDeleteListener;
import com.selmevex.ui.adapters.viewholders.ThumbViewHolder;
import com.selmevex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ThumbsGridAdapterNew extends RecyclerView.Adapter<ThumbViewHolder> {

    public static final int DEFAULT_SIZE_DP = 70;
    private ArrayList<ImageModel> mImageModels;

    private RecyclerViewClickListener mRecyclerViewClickListener;
    private RecyclerViewDeleteListener<ImageModel> mRecyclerViewDeleteListener;
    private int mImageSize;
    /**
     * Index of the selected item, -1 when none; the setters change it without refreshing, so
     * holders see it only on their next bind.
     */
    private int mSelected = -1;
    private boolean mEditMode;
    private boolean mUserPhoto;

    private boolean mMarkPrivate;

    public ThumbsGridAdapterNew(Context context, int imgSize) {
        init(context, imgSize, false, false);
    }

    public ThumbsGridAdapterNew(Context context, int mSizeDP, boolean editMode) {
        init(context, mSizeDP, editMode, false);
    }

    /**
     * In message mode the size argument is ignored, and init uses a quarter of the display width
     * instead.
     */
    public ThumbsGridAdapterNew(Context context, boolean editMode, boolean isMessages) {
        init(context, 0, editMode, isMessages);
    }

    /**
     * Copies items into the adapter's own list, so later changes to the caller's list are not
     * shown until setItems is called again.
     */
    public void setItems(ArrayList<ImageModel> items) {

        mImageModels.clear();
        mImageModels.addAll(items);

        reloadData();

    }

    public List<ImageModel> getItems() {
        return mImageModels;
    }


    public void setRecyclerViewClickListener(RecyclerViewClickListener recyclerViewClickListener) {
        mRecyclerViewClickListener = recyclerViewClickListener;
    }


    public void setRecyclerViewDeleteListener(RecyclerViewDeleteListener<ImageModel> deleteListener) {
        mRecyclerViewDeleteListener = deleteListener;
    }

    /**
     * Leaves the current selection as it is when the image is not in the list; the lookup relies
     * on ImageModel.equals.
     */
    public void setSelected(@NonNull ImageModel image) {
        if(mImageModels.contains(image)) {
            mSelected = mImageModels.indexOf(image);
        }
    }

    public void setSelected(int position){
        mSelected = position;
    }

    public int getSelected() {
        return mSelected;
    }

    public void setMarkPrivate(boolean markPrivate) {
        mMarkPrivate = markPrivate;
        notifyDataSetChanged();
    }

    /**
     * Only stores the value, so rows pick it up on their next bind, whereas setMarkPrivate
     * refreshes at once.
     */
    public void setUserPhoto(boolean userPhoto) {
        mUserPhoto = userPhoto;
    }

    /**
     * Creates a new empty list, so calling init again discards any items. A size of 0 falls back
     * to DEFAULT_SIZE_DP, so 0 becomes 70 dp converted to pixels.
     */
    public void init(Context context, int mSizeDP, boolean editMode, boolean isMessages) {

        mImageModels = new ArrayList<>();
        mEditMode = editMode;

        if (isMessages) {
            mImageSize = Utils.getDisplayWidth(context) / 4;
        } else {
            mImageSize = Utils.dpToPx(context, (mSizeDP != 0) ? mSizeDP : DEFAULT_SIZE_DP);
        }
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_user_profile_item, parent, false);
        return new ThumbViewHolder(view, mImageSize, mRecyclerViewClickListener);
    }


    @Override
    public void onBindViewHolder(ThumbViewHolder holder, int position) {
        holder.bind(getItems().get(position), mEditMode, mUserPhoto, mMarkPrivate, mSelected, mRecyclerViewDeleteListener);
    }


    @Override
    public int getItemCount() {
        return mImageModels.size();
    }

    /**
     * Returns null instead of throwing for an out-of-range position, and logs the exception to
     * Crashlytics.
     */
    public ImageModel getItem(int position) {

        ImageModel model = null;

        try {
            model = mImageModels.get(position);
        } catch (IndexOutOfBoundsException e2) {
            Crashlytics.logException(e2);
        }
        return model;
    }

    public void reloadData() {
        notifyDataSetChanged();
    }

}
