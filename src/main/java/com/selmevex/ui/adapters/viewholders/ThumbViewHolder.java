/*
 * Shows a square photo thumbnail in a grid. It handles an add-photo tile, blurring, selection,
 * deletion and a private-photo marker. The constructor fixes the tile size and forwards item
 * clicks with the current adapter position. bind chooses the tile type from the photo id and sets
 * every overlay view on each call, so recycled tiles start clean.
 */
package com.selmevex.ui.adapters.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.selmevex.R;
import com.selmevex.models.ImageModel;
import com.selmevex.ui.adapters.common.RecyclerViewClickListener;
import com.selmevex.ui.adapters.common.RecyclerViewDeleteListener;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Description: Thumb VH
 */

public class ThumbViewHolder extends RecyclerView.ViewHolder {
    /**
     * A photo whose id matches this, ignoring case, is drawn as the add-photo tile instead of a
     * thumbnail.
     */
    public static final String ADD_PHOTO_MODEL_ID = "0";

    @BindView(R.id.view_selected)
    View viewSelected;
    @BindView(R.id.unlock_img)
    View viewUnlocked;
    @BindView(R.id.thumb_img)
    ImageView imageView;
    @BindView(R.id.delete_img)
    ImageView deleteImg;
    private Context mContext;

    /**
     * Constructor
     */
    public ThumbViewHolder(View itemView, int imgSize, RecyclerViewClickListener itemClickListener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mContext = itemView.getContext();
        // The position is looked up when the tap happens, not when the holder is created, so it
        // follows inserts and moves.
        itemView.setOnClickListener((View view) -> {
            int adapterPosition = getAdapterPosition();
            itemClickListener.onClick(view, adapterPosition);
        });
        // Assumes the item view already has layout params; both sides are set to imgSize to make
        // the tile square.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.height = imgSize;
        layoutParams.width = imgSize;
        itemView.setLayoutParams(layoutParams);
    }

    /**
     * Bind the data
     */
    public void bind(ImageModel image,
                     boolean canDelete,
                     boolean isUserPhoto,
                     boolean markPrivate,
                     int selectedPosition,
                     RecyclerViewDeleteListener<ImageModel> deleteListener) {
        // A null image returns without touching the views, so they keep whatever the last bind
        // showed.
        if (image == null) return;
        if (image.getPhotoId().equalsIgnoreCase(ADD_PHOTO_MODEL_ID)) {
            Glide.with(mContext)
                    .load(R.drawable.ic_add_photo)
                    .into(imageView);
            // The add tile hides every overlay and drops the image background, then returns before
            // the photo logic below.
            viewSelected.setVisibility(View.INVISIBLE);
            imageView.setBackground(null);
            deleteImg.setVisibility(View.GONE);
            viewUnlocked.setVisibility(View.GONE);
            return;

        }
        // A thumbnail is shown clearly if it is public or if any of the three flags is set;
        // otherwise it is blurred.
        boolean isEnabled = image.isPublic() || canDelete || isUserPhoto || markPrivate;
        DrawableRequestBuilder<String> drawableRequestBuilder = Glide.with(mContext)
                .load(image.getThumb())
                .placeholder(R.drawable.tj_default_profile_img)
                .error(R.drawable.tj_default_profile_img);
                if(!isEnabled){
                    // Blur radius 30 is applied as a bitmap transform on the same request before
                    // into() starts it.
                    drawableRequestBuilder.bitmapTransform(new BlurTransformation(mContext,30));
                }
        drawableRequestBuilder.into(imageView);
        // selectedPosition is compared with the adapter position, so it has to be an adapter index.
        if (getAdapterPosition() == selectedPosition)
            viewSelected.setVisibility(View.VISIBLE);
        else
            viewSelected.setVisibility(View.INVISIBLE);
        if(canDelete){
            deleteImg.setVisibility(View.VISIBLE);
            // A new listener is set on each bind and captures this call's image, so a delete
            // always names the current photo.
            deleteImg.setOnClickListener((View view)->{
                if(deleteListener != null){
                    deleteListener.deleteItem(image);
                }
            });
        }else {
            deleteImg.setVisibility(View.GONE);
        }
        // The unlock marker shows only for non-public photos when markPrivate is set.
        if(markPrivate && !image.isPublic()){
            viewUnlocked.setVisibility(View.VISIBLE);
        }else {
            viewUnlocked.setVisibility(View.GONE);
        }
    }
}
