/*
 * Names the Jive properties carried by chat messages, such as "m_type" for the message type.
 * sendMessage writes these properties from a key map, and processPacket and saveMessage read them
 * back by the same names.
 */
package com.selmevex.managers.chat;

import android.support.annotation.NonNull;

/*************************************************************************************************
 * @class       MessageKey
 *************************************************************************************************/

public enum MessageKey
{
	MESSAGE_TYPE    ("m_type"),
	TEXT            ("text"),
	COORDINATE      ("loc"),
	IMAGE           ("img"),
	THUMB           ("thumb"),
	DEF_TEXT        ("def_text"),
	STICKER_ID      ("sticker_id"),
	STICKER_URL     ("sticker_url"),
	COLLECTION_ID   ("collection_id"),
	STICKER_HEIGHT   ("sticker_height");

	public final String rawValue;

	MessageKey(String rawValue)
	{
		this.rawValue = rawValue;
	}

	/**
	 * Reverse lookup by exact, case-sensitive name; an unknown name returns null.
	 */
	public static MessageKey from(@NonNull String rawValue)
	{
		for (MessageKey value : values())
		{
			String val = value.rawValue;
			if(val.equals(rawValue))
				return value;
		}
		return null;
	}

}
