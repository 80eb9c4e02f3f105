/*
 * Shows an image or location chat message inside a bubble. bindImage reads the holder's message
 * data, aligns the bubble and avatar for its direction, attaches tap and long-press handlers, and
 * then loads the message's image URL through Glide while a progress wheel spins. When the image
 * arrives, the view's layout size is set from the bitmap's aspect ratio against a fixed width
 * given at construction. The creator also supplies the bubble backgrounds for each direction, and
 * the avatar and info views come from the base holder.
 */
package com.selmevex.ui.adapters.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;
import com.selmevex.models.ChatMessageModel;
import com.selmevex.ui.adapters.ChatRecyclerAdapter;
import com.selmevex.utils.BitmapUtils;
import com.selmevex.utils.TJLog;

public class ChatImageViewHolder extends ChatMessageViewHolder {

    @BindView(R.id.image_container)
    public RelativeLayout container;

    @BindView(R.id.progress_wheel)
    public ProgressWheel progressWheel;

    @BindView(R.id.imgMessage)
    public RoundedImageView imgMessage;

    private Context mContext;

    /**
     * Width given to a loaded image; height follows the image's aspect ratio. Half of it is used
     * for both sides when no bitmap is available.
     */
    private final int IMAGE_SIZE;

    /**
     * Background resource ids for the outgoing and incoming bubble.
     */
    private final int outcomingBubble;
    private final int incomingBubble;

    /**
     * May be null; every handler checks it before forwarding.
     */
    private ChatRecyclerAdapter.ChatMessageClickListener mMessageClickListener;

    public ChatImageViewHolder(View itemView, ChatRecyclerAdapter.ChatMessageClickListener messageClickListener,
                           int imageSize, int outcoming, int incoming) {
        super(itemView);

        // Fills the @BindView fields; it has to run before any of them is used.
        ButterKnife.bind(this, itemView);

        outcomingBubble = outcoming;
        incomingBubble = incoming;

        mContext = itemView.getContext();

        mMessageClickListener = messageClickListener;

        this.IMAGE_SIZE = imageSize;
    }

    public void bindImage() {

        ChatMessageModel data = getData();

        // With no data the views keep whatever the previous bind left.
        if (data == null)
            return;

        setAlignment(data.isIncoming());

        // The wheel is hidden first so content types other than image and location show no
        // spinner; setPlaceHolderImage turns it on again.
        progressWheel.setVisibility(View.GONE);

        switch (data.getContentType()) {
            case IMAGE:
                // Handlers are set again on every bind, replacing those of the previous item. The
                // position is read at tap time, so it stays current after rows shift.
                imgMessage.setOnClickListener(v -> {
                    if (mMessageClickListener != null)
                        mMessageClickListener.onClick(getAdapterPosition(), v, data);
                });
                imgMessage.setOnLongClickListener(v -> {
                    if (mMessageClickListener != null)
                        mMessageClickListener.onLongClick(getAdapterPosition(), v, data);
                    // Returning true consumes the long press, so the click handler does not also
                    // fire.
                    return true;
                });

                setPlaceHolderImage();

                break;

            case LOCATION:
                // Location messages get the same handlers and load whatever getImageURL returns.
                imgMessage.setOnClickListener(v -> {
                    if (mMessageClickListener != null)
                        mMessageClickListener.onClick(getAdapterPosition(), v, data);
                });
                imgMessage.setOnLongClickListener(v -> {
                    if (mMessageClickListener != null)
                        mMessageClickListener.onLongClick(getAdapterPosition(), v, data);
                    return true;
                });

                setPlaceHolderImage();
                break;

        }

    }

    /**
     * Each rule is set for both directions, with 0 clearing it. A recycled holder that switches
     * direction therefore drops the rules from its previous layout.
     */
    public void setAlignment(boolean isIncoming) {

        container.setBackgroundResource(!isIncoming ? outcomingBubble : incomingBubble);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Incoming puts the bubble right of the avatar; outgoing puts it left of the avatar.
        lp.addRule(RelativeLayout.RIGHT_OF, isIncoming ? R.id.user_image : 0);
        lp.addRule(RelativeLayout.LEFT_OF, isIncoming ? 0 : R.id.user_image);
        container.setLayoutParams(lp);

        RelativeLayout.LayoutParams profileImageViewLayoutParams = (RelativeLayout.LayoutParams) profileImg.getLayoutParams();
        // Incoming pins the avatar to the parent's left edge; outgoing pins it to the right edge.
        profileImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, isIncoming ? 1 : 0);
        profileImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, !isIncoming ? 1 : 0);
        profileImg.setLayoutParams(profileImageViewLayoutParams);

        RelativeLayout.LayoutParams infoContentLayoutParam = (RelativeLayout.LayoutParams) infoContent.getLayoutParams();
        // The info row lines up with the bubble's left edge when incoming and its right edge when
        // outgoing.
        infoContentLayoutParam.addRule(RelativeLayout.ALIGN_LEFT, isIncoming ? R.id.image_container : 0);
        infoContentLayoutParam.addRule(RelativeLayout.ALIGN_RIGHT, !isIncoming ? R.id.image_container : 0);
        infoContent.setLayoutParams(infoContentLayoutParam);
    }

    private void setPlaceHolderImage() {

        // The spinner stays up until Glide's listener reports success or failure.
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();

        // The model is read again through getData, not passed in. ALL keeps both the source and
        // the transformed result in the disk cache.
        Glide.with(mContext)
                .load(getData().getImageURL())
                .placeholder(R.drawable.ic_image_area)
                .error(R.drawable.broken_file_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        progressWheel.setVisibility(View.GONE);
                        progressWheel.stopSpinning();

                        // Returning false leaves the failure unhandled, so Glide still shows the
                        // error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        progressWheel.setVisibility(View.GONE);
                        progressWheel.stopSpinning();

                        // lp is the object already attached to imgMessage and is changed in place,
                        // with no setLayoutParams call.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgMessage.getLayoutParams();
                        Bitmap bitmap = BitmapUtils.drawableToBitmap(resource);

                        setImageViewSize(lp, bitmap);

                        // Returning false lets Glide put the drawable into imgMessage as usual.
                        return false;
                    }
                })
                .into(imgMessage);
    }

    /**
     * Width is fixed and height follows the aspect ratio. With IMAGE_SIZE 400 and an 800x600
     * bitmap, scale is 1.333 and the view becomes 400x300. A 600x800 bitmap gives 400x533 after
     * truncation. A null bitmap gives a 200x200 square.
     */
    private void setImageViewSize(ViewGroup.LayoutParams lp, Bitmap bitmap) {
        if (bitmap == null) {
            lp.width = IMAGE_SIZE / 2;
            lp.height = IMAGE_SIZE / 2;
        } else {
            float scale = (float) bitmap.getWidth() / bitmap.getHeight();
            lp.width = IMAGE_SIZE;
            lp.height = (int) (IMAGE_SIZE / scale);

            TJLog.d("item", "Size view(" + lp.width + " " + lp.height + ")  bitmap(" + bitmap.getWidth() + " " + bitmap.getHeight() + ")");
        }
    }

}
