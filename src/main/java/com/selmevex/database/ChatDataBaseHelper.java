/*
 * Stores chat messages in the SQLite table messages_db of messages.db, one row per message, and
 * serves every read and write through one instance created on the first getInstance call. Query
 * methods that return a Cursor leave closing it to the caller; performTransaction is a wrapper
 * that always closes it. Each insert through addMessageToBase can notify observers registered with
 * addListener, passing the sender id. Delivery progress lives in the received column and is
 * advanced by receivedMessageForId. onUpgrade rewrites marker-delimited legacy message text into
 * JSON keyed by MessageKey.
 */
package com.selmevex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.managers.chat.MessageKey;
import com.selmevex.managers.chat.MessageType;
import com.selmevex.utils.Locale;
import com.selmevex.utils.TJTracker;
import com.selmevex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDataBaseHelper extends SQLiteOpenHelper {

    // Database values
    private static final String DATA_BASE_NAME = "messages.db";
    /**
     * Opening an existing database with a lower stored version runs onUpgrade, and opening one
     * with a higher stored version runs onDowngrade, which wipes it.
     */
    public static final int DATA_BASE_VERSION = 12;

    public static final String TABLE_DB_MESSAGES = "messages_db";
    public static final String COLUMN_SENDER = "sender";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_INCOMING = "incoming";
    public static final String COLUMN_READ = "read";
    /**
     * Delivery state: getUnsentMessages treats -1 as unsent, and receivedMessageForId raises the
     * value by one per call, stopping at 2.
     */
    public static final String COLUMN_RECEIVED = "received";
    public static final String COLUMN_STANZA_ID = "messageId";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_TRANSLATION = "translation";
    /**
     * Stays 0 until receivedMessageForId moves received from 1 to 2, then holds the current time
     * in milliseconds.
     */
    public static final String COLUMN_DATE_SEEN = "date_seen";

    /**
     * Upgrade step 11 converts rows of type 0 as text, 1 as image and 2 as coordinates; other
     * reads map the value through MessageType.from.
     */
    public static final String COLUMN_TYPE = "type";
    /**
     * Inserted as 0 or 1; updatePushMessages turns every 0 into 1, and getPushMessages counts rows
     * per sender where it is 1.
     */
    public static final String COLUMN_PUSH = "push";

    // Markers of the legacy message format
    public static String SEPARATOR = "0x00000002";
    public static String EXTRA_IMAGE = "0x00000003";
    /**
     * Inside each SEPARATOR piece of a legacy translation, this marker sits between the language
     * code and the translated text.
     */
    public static String LANGUAGE = "0x00000004";

    /**
     * Every column except the stanza id, language and translation is NOT NULL, so an insert must
     * supply all the others; addMessageToBase does. IF NOT EXISTS lets onCreate run again after a
     * drop.
     */
    public static final String CREATE_TABLE_DB_MESSAGES =
            "create table IF NOT EXISTS " + TABLE_DB_MESSAGES + " ( " +
                    BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_STANZA_ID + " TEXT, " +

                    COLUMN_SENDER + " TEXT NOT NULL, " +
                    COLUMN_MESSAGE + " TEXT NOT NULL, " +
                    COLUMN_LANGUAGE + " TEXT, " +
                    COLUMN_TRANSLATION + " TEXT, " +
                    COLUMN_DATE + " INTEGER NOT NULL, " +
                    COLUMN_DATE_SEEN + " INTEGER NOT NULL, " +

                    COLUMN_INCOMING + " INTEGER NOT NULL, " +
                    COLUMN_TYPE + " INTEGER NOT NULL, " +
                    COLUMN_PUSH + " INTEGER NOT NULL, " +
                    COLUMN_RECEIVED + " INTEGER NOT NULL, " +
                    COLUMN_READ + " INTEGER NOT NULL" +
                    " );";

    /**
     * Holds observers in the order they were added and keeps references to them until
     * removeListener is called.
     */
    public ArrayList<DatabaseObserver> dbListeners;

    /**
     * removeHistoryForUser calls getWritableDatabase, so building the instance also opens, creates
     * or upgrades the database, and it deletes every row whose sender is "0".
     */
    private ChatDataBaseHelper(@NonNull Context context) {
        super(context, DATA_BASE_NAME, null, DATA_BASE_VERSION);
        dbListeners = new ArrayList<>();
        removeHistoryForUser("0");
    }

    /**
     * The holder class is initialised only on the first call, so the instance is built and the
     * database opened then, once; TJApp.getContext() must already be available at that point.
     */
    public static ChatDataBaseHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Class initialisation of this holder creates the single instance lazily, without explicit
     * locking.
     */
    private final static class InstanceHolder {

        private static final ChatDataBaseHelper INSTANCE = new ChatDataBaseHelper(TJApp.getContext());

    }

    /**
     * Null and already present (by equals) observers are ignored, so each observer is notified at
     * most once per change.
     */
    public void addListener(DatabaseObserver listener) {
        if (listener != null && !dbListeners.contains(listener)) {
            dbListeners.add(listener);
        }
    }

    public void removeListener(DatabaseObserver listener) {
        if (listener != null && dbListeners.contains(listener)) {
            dbListeners.remove(listener);
        }
    }

    /**
     * Runs synchronously on the caller's thread and calls observers in the order they were added.
     */
    public void notifyListeners(String user) {
        for (DatabaseObserver observer : dbListeners) {
            observer.onDBChanged(user);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_DB_MESSAGES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Steps are chained: each one bumps oldVersion, so a version 5 database passes through every
        // later step in order up to 11.
        if (oldVersion < newVersion) {
            // Any SQLException from a step lands in the catch below, which drops and recreates the
            // table and loses every stored message. Per-row failures in step 11 are handled inside
            // the loop and never reach it.
            try {
                if (oldVersion == 5) {
                    sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_DB_MESSAGES + " ADD " + COLUMN_STANZA_ID + " TEXT DEFAULT NULL");
                    oldVersion++;
                }
                if (oldVersion == 6) {
                    // SQLite cannot alter an existing column; the column added at step 5 already
                    // defaults to NULL, so this step only advances the version.
                    oldVersion++;
                }
                if (oldVersion == 7) {
                    // Rows that already exist get 1 in the new column.
                    sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_DB_MESSAGES + " ADD " + COLUMN_RECEIVED + " INTEGER DEFAULT 1");
                    oldVersion++;
                }
                if (oldVersion == 8) {
                    sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_DB_MESSAGES + " ADD " + COLUMN_LANGUAGE + " TEXT DEFAULT NULL");
                    oldVersion++;
                }
                if (oldVersion == 9) {
                    sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_DB_MESSAGES + " ADD " + COLUMN_TRANSLATION + " TEXT DEFAULT NULL");
                    oldVersion++;
                }
                if (oldVersion == 10) {
                    // Rows that already exist get 0, the same "not yet seen" value
                    // addMessageToBase writes.
                    sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_DB_MESSAGES + " ADD " + COLUMN_DATE_SEEN + " INTEGER DEFAULT 0");
                    oldVersion++;
                }
                // Last step: it makes one pass over every row, rebuilds the message column as JSON
                // and does not bump oldVersion.
                if (oldVersion == 11) {
                    Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + BaseColumns._ID + ", " + COLUMN_MESSAGE + ", " + COLUMN_TRANSLATION + ", " + COLUMN_TYPE + " FROM " + TABLE_DB_MESSAGES, null);
                    if (cursor != null) {
                        // One ContentValues is reused for every row to avoid allocating one per
                        // row.
                        ContentValues cv = new ContentValues();
                        while (cursor.moveToNext()) {
                            try {
                                JSONObject object = new JSONObject();
                                // Clearing is required so a translation converted for an earlier
                                // row is not written onto a later row that has none.
                                cv.clear();
                                String message = cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE));
                                String translation = cursor.getString(cursor.getColumnIndex(COLUMN_TRANSLATION));
                                int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));

                                // Types other than 0, 1 and 2 match no case and leave the object
                                // empty, so their message becomes "{}".
                                switch (type) {
                                    case 0:
                                        object.put(MessageKey.TEXT.rawValue, message);
                                        // Translations without SEPARATOR are left as stored,
                                        // because cv then has no translation entry. Example: "en"
                                        // + LANGUAGE + "hi" + SEPARATOR + "de" + LANGUAGE +
                                        // "hallo" becomes {"en":"hi","de":"hallo"}.
                                        if (translation != null && translation.contains(SEPARATOR)) {
                                            JSONObject translationObject = new JSONObject();
                                            String[] translations = translation.split(SEPARATOR);
                                            for (String item : translations) {
                                                String[] langs = item.split(LANGUAGE);
                                                // A piece is kept only if it splits into exactly two
                                                // parts. Because split drops trailing empty strings,
                                                // "en" + LANGUAGE with no text after it gives length
                                                // 1 and is skipped.
                                                if (langs.length == 2) {
                                                    translationObject.put(langs[0], langs[1]);
                                                }
                                            }
                                            cv.put(COLUMN_TRANSLATION, translationObject.toString());
                                        }
                                        break;
                                    case 1:
                                        object.put(MessageKey.IMAGE.rawValue, "file://" + Utils.getRealPathFromURI(Uri.parse(message)));
                                        break;
                                    case 2:
                                        // The first SEPARATOR piece becomes the coordinate. Any
                                        // piece carrying EXTRA_IMAGE, with the marker removed,
                                        // becomes the image path; a later such piece overwrites an
                                        // earlier one.
                                        if (message.contains(EXTRA_IMAGE)) {
                                            String[] coordinates = message.split(SEPARATOR);
                                            object.put(MessageKey.COORDINATE.rawValue, coordinates[0]);
                                            for (String co : coordinates) {
                                                if (co.contains(EXTRA_IMAGE)) {
                                                    object.put(MessageKey.IMAGE.rawValue, "file://" + Utils.getRealPathFromURI(Uri.parse(co.replace(EXTRA_IMAGE, ""))));
                                                }
                                            }
                                        } else {
                                            // Location rows without an image get a fixed drawable
                                            // URI.
                                            object.put(MessageKey.IMAGE.rawValue, "drawable://2131231928");
                                        }
                                        break;
                                }
                                cv.put(COLUMN_MESSAGE, object.toString());
                                // Only the current row is rewritten, matched by its _ID.
                                sqLiteDatabase.update(TABLE_DB_MESSAGES, cv, BaseColumns._ID + "='" + cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)) + "'", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure while converting one row, such as bad JSON, a failed
                                // path lookup or a null message in case 2, deletes that row, and
                                // the loop carries on with the rest.
                                sqLiteDatabase.delete(TABLE_DB_MESSAGES, BaseColumns._ID + "='" + cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)) + "'", null);
                            }
                        }
                        cursor.close();
                    }
                }
            } catch (SQLException ex) {
                // Everything in the table is discarded and an empty table with the current schema
                // is created in its place.
                sqLiteDatabase.execSQL("drop table if exists " + TABLE_DB_MESSAGES);
                onCreate(sqLiteDatabase);
            }
        }
    }

    /**
     * Any downgrade deletes all messages and recreates the empty table.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_DB_MESSAGES);
        onCreate(db);
    }

    /**
     * Uses the device language from Locale.getLocale and always notifies observers.
     */
    public String addMessageToBase(String stanzaId, String message, String username, long time, boolean isIncoming, boolean isRead, int type, boolean isPushed, int received) {
        return addMessageToBase(stanzaId, message, username, time, isIncoming, isRead, type, isPushed, received, Locale.getLocale(TJApp.getContext()));
    }

    public String addMessageToBase(String stanzaId, String message, String username, long time, boolean isIncoming, boolean isRead, int type, boolean isPushed, int received, String lang) {
        // Stores the given language and always notifies observers.
        return addMessageToBase(stanzaId, message, username, time, isIncoming, isRead, type, isPushed, received, lang, true);
    }

    /**
     * The return value is the caller's stanzaId, not the new row id, and it is returned whether or
     * not a row was written.
     */
    public String addMessageToBase(String stanzaId, String message, String username, long time, boolean isIncoming, boolean isRead, int type, boolean isPushed, int received, String lang, boolean notify) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_STANZA_ID, stanzaId);
        cv.put(COLUMN_SENDER, username);
        cv.put(COLUMN_MESSAGE, message);
        cv.put(COLUMN_INCOMING, isIncoming ? 1 : 0);
        cv.put(COLUMN_READ, isRead ? 1 : 0);
        cv.put(COLUMN_PUSH, isPushed ? 1 : 0);
        cv.put(COLUMN_RECEIVED, received);
        cv.put(COLUMN_TYPE, type);
        cv.put(COLUMN_DATE, time);
        cv.put(COLUMN_LANGUAGE, lang);
        cv.put(COLUMN_DATE_SEEN, 0);

        // The insert is skipped when the database is null or closed, but observers are still
        // notified when notify is true.
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.insert(TABLE_DB_MESSAGES, null, cv);
        }
        if (notify) {
            notifyListeners(username);
        }
        return stanzaId;
    }

    /**
     * Returns every column of each row with this stanza id; the schema does not make the id
     * unique, so several rows can match.
     */
    public Cursor getMessage(@NonNull String stanzaId) {
        String selection = String.format("%s = ?", COLUMN_STANZA_ID);
        String[] selectionArgs = {stanzaId};
        return getWritableDatabase().rawQuery("SELECT * FROM " + TABLE_DB_MESSAGES + " WHERE " + selection, selectionArgs);
    }

    /**
     * Groups unread rows by sender and returns one row per sender with its count; senders with
     * nothing unread do not appear.
     */
    public Cursor getUnreadMessages() {
        String[] columns = {COLUMN_SENDER, "count (*)"};
        return getWritableDatabase().query(TABLE_DB_MESSAGES, columns, COLUMN_READ + "=0", null, COLUMN_SENDER, null, null);
    }

    /**
     * Returns only the _ID of rows whose received value is -1.
     */
    public Cursor getUnsentMessages() {
        return getWritableDatabase().rawQuery("SELECT " + BaseColumns._ID + " FROM " + TABLE_DB_MESSAGES + " WHERE " + COLUMN_RECEIVED + " = ?", new String[]{"-1"});
    }

    /**
     * Sender id "1" is fixed here; the result follows getUnreadTextMessageForUser, including null
     * when nothing is unread.
     */
    public String getLastSelmevexMessage() {
        return getUnreadTextMessageForUser("1");
    }

    /**
     * The limit is appended to the order-by text, so at most one row comes back: the message
     * column of the newest unread row from sender 1.
     */
    public Cursor getLastMessage() {
        String[] columns = {COLUMN_MESSAGE};
        return getWritableDatabase().query(TABLE_DB_MESSAGES, columns, COLUMN_READ + "=0 and " + COLUMN_SENDER + "=" + "1", null, null, null, COLUMN_DATE + " desc limit 1");
    }

    /**
     * Marks every row of this sender as read, without filtering on the incoming flag.
     */
    public void updateMessagesState(String sender) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_READ, 1);
        getWritableDatabase().update(ChatDataBaseHelper.TABLE_DB_MESSAGES, cv, COLUMN_SENDER + "=?", new String[]{sender});
    }

    /**
     * Touches only rows whose push flag is still 0.
     */
    public void updatePushMessages() {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PUSH, 1);
        getWritableDatabase().update(ChatDataBaseHelper.TABLE_DB_MESSAGES, cv, COLUMN_PUSH + "=0", null);
    }

    /**
     * Returns this sender's whole conversation, oldest first, with the columns the chat view
     * reads.
     */
    public Cursor getChatHistoryForUser(String user) {
        String[] columns = {COLUMN_SENDER, COLUMN_MESSAGE, COLUMN_DATE, COLUMN_INCOMING, COLUMN_TYPE, COLUMN_READ, COLUMN_STANZA_ID, COLUMN_RECEIVED, COLUMN_LANGUAGE, COLUMN_TRANSLATION, COLUMN_DATE_SEEN};
        String selection = COLUMN_SENDER + "=?";
        return getWritableDatabase().query(TABLE_DB_MESSAGES, columns, selection, new String[]{String.valueOf(user)}, null, null, COLUMN_DATE + " ASC");
    }

    /**
     * Returns only the _ID of each row for this sender, in no set order.
     */
    public Cursor getChatHistoryIDsForUser(String user) {
        return getWritableDatabase().rawQuery("SELECT " + BaseColumns._ID + " FROM " + TABLE_DB_MESSAGES + " WHERE " + COLUMN_SENDER + " = ?", new String[]{user});
    }

    /**
     * @param id message id in table
     * @return table entry
     */
    public Cursor getChatMessageForBaseId(long id) {
        return getWritableDatabase().rawQuery("SELECT * FROM " + TABLE_DB_MESSAGES + " WHERE " + BaseColumns._ID + " = ?", new String[]{Long.toString(id)});
    }

    public Cursor getChatUsersList() {
        // With max(date) SQLite takes the other columns from each sender's newest message.
        String[] columns = {COLUMN_SENDER, COLUMN_MESSAGE, "max(" + COLUMN_DATE + ") AS " + COLUMN_DATE, COLUMN_TYPE, COLUMN_LANGUAGE};
        // Senders are ordered by their newest message, most recent first.
        return getWritableDatabase().query(TABLE_DB_MESSAGES, columns, null, null, COLUMN_SENDER, null, COLUMN_DATE + " desc");
    }

    /**
     * The limit is appended to the order-by text; for example limit 5 gives "date desc limit 5",
     * the five most recent conversations, and limit 0 returns no rows.
     */
    public Cursor getChatUsersList(int limit) {
        String[] columns = {COLUMN_SENDER, COLUMN_MESSAGE, "max(" + COLUMN_DATE + ") AS " + COLUMN_DATE, COLUMN_TYPE, COLUMN_LANGUAGE};
        return getWritableDatabase().query(TABLE_DB_MESSAGES, columns, null, null, COLUMN_SENDER, null, COLUMN_DATE + " desc limit " + limit);
    }

    /**
     * Deletes every message whose sender matches, incoming and outgoing alike.
     */
    public void removeHistoryForUser(String user) {
        getWritableDatabase().execSQL("DELETE FROM " + TABLE_DB_MESSAGES + " WHERE " + COLUMN_SENDER + "=?", new Object[]{user});
    }

    /**
     * Deletes every message row but keeps the table.
     */
    public void clearHistory() {
        getWritableDatabase().execSQL("DELETE FROM " + TABLE_DB_MESSAGES);
    }

    /**
     * Unread rows for one sender, oldest first, with fewer columns than the full history query.
     */
    public Cursor getUnreadMessagesForUser(String user) {
        String[] columns = {COLUMN_SENDER, COLUMN_MESSAGE, COLUMN_DATE, COLUMN_INCOMING, COLUMN_TYPE};
        String selection = COLUMN_SENDER + "=? and " + COLUMN_READ + "=0";
        return getWritableDatabase().query(TABLE_DB_MESSAGES, columns, selection, new String[]{String.valueOf(user)}, null, null, COLUMN_DATE + " ASC");
    }

    /**
     * Turns the newest unread message from this sender into a preview string: a fixed string for
     * images and locations, and the JSON text for plain messages. Returns null when nothing is
     * unread or the type has no case.
     */
    public String getUnreadTextMessageForUser(String user) {
        try {
            String[] columns = {COLUMN_MESSAGE, COLUMN_TYPE};
            String selection = COLUMN_READ + "=0" + " and " + COLUMN_SENDER + "=?";
            // "limit 1" yields at most the newest row, so the loop runs at most once; body
            // stays null when nothing is unread.
            Cursor cursor = getWritableDatabase().query(TABLE_DB_MESSAGES, columns, selection, new String[]{String.valueOf(user)}, null, null, COLUMN_DATE + " desc limit 1");
            String body = null;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // If MessageType.from returns null, the switch throws a NullPointerException,
                    // which the outer catch turns into the new_message string.
                    switch (MessageType.from(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)))) {
                        case IMAGE:
                            body = TJApp.getContext().getString(R.string.receiv_photo);
                            break;
                        case MESSAGE:
                            // This generic string is kept when the stored JSON cannot be parsed or
                            // has no text key.
                            body = TJApp.getContext().getString(R.string.new_message);
                            try {
                                JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE)));
                                body = jsonObject.getString(MessageKey.TEXT.rawValue);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case LOCATION:
                            body = TJApp.getContext().getString(R.string.location);
                            break;
                    }
                }
                cursor.close();
            }
            return body;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other failure, including a database error, yields the generic new_message string
            // instead of null.
            return TJApp.getContext().getString(R.string.new_message);
        }
    }

    /**
     * Groups rows whose push flag is 1 by sender and returns one row per sender with its count.
     */
    public Cursor getPushMessages() {
        String[] columns = {COLUMN_SENDER, "count (*)"};
        return getWritableDatabase().query(TABLE_DB_MESSAGES, columns, COLUMN_PUSH + "=1", null, COLUMN_SENDER, null, null);
    }

    /**
     * synchronized makes concurrent calls on this instance take turns through the
     * read-then-update. Example: received -1 becomes 0, 0 becomes 1, 1 becomes 2 and stamps
     * date_seen, and 2 stays 2. The value is read from the first matching row, but the update
     * applies to every row with this id; an unknown id changes nothing.
     */
    synchronized public void receivedMessageForId(String stanzaId) {
        try {
            ContentValues cv = new ContentValues();
            int value = 0;

            String selection = COLUMN_STANZA_ID + "=?";
            String[] selectionArgs = {String.valueOf(stanzaId)};
            String[] columns = {COLUMN_RECEIVED};
            Cursor cursor = getWritableDatabase().query(TABLE_DB_MESSAGES, columns, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                int val = cursor.getInt(cursor.getColumnIndex(COLUMN_RECEIVED));
                value = val < 2 ? val + 1 : 2;
                if (val == 1) {
                    cv.put(COLUMN_DATE_SEEN, System.currentTimeMillis());
                }
                cv.put(COLUMN_RECEIVED, value);
                getWritableDatabase().update(TABLE_DB_MESSAGES, cv, selection, selectionArgs);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public void updateMessagesLang(String stanzaId, String lang) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_LANGUAGE, lang);
        getWritableDatabase().update(ChatDataBaseHelper.TABLE_DB_MESSAGES, cv, COLUMN_STANZA_ID + "=?", new String[]{stanzaId});
    }

    /**
     * Deletes every row with this stanza id.
     */
    public void removeMessage(String stanzaId) {
        getWritableDatabase().delete(ChatDataBaseHelper.TABLE_DB_MESSAGES, COLUMN_STANZA_ID + "=?", new String[]{stanzaId});
    }

    /**
     * The JSON is stored as its string form; a null translation throws before any update.
     */
    public void updateTranslation(String stanzaId, JSONObject translation) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TRANSLATION, translation.toString());
        getWritableDatabase().update(ChatDataBaseHelper.TABLE_DB_MESSAGES, cv, COLUMN_STANZA_ID + "=?", new String[]{stanzaId});
    }

    /**
     * Writes the state as given, without the one-step advance or the cap of 2 that
     * receivedMessageForId applies, and leaves date_seen unchanged.
     */
    public void updateMessageState(String stanzaId, int state) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_RECEIVED, state);
        getWritableDatabase().update(ChatDataBaseHelper.TABLE_DB_MESSAGES, cv, COLUMN_STANZA_ID + "=?", new String[]{stanzaId});
    }

    /**
     * No database transaction is opened. This runs the callback on the cursor, logs any exception
     * to TJTracker under the tag TAG_XMPP, and always closes the cursor afterwards, so the
     * callback must not keep it. A null cursor is passed to perform as it is.
     */
    public void performTransaction(Cursor c, @NonNull CursorTransaction transaction) {
        try {
            transaction.perform(c);
        } catch (Exception e) {
            e.printStackTrace();
            TJTracker.logMessage(TJTracker.Priority.ERROR, "TAG_XMPP", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Callback that reads a cursor; it gets the cursor given to performTransaction, which is
     * closed once perform returns or throws.
     */
    public interface CursorTransaction {
        void perform(@NonNull Cursor cursor);
    }
}
