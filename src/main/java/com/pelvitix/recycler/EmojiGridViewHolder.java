/*
 * View holder for one emoji cell. It finds the emoji TextView once and forwards taps on it, with
 * the holder's current adapter position, to the listener passed in. bind writes the Emojicon's
 * text.
 */
package com.pelvitix.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvitix.emoji.Emojicon;
import com.pelvitix.listeners.RecyclerViewClickListener;
import com.selmevex.R;

public class EmojiGridViewHolder extends RecyclerView.ViewHolder {

    TextView mTvEmoji;
    private final RecyclerViewClickListener mRecyclerViewClickListener;

    public EmojiGridViewHolder(View itemView, RecyclerViewClickListener recyclerViewClickListener) {
        super(itemView);

        this.mRecyclerViewClickListener = recyclerViewClickListener;

        mTvEmoji = (TextView) itemView.findViewById(R.id.emojicon_icon);

        mTvEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null when the adapter had none set at creation. The position can
                // be RecyclerView.NO_POSITION if the item was removed before the tap is handled.
                if(mRecyclerViewClickListener!=null){
                    mRecyclerViewClickListener.onClick(v,getAdapterPosition());
                }
            }
        });
    }

    public void bind(Emojicon model) {
        mTvEmoji.setText(model.getEmoji());
    }
}
