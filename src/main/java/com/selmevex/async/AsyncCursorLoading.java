package com.selmevex.async;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.view.View;

import com.selmevex.async.interfaces.CursorLoadListener;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.utils.Constants;

/**
 * Runs one chat database job off the main thread, chosen by a code, and hands the resulting cursor
 * (null for jobs that only write) to the listener on the main thread. The listener closes it.
 * A progress view, if given, is shown while the job runs.
 */
public class AsyncCursorLoading extends AsyncTask<String, Void, Cursor> {

    /**
     * Every user with a chat, one row each with its "sender" column.
     */
    public static final int CHAT_USERS = 125;

    private final View progressView;
    private final CursorLoadListener listener;
    private int code;

    private AsyncCursorLoading(@Nullable View progressView, @Nullable CursorLoadListener listener) {
        this.progressView = progressView;
        this.listener = listener;
    }

    public static AsyncCursorLoading load(@Nullable View progressView, @Nullable CursorLoadListener listener) {
        return new AsyncCursorLoading(progressView, listener);
    }

    /**
     * Runs the job on the shared pool, so it does not wait for other tasks. The codes:
     * Constants.UPDATE_MESSAGE with a stanza id (a delivery receipt: the message moves one state
     * on), Constants.UNREAD_MESSAGES_FOR_USER with a user id, Constants.UNREAD_PUSH, CHAT_USERS.
     */
    public AsyncCursorLoading executeParallel(int code, String... args) {
        this.code = code;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        return this;
    }

    @Override
    protected void onPreExecute() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Cursor doInBackground(String... args) {
        ChatDataBaseHelper db = ChatDataBaseHelper.getInstance();
        switch (code) {
            case Constants.UPDATE_MESSAGE:
                db.receivedMessageForId(args[0]);
                return null;
            case Constants.UNREAD_MESSAGES_FOR_USER:
                return db.getUnreadMessagesForUser(args[0]);
            case Constants.UNREAD_PUSH:
                return db.getPushMessages();
            case CHAT_USERS:
                return db.getChatUsersList();
            default:
                return null;
        }
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onLoadComplete(cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
