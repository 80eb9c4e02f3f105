package com.google.firebase.messaging;

// Stand-in for Firebase Messaging's com.google.firebase.messaging.RemoteMessage: a push message,
// built by its caller from a sender, a data map and, for a notification message, a body.

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** notificationBody null makes a data-only message. */
    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
