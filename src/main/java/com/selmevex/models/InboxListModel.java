/*
 * Builds one row of a conversation list. The other user's profile supplies the thumbnail,
 * nickname, online state, unread count and favourite state. The last message text and time are set
 * separately through chainable setters that return this, turning a JSON or plain-text payload and
 * a timestamp into short display strings.
 */
package com.selmevex.models;

import android.text.TextUtils;

import com.selmevex.managers.chat.MessageKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxListModel {

	/**
	 * Shared by all instances: the time-only format is used for recent messages, the date format
	 * for older ones.
	 */
	private static SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");

	private ProfileModel user;
	private String lastMessage;
	private String lastMessageTranslated;
	private String language;
	private String lastTime;
	private int lastMessageType;

	public InboxListModel(ProfileModel user) {
		this.user = user;
	}

	/**
	 * Creates a placeholder profile holding only the id, so the profile-backed getters return that
	 * profile's defaults until setUserData replaces it.
	 */
	public InboxListModel(String userId) {
		user = new ProfileModel();
		user.setUserid(userId);
	}

	public InboxListModel setUserData(ProfileModel user) {
		this.user = user;
		return this;
	}

	public String getUrl() {
		return user != null ? user.getThumb() : null;
	}

	public String getNick() {
		return user != null ? user.getNickname() : null;
	}

	public int getStatus() {
		return user != null ? user.getOnline() : 0;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	/**
	 * Null or empty input becomes "". Otherwise the text is read from the JSON object's text key.
	 * Input that is not JSON, or lacks that key, throws JSONException and is kept verbatim, so
	 * plain-text previews pass through.
	 */
	public InboxListModel setLastMessage(String lastMessage) {
		if (TextUtils.isEmpty(lastMessage)) {
			this.lastMessage = "";
		} else {
			try {
				JSONObject jsonObject = new JSONObject(lastMessage);
				this.lastMessage = jsonObject.getString(MessageKey.TEXT.rawValue);
			} catch (JSONException e) {
				e.printStackTrace();
				this.lastMessage = lastMessage;
			}
		}
		return this;
	}

	public String getLastTime() {
		return lastTime;
	}

	public InboxListModel setLastTime(long lastTime) {
		if (lastTime > 0) {
			Date date = new Date(lastTime);
			Date now = new Date();
			// getDay returns the day of the week, so both tests together mean the same weekday and
			// less than 24 hours old; a message sent 23 hours ago on the previous day fails the
			// weekday test and shows as a date.
			if (date.getDay() == now.getDay() && now.getTime() - lastTime < TimeUnit.DAYS.toMillis(1)) {
				this.lastTime = formatTime.format(date);
			} else {
				this.lastTime = formatDate.format(date);
			}
		} else {
			this.lastTime = "";
		}
		return this;
	}

	public InboxListModel setLastTime(String lastTime) {
		if (!TextUtils.isEmpty(lastTime)) {
			this.lastTime = lastTime;
		} else {
			this.lastTime = "";
		}
		return this;
	}

	public int getCount() {
		return user != null ? user.getMsgcnt() : 0;
	}

	public String getUserId() {
		return user != null ? user.getUserid() : null;
	}

	public int getFavoriteStatus() {
		return user != null ? user.getFavstatus() : 0;
	}

	public InboxListModel setLastMessageType(int lastMessageType) {
		this.lastMessageType = lastMessageType;
		return this;
	}

	public int getLastMessageType() {
		return lastMessageType;
	}

	public String getLastMessageTranslated() {
		return lastMessageTranslated;
	}

	public void setLastMessageTranslated(String lastMessageTranslated) {
		this.lastMessageTranslated = lastMessageTranslated;
	}

	public String getLanguage() {
		return language;
	}

	public InboxListModel setLanguage(String language) {
		this.language = language;
		return this;
	}
}
