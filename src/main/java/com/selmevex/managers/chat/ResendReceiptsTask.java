/*
 * Background task that sends queued receipt stanzas over an XMPP connection and hands back those
 * still unsent. Each message is tried once, with a pause after every successful send, and the
 * callback receives the leftover map with its string values unchanged.
 */
package com.selmevex.managers.chat;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selmevex.async.tasks.CallbackTask;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

final class ResendReceiptsTask extends CallbackTask<Map<Message, String>> {
    /**
     * Pause in milliseconds after each successful send.
     */
    private static final int CONNECTION_DELAY = 100;
    private Map<Message, String> receipts = new HashMap<>();
    private XMPPTCPConnection connection;

    private ResendReceiptsTask(@NonNull XMPPTCPConnection connection,
                               @NonNull Map<Message, String> receipts,
                               @Nullable Callback<Map<Message, String>> listener) {
        super(listener);
        this.connection = connection;
        this.receipts = receipts;
    }

    static void execute(@NonNull XMPPTCPConnection connection,
                        @NonNull Map<Message, String> receipts,
                        @Nullable Callback<Map<Message, String>> listener) {
        new ResendReceiptsTask(connection, receipts, listener).execute();
    }

    @Override protected Map<Message, String> onExecute() {
        // Works on a copy so the caller's map is only read; entries are removed from the copy as
        // they go out.
        Map<Message, String> mapToSave = new HashMap<>(receipts);
        for (Map.Entry entry : receipts.entrySet()) {
            boolean sent = false;
            try {
                connection.sendStanza((Message) entry.getKey());
                // Set before the sleep, so an interrupt during the pause still counts the stanza
                // as sent; a NotConnectedException leaves it false and keeps the entry, e.g. three
                // receipts with the second failing return a map holding only the second.
                sent = true;
                Thread.sleep(CONNECTION_DELAY);
            } catch (SmackException.NotConnectedException | InterruptedException e) {
            }
            if (sent) {
                mapToSave.remove(entry.getKey());
            }
        }
        return mapToSave;
    }
}
