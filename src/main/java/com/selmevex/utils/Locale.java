package com.selmevex.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selmevex.providers.Preferences;

/**
 * Two languages: the device's own (stored with each chat message as the language it was written
 * in) and the one incoming messages are translated into (sent to the server as "lang").
 */
public class Locale {

    /**
     * Set by the translation dialog; null until then, and the stored choice applies instead.
     */
    private static volatile String defaultLocale;

    /**
     * The device language code, for example "en".
     */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The translation language: the one last set, else the stored LANGUAGE_CODE when the user
     * turned off "device language" (DEFAULT_TRANSLATE false), else the device language.
     */
    public static String getDefaultLocale(Context context) {
        if (!TextUtils.isEmpty(defaultLocale)) {
            return defaultLocale;
        }
        String code = Preferences.get(context).stringValue(Preferences.Key.LANGUAGE_CODE);
        if (!Preferences.get(context).boolValue(Preferences.Key.DEFAULT_TRANSLATE, true) && !TextUtils.isEmpty(code)) {
            return code;
        }
        return getLocale(context);
    }

    /**
     * The caller stores the choice in Preferences; this makes it the translation language at once.
     */
    public static void setDefaultLocale(Activity activity, String languageCode) {
        defaultLocale = languageCode;
    }
}
