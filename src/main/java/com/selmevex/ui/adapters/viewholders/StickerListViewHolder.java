/*
 * Shows one sticker pack row with its icon, name, price and a "new" badge. The click listener runs
 * through the ButterKnife binding to onItemClick, which reports the holder's adapter position to
 * the supplied listener. bind fills every view on each call, so recycled rows do not show data
 * left over from an earlier row.
 */
package com.selmevex.ui.adapters.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.selmevex.R;
import com.selmevex.models.StickerListModel;
import com.selmevex.ui.adapters.common.RecyclerViewClickListener;

public class StickerListViewHolder extends RecyclerView.ViewHolder {


    @BindView(R.id.iv_new_icon)
    ImageView ivNew;
    @BindView(R.id.iv_sticker_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_sticker_name)
    TextView tvName;
    @BindView(R.id.tv_sticker_price)
    TextView tvPrice;
    private Context mContext;
    /**
     * May be null; onItemClick then ignores taps.
     */
    private final RecyclerViewClickListener onClickListener;

    public StickerListViewHolder(View itemView, RecyclerViewClickListener clickListener) {
        super(itemView);
        mContext = itemView.getContext();
        onClickListener = clickListener;
        ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.item_body)
    public void onItemClick(View view) {
        // The position is read at tap time, so it reflects the row's current place in the adapter.
        if (onClickListener != null)
            onClickListener.onClick(view, getAdapterPosition());
    }

    public void bind(StickerListModel model) {
        // Loads the icon with a 20% thumbnail first and cross-fades to the full image.
        Glide.with(mContext)
                .load(model.getIconUrl())
                .thumbnail(0.2f)
                .crossFade()
                .into(ivIcon);
        tvName.setText(model.getName());
        tvPrice.setText(model.getReadablePrice());
        // Both branches set the badge because a recycled row may still show it from a previous
        // pack.
        if (model.isNew())
            ivNew.setVisibility(View.VISIBLE);
        else
            ivNew.setVisibility(View.GONE);
    }
}
