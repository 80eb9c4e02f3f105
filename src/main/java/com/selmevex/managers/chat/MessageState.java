/*
 * Maps the integer delivery status stored with a chat message to an enum constant and to the
 * Android string resource that describes it; raw values run from ERROR at -2 up to SEEN at 2.
 */
package com.selmevex.managers.chat;

import android.support.annotation.StringRes;

import com.selmevex.R;

public enum MessageState {
    SEEN(2),
    RECEIVED(1),
    SENT(0),
    NOT_SENT(-1),
    ERROR(-2);

    public final int rawValue;

    MessageState(int rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * Linear search over the five constants; an unmatched value such as 7 falls back to SENT
     * rather than null.
     */
    public static MessageState from(int value){
        for (MessageState direction : values()) {
            if (direction.rawValue == value) return direction;
        }
        return SENT;
    }

    @StringRes
    public int getDescriptionRes() {
        switch (this) {
            case SEEN:
                return R.string.msg_status_seen;
            case RECEIVED:
                return R.string.msg_status_received;
            case SENT:
                return R.string.msg_status_sent;
            case NOT_SENT:
                return R.string.msg_status_not_sent;
            case ERROR:
                return R.string.msg_status_error;
        }
        return R.string.msg_status_sent;
    }
}
