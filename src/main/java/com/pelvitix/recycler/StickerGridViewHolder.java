/*
 * View holder that shows one sticker image sized for a three-column grid. The constructor stores
 * the click listener and computes the usable grid width: the display width minus six insets. bind
 * sets the image height from the model's ratio and loads its URL through Glide, or shows the
 * placeholder for a null model.
 */
package com.pelvitix.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvitix.listeners.RecyclerViewClickListener;
import com.selmevex.R;
import com.selmevex.models.StickerModel;
import com.selmevex.utils.Utils;

public class StickerGridViewHolder extends RecyclerView.ViewHolder {

  ImageView mIvSticker;
  private final RecyclerViewClickListener mRecyclerViewClickListener;
  private Context mContext;
  private int gridWidth;

  public StickerGridViewHolder(View itemView,
      RecyclerViewClickListener recyclerViewClickListener) {
    super(itemView);
    mContext = itemView.getContext();
    this.mRecyclerViewClickListener = recyclerViewClickListener;
    mIvSticker = (ImageView) itemView.findViewById(R.id.iv_sticker);
    mIvSticker.setOnClickListener(view -> {
      if (mRecyclerViewClickListener != null) {
        mRecyclerViewClickListener.onClick(view, getAdapterPosition());
      }
    });
    // Subtracts two insets for each of the three columns used in getHeightByAspectRatio; for
    // example, 1080 - 8*6 = 1032 px.
    gridWidth = Utils.getDisplayWidth(itemView.getContext()) - itemView.getContext()
        .getResources()
        .getDimensionPixelSize(R.dimen.insets_sticker_grid) * 6;
  }

  public void bind(StickerModel model) {
    if (model!=null) {
      mIvSticker.getLayoutParams().height = getHeightByAspectRatio(model.getRatio());
      Glide.with(mContext)
          .load(model.getUrl())
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .placeholder(R.drawable.ic_image_area)
          .error(R.drawable.broken_file_icon)
          .into(mIvSticker);
    } else {
      // Shows the placeholder in place of whatever a recycled cell last showed; the height is left
      // as it was.
      mIvSticker.setImageResource(R.drawable.ic_image_area);
    }
  }

  private int getHeightByAspectRatio(double ratio) {
    // Ratio is width over height. The column width is integer-divided before the ratio is applied,
    // e.g. 1032/3 = 344 and a ratio of 2.0 gives 172 px.
    return (int) ((gridWidth / 3) / ratio);
  }
}
