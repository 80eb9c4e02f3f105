package com.selmevex.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.chat.ChatManager;
import com.selmevex.receivers.LocalNetworkReceiver;

/**
 * Bound service that ties the chat connection to network state. It connects when the network comes
 * up and disconnects when a client unbinds.
 */
public class ChatService extends Service implements LocalNetworkReceiver.Callbacks {

    public class XMPPBinder extends Binder {

        public ChatService getService() {
            return ChatService.this;
        }
    }

    private final XMPPBinder binder = new XMPPBinder();
    private LocalNetworkReceiver networkReceiver = new LocalNetworkReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The disconnect runs on its own thread, so onUnbind returns without waiting for it.
        // Returning true asks the system to call onRebind for later binds.
        new Thread(this::logOutChatManager).start();
        return true;
    }

    public void logInChatManager() {
        ProfileManager profileManager = ProfileManager.get();

        // Connects only when settings are loaded and a profile exists. A second connect is skipped
        // while one is already connected or connecting.
        boolean isAuth = profileManager.getAppSettings() != null && profileManager.hasUserProfile();

        if ((isAuth) && (!ChatManager.get().isConnectedOrConnecting())) {
            ChatManager.get().connect();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerReceiver(networkReceiver, networkReceiver.getIntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(networkReceiver);
    }

    public void logOutChatManager() {
        ProfileManager profileManager = ProfileManager.get();
        boolean isAuth = profileManager.getAppSettings() != null && profileManager.hasUserProfile();
        if (isAuth) {
            ChatManager.get().disconnect();
        }
    }

    @Override
    public void onNetworkDisconnected() {

    }

    @Override
    public void onNetworkConnected(boolean reconnect) {
        logInChatManager();
    }
}
