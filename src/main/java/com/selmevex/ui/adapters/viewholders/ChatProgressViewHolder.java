/*
 * Shows a chat row carrying a progress value and a local bitmap. bindProgress loads the current
 * profile's thumbnail as a round avatar and sets the wheel to the model's progress. It then wires
 * the cancel button and displays the model's bitmap, sized to a fixed width with the bitmap's
 * aspect ratio. Views are bound through ButterKnife at construction, and cancel taps go to the
 * click listener given by the creator.
 */
package com.selmevex.ui.adapters.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;
import com.selmevex.managers.ProfileManager;
import com.selmevex.models.ProgressMessageModel;
import com.selmevex.ui.adapters.ChatRecyclerAdapter;
import com.selmevex.utils.TJLog;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ChatProgressViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.container)
    RelativeLayout container;

    @BindView(R.id.imgMessage)
    RoundedImageView imgMessage;

    @BindView(R.id.user_image)
    ImageView profileImg;

    @BindView(R.id.progress_wheel)
    ProgressWheel progressWheel;

    @BindView(R.id.cancel_action)
    ImageButton cancelButton;

    private Context mContext;

    private final int IMAGE_SIZE;

    private ChatRecyclerAdapter.ChatMessageClickListener mMessageClickListener;

    public ChatProgressViewHolder(View itemView, ChatRecyclerAdapter.ChatMessageClickListener messageClickListener, int imageSize) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        mContext = itemView.getContext();

        // Spinning starts once, at construction; bindProgress only sets the progress value.
        progressWheel.spin();

        IMAGE_SIZE = imageSize;
        mMessageClickListener = messageClickListener;
    }

    public void bindProgress(ProgressMessageModel progressMessageModel) {
        // The avatar comes from the current profile, not the model. One default image covers both
        // loading and failure, and the result is cropped to a circle.
        Glide.with(mContext)
                .load(ProfileManager.get().getProfile().getThumb())
                .placeholder(R.drawable.tj_default_profile_img)
                .error(R.drawable.tj_default_profile_img)
                .bitmapTransform(new CropCircleTransformation(mContext))
                .crossFade()
                .into(profileImg);

        progressWheel.setProgress(progressMessageModel.getProgress());
        // The listener is replaced on each bind; the position is read at tap time and sent along
        // with the model.
        cancelButton.setOnClickListener(v -> {
            if (mMessageClickListener != null)
                mMessageClickListener.onCancelClick(getAdapterPosition(), progressMessageModel);
        });

        // The size is set before the bitmap so the view is measured with the scaled dimensions;
        // setLayoutParams requests a new layout pass.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgMessage.getLayoutParams();
        setImageViewSize(lp, progressMessageModel.getBitmap());

        imgMessage.setLayoutParams(lp);
        // A null bitmap clears the image and leaves the view as a half-size square.
        imgMessage.setImageBitmap(progressMessageModel.getBitmap());
    }

    /**
     * Same sizing as the image holder: with IMAGE_SIZE 300, a 1200x400 bitmap gives scale 3.0 and
     * a 300x100 view; a null bitmap gives 150x150.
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
