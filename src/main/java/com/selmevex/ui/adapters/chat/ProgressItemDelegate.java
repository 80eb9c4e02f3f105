/*
 * Renders the row for a message whose upload is in progress, always as an outgoing item.
 * isForViewType accepts any ProgressMessageModel, and one layout and one holder type serve every
 * row. Each bind sets the background, avatar and wheel progress, and wires the cancel button. A
 * cancel tap goes to a second callback object, separate from the base Callbacks that the
 * constructor passes to super.
 */
package com.selmevex.ui.adapters.chat;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmevex.R;
import com.selmevex.models.ProgressMessageModel;

class ProgressItemDelegate extends AbsChatItemDelegate<ProgressMessageModel, ProgressItemDelegate.ViewHolderOut> {

    /**
     * Receives cancel taps. Inside this class the name Callbacks means the nested interface, not
     * AbsChatItemDelegate.Callbacks.
     */
    private Callbacks callbacks;

    public ProgressItemDelegate(@NonNull AbsChatItemDelegate.Callbacks<ProgressMessageModel> callbacks,
                                @NonNull Callbacks callbacks2) {
        super(callbacks);

        this.callbacks = callbacks2;
    }

    @Override
    protected boolean isForViewType(@NonNull ChatAdapter.Item item, int viewType) {
        return item instanceof ProgressMessageModel;
    }

    @Override
    protected ViewHolderOut onCreateViewHolder(@NonNull View view, boolean isIncoming) {
        // isIncoming is ignored, so every progress row gets the outgoing holder.
        return new ViewHolderOut(view);
    }

    @Override
    protected int getItemViewLayoutRes(boolean isIncoming) {
        // One layout for both directions, matching the single holder built above.
        return R.layout.list_item_chat_progress;
    }

    /**
     * Reports which progress item the user asked to cancel, together with its adapter position.
     */
    interface Callbacks {
        void onCancelClicked(@NonNull ProgressMessageModel item, int position);
    }

    /**
     * The main outgoing state ViewHolder used for the
     * chat items display.
     */
    public class ViewHolderOut extends AbsChatItemViewHolder<ProgressMessageModel> {

        @BindView(R.id.container)
        ViewGroup container;

        @BindView(R.id.image_avatar)
        ImageView imageAvatar;
        @BindView(R.id.image_pic)
        ImageView imagePic;
        @BindView(R.id.progress_wheel)
        ProgressWheel progressWheel;

        @BindView(R.id.btn_cancel)
        ImageButton btnCancel;

        public ViewHolderOut(View view) {
            super(view);
        }

        @Override
        protected void onBind(@NonNull ProgressMessageModel model) {
            container.setBackgroundResource(getMessageBackground(this));

            loadProfileAvatar(imageAvatar, this);

            // The wheel shows the model's current progress. The value is set on each bind, so
            // progress changes appear only when the row is bound again.
            progressWheel.setProgress(model.getProgress());

            // Each bind replaces the previous listener, so a recycled row never cancels an old
            // model. The position is read at click time, and it can be RecyclerView.NO_POSITION
            // (-1) if the item has already left the adapter.
            btnCancel.setOnClickListener(view -> callbacks.onCancelClicked(model, getAdapterPosition()));
        }

        @Override
        protected boolean isIncoming() {
            return false;
        }

        @OnClick(R.id.image_avatar)
        protected void onAvatarClicked(@NonNull View view) {
            onProfileAvatarClicked(this);
        }
    }
}
