/*
 * Supplies the chat list row shown while the other side is typing. It claims every
 * TypingMessageModel item and inflates one incoming layout whatever the orientation. Its holder
 * then gives the bubble its background and loads the avatar. The holder's view fields are filled
 * by the matching view binding, and the background and avatar helpers come from the base holder.
 */
package com.selmevex.ui.adapters.chat;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.selmevex.R;
import com.selmevex.models.TypingMessageModel;
import com.wang.avi.AVLoadingIndicatorView;

public class TypingItemDelegate extends AbsChatItemDelegate<TypingMessageModel, AbsChatItemViewHolder<TypingMessageModel>> {

    public TypingItemDelegate(@NonNull AbsChatItemDelegate.Callbacks<TypingMessageModel> callbacks) {
        super(callbacks);
    }

    @Override
    protected boolean isForViewType(@NonNull ChatAdapter.Item item, int position) {
        return item instanceof TypingMessageModel;
    }

    @Override
    protected AbsChatItemViewHolder<TypingMessageModel> onCreateViewHolder(@NonNull View root, boolean isReversed) {
        // isReversed is ignored, so reversed and normal typing rows get the same holder class.
        return new TypingItemDelegate.ViewHolderIn(root);
    }

    @Override
    protected int getItemViewLayoutRes(boolean isReversed) {
        // The same layout id is returned for both orientations.
        return R.layout.list_item_chat_typing_in;
    }

    class ViewHolderIn extends AbsChatItemViewHolder<TypingMessageModel> {

        @BindView(R.id.container)
        ViewGroup container;

        @BindView(R.id.image_avatar)
        ImageView imageAvatar;

        @BindView(R.id.loading_indicator)
        AVLoadingIndicatorView loadingIndicator;

        public ViewHolderIn(View itemView) {
            super(itemView);
        }

        @Override
        protected void onBind(@NonNull TypingMessageModel item) {
            // The holder passes itself so the shared helper can choose the bubble background for
            // this row; isIncoming below marks it as received.
            container.setBackgroundResource(getMessageBackground(this));

            loadProfileAvatar(imageAvatar, this);
        }

        @Override
        protected boolean isIncoming() {
            return true;
        }
    }

}
