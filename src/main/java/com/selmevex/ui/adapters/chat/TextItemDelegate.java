/*
 * Renders plain text chat messages, choosing an incoming or outgoing layout and holder by
 * direction. On bind, incoming holders ask the translation callbacks for a stored translation and
 * for the auto-translate setting. They then show either the translation or the original text, and
 * may start a translation request at once. Requests go through translateMessage with a fallback
 * that lands in onMessageTranslated. That method ignores results for a holder since rebound to
 * another message; otherwise it toggles between original and translated text. Outgoing holders
 * show only text, time, an optional date and the state.
 */
package com.selmevex.ui.adapters.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selmevex.R;
import com.selmevex.managers.chat.MessageType;
import com.selmevex.models.ChatMessageModel;

public class TextItemDelegate extends AbsChatItemDelegate<ChatMessageModel, AbsChatItemViewHolder<ChatMessageModel>> {
    /**
     * The type is this class's own Callbacks interface, which hides the inherited one of the same
     * name; the profile callbacks go to the superclass instead.
     */
    private Callbacks callbacks;

    public TextItemDelegate(@NonNull AbsChatItemDelegate.Callbacks<ChatMessageModel> profileCallbacks, @NonNull Callbacks translationCallbacks) {
        super(profileCallbacks);
        callbacks = translationCallbacks;
    }

    @Override
    protected boolean isForViewType(@NonNull ChatAdapter.Item data, int position) {
        // Matches content type MESSAGE; stickers are left to StickerItemDelegate.
        return data instanceof ChatMessageModel && MessageType.MESSAGE == (((ChatMessageModel) data).getContentType());
    }

    @Override
    protected AbsChatItemViewHolder<ChatMessageModel> onCreateViewHolder(@NonNull View itemView, boolean isIncoming) {
        return isIncoming ? new ViewHolderIn(itemView) : new ViewHolderOut(itemView);
    }

    @Override
    protected int getItemViewLayoutRes(boolean isIncoming) {
        return isIncoming ? R.layout.list_item_chat_msg_in : R.layout.list_item_chat_msg_out;
    }

    interface Callbacks {
        boolean isAutoTranslateEnabled(@NonNull Context context, @NonNull ChatMessageModel model);

        @Nullable
        String getDefaultTranslation(@NonNull Context context, @NonNull ChatMessageModel model);

        /**
         * The position identifies the message to translate, and the implementation reports back
         * through fallback with a model and the translated string.
         */
        void translateMessage(@NonNull Context context, int position, @NonNull TranslationFallback fallback);
    }

    public interface TranslationFallback {
        void onResult(@NonNull ChatMessageModel model, @NonNull String value);
    }

    class ViewHolderIn extends AbsChatItemViewHolder<ChatMessageModel> {
        @BindView(R.id.image_avatar)
        ImageView imageAvatar;
        @BindView(R.id.container)
        ViewGroup container;
        @BindView(R.id.text_message)
        TextView textMessage;
        @BindView(R.id.text_date)
        TextView textDate;
        @BindView(R.id.text_time)
        TextView textTime;
        @BindView(R.id.btn_translate)
        ImageView btnTranslate;

        /**
         * Remembers which message this holder shows, so a translation that arrives after the
         * holder was recycled can be recognised by identity and dropped.
         */
        private ChatMessageModel boundData;

        ViewHolderIn(View itemView) {
            super(itemView);
        }

        @Override
        protected boolean isIncoming() {
            return true;
        }

