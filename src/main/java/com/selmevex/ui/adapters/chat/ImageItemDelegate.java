/*
 * Renders chat messages whose content type is IMAGE or LOCATION, for both incoming and outgoing
 * rows. The adapter asks isForViewType whether an item belongs here. It then uses
 * getItemViewLayoutRes and onCreateViewHolder with the same isIncoming flag, so each layout is
 * paired with the holder whose bindings match it. On bind, each holder sets the background,
 * avatar, time and an optional date header. It then starts a progress wheel and has Glide load the
 * message's image URL into imagePic. The holder is also the Glide listener, so it stops the wheel
 * when loading succeeds or fails. The outgoing holder also shows the message state text.
 */
package com.selmevex.ui.adapters.chat;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;
import com.selmevex.managers.chat.MessageType;
import com.selmevex.models.ChatMessageModel;

class ImageItemDelegate extends AbsChatItemDelegate<ChatMessageModel, AbsChatItemViewHolder<ChatMessageModel>> {

    public ImageItemDelegate(@NonNull Callbacks<ChatMessageModel> callbacks) {
        super(callbacks);
    }

    @Override
    protected boolean isForViewType(@NonNull ChatAdapter.Item item, int viewType) {
        // The view type argument is ignored: the decision rests only on the item's class and
        // content type. Any item that is not a ChatMessageModel is rejected.
        if (item instanceof ChatMessageModel) {
            MessageType contentType = ((ChatMessageModel) item).getContentType();
            // Location messages share the image layout and are drawn from the same getImageURL
            // value.
            return MessageType.IMAGE == contentType || MessageType.LOCATION == contentType;
        }
        return false;
    }

    @Override
    protected AbsChatItemViewHolder<ChatMessageModel> onCreateViewHolder(@NonNull View view, boolean isIncoming) {
        // The flag must match the one given to getItemViewLayoutRes, because ViewHolderOut also
        // requires text_state, which the incoming layout is not bound for.
        return isIncoming ? new ViewHolderIn(view) : new ViewHolderOut(view);
    }

    @Override
    protected int getItemViewLayoutRes(boolean isIncoming) {
        // Incoming rows use list_item_chat_img_in and outgoing rows use list_item_chat_img_out.
        return isIncoming ? R.layout.list_item_chat_img_in : R.layout.list_item_chat_img_out;
    }

    /**
     * The main incoming state ViewHolder used for the
     * chat items display based on the Glide framework.
     */
    class ViewHolderIn extends AbsChatItemViewHolder<ChatMessageModel>
            implements RequestListener<String, GlideDrawable> {

        @BindView(R.id.container)
        ViewGroup container;

        @BindView(R.id.image_avatar)
        ImageView imageAvatar;
        @BindView(R.id.image_pic)
        ImageView imagePic;
        @BindView(R.id.progress_wheel)
        ProgressWheel progressWheel;

        @BindView(R.id.text_date)
        TextView textDate;
        @BindView(R.id.text_time)
        TextView textTime;

        public ViewHolderIn(View view) {
            super(view);
        }

        @Override
        protected void onBind(@NonNull ChatMessageModel model) {
            // The background comes from the base class and depends on this holder, so a recycled
            // row is repainted on every bind.
            container.setBackgroundResource(getMessageBackground(this));

            loadProfileAvatar(imageAvatar, this);

            textTime.setText(getFormattedTime(model.getTime()));

            // The date header is decided per adapter position. Both branches set visibility, so a
            // recycled row never keeps a stale header.
            if (shouldShowDate(model, getAdapterPosition())) {
                textDate.setVisibility(View.VISIBLE);
                textDate.setText(getFormattedDate(model.getTime()));
            } else {
                textDate.setVisibility(View.GONE);
            }

            // The wheel is shown and spun before the request starts. Only the listener callbacks
            // below hide it again.
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();

            // The placeholder shows while loading and broken_file_icon shows on failure.
            // DiskCacheStrategy.ALL caches both the source and the resized result, so scrolling
            // back does not download again.
            Glide.with(itemView.getContext())
                    .load(model.getImageURL())
                    .placeholder(R.drawable.ic_image_area)
                    .error(R.drawable.broken_file_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(this)
                    .into(imagePic);
        }

        @Override
        protected boolean isIncoming() {
            return true;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model,
                                       Target<GlideDrawable> target, boolean
                                               isFromMemoryCache, boolean isFirstResource) {
            progressWheel.setVisibility(View.GONE);
            progressWheel.stopSpinning();
            // Returning false lets Glide put the drawable into imagePic itself. Returning true
            // would leave the placeholder showing.
            return false;
        }

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            progressWheel.setVisibility(View.GONE);
            progressWheel.stopSpinning();
            // False lets Glide fall back to the error drawable. The wheel is hidden on failure
            // too, so it never spins forever.
            return false;
        }

        @OnClick(R.id.image_avatar)
        protected void onAvatarClicked(@NonNull View view) {
            // The click is handled by the delegate's base class, with this holder identifying the
            // row.
            onProfileAvatarClicked(this);
        }
    }

    /**
     * The main outgoing state ViewHolder used for the
     * chat items display based on the Glide framework.
     */
    class ViewHolderOut extends AbsChatItemViewHolder<ChatMessageModel>
            implements RequestListener<String, GlideDrawable> {

        @BindView(R.id.container)
        ViewGroup container;

        @BindView(R.id.image_avatar)
        ImageView imageAvatar;
        @BindView(R.id.image_pic)
        ImageView imagePic;
        @BindView(R.id.progress_wheel)
        ProgressWheel progressWheel;

        @BindView(R.id.text_date)
        TextView textDate;
        @BindView(R.id.text_state)
        TextView textState;
        @BindView(R.id.text_time)
        TextView textTime;

        public ViewHolderOut(View view) {
            super(view);
        }

        @Override
        protected void onBind(@NonNull ChatMessageModel model) {
            container.setBackgroundResource(getMessageBackground(this));

            loadProfileAvatar(imageAvatar, this);

            textTime.setText(getFormattedTime(model.getTime()));

            if (shouldShowDate(model, getAdapterPosition())) {
                textDate.setVisibility(View.VISIBLE);
                textDate.setText(getFormattedDate(model.getTime()));
            } else {
                textDate.setVisibility(View.GONE);
            }

            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
            // Same request as the incoming holder. This holder is the listener, so its own wheel
            // stops on success or failure.
            Glide.with(itemView.getContext())
                    .load(model.getImageURL())
                    .placeholder(R.drawable.ic_image_area)
                    .error(R.drawable.broken_file_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(this)
                    .into(imagePic);

            // The state supplies a string resource id, which setText resolves through the view's
            // resources.
            textState.setText(model.getState().getDescriptionRes());
        }

        @Override
        protected boolean isIncoming() {
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
            // Hides and stops the wheel once the image is ready. False leaves display to Glide.
            progressWheel.setVisibility(View.GONE);
            progressWheel.stopSpinning();
            return false;
        }

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            // Failure also ends the spinner. False lets the error drawable appear.
            progressWheel.setVisibility(View.GONE);
            progressWheel.stopSpinning();
            return false;
        }

        @OnClick(R.id.image_avatar)
        protected void onAvatarClicked(@NonNull View view) {
            onProfileAvatarClicked(this);
        }
    }
}
