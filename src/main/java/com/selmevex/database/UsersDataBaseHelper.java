/*
 * Keeps a table of user ids with an integer state in users.db, where state 1 marks a user as
 * blocked. loadUsersFromBE fetches the blocked list from ServiceManager and replaces the table's
 * contents through setBlockedUsers, which clears the table and then inserts. hasBlockedUser and
 * getBlockedUsers read back rows in the blocked state. getInstance builds a single shared instance
 * lazily under a lock, though the public constructor can still create others.
 */
package com.selmevex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selmevex.TJApp;
import com.selmevex.managers.ServiceManager;
import com.selmevex.models.ProfileModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersDataBaseHelper extends SQLiteOpenHelper {

    //Database values
    private static final String DATA_BASE_NAME = "users.db";
    /**
     * onUpgrade is empty, so raising this number changes no stored schema.
     */
    public static final int DATA_BASE_VERSION = 1;
    public static final int USER_STATE_BLOCKED = 1;

    public static final String TABLE_DB_USERS = "users_db";
    public static final String COLUMN_USER = "userId";
    public static final String COLUMN_STATE = "state";

    /**
     * state defaults to 0, so a row inserted without a state does not count as blocked.
     */
    public static final String CREATE_TABLE_DB_USERS =
            "create table IF NOT EXISTS " + TABLE_DB_USERS + " ( " +
                    BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_USER + " TEXT NOT NULL, " +
                    COLUMN_STATE + " INTEGER DEFAULT 0 );";

    private static UsersDataBaseHelper helper;

    /**
     * synchronized makes concurrent first calls create only one instance.
     */
    public static synchronized UsersDataBaseHelper getInstance() {
        if (helper == null) {
            helper = new UsersDataBaseHelper();
        }
        return helper;
    }

    public UsersDataBaseHelper() {
        super(TJApp.getContext(), DATA_BASE_NAME, null, DATA_BASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_DB_USERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do Nothing
    }

    /**
     * Rows are not deduplicated, so adding the same user twice creates two rows.
     */
    public void addUserToBase(String user, int state) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_USER, user);
        cv.put(COLUMN_STATE, state);
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            getWritableDatabase().insert(TABLE_DB_USERS, null, cv);
        }
    }

    /**
     * The table is cleared first, so an empty array leaves it empty and a null array throws after
     * the old rows are already gone. Each user is stored with the blocked state.
     */
    public void setBlockedUsers(ProfileModel[] users) {
        clearUsers();
        for (ProfileModel user : users) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_USER, user.getUserid());
            cv.put(COLUMN_STATE, USER_STATE_BLOCKED);

            SQLiteDatabase db = getWritableDatabase();
            if (db != null && db.isOpen()) {
                getWritableDatabase().insert(TABLE_DB_USERS, null, cv);
            }
        }
    }

    /**
     * The response handler runs only when the call reports success. The table is replaced only
     * when "res" contains "true" or "1" (for example "1" or "true"); a JSON error leaves the table
     * unchanged.
     */
    public void loadUsersFromBE() {
        ServiceManager.get().getBlockedUsers((status, responseString) -> {
            if (status) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getString("res").contains("true") || jsonObject.getString("res").contains("1")) {
                        String users = jsonObject.getJSONArray(ServiceManager.KEY_USERS).toString();
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        // Gson maps the users array onto ProfileModel objects, and only their user
                        // ids are stored.
                        setBlockedUsers(gson.fromJson(users, ProfileModel[].class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the user id column of every blocked row; the caller must close the cursor.
     */
    public Cursor getBlockedUsers() {
        String[] columns = {COLUMN_USER};
        String selection = COLUMN_STATE + "=" + USER_STATE_BLOCKED;
        return getWritableDatabase().query(TABLE_DB_USERS, columns, selection, null, null, null, null);
    }

    /**
     * Returns true when at least one row for this user is in the blocked state; a database error
     * gives false, and the cursor is closed in every case.
     */
    public boolean hasBlockedUser(String user) {
        Cursor cursor = null;
        try {
            String[] columns = {COLUMN_USER};
            String selection = COLUMN_USER + "=? and " + COLUMN_STATE + "=" + USER_STATE_BLOCKED;
            cursor = getWritableDatabase().query(TABLE_DB_USERS, columns, selection, new String[]{String.valueOf(user)}, null, null, null);
            return cursor != null && cursor.moveToNext();
        } catch (SQLiteException ignored) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void clearUsers() {
        getWritableDatabase().execSQL("DELETE FROM " + TABLE_DB_USERS);
    }

    /**
     * Updates every row for this user, since user ids are not unique; a database error is only
     * printed.
     */
    public void updateUserState(String userId, int state) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_STATE, state);
            getWritableDatabase().update(UsersDataBaseHelper.TABLE_DB_USERS, cv, COLUMN_USER + "=?", new String[]{userId});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row for this user; a database error is only printed.
     */
    public void removeUser(String userId) {
        try {
            getWritableDatabase().delete(UsersDataBaseHelper.TABLE_DB_USERS, COLUMN_USER + "=?", new String[]{userId});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
