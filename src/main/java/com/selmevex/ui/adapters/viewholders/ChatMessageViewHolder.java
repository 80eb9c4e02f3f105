/*
 * Base chat row holder that looks up the shared text views, info area and avatar by id, and holds
 * the message model the row shows. findViewById returns null for ids absent from a layout, so
 * subclasses may use only the views their layout contains.
 */
package com.selmevex.ui.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevex.R;
import com.selmevex.models.ChatMessageModel;

public class ChatMessageViewHolder extends RecyclerView.ViewHolder {

    public TextView txtInfo;
    public TextView deliveryText;
    public View infoContent;
    public TextView txtData;
    public ImageView profileImg;

    /**
     * Starts as an empty model, not null, so getData returns an object until something assigns a
     * different value.
     */
    public ChatMessageModel data = new ChatMessageModel();

    public ChatMessageViewHolder(View itemView) {
        super(itemView);

        txtInfo = (TextView) itemView.findViewById(R.id.txtInfo);
        deliveryText = (TextView) itemView.findViewById(R.id.textView_delivary);
        infoContent = itemView.findViewById(R.id.infoContent);
        txtData = (TextView) itemView.findViewById(R.id.txtData);
        profileImg = (ImageView) itemView.findViewById(R.id.user_image);
    }

    public ChatMessageModel getData() {
        return data;
    }

}
