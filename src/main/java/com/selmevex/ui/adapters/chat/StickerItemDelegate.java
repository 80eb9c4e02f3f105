/*
 * Renders chat messages whose content type is STICKER, picking an incoming or outgoing row layout
 * and holder by direction. Each holder fills in the avatar, the time and an optional date header,
 * plus a state line for outgoing rows. It then asks Glide to load the sticker URL, as a GIF or as
 * a still bitmap, into imageSticker. A shared request listener reports both success and failure
 * back to the holder through LoadStickerCallback, which hides and stops the progress wheel. Avatar
 * taps go to the base delegate's profile callback.
 */
package com.selmevex.ui.adapters.chat;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;
import com.selmevex.managers.chat.MessageType;
import com.selmevex.models.ChatMessageModel;
import com.selmevex.utils.Utils;

class StickerItemDelegate extends AbsChatItemDelegate<ChatMessageModel, AbsChatItemViewHolder<ChatMessageModel>> {

    public StickerItemDelegate(@NonNull Callbacks<ChatMessageModel> callbacks) {
        super(callbacks);
    }

    /**
     * The instanceof check runs first, so the cast never sees an item of another type.
     */
    @Override protected boolean isForViewType(@NonNull ChatAdapter.Item data, int position) {
        return data instanceof ChatMessageModel && MessageType.STICKER == ((ChatMessageModel) data).getContentType();
    }

    @Override protected AbsChatItemViewHolder<ChatMessageModel> onCreateViewHolder(@NonNull View itemView, boolean isIncoming) {
        return isIncoming? new ViewHolderIn(itemView) : new ViewHolderOut(itemView);
    }

    /**
     * Generic over the resource type, so one listener serves both the asGif and the asBitmap
     * requests. Returning false from both methods leaves Glide to apply the error drawable or the
     * loaded image itself; the listener only reports completion.
     */
    private <I> RequestListener<String, I> getRequestListener(@NonNull LoadStickerCallback callback) {
        return new RequestListener<String, I>() {
            @Override public boolean onException(Exception e, String model, Target<I> target, boolean isFirstResource) {
                callback.onResult();
                return false;
            }
            @Override public boolean onResourceReady(I resource, String model, Target<I> target, boolean isFromMemoryCache, boolean isFirstResource) {
                callback.onResult();
                return false;
            }
        };
    }

    @Override protected int getItemViewLayoutRes(boolean isIncoming) {
        // Each layout must contain every id its holder's binding looks up, or binding throws when
        // the row is created.
        return isIncoming? R.layout.list_item_chat_sticker_in : R.layout.list_item_sticker_out;
    }

    class ViewHolderIn extends AbsChatItemViewHolder<ChatMessageModel> implements LoadStickerCallback {
        @BindView(R.id.image_avatar) ImageView imageAvatar;
        @BindView(R.id.container) ViewGroup container;
        @BindView(R.id.text_date) TextView textDate;
        @BindView(R.id.text_time) TextView textTime;
        @BindView(R.id.image_sticker) ImageView imageSticker;
        @BindView(R.id.progress_wheel) ProgressWheel progressWheel;

        public ViewHolderIn(View itemView) {
            super(itemView);
        }

        @Override protected boolean isIncoming() {
            return true;
        }

        @Override protected void onBind(@NonNull ChatMessageModel data) {
            loadProfileAvatar(imageAvatar, this);
            textTime.setText(getFormattedTime(data.getTime()));
            // shouldShowDate decides from the message and its adapter position. GONE rather than
            // INVISIBLE removes the header's space when it is hidden.
            if (shouldShowDate(data, getAdapterPosition())) {
                textDate.setVisibility(View.VISIBLE);
                textDate.setText(getFormattedDate(data.getTime()));
            } else {
                textDate.setVisibility(View.GONE);
            }
            // The URL alone picks the decoder: GIF URLs are loaded as GIF drawables, all others as
            // a single bitmap.
            boolean isGif = Utils.isGif(data.getStickerURL());
            // thumbnail(0.2f) also loads the same image at a fifth of the target size, for example
            // 40 by 40 pixels for a 200 by 200 view, and shows it until the full image is ready.
            DrawableTypeRequest<String> gifRequest = Glide.with(itemView.getContext()).load(data.getStickerURL());
            (isGif? gifRequest.asGif() : gifRequest.asBitmap())
                .placeholder(R.drawable.ic_image_area)
                .thumbnail(0.2f)
                .error(R.drawable.broken_file_icon)
                .listener(getRequestListener(this))
                .into(imageSticker);
        }

        @OnClick(R.id.image_avatar)
        protected void onAvatarClicked(@NonNull View sender) {
            onProfileAvatarClicked(this);
        }

        /**
         * Runs from the Glide listener on success and on error alike, so the wheel does not keep
         * spinning after a failed load.
         */
        @Override public void onResult() {
            progressWheel.setVisibility(View.GONE);
            progressWheel.stopSpinning();
        }
    }

    class ViewHolderOut extends AbsChatItemViewHolder<ChatMessageModel> implements LoadStickerCallback {
        @BindView(R.id.image_avatar) ImageView imageAvatar;
        @BindView(R.id.container) ViewGroup container;
        @BindView(R.id.text_date) TextView textDate;
        @BindView(R.id.text_time) TextView textTime;
        @BindView(R.id.text_state) TextView textState;
        @BindView(R.id.image_sticker) ImageView imageSticker;
        @BindView(R.id.progress_wheel) ProgressWheel progressWheel;

        public ViewHolderOut(View itemView) {
            super(itemView);
        }

        @Override protected boolean isIncoming() {
            return false;
        }

        @Override protected void onBind(@NonNull ChatMessageModel data) {
            loadProfileAvatar(imageAvatar, this);
            textTime.setText(getFormattedTime(data.getTime()));
            if (shouldShowDate(data, getAdapterPosition())) {
                textDate.setVisibility(View.VISIBLE);
                textDate.setText(getFormattedDate(data.getTime()));
            } else {
                textDate.setVisibility(View.GONE);
            }
            // The message's state supplies a string resource, which is set again on each bind.
            textState.setText(data.getState().getDescriptionRes());
            // The wheel is shown before the load starts; onResult hides it when Glide reports a
            // result.
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
            boolean isGif = Utils.isGif(data.getStickerURL());
            DrawableTypeRequest<String> gifRequest = Glide.with(itemView.getContext()).load(data.getStickerURL());
            (isGif? gifRequest.asGif() : gifRequest.asBitmap())
                .placeholder(R.drawable.ic_image_area)
                .thumbnail(0.2f)
                .error(R.drawable.broken_file_icon)
                .listener(getRequestListener(this))
                .into(imageSticker);
        }

        @OnClick(R.id.image_avatar)
        protected void onAvatarClicked(@NonNull View sender) {
            onProfileAvatarClicked(this);
        }

        @Override public void onResult() {
            progressWheel.setVisibility(View.GONE);
            progressWheel.stopSpinning();
        }
    }

    /**
     * Lets getRequestListener notify either holder type without knowing which one it serves.
     */
    private interface LoadStickerCallback {
        void onResult();
    }
}
