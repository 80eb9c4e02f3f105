/*
 * Reads and writes Android SharedPreferences through typed Key constants. The get and put methods
 * open the private preference file named by a Name constant and wrap it in a small reader or
 * writer object, which maps each Key to its raw string key. Each writer call stores one value and
 * applies it on its own. getAppSettings decodes a stored JSON string with Gson, and reset and
 * clear write fixed default values for groups of keys.
 */
package com.selmevex.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selmevex.models.AppSettingsModel;
import com.selmevex.utils.Constants;

public class Preferences {

	@NonNull
	public static PreferenceGet get(Context context, Name name) {
		return new PreferenceGet(context.getSharedPreferences(name.rawValue, Context.MODE_PRIVATE));
	}

	/**
	 * Every call opens a new editor, so each write below is a separate apply.
	 */
	@NonNull
	public static PreferencePut put(Context context, Name name) {
		return new PreferencePut(context.getSharedPreferences(name.rawValue, Context.MODE_PRIVATE).edit());
	}

	@NonNull
	public static PreferenceGet get(@NonNull Context context) {
		return get(context, Name.DEFAULT);
	}

	@NonNull
	public static PreferencePut put(@NonNull Context context) {
		return put(context, Name.DEFAULT);
	}

	@Nullable
	public static AppSettingsModel getAppSettings(@NonNull Context context) {
		// Passing null as the default means a missing key comes back as null; an empty string is
		// treated the same as a missing key and also gives null instead of being parsed.
		String json = get(context).stringValue(Key.APP_SETTINGS_JSON, null);
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new GsonBuilder().create();
			// Gson throws if the stored text is not valid JSON for AppSettingsModel.
			return gson.fromJson(json, AppSettingsModel.class);
		} else {
			return null;
		}
	}

	/**
	 * Resets only the two flags; every other key keeps its value.
	 */
	public static void reset(@NonNull Context context) {
		Preferences.put(context).boolValue(Key.SHOW_MISMATCH, false);
		Preferences.put(context).boolValue(Key.SHOW_WARNING, false);
	}

	/**
	 * Keys not listed here, such as USER_ID or REG_ID, are left as they are.
	 */
	public static void clear(@NonNull Context context) {
		Preferences.put(context).boolValue(Key.MUTE_SETTINGS, false);
		Preferences.put(context).boolValue(Key.HI_RES_PHOTO_SETTINGS, false);
		Preferences.put(context).boolValue(Key.TERMS_ACCEPTED, false);
		Preferences.put(context).boolValue(Key.SHOW_MISMATCH, false);
		Preferences.put(context).boolValue(Key.SHOW_WARNING, false);
		Preferences.put(context).stringValue(Key.CITY, "");
		Preferences.put(context).stringValue(Key.COUNTRY, "");
		Preferences.put(context).stringValue(Key.DISTANCE, "");
		// The two translate flags go back to true rather than false.
		Preferences.put(context).boolValue(Key.AUTO_TRANSLATE, true);
		Preferences.put(context).boolValue(Key.DEFAULT_TRANSLATE, true);
		Preferences.put(context).stringValue(Key.LANGUAGE, "");
		Preferences.put(context).stringValue(Key.LANGUAGE_CODE, "");
		// The rate state is stored as the enum constant's string form.
		Preferences.put(context).stringValue(Key.RATE_STATE, Constants.RATE_STATE.NONE.toString());
	}

	/**
	 * Read-only view of one preference file; the one-argument readers return false, 0 or an empty
	 * string when the key is absent.
	 */
	public static class PreferenceGet {

		private SharedPreferences sp;

		// Make constructor private.
		private PreferenceGet(SharedPreferences preferences) {
			sp = preferences;
		}

		public boolean boolValue(Key key) {
			return boolValue(key, false);
		}

		public boolean boolValue(Key key, boolean def) {
			return sp.getBoolean(key.rawValue, def);
		}

		public float floatValue(Key key) {
			return floatValue(key, 0f);
		}

		public float floatValue(Key key, float def) {
			return sp.getFloat(key.rawValue, def);
		}

		public int intValue(Key key) {
			return intValue(key, 0);
		}

		public int intValue(Key key, int def) {
			return sp.getInt(key.rawValue, def);
		}

		public long longValue(Key key) {
			return longValue(key, 0L);
		}

		public long longValue(Key key, long def) {
			return sp.getLong(key.rawValue, def);
		}

		/**
		 * Returns an empty string, not null, when the key is missing.
		 */
		public String stringValue(Key key) {
			return sp.getString(key.rawValue, "");
		}

		public String stringValue(Key key, String def) {
			return sp.getString(key.rawValue, def);
		}
	}

	/**
	 * Each write method puts one value and calls apply. apply changes the in-memory values at
	 * once, writes to disk in the background and reports no result.
	 */
	public static class PreferencePut {

		SharedPreferences.Editor editor;

		// Make constructor private.
		private PreferencePut(SharedPreferences.Editor ed) {
			editor = ed;
		}

		public void boolValue(Key key, boolean value) {
			editor.putBoolean(key.rawValue, value).apply();
		}

		public void floatValue(Key key, float value) {
			editor.putFloat(key.rawValue, value).apply();
		}

		public void intValue(Key key, int value) {
			editor.putInt(key.rawValue, value).apply();
		}

		/**
		 * The int is widened and stored as a long, so it must be read back with longValue.
		 */
		public void longValue(Key key, int value) {
			editor.putLong(key.rawValue, value).apply();
		}

		public void longValue(Key key, long value) {
			editor.putLong(key.rawValue, value).apply();
		}

		public void stringValue(Key key, String value) {
			editor.putString(key.rawValue, value).apply();
		}
	}

	/**
	 * rawValue is the file name passed to getSharedPreferences.
	 */
	public enum Name {
		DEFAULT("tj_preffs");

		String rawValue;

		Name(String value) {
			rawValue = value;
		}
	}

	/**
	 * rawValue is the string actually stored in the file, so changing one makes values already
	 * saved under that key unreachable.
	 */
	public enum Key {
		MUTE_SETTINGS("msc"),
		TIP_SETTINGS("tip_sett_code"),
		HI_RES_PHOTO_SETTINGS("hrpsc"),
		TERMS_ACCEPTED("tj_terms_key"),
		SHOW_MISMATCH("nsm"),
		SHOW_WARNING("nsw"),
		CITY("tj_city"),
		COUNTRY("tj_country"),
		DISTANCE("tj_distance"),
		AUTO_TRANSLATE("tj_auto_transl"),
		DEFAULT_TRANSLATE("tj_transl_default"),
		LANGUAGE("tj_lang"),
		LANGUAGE_CODE("tj_lang_code"),
		RATE_STATE("tj_rate_state"),
		REGISTRATION_COMPLETED("tj_registration_key"),
		USER_ID("userid"),
		NEED_AUTH("tj_pref_need_auth"),
		SHOW_TIPS("tssc"),
		NEW_MESSAGE_SETTINGS("nmsc"),
		REC_MES_SETTINGS("rmsc"),
		SEND_LOCATION_SETTINGS("slsc"),
		REC_LOC_SETTINGS("rlsc"),
		DEV_ID("tj_pref_dev_id"),
		RATE_LAST_TIME("tj_rate_last_time"),
		SUPPORT_CODE("scode"),
		APP_VERSION("appVersion"),
		REG_ID("registration_id"),
		APP_SETTINGS_JSON("tj_app_settings_json"),
		INVITATION_ID("invitation_id"),
		INVITATION("invitation"),
		LAST_MESSAGE_SENT("last_message_sent");
		public String rawValue;

		Key(String value) {
			rawValue = value;
		}
	}
}
