/*
 * Shows a sticker in a chat message row and lines the row up for incoming or outgoing messages.
 * bindSticker is the entry point: it mirrors the row's layout rules, then starts the progress
 * wheel and picks a GIF or bitmap load through Glide based on the sticker URL. The load callbacks
 * share the progress wheel with setStickerImage and stop it whether the load succeeds or fails.
 * The message model, profile image and info views come from ChatMessageViewHolder.
 */
package com.selmevex.ui.adapters.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;
import com.selmevex.utils.Utils;

/**
 * Description: VH of Sticker message
 */

public class ChatStickerViewHolder extends ChatMessageViewHolder {

    /**
     * Holds the sticker image; setAlignment anchors it beside the user image and uses it as the
     * anchor for the info content.
     */
    @BindView(R.id.image_container)
    RelativeLayout container;
    @BindView(R.id.imgMessage)
    ImageView imgMessage;
    @BindView(R.id.progress_wheel)
    ProgressWheel progressWheel;
    /**
     * Taken from the item view once and reused as the Glide context for every bind of this
     * recycled holder.
     */
    private Context mContext;

    public ChatStickerViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mContext = itemView.getContext();
    }

    /**
     * Call after data is set on the holder, since both alignment and the URL come from getData().
     */
    public void bindSticker() {
        setAlignment(getData().isIncoming());
        progressWheel.setVisibility(View.GONE);
        setStickerImage();
    }

    /**
     * The wheel spins from here until one of the Glide listeners calls stopProgress.
     */
    private void setStickerImage() {
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();
        // Utils.isGif decides the decode path: GIFs need asGif to animate, while other URLs are
        // decoded as a still bitmap.
        if (Utils.isGif(getData().getStickerURL()))
            loadGif();
        else
            loadBitmap();
    }

    private void loadBitmap() {
        // Glide shows the placeholder while loading, a 20% size thumbnail first, and the
        // broken-file icon on failure.
        Glide.with(mContext)
                .load(getData().getStickerURL())
                .asBitmap()
                .placeholder(R.drawable.ic_image_area)
                .error(R.drawable.broken_file_icon)
                .thumbnail(0.2f)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide still put the error drawable into imgMessage.
                        stopProgress();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        stopProgress();
                        // Returning false leaves Glide to set the bitmap on the target itself.
                        return false;
                    }
                })
                .into(imgMessage);
    }

    private void loadGif() {
        Glide.with(mContext)
                .load(getData().getStickerURL())
                .asGif()
                .placeholder(R.drawable.ic_image_area)
                .error(R.drawable.broken_file_icon)
                .listener(new RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                        stopProgress();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        stopProgress();
                        return false;
                    }
                })
                .into(imgMessage);
    }

    /**
     * Both hides and stops the wheel so a hidden wheel does not keep animating.
     */
    private void stopProgress() {
        progressWheel.setVisibility(View.GONE);
        progressWheel.stopSpinning();
    }

    /**
     * Every rule is set on each bind, with 0 clearing the side not in use, because a recycled
     * holder keeps the rules from its previous message.
     */
    private void setAlignment(boolean isIncoming) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Incoming messages put the container right of the user image; outgoing ones put it left
        // of it.
        params.addRule(RelativeLayout.RIGHT_OF, isIncoming ? R.id.user_image : 0);
        params.addRule(RelativeLayout.LEFT_OF, isIncoming ? 0 : R.id.user_image);
        container.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsProfileImg = (RelativeLayout.LayoutParams) profileImg.getLayoutParams();
        // A non-zero value turns the parent-alignment rule on and 0 turns it off, so exactly one
        // side is active.
        paramsProfileImg.addRule(RelativeLayout.ALIGN_PARENT_LEFT, isIncoming ? 1 : 0);
        paramsProfileImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, !isIncoming ? 1 : 0);
        profileImg.setLayoutParams(paramsProfileImg);
        RelativeLayout.LayoutParams paramsTxt = (RelativeLayout.LayoutParams) infoContent.getLayoutParams();
        // The info content follows the container's left edge for incoming rows and its right edge
        // for outgoing rows.
        paramsTxt.addRule(RelativeLayout.ALIGN_LEFT, isIncoming ? R.id.image_container : 0);
        paramsTxt.addRule(RelativeLayout.ALIGN_RIGHT, !isIncoming ? R.id.image_container : 0);
        infoContent.setLayoutParams(paramsTxt);
    }
}
