/*
 * Feeds a chat list to a RecyclerView by routing each item to one of five row delegates, and acts
 * as the callbacks object those delegates call. Row taps arrive as generic item events, are sorted
 * here by view type and sent on as typed events to ClickCallbacks. Profile, gender and translation
 * data are pulled from the Callbacks object. A weak reference to the attached RecyclerView is used
 * to find holders and to scroll. The Glide request manager is created on attach, so avatars can
 * only load after onAttachedToRecyclerView has run.
 */
package com.selmevex.ui.adapters.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.selmevex.R;
import com.selmevex.managers.chat.MessageType;
import com.selmevex.models.ChatMessageModel;
import com.selmevex.models.ProfileModel;
import com.selmevex.models.ProgressMessageModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.adapters.reversible.AdapterReversibleItemDelegateManager;
import com.selmevex.ui.adapters.reversible.ReversibleListDelegationAdapter;
import com.selmevex.utils.Locale;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ChatAdapter extends ReversibleListDelegationAdapter<ChatAdapter.Item>
        implements AbsChatItemDelegate.Callbacks, TextItemDelegate.Callbacks, ProgressItemDelegate.Callbacks {

    // region Inner

    private static final int ITEM_TYPE_MESSAGE = 1;
    private static final int ITEM_TYPE_IMAGE = 2;
    private static final int ITEM_TYPE_STICKER = 3;
    private static final int ITEM_TYPE_PROGRESS = 4;
    private static final int ITEM_TYPE_TYPING = 5;

    /**
     * Shared static formatters use the default locale and time zone; "HH:mm" is a 24-hour clock,
     * so 2:05 PM prints as 14:05.
     */
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

    public interface Item extends AdapterReversibleItemDelegateManager.ReversibleItem { }

    public interface ClickCallbacks {
        void onProfileClicked(@NonNull ProfileModel profile, boolean isIncoming);
        void onMessageClicked(@NonNull ChatMessageModel message, int position, boolean isIncoming);
        void onMessageLongClicked(@NonNull ChatMessageModel message, int position, boolean isIncoming);
        void onImageClicked(@NonNull ImageView imageView, @NonNull ChatMessageModel message, int position, boolean isIncoming);
        void onLocationClicked(@NonNull ChatMessageModel message, int position, boolean isIncoming);
        void onCancelLoadingClicked(@NonNull ProgressMessageModel message, int position);
    }

    public interface Callbacks {
        @NonNull ProfileModel getProfile(boolean isIncoming);
        void translateMessage(@NonNull ChatMessageModel message, @NonNull TextItemDelegate.TranslationFallback fallback);
    }

    // endregion

    private ClickCallbacks clickCallbacks;
    private Callbacks callbacks;
    private RequestManager imageRequestManager;
    /**
     * Starts as a reference to null, so get() returns null instead of throwing before the adapter
     * is attached.
     */
    private WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ChatAdapter(@NonNull ClickCallbacks clickCallbacks, @NonNull Callbacks callbacks) {
        this.clickCallbacks = clickCallbacks;
        this.callbacks = callbacks;

        // Each view-type key pairs with one delegate; the text and progress delegates take this
        // adapter twice, once for the shared chat callbacks and once for their own callback
        // interface.
        delegatesManager.addDelegate(ITEM_TYPE_MESSAGE, new TextItemDelegate(this, this));
        delegatesManager.addDelegate(ITEM_TYPE_IMAGE, new ImageItemDelegate(this));
        delegatesManager.addDelegate(ITEM_TYPE_STICKER, new StickerItemDelegate(this));
        delegatesManager.addDelegate(ITEM_TYPE_PROGRESS, new ProgressItemDelegate(this, this));
        delegatesManager.addDelegate(ITEM_TYPE_TYPING, new TypingItemDelegate(this));
    }

    // region Callbacks for items

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerViewRef = new WeakReference<>(recyclerView);
        // Tied to the list's context; loadProfileAvatar uses this manager.
        this.imageRequestManager = Glide.with(recyclerView.getContext());
    }

    @Override
    public void onItemClicked(@NonNull Item item, int position, boolean isIncoming) {
        // position is the holder's adapter position at tap time, NO_POSITION while the row is
        // removed or the list redrawn. Such clicks, and clicks past the end, are dropped.
        if (position == RecyclerView.NO_POSITION || position >= items.size()) {
            return;
        }

        // The absolute value folds either sign of the manager's view type back onto the ITEM_TYPE
        // constants above.
        switch (Math.abs(delegatesManager.getItemViewType(items, position))) {
            case ITEM_TYPE_MESSAGE: {
                clickCallbacks.onMessageClicked((ChatMessageModel) item, position, isIncoming);
            } break;

            // Image rows carry both images and locations, so the content type picks the event;
            // only images also pass along the tapped ImageView.
            case ITEM_TYPE_IMAGE: {
                if (item instanceof ChatMessageModel && MessageType.LOCATION == ((ChatMessageModel) item).getContentType()) {
                    clickCallbacks.onLocationClicked((ChatMessageModel) item, position, isIncoming);
                }

                if (item instanceof ChatMessageModel && MessageType.IMAGE == ((ChatMessageModel) item).getContentType()) {
                    // The ImageView comes from the live holder at this position, cast to the
                    // incoming or outgoing holder class according to isIncoming.
                    RecyclerView.ViewHolder holder = recyclerViewRef.get().findViewHolderForAdapterPosition(position);
                    ImageView imageView = isIncoming
                            ? ((ImageItemDelegate.ViewHolderIn) holder).imagePic
                            : ((ImageItemDelegate.ViewHolderOut) holder).imagePic ;
                    clickCallbacks.onImageClicked(imageView, (ChatMessageModel) item, position, isIncoming);
                }
            } break;

            // Sticker, progress and typing rows send nothing on a tap.
            case ITEM_TYPE_STICKER: {
            } break;

            case ITEM_TYPE_PROGRESS: {
            } break;

            case ITEM_TYPE_TYPING: {
            } break;
        }
    }

    @Override
    public void onItemLongClicked(@NonNull Item item, int position, boolean isIncoming) {
        // Only text messages react to a long press; the other types land in empty cases.
        switch (Math.abs(delegatesManager.getItemViewType(items, position))) {
            case ITEM_TYPE_MESSAGE: {
                clickCallbacks.onMessageLongClicked((ChatMessageModel) item, position, isIncoming);
            } break;

            case ITEM_TYPE_IMAGE: {
            } break;

            case ITEM_TYPE_STICKER: {
            } break;

            case ITEM_TYPE_PROGRESS: {
            } break;

            case ITEM_TYPE_TYPING: {
            } break;
        }
    }

    @Override
    public void onProfileClicked(boolean isIncoming) {
        ProfileModel profileModel = callbacks.getProfile(isIncoming);
        clickCallbacks.onProfileClicked(profileModel, isIncoming);
    }

    @Override
    public int getMessageBackground(boolean isIncoming) {
        ProfileModel profileModel = callbacks.getProfile(isIncoming);
        // Comparing from the literal makes a null gender simply not male. For example, "MALE"
        // picks a blue bubble, while null or any other value picks pink.
        boolean isMale = "male".equalsIgnoreCase(profileModel.getGender());

        if (isIncoming) {
            return isMale ? R.drawable.bubble_chat_incoming_blue : R.drawable.bubble_chat_incoming_pink;
        } else {
            return isMale ? R.drawable.bubble_chat_outcoming_blue : R.drawable.bubble_chat_outcoming_pink;
        }
    }

    @Override
    public void loadProfileAvatar(@NonNull ImageView imageView, boolean isIncoming) {
        ProfileModel profileModel = callbacks.getProfile(isIncoming);

        String thumb = profileModel.getThumb();
        thumb = TextUtils.isEmpty(thumb) ? "http://" : thumb;

        imageRequestManager.load(thumb)
                .placeholder(R.drawable.tj_default_profile_img)
                .error(R.drawable.tj_default_profile_img)
                .crossFade()
                .bitmapTransform(new CropCircleTransformation(imageView.getContext()))
                .into(imageView);
    }

    @Override
    public boolean shouldShowDate(Item item, int position) {
        // A message in the first row always gets a date header. Otherwise a header appears only
        // when the previous row is also a message and at least 86,400,000 ms lie between the two.
        // That is elapsed time, not calendar days: 23:00 followed by 08:00 the next day is a
        // 9-hour gap and shows no header. Non-message rows never get one.
        if (item instanceof ChatMessageModel && position == 0) {
            return true;
        } else if (item instanceof ChatMessageModel && getItems().get(position - 1) instanceof ChatMessageModel) {
            ChatMessageModel current = (ChatMessageModel) item;
            ChatMessageModel previous = (ChatMessageModel) getItems().get(position - 1);
            return current.getTime() - previous.getTime() >= TimeUnit.DAYS.toMillis(1);
        } else {
            return false;
        }
    }

    @NonNull
    @Override
    public String getFormattedTime(long time) {
        return timeFormatter.format(time);
    }

    @NonNull
    @Override
    public String getFormattedDate(long time) {
        return dateFormatter.format(time);
    }

    @Nullable
    @Override
    public String getDefaultTranslation(@NonNull Context context, @NonNull ChatMessageModel message) {
        // Looks up a stored translation for the device's default locale; an empty string is
        // returned as null, so callers test only one case.
        String translation = message.getTranslation(Locale.getDefaultLocale(context));
        return TextUtils.isEmpty(translation) ? null : translation;
    }

    @Override
    public boolean isAutoTranslateEnabled(@NonNull Context context, @NonNull ChatMessageModel message) {
        // Reads one app-wide preference, which is true when it has never been set.
        return Preferences.get(context).boolValue(Preferences.Key.AUTO_TRANSLATE, true);
    }

    @Override
    public void translateMessage(@NonNull Context context, int position, @NonNull TextItemDelegate.TranslationFallback fallback) {
        // Any exception, such as a position past the end or a row that is not a message, ends the
        // call without invoking the fallback.
        try {
            ChatMessageModel message = (ChatMessageModel) items.get(position);
            String translation = getDefaultTranslation(context, message);

            // A cached translation is delivered at once; otherwise the request goes to Callbacks
            // and the answer arrives later through the lambda.
            if (!TextUtils.isEmpty(translation)) {
                fallback.onResult(message, translation);
            } else {
                callbacks.translateMessage(message, (m, t) -> {
                    try {
                        // The message is found again by indexOf, since rows may shift while the
                        // translation runs. A result of -1 leaves the list untouched, but the
                        // fallback still receives the text.
                        int current = items.indexOf(message);
                        if (current >= 0) {
                            items.set(current, message);
                        }
                        fallback.onResult(message, t);
                    } catch (Exception e) { }
                });
            }
        } catch (Exception e) { }
    }

    @Override
    public void onCancelClicked(@NonNull ProgressMessageModel message, int position) {
        clickCallbacks.onCancelLoadingClicked(message, position);
    }

    // endregion

    // region Base

    @Override
    public void setItems(List<Item> items) {
        super.setItems(items);

        notifyDataSetChanged();

        RecyclerView rv = recyclerViewRef.get();
        // Scrolls only while the list is still attached and non-empty; with zero items the target
        // index would be -1.
        if (rv != null && getItemCount() > 0) {
            rv.smoothScrollToPosition(getItemCount() - 1);
        }
    }

    @Override
    public void addItem(@NonNull Item item) {
        super.addItem(item);

        RecyclerView rv = recyclerViewRef.get();
        if (rv != null && getItemCount() > 0) {
            // Brings the newest entry into view after each append.
            rv.smoothScrollToPosition(getItemCount() - 1);
        }
    }

    @Override
    public void removeItem(@NonNull Item item) {
        super.removeItem(item);

        RecyclerView rv = recyclerViewRef.get();
        // After a removal, the view settles on whatever row is now last.
        if (rv != null && getItemCount() > 0) {
            rv.smoothScrollToPosition(getItemCount() - 1);
        }
    }

    // endregion
}
