/*
 * Represents one chat message, either built from a database row or assembled in memory, and serves
 * as an item for ChatAdapter. The message body is a JSON object whose keys come from MessageKey,
 * so text, image, thumbnail, location and sticker fields all live in one object and are read by
 * getters that return null or a fallback when absent; MessageDataBuilder creates such objects.
 * Translations are a second JSON object keyed by language, filled from the database or added one
 * language at a time. Equality depends only on the message id.
 */
package com.selmevex.models;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selmevex.managers.chat.MessageKey;
import com.selmevex.managers.chat.MessageState;
import com.selmevex.managers.chat.MessageType;
import com.selmevex.ui.adapters.chat.ChatAdapter;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageModel implements Serializable, ChatAdapter.Item {

    /**
     * These values match the raw values of MessageType.MESSAGE, IMAGE and LOCATION.
     */
    public static final int MESSAGE = 0, PHOTO = 1, LOCATION = 2;

    /**
     * Stays null until setDate receives a positive value.
     */
    private Long time;
    private String sender;
    private boolean incoming, read, push;
    private MessageType contentType;
    private String id;
    /**
     * New messages default to SENT; rows read from the database overwrite it from the received
     * column.
     */
    private MessageState state = MessageState.SENT;
    private JSONObject messageData;
    private String lang;

    /**
     * Maps language codes to translated text; null until a translation is loaded or added.
     */
    private JSONObject translation;
    /**
     * Runtime flag only, not read from the cursor.
     */
    private boolean inProgress = false;

    public ChatMessageModel() {
    }

    /**
     * Reads columns by name, so the cursor must include sender, date, message, type, read,
     * incoming, date_seen, received, messageId, language and translation; read and incoming are
     * true only when stored as 1.
     */
    public ChatMessageModel(Cursor cursor) {
        setSender(cursor.getString(cursor.getColumnIndex("sender")));
        setDate(cursor.getLong(cursor.getColumnIndex("date")));
        setMessageData(cursor.getString(cursor.getColumnIndex("message")));
        setContentType(MessageType.from(cursor.getInt(cursor.getColumnIndex("type"))));
        setRead(cursor.getInt(cursor.getColumnIndex("read")) == 1);
        setIncoming(cursor.getInt(cursor.getColumnIndex("incoming")) == 1);
        // For incoming rows a positive date_seen replaces the date set above; a zero value is
        // ignored by setDate, keeping the original date.
        if (isIncoming())
            setDate(cursor.getLong(cursor.getColumnIndex("date_seen")));
        setState(MessageState.from(cursor.getInt(cursor.getColumnIndex("received"))));
        setId(cursor.getString(cursor.getColumnIndex("messageId")));
        setLang(cursor.getString(cursor.getColumnIndex("language")));
        setTranslation(cursor.getString(cursor.getColumnIndex("translation")));
    }

    /**
     * Refills an existing instance from the current cursor row and returns it for chaining, using
     * the same columns as the constructor.
     */
    public ChatMessageModel setData(@NonNull Cursor cursor) {
        setSender(cursor.getString(cursor.getColumnIndex("sender")));
        setDate(cursor.getLong(cursor.getColumnIndex("date")));
        setMessageData(cursor.getString(cursor.getColumnIndex("message")));
        setContentType(MessageType.from(cursor.getInt(cursor.getColumnIndex("type"))));
        setRead(cursor.getInt(cursor.getColumnIndex("read")) == 1);
        setIncoming(cursor.getInt(cursor.getColumnIndex("incoming")) == 1);
        // Here the date_seen override applies to outgoing rows, again only when positive.
        if (!isIncoming())
            setDate(cursor.getLong(cursor.getColumnIndex("date_seen")));
        setState(MessageState.from(cursor.getInt(cursor.getColumnIndex("received"))));
        setId(cursor.getString(cursor.getColumnIndex("messageId")));
        setLang(cursor.getString(cursor.getColumnIndex("language")));
        // setTranslation ignores empty input, so clearing first keeps a reused instance from
        // carrying the previous row's translations.
        translation = null;
        setTranslation(cursor.getString(cursor.getColumnIndex("translation")));
        return this;
    }

    @Nullable public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        // Null or empty input is stored as an empty string, so after this call getLang does not
        // return null.
        this.lang = TextUtils.isEmpty(lang) ? "" : lang;
    }

    public void setDate(Long time) {
        // Non-positive times are ignored, leaving the earlier value; a null argument throws
        // NullPointerException when unboxed for the comparison.
        if (time > 0) this.time = time;
    }

    public ChatMessageModel setIncoming(boolean incoming) {
        this.incoming = incoming;
        return this;
    }

    public boolean isRead() {
        return read;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Long getTime() {
        return time;
    }

    public String getSender() {
        return sender;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override public boolean isReversed() {
        // Incoming messages are the ones ChatAdapter is told to show reversed.
        return isIncoming();
    }

    public MessageType getContentType() {
        return contentType;
    }

    public void setContentType(MessageType contentType) {
        this.contentType = contentType;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(MessageState state) {
        this.state = state;
    }

    public MessageState getState() {
        return state;
    }

    public void setMessageData(JSONObject messageData) {
        this.messageData = messageData;
    }

    /**
     * Parses the string into JSON; if parsing fails the error is logged and the previous body is
     * kept.
     */
    public void setMessageData(String messageData) {
        try {
            this.messageData = new JSONObject(messageData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getText() {
        // optString returns the fallback when the text key is absent, and the same fallback text
        // covers a missing body.
        return messageData != null ? messageData.optString(MessageKey.TEXT.rawValue, "this message is broken") : "this message is broken";
    }

    public String getCoordinate() {
        // getString throws when the key is missing, so each such getter logs the exception and
        // returns null; a null body also yields null.
        try {
            return messageData != null ? messageData.getString(MessageKey.COORDINATE.rawValue) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getImageURL() {
        try {
            return messageData != null ? messageData.getString(MessageKey.IMAGE.rawValue) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public String getThumbURL() {
        try {
            // If the thumbnail key is missing, the full image URL is returned instead, and null
            // only when neither key exists.
            return messageData != null ? messageData.getString(MessageKey.THUMB.rawValue) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                return messageData != null ? messageData.getString(MessageKey.IMAGE.rawValue) : null;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    public String getStickerId() {
        try {
            return messageData != null ? messageData.getString(MessageKey.STICKER_ID.rawValue) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getStickerURL() {
        try {
            return messageData != null ? messageData.getString(MessageKey.STICKER_URL.rawValue) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getCollectionId() {
        try {
            return messageData != null ? messageData.getString(MessageKey.COLLECTION_ID.rawValue) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getStickerHeight() {
        try {
            return messageData != null ? messageData.getString(MessageKey.STICKER_HEIGHT.rawValue) : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public JSONObject getMessageData() {
        return messageData;
    }

    public JSONObject getTranslation() {
        return translation;
    }


    public @Nullable
    String getTranslation(String lang) {
        if (translation != null) {
            try {
                return translation.getString(lang);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean isTranslatedOnLang(String lang) {
        return null != translation && translation.has(lang);
    }

    /**
     * Creates the translation object on first use and never overwrites an existing language, so
     * adding "en" twice keeps the first text.
     */
    public void addTranslation(String languageLocale, String text) {
        if (translation == null) {
            translation = new JSONObject();
        }
        if (!isTranslatedOnLang(languageLocale)) {
            try {
                translation.put(languageLocale, text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setTranslation(String translation) {
        // Empty input leaves the current translations untouched; malformed JSON is logged and also
        // leaves them as they were.
        if (TextUtils.isEmpty(translation)) return;
        try {
            this.translation = new JSONObject(translation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a message body in MessageKey form; each add call skips empty input instead of storing
     * an empty value, and calls can be chained.
     */
    public static class MessageDataBuilder {
        JSONObject mJSONObject = new JSONObject();

        public MessageDataBuilder addText(String text) {
            if (TextUtils.isEmpty(text)) return this;
            try {
                mJSONObject.put(MessageKey.TEXT.rawValue, text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public MessageDataBuilder addBodyText(String text) {
            if (TextUtils.isEmpty(text)) return this;
            try {
                mJSONObject.put(MessageKey.DEF_TEXT.rawValue, text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public MessageDataBuilder addImage(String url) {
            if (TextUtils.isEmpty(url)) return this;
            try {
                mJSONObject.put(MessageKey.IMAGE.rawValue, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public MessageDataBuilder addThumb(String url) {
            if (TextUtils.isEmpty(url)) return this;
            try {
                mJSONObject.put(MessageKey.THUMB.rawValue, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public MessageDataBuilder addSticker(String id, String url, String collectionId, String height) {
            // A sticker needs all four values; if any is empty, none of them is added.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(url) || TextUtils.isEmpty(collectionId) || TextUtils.isEmpty(height))
                return this;
            try {
                mJSONObject.put(MessageKey.STICKER_ID.rawValue, id);
                mJSONObject.put(MessageKey.STICKER_URL.rawValue, url);
                mJSONObject.put(MessageKey.COLLECTION_ID.rawValue, collectionId);
                mJSONObject.put(MessageKey.STICKER_HEIGHT.rawValue, height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public MessageDataBuilder addLocation(String coordinate) {
            if (TextUtils.isEmpty(coordinate)) return this;
            try {
                mJSONObject.put(MessageKey.COORDINATE.rawValue, coordinate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public JSONObject build() {
            // Returns the builder's own object, so further add calls on the same builder change a
            // body already handed out.
            return mJSONObject;
        }
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public boolean isEmoji() {
        try {
            byte[] bytes = getText().getBytes("UTF-8");
            String data = new String(bytes, "UTF-8");
            Pattern pattern = Pattern.compile(
                    ""
            );
            Matcher matcher = pattern.matcher(data);

            if (matcher.find()) {
                return true;
            }
            return false;
        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatMessageModel model = (ChatMessageModel) o;
        // Messages are equal when their ids match; two messages with null ids are also equal.
        return id != null ? id.equals(model.id) : model.id == null;
    }
}
