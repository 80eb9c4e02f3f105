/*
 * Background task that reloads every message the chat database reports as unsent and passes each
 * one to ChatManager for resending, pausing 100 ms between them.
 */
package com.selmevex.managers.chat;

import android.database.Cursor;
import android.support.annotation.Nullable;

import com.selmevex.async.tasks.CallbackTask;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.models.ChatMessageModel;

final class ResendUnsentMessagesTask extends CallbackTask<Boolean> {
    private static final int CONNECTION_DELAY = 100;

    private ResendUnsentMessagesTask(@Nullable Callback<Boolean> listener) {
        super(listener);
    }

    static void execute(@Nullable Callback<Boolean> listener) {
        new ResendUnsentMessagesTask(listener).execute();
    }

    @Override
    protected Boolean onExecute() throws Exception {
            Cursor cursor = ChatDataBaseHelper.getInstance().getUnsentMessages();
            long baseId;
            // A missing cursor means nothing to resend and counts as success; otherwise true is
            // returned after the loop, and any exception escapes onExecute to CallbackTask.
            if (null == cursor) {
                return true;
            }

            while (cursor.moveToNext()) {
                // Column 0 of the unsent-messages cursor holds the base id used to fetch the full
                // message row, whose cursor is closed right after the model is built.
                baseId = cursor.getLong(0);
                Cursor cursor1 = ChatDataBaseHelper.getInstance().getChatMessageForBaseId(baseId);
                cursor1.moveToNext();
                ChatMessageModel message = new ChatMessageModel(cursor1);
                ChatManager.get().resendMessage(message);
                cursor1.close();

                // pause between resends
                Thread.sleep(CONNECTION_DELAY);
            }

            cursor.close();
            return true;
    }
}