        @Override
        protected void onBind(@NonNull ChatMessageModel data) {
            container.setBackgroundResource(getMessageBackground(this));
            loadProfileAvatar(imageAvatar, this);
            boundData = data;
            textTime.setText(getFormattedTime(data.getTime()));
            String defTranslation = callbacks.getDefaultTranslation(itemView.getContext(), data);
            boolean translation = !TextUtils.isEmpty(defTranslation);
            // equalsIgnoreCase returns false for a null argument, so a missing translation never
            // counts as equal. Example: for the text Hola with the stored translation Hello and
            // auto-translate on, the row shows Hello and the button is visible; a stored hola
            // hides the button and keeps Hola.
            boolean equals = data.getText().equalsIgnoreCase(defTranslation);
            boolean autoTranslate = callbacks.isAutoTranslateEnabled(itemView.getContext(), data);
            // Stored translation replaces the text only with auto-translate on and when it differs from the original
            textMessage.setText(autoTranslate && translation && !equals ? defTranslation : data.getText());
            // Re-enabled on every bind, because the holder may be recycled while an earlier
            // request still had the button disabled.
            btnTranslate.setEnabled(true);
            btnTranslate.setVisibility(equals ? View.GONE : View.VISIBLE);
            // No stored translation yet: request one as if the button was pressed
            if (!equals && autoTranslate && !translation) {
                btnTranslate.callOnClick();
            }
            if (shouldShowDate(data, getAdapterPosition())) {
                textDate.setVisibility(View.VISIBLE);
                textDate.setText(getFormattedDate(data.getTime()));
            } else {
                textDate.setVisibility(View.GONE);
            }
        }

        @OnClick(R.id.image_avatar)
        protected void onAvatarClicked(@NonNull View sender) {
            onProfileAvatarClicked(this);
        }

        @OnClick(R.id.btn_translate)
        void onTranslateButtonClicked(@NonNull View sender) {
            // The button stays disabled until onMessageTranslated runs or the holder is bound
            // again, so a second request cannot start while one is pending.
            sender.setEnabled(false);
            // The fallback is a method reference to this holder and is checked against boundData
            // when it runs.
            callbacks.translateMessage(itemView.getContext(), getAdapterPosition(), this::onMessageTranslated);
        }

        private void onMessageTranslated(@NonNull ChatMessageModel originalData, @NonNull String translation) {
            // A reference comparison, not equals: only the very object bound last is accepted.
            if (originalData != boundData) {
                return;
            }
            btnTranslate.setEnabled(true);
            // The result acts as a toggle. If the row already shows this translation, for example
            // Hello arriving while Hello is displayed, the original text returns; otherwise the
            // translation replaces whatever is shown.
            boolean equals = textMessage.getText().toString().equalsIgnoreCase(translation);
            textMessage.setText(equals ? originalData.getText() : translation);
        }
    }

    /**
     * Outgoing rows keep no bound data and offer no translation, so their text is always the
     * original message text.
     */
    class ViewHolderOut extends AbsChatItemViewHolder<ChatMessageModel> {
        @BindView(R.id.image_avatar)
        ImageView imageAvatar;
        @BindView(R.id.container)
        ViewGroup container;
        @BindView(R.id.text_message)
        TextView textMessage;
        @BindView(R.id.text_date)
        TextView textDate;
        @BindView(R.id.text_time)
        TextView textTime;
        @BindView(R.id.text_state)
        TextView textState;

        ViewHolderOut(View itemView) {
            super(itemView);
        }

        @Override
        protected boolean isIncoming() {
            return false;
        }

        @Override
        protected void onBind(@NonNull ChatMessageModel data) {
            container.setBackgroundResource(getMessageBackground(this));
            loadProfileAvatar(imageAvatar, this);
            textMessage.setText(data.getText());
            textTime.setText(getFormattedTime(data.getTime()));
            if (shouldShowDate(data, getAdapterPosition())) {
                textDate.setVisibility(View.VISIBLE);
                textDate.setText(getFormattedDate(data.getTime()));
            } else {
                textDate.setVisibility(View.GONE);
            }
            // The state text is set last, from a string resource that the model's state provides.
            textState.setText(data.getState().getDescriptionRes());
        }

        @OnClick(R.id.image_avatar)
        protected void onAvatarClicked(@NonNull View sender) {
            onProfileAvatarClicked(this);
        }
    }
}
