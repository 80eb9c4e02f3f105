/*
 * Shows one sticker in a three-column grid, sized by its aspect ratio and loaded as a GIF or
 * bitmap. The constructor works out the usable grid width once. bind uses that width to set the
 * image height before starting a Glide load. A tap on the image restarts GIF playback.
 */
package com.selmevex.ui.adapters.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.selmevex.R;
import com.selmevex.models.StickerModel;
import com.selmevex.ui.adapters.common.RecyclerViewClickListener;
import com.selmevex.utils.Utils;

public class StickerGridViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_sticker)
    ImageView mIvSticker;
    private Context mContext;
    private final RecyclerViewClickListener mRecyclerViewClickListener;
    /**
     * The screen width minus six sticker-grid insets, fixed at construction and used for every
     * bind.
     */
    private int gridWidth;

    public StickerGridViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mContext = itemView.getContext();
        mRecyclerViewClickListener = listener;
        gridWidth = Utils.getDisplayWidth(itemView.getContext())
                - itemView.getContext().getResources().getDimensionPixelSize(R.dimen.insets_sticker_grid) * 6;

    }

    public void bind(StickerModel sticker) {
        // Sets the height before loading so the cell keeps its size while the placeholder shows.
        mIvSticker.getLayoutParams().height = getHeightByAspectRatio(sticker.getRatio());
        if (Utils.isGif(sticker.getUrl()))
            loadGif(sticker.getUrl());
        else
            loadBitmap(sticker.getUrl());

    }

    private void loadBitmap(String url) {
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_image_area)
                .error(R.drawable.broken_file_icon)
                .into(mIvSticker);
    }

    private void loadGif(String url) {
        Glide.with(mContext)
                .load(url)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_image_area)
                .error(R.drawable.broken_file_icon)
                .into(mIvSticker);
    }

    /**
     * gridWidth / 3 is integer division before the double cast; with gridWidth 1000 and ratio 1.5
     * the cell is 333 / 1.5 = 222 px tall.
     */
    private int getHeightByAspectRatio(double ratio) {
        return (int) ((double) (gridWidth / 3) / ratio);
    }

    @OnClick(R.id.iv_sticker)
    public void onStickerClick() {
        // Only GIF drawables are restarted; bitmaps ignore the tap.
        if (mIvSticker.getDrawable() instanceof GifDrawable)
            ((GifDrawable) mIvSticker.getDrawable()).start();
    }
}
