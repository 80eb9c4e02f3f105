/*
 * Maps stored integer message kinds to enum constants; from() scans every constant and returns
 * UNKNOWN for unmatched values, never null.
 */
package com.selmevex.managers.chat;

public enum MessageType {
    UNKNOWN(-1),
    MESSAGE(0),
    IMAGE(1),
    LOCATION(2),
    LIKE(3),
    WINK(4),
    FAVORITE(5),
    STICKER(6);

    public final int rawValue;

    MessageType(int rawValue) {
        this.rawValue = rawValue;
    }

    public static MessageType from(int value){
        for (MessageType type : values()) {
            if (type.rawValue == value) return type;
        }
        return UNKNOWN;
    }
}
