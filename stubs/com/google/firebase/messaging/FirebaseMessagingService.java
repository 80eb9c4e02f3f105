package com.google.firebase.messaging;

// Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService: a
// Service whose onMessageReceived and onNewToken a caller drives itself (no push server here).

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override public IBinder onBind(Intent intent) {
        return null;
    }
}
