/*
 * Carries a notification raised inside the app: its kind (a private message or a user action), the
 * related user id and the text, all set once in the constructor and only read afterwards.
 */
package com.selmevex.models;

import java.io.Serializable;

public class LocalNotificationModel implements Serializable {

	public enum LocalNotificationType {
		UserPM, UserAction
	}

	private LocalNotificationType notificationType;
	private String userId;
	private String message;

	public LocalNotificationModel(LocalNotificationType notificationType, String userId, String message) {
		this.notificationType = notificationType;
		this.userId = userId;
		this.message = message;
	}

	public LocalNotificationType getNotificationType() {
		return notificationType;
	}

	public String getMessage() {
		return message;
	}

	public String getUserId() {
		return userId;
	}
}
