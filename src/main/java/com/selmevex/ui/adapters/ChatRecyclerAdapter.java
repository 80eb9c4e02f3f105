/*
 * Drives the chat screen's RecyclerView from a database cursor of message ids for one other user,
 * followed by in-memory upload progress items. Positions below size map to stored messages, each
 * read through a fresh row cursor that callers close. When the other user is typing, the last of
 * those positions is an extra typing row that has no id behind it. Positions from size upward
 * index the progress list. A bind runs getItemViewType, then setGeneralInfo, which fills the
 * holder's model from the row and sets the time, date header, avatar and delivery state. Text rows
 * also handle alignment, translation toggling and on-demand translation requests. destroy() must
 * be called to close the id cursor.
 */
package com.selmevex.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.selmevex.R;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.TranslationManager;
import com.selmevex.managers.chat.MessageState;
import com.selmevex.managers.chat.MessageType;
import com.selmevex.models.ChatMessageModel;
import com.selmevex.models.ProgressMessageModel;
import com.selmevex.providers.Preferences;
import com.selmevex.ui.adapters.viewholders.ChatImageViewHolder;
import com.selmevex.ui.adapters.viewholders.ChatMessageViewHolder;
import com.selmevex.ui.adapters.viewholders.ChatProgressViewHolder;
import com.selmevex.ui.adapters.viewholders.ChatStickerViewHolder;
import com.selmevex.ui.adapters.viewholders.ChatTextViewHolder;
import com.selmevex.utils.Locale;
import com.selmevex.utils.TJTracker;
import com.selmevex.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final static int TYPE_TEXT = 1;
    public final static int TYPE_PROGRESS = 2;
    public final static int TYPE_IMAGE = 3;
    public final static int TYPE_STICKER = 4;

    public interface ChatMessageClickListener {
        void onClick(int position, View view, ChatMessageModel message);

        void onLongClick(int position, View view, ChatMessageModel message);

        void onCancelClick(int position, ProgressMessageModel model);
    }

    /**
     * Shared by image and progress holders through their constructors, so it should be set before
     * rows are created.
     */
    private ChatMessageClickListener messageClickListener;
    /**
     * Number of stored messages, plus one while isTyping is true; progress items are counted
     * separately in getItemCount.
     */
    private int size;
    private String nickname;
    private String userURL;
    private String myURL;
    /**
     * Cursor of message ids; column 0 is the base id passed to getChatMessageForBaseId. It is
     * replaced and closed by loadIds.
     */
    private Cursor ids;
    private boolean isTyping;
    private String userId;
    private boolean autoTranslate;
    /**
     * Three fifths of the display width, so 648 px on a 1080 px wide screen; it is passed to image
     * and progress holders.
     */
    private final int IMAGE_SIZE;
    private View.OnClickListener profileClickListener;
    private int outcomingBubble = R.drawable.bubble_chat_outcoming_pink;
    private int incomingBubble = R.drawable.bubble_chat_incoming_pink;
    SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    SimpleDateFormat dataFormatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * One day in milliseconds; a gap larger than this between consecutive messages shows a date
     * header.
     */
    final long anotherDay = 86400000;
    /**
     * Ids of messages whose translation the user has toggled off; those rows show the original
     * text.
     */
    private ArrayList<String> selectedTranslations = new ArrayList<>();
    /**
     * Pending items shown after all messages; the item at index i sits at adapter position size +
     * i.
     */
    ArrayList<ProgressMessageModel> mProgressMessageModels = new ArrayList<ProgressMessageModel>();

    /**
     * The other user's avatar, nickname and incoming bubble colour arrive asynchronously, and the
     * whole list is redrawn when they do. Until then, incoming rows use the pink bubble and no
     * avatar URL.
     */
    public ChatRecyclerAdapter(Context context, String userId){
        this.userId = userId;
        this.myURL = ProfileManager.get().getProfile().getThumb();
        ServiceManager.get().getUserProfile(userId,
                (success, model) -> {
            if(success && model != null) {
                this.userURL = model.getThumb();
                if(!TextUtils.isEmpty(model.getNickname()))
                    nickname = model.getNickname();
                incomingBubble = "Male".equalsIgnoreCase(model.getGender())? R.drawable.bubble_chat_incoming_blue: R.drawable.bubble_chat_incoming_pink;
                notifyDataSetChanged();
            }
        });
        loadIds();
        autoTranslate = Preferences.get(context).boolValue(Preferences.Key.AUTO_TRANSLATE, true);
        if(ProfileManager.get().getProfile() != null)
            outcomingBubble = "male".equalsIgnoreCase(ProfileManager.get().getProfile().getGender()) ? R.drawable.bubble_chat_outcoming_blue : R.drawable.bubble_chat_outcoming_pink;
        // Integer arithmetic multiplies before dividing, so no precision is lost before the final
        // division.
        IMAGE_SIZE = Utils.getDisplayWidth(context) * 3 / 5;
    }

    /**
     * Example: with 10 stored messages, turning typing on makes size 11 and inserts the row at
     * position 10. Turning it off reloads the count: if no message arrived, size drops to 10 and
     * position 10 is removed. If one did arrive, size stays 11 and position 10, the former typing
     * row, is redrawn as that message.
     */
    public void showTyping(boolean typing){
        if(typing == isTyping)
            return;

        isTyping = typing;

        if(isTyping){
            size++;
            notifyItemInserted(size - 1);
        }else{
            int tmp = size;
            loadIds();
            if(tmp > size)
                notifyItemRemoved(size);
            else
                notifyItemChanged(size - 1);
        }
    }

    /**
     * On failure the error is logged and the previous cursor and size stay in place.
     */
    public void loadIds(){
        try {
            Cursor newIds = ChatDataBaseHelper.getInstance().getChatHistoryIDsForUser(userId);
            size = newIds.getCount();
            if(isTyping)
                size++;
            // The old cursor is closed only if the helper returned a different object, so a shared
            // cursor is not closed while in use.
            if(ids != null && ids != newIds)
                ids.close();
            ids = newIds;
        }catch (Exception e){
            e.printStackTrace();
            TJTracker.logMessage(TJTracker.Priority.ERROR, "loadIds", e.getLocalizedMessage());
        }
    }

    /**
     * Returns a ProgressMessageModel for positions at or past size, or a new message Cursor that
     * the caller must close. It returns null for the typing row, because the id cursor has one row
     * fewer than size, and null on any exception.
     */
    public Object getItem(int pos){
        try {
            if (pos >= size)
                return mProgressMessageModels.get(pos - size);
            if (ids != null && ids.moveToPosition(pos))
                return ChatDataBaseHelper.getInstance().getChatMessageForBaseId(ids.getLong(0));
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public void addProgressItem(ProgressMessageModel model) {
        mProgressMessageModels.add(model);
        // New progress items are always appended, so the inserted position is the last one; for
        // example, with size 10 the first item lands at 10.
        notifyItemInserted(size + mProgressMessageModels.size() - 1);
    }

    public void removeProgressItem(ProgressMessageModel model) {
        int index = mProgressMessageModels.indexOf(model);
        if (index < 0)
            return;

        mProgressMessageModels.remove(index);
        notifyItemRemoved(size + index);
    }

    public void updateProgressItem(ProgressMessageModel model) {
        int index = mProgressMessageModels.indexOf(model);
        if (index < 0)
            return;

        notifyItemChanged(size + index);
    }

    /**
     * The message cursor starts before its first row, so moveToNext reads the row. The cursor is
     * closed in finally on every path. Null, for the typing row, an unmapped message type or an
     * exception all give TYPE_TEXT.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= size)
            return TYPE_PROGRESS;
        Cursor c = null;
        try {
            c = (Cursor) getItem(position);
            if (c != null && c.moveToNext()) {
                int type = c.getInt(c.getColumnIndex("type"));
                switch (MessageType.from(type)) {
                    case MESSAGE:
                        return TYPE_TEXT;
                    case IMAGE:
                        return TYPE_IMAGE;
                    case LOCATION:
                        return TYPE_IMAGE;
                    case STICKER:
                        return TYPE_STICKER;
                }
            }
            return TYPE_TEXT;
        }catch (Exception e){
            TJTracker.logMessage(TJTracker.Priority.WARNING, "getItemViewType", e.getLocalizedMessage());
        }finally {
            if(c != null)
                c.close();
        }
        return TYPE_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        // An unknown viewType leaves viewHolder null.
        switch (viewType) {
            case TYPE_TEXT:
                // Rows are inflated without a parent, so the item layout's root layout params are
                // not applied from the parent.
                view = inflater.inflate(R.layout.activity_chat_list_view_text_item, null);
                viewHolder = new ChatTextViewHolder(view);
                break;
            case TYPE_IMAGE:
                view = inflater.inflate(R.layout.activity_chat_list_view_image_item, null);
                viewHolder = new ChatImageViewHolder(view, messageClickListener, IMAGE_SIZE, outcomingBubble, incomingBubble);
                break;
            case TYPE_PROGRESS:
                view = inflater.inflate(R.layout.activity_chat_list_view_progress_item, null);
                viewHolder = new ChatProgressViewHolder(view, messageClickListener, IMAGE_SIZE);
                break;
            case TYPE_STICKER:
                view = inflater.inflate(R.layout.activity_chat_list_view_sticker_item, null);
                viewHolder = new ChatStickerViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The view type is recomputed from the current data, which can differ from the type the
        // holder was created for once the data changes.
        try {
            switch (getItemViewType(position)) {
                case TYPE_TEXT:
                    bindMessage((ChatTextViewHolder) holder, position);
                    break;
                case TYPE_IMAGE:
                    setGeneralInfo((ChatImageViewHolder) holder, position);
                    ((ChatImageViewHolder) holder).bindImage();
                    break;
                case TYPE_STICKER:
                    setGeneralInfo((ChatStickerViewHolder) holder, position);
                    ((ChatStickerViewHolder) holder).bindSticker();
                    break;
                case TYPE_PROGRESS:
                    ((ChatProgressViewHolder) holder).bindProgress(mProgressMessageModels.get(position - size));
                    break;
            }
        }catch (ClassCastException e){
            // Falls back to binding by the holder's actual class when the recomputed type does not
            // match it.
            if(holder instanceof ChatImageViewHolder){
                setGeneralInfo((ChatImageViewHolder) holder, position);
                ((ChatImageViewHolder) holder).bindImage();
            }else if(holder instanceof ChatTextViewHolder){
                bindMessage((ChatTextViewHolder) holder, position);
            }else if(holder instanceof ChatProgressViewHolder){
                ((ChatProgressViewHolder) holder).bindProgress(mProgressMessageModels.get(position - size));
            }else if(holder instanceof ChatStickerViewHolder){
                setGeneralInfo((ChatStickerViewHolder) holder, position);
                ((ChatStickerViewHolder) holder).bindSticker();
            }
        }
    }

    /**
     * The typing row is recognised only by its position, the last message slot while isTyping is
     * set. It shows the typing indicator with the other user's avatar and is aligned as incoming.
     */
    void bindMessage(ChatTextViewHolder chatHolder, final int position){
        if(position == size - 1 && isTyping){
            chatHolder.contentWithBG.setVisibility(View.VISIBLE);
            chatHolder.translImg.setVisibility(View.GONE);
            chatHolder.txtMessage.setVisibility(View.GONE);
            chatHolder.infoContent.setVisibility(View.GONE);
            chatHolder.txtInfo.setVisibility(View.GONE);
            chatHolder.typing.setVisibility(View.VISIBLE);
            chatHolder.deliveryText.setVisibility(View.GONE);
            Glide.with(chatHolder.itemView.getContext())
                    .load(userURL)
                    .placeholder(R.drawable.tj_default_profile_img)
                    .error(R.drawable.tj_default_profile_img)
                    .crossFade()
                    .bitmapTransform(new CropCircleTransformation(chatHolder.itemView.getContext()))
                    .into(chatHolder.profileImg);
            setAlignment(chatHolder, true);
            return;
        }

        // The holder's model is filled by setGeneralInfo just below, so it holds this row's
        // message before any of its fields are read.
        final ChatMessageModel data = chatHolder.getData();
        setGeneralInfo(chatHolder, position);
        // A message with no data is deleted from the database. The reload is posted so that its
        // full redraw runs after this bind instead of inside it. The content type is forced to
        // MESSAGE so the row still renders as text for now.
        if(data.getMessageData() == null){
            ChatDataBaseHelper.getInstance().removeMessage(data.getId());
            chatHolder.itemView.post(this::reload);
            data.setContentType(MessageType.MESSAGE);
        }

        boolean isIncoming = data.isIncoming();
        setAlignment(chatHolder, isIncoming);
        if(MessageState.ERROR == data.getState())
            chatHolder.contentWithBG.setAlpha(0.5f);
        else
            chatHolder.contentWithBG.setAlpha(1.0f);

        chatHolder.contentWithBG.setVisibility(View.VISIBLE);
        chatHolder.translImg.setVisibility(View.GONE);
        chatHolder.typing.setVisibility(View.GONE);
        chatHolder.infoContent.setVisibility(View.VISIBLE);
        chatHolder.txtInfo.setVisibility(View.VISIBLE);

        // Only text messages are handled here; other content types keep just the general info set
        // above.
        switch (data.getContentType()) {
            case MESSAGE:
                chatHolder.content.setVisibility(View.VISIBLE);
                // A tap only toggles the id in selectedTranslations; the row shows the switched
                // text on its next bind.
                chatHolder.content.setOnClickListener(v -> {
                    if(selectedTranslations.contains(data.getId()))
                        selectedTranslations.remove(data.getId());
                    else
                        selectedTranslations.add(data.getId());

                    if (messageClickListener != null)
                        messageClickListener.onClick(position, v, data);
                });
                chatHolder.content.setOnLongClickListener(v -> {
                    if (messageClickListener != null)
                        messageClickListener.onLongClick(position, v, data);
                    return true;
                });

                String message = data.getText();
                if (MessageState.ERROR == data.getState())
                    chatHolder.tvMessageError.setVisibility(View.VISIBLE);
                else
                    chatHolder.tvMessageError.setVisibility(View.GONE);

                chatHolder.txtMessage.setVisibility(View.VISIBLE);
                chatHolder.txtMessage.setText(message);
                String language = Locale.getDefaultLocale(chatHolder.itemView.getContext());
                String translation = data.getTranslation(language);
                if(translation != null && !TextUtils.isEmpty(translation)) {
                    // A stored translation is hidden when the message is already in the device
                    // language, auto-translate is off, or the translation matches the text
                    // ignoring case.
                    if (data.getLang().equalsIgnoreCase(language) || !autoTranslate || translation.equalsIgnoreCase(data.getText())) {
                        chatHolder.translImg.setVisibility(View.GONE);
                    } else {
                        chatHolder.translImg.setVisibility(View.VISIBLE);
                        if(selectedTranslations.contains(data.getId())){
                            chatHolder.txtMessage.setText(data.getText());
                            Drawable drawable = ContextCompat.getDrawable(chatHolder.itemView.getContext(), R.drawable.ic_translate_white);
                            chatHolder.translImg.setImageDrawable(drawable);
                        }else {
                            chatHolder.txtMessage.setText(translation);
                            Drawable drawable = ContextCompat.getDrawable(chatHolder.itemView.getContext(), R.drawable.ic_translate_white_selected);
                            chatHolder.translImg.setImageDrawable(drawable);
                        }
                    }
                }else if(autoTranslate && data.isIncoming() && !data.getLang().equalsIgnoreCase(language) && !data.isInProgress() && !data.isEmoji()) {
                    data.setInProgress(true);
                    final String requestedId = data.getId();
                    TranslationManager.getInstance().translate(data.getText(), (success, data1) -> {
                        data.setInProgress(false);
                        // The holder may have been rebound to another message while the request
                        // ran; in that case the result is dropped.
                        if (!TextUtils.equals(requestedId, data.getId()))
                            return;
                        if (success && data1.getCode().equalsIgnoreCase("200")) {
                            String newTranslation = data1.getText();
                            // If the translation matches the original, the message is marked as
                            // being in the device language, both in memory and in the database.
                            // Later binds then skip translation for it.
                            if (newTranslation.equalsIgnoreCase(data.getText())) { // set equals language
                                ChatMessageModel tmp = data;
                                tmp.setLang(language);
                                ChatDataBaseHelper.getInstance().updateMessagesLang(tmp.getId(), language);
                                return;
                            }
                            data.addTranslation(language, newTranslation);
                            // The whole translation set is written back to the database before the
                            // row is redrawn with the new text.
                            ChatDataBaseHelper.getInstance().updateTranslation(data.getId(), data.getTranslation());
                            notifyItemChanged(position);
                        }
                    });
                }

                break;
        }
    }

    /**
     * When the row cursor is missing or empty, the method returns early, so the avatar, delivery
     * text and profile click are not set either.
     */
    public void setGeneralInfo(ChatMessageViewHolder chatHolder, final int position) {
        ChatMessageModel data = chatHolder.getData();
        Cursor cursor = (Cursor) getItem(position);
        // nothing to bind when the message row is missing
        if (cursor == null)
            return;
        try {
            if (!cursor.moveToNext())
                return;
            data.setData(cursor);
            cursor.close();
            // Times show as hours and minutes; the date header uses year-month-day.
            String date = timeFormatter.format(data.getTime());
            chatHolder.txtInfo.setText(date);
            if(position != 0) {
                cursor = (Cursor) getItem(position - 1);
            }else{
                cursor = null;
            }

            // Elapsed time is compared, not calendar days. A message at 11:00 after one at 10:00
            // the day before shows a header (25 h), but one at 01:00 after one at 23:00 does not
            // (2 h). The first row always gets a header.
            if (position == 0 || (cursor != null && cursor.moveToNext() && data.getTime() - cursor.getLong(cursor.getColumnIndex("date")) > anotherDay)) {
                date = dataFormatter.format(data.getTime());
                chatHolder.txtData.setText(date);
                chatHolder.txtData.setVisibility(View.VISIBLE);
            } else {
                chatHolder.txtData.setVisibility(View.GONE);
            }
        }catch (Exception e){
            TJTracker.logMessage(TJTracker.Priority.WARNING, "ChatRecycleAdapter", e.getLocalizedMessage());
        }finally {
            // Closes the previous-row cursor, or the current one if an exception came before it
            // was closed.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        boolean isIncoming = data.isIncoming();
        Glide.with(chatHolder.itemView.getContext())
                .load(isIncoming ? userURL : myURL)
                .placeholder(R.drawable.tj_default_profile_img)
                .error(R.drawable.tj_default_profile_img)
                .crossFade()
                .bitmapTransform(new CropCircleTransformation(chatHolder.itemView.getContext()))
                .into(chatHolder.profileImg);
        // Delivery state is shown only for outgoing messages, and only incoming avatars react to
        // taps.
        chatHolder.deliveryText.setVisibility(isIncoming ? View.GONE : View.VISIBLE);
        chatHolder.deliveryText.setText(data.getState().getDescriptionRes());
        chatHolder.profileImg.setOnClickListener(isIncoming ? profileClickListener : null);
    }

    @Override
    public int getItemCount() {
        // Stored messages count only while the id cursor exists; progress items always count.
        return (ids != null ? size : 0) + mProgressMessageModels.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Releases the id cursor; call it once the adapter is no longer in use.
     */
    public void destroy() {
        if(ids != null)
            ids.close();
    }

    public void reload() {
        loadIds();
        notifyDataSetChanged();
    }

    /**
     * The argument is passed to the database helper as the message to delete; the ids are then
     * reloaded and the whole list redrawn.
     */
    public void removeMessage(String message) {
        ChatDataBaseHelper.getInstance().removeMessage(message);
        loadIds();
        this.notifyDataSetChanged();
    }

    /**
     * Incoming rows place the bubble right of the avatar, with the avatar on the left; outgoing
     * rows mirror this. A value of 0 clears the opposite rule, which matters because a recycled
     * holder may carry the other side's rules.
     */
    private void setAlignment(ChatTextViewHolder holder, boolean isIncoming) {
        holder.contentWithBG.setBackgroundResource(isIncoming ? incomingBubble : outcomingBubble);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, isIncoming ? R.id.user_image : 0);
        layoutParams.addRule(RelativeLayout.LEFT_OF, isIncoming ? 0 : R.id.user_image);
        holder.content.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
        layoutParams1.gravity = isIncoming ? Gravity.CENTER_VERTICAL | Gravity.LEFT : Gravity.RIGHT;
        holder.contentWithBG.setLayoutParams(layoutParams1);

        layoutParams1 = (LinearLayout.LayoutParams) holder.txtInfo.getLayoutParams();
        layoutParams1.gravity = isIncoming ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        holder.txtInfo.setLayoutParams(layoutParams1);

        layoutParams = (RelativeLayout.LayoutParams) holder.infoContent.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, isIncoming ? R.id.user_image : 0);
        layoutParams.addRule(RelativeLayout.LEFT_OF, isIncoming ? 0 : R.id.user_image);
        holder.infoContent.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) holder.profileImg.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, isIncoming ? 1 : 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, !isIncoming ? 1 : 0);
        holder.profileImg.setLayoutParams(layoutParams);
    }

    public void setMessageClickListener(ChatMessageClickListener messageClickListener) {
        this.messageClickListener = messageClickListener;
    }

    public void setProfileClickListener(View.OnClickListener profileClickListener) {
        this.profileClickListener = profileClickListener;
    }
}
