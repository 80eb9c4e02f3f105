package com.selmevex.database;

/**
 * Observer called by ChatDataBaseHelper.notifyListeners with the sender id after a message is
 * stored.
 */
public interface DatabaseObserver {

    void onDBChanged(String userId);
}
