/*
 * Holds the views of a text chat row and hands them to whatever binds the message. The constructor
 * looks up every child view once and sets the emoji size, so binding code only sets content and
 * visibility on these public fields.
 */
package com.selmevex.ui.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvitix.EmojiconTextView;
import com.selmevex.R;
import com.selmevex.models.ChatMessageModel;
import com.selmevex.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Description: Text message VH
 */

public class ChatTextViewHolder extends ChatMessageViewHolder {

    public EmojiconTextView txtMessage;
    public TextView tvMessageError;
    public LinearLayout content;
    public LinearLayout contentWithBG;
    public ImageView translImg;
    public AVLoadingIndicatorView typing;

    public ChatTextViewHolder(View itemView) {
        super(itemView);
        txtMessage = (EmojiconTextView) itemView.findViewById(R.id.txtMessage);
        // Emoji are drawn at 20dp, converted to pixels for the current screen density.
        txtMessage.setEmojiconSize(Utils.dpToPx(itemView.getContext(),20));
        tvMessageError = (TextView) itemView.findViewById(R.id.tvMessageError);
        content = (LinearLayout) itemView.findViewById(R.id.content);
        contentWithBG = (LinearLayout) itemView.findViewById(R.id.contentWithBackground);
        translImg = (ImageView) itemView.findViewById(R.id.imageTranslate);
        typing = (AVLoadingIndicatorView) itemView.findViewById(R.id.avloadingIndicatorView);
    }

    /**
     * Returns the inherited data field directly, narrowed to ChatMessageModel for callers.
     */
    @Override
    public ChatMessageModel getData() {
        return data;
    }
}
