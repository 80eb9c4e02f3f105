/*
 * Callback contract that hands over a Cursor once an asynchronous load finishes.
 */
package com.selmevex.async.interfaces;

import android.database.Cursor;

public interface CursorLoadListener {

    void onLoadComplete(Cursor c);
}
