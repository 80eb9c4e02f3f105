/*
 * Sends one text to a chosen online translation API and returns the result to a caller's callback.
 * The chosen API comes from app settings when the shared instance is first built, and init can
 * override it. translate dispatches to one of three request builders, which call asynchronously
 * through one shared HTTP client. Each reply is parsed into a Translation and passed to
 * ResponseHandlerInterface.onComplete. The Microsoft path first gets an access token through
 * getTokenMicrosoft and caches it in instance fields until it expires. getLanguages returns a
 * fixed code-to-English-name map, ordered by name.
 */
package com.selmevex.managers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.models.Translation;
import com.selmevex.utils.Locale;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslationManager {

    /**
     * Each host can be overridden with a JVM system property, read once when the class loads; the
     * API path is always appended to it.
     */
    private static final String GOOGLE_URL = System.getProperty("selmevex.google_host", "https://www.googleapis.com") + "/language/translate/v2?";
    private static final String YANDEX_URL = System.getProperty("selmevex.yandex_host", "https://translate.yandex.net") + "/api/v1.5/tr.json/translate?";
    private static final String MICROSOFT_URL = System.getProperty("selmevex.microsoft_host", "http://api.microsofttranslator.com") + "/V2/Http.svc/Translate";
    /**
     * Keys are language codes and values are English names; getLanguages parses this string on
     * every call.
     */
    private static final String LANGS_ENG_JSON = "{\"ca\":\"Catalan\",\"tr\":\"Turkish\",\"no\":\"Norwegian\",\"tg\":\"Tajik\",\"bs\":\"Bosnian\",\"th\":\"Thai\",\"fi\":\"Finnish\",\"sv\":\"Swedish\",\"ka\":\"Georgian\",\"fr\":\"French\",\"bg\":\"Bulgarian\",\"be\":\"Belarusian\",\"sl\":\"Slovenian\",\"sk\":\"Slovak\",\"ky\":\"Kirghiz\",\"da\":\"Danish\",\"sr\":\"Serbian\",\"sq\":\"Albanian\",\"ko\":\"Korean\",\"he\":\"Hebrew\",\"kk\":\"Kazakh\",\"cs\":\"Czech\",\"pl\":\"Polish\",\"ru\":\"Russian\",\"hr\":\"Croatian\",\"zh\":\"Chinese\",\"ro\":\"Romanian\",\"vi\":\"Vietnamese\",\"hu\":\"Hungarian\",\"lv\":\"Latvian\",\"lt\":\"Lithuanian\",\"id\":\"Indonesian\",\"de\":\"German\",\"hy\":\"Armenian\",\"mk\":\"Macedonian\",\"uk\":\"Ukrainian\",\"is\":\"Icelandic\",\"az\":\"Azerbaijani\",\"it\":\"Italian\",\"mt\":\"Maltese\",\"ms\":\"Malay\",\"fa\":\"Persian\",\"ar\":\"Arabic\",\"el\":\"Greek\",\"tt\":\"Tatar\",\"pt\":\"Portuguese\",\"en\":\"English\",\"et\":\"Estonian\",\"es\":\"Spanish\",\"nl\":\"Dutch\",\"ja\":\"Japanese\"}";

    /**
     * Lazily created shared instance, set by getInstance or init.
     */
    private static TranslationManager tjTranslationManager;
    /**
     * One client serves every request and every instance, so all calls go through the same
     * connection settings.
     */
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();

    private Context context;
    private String key;
    private TranslationService mTranslationService;
    /**
     * Cached bearer token for the Microsoft API; it is reused while expiresIn, an epoch time in
     * milliseconds, is still ahead of the current clock.
     */
    private String microsoftToken;
    private long expiresIn = 0;

    public enum TranslationService {
        Default, Google, Yandex, Microsoft;

        /**
         * A null value gives Default, and any unrecognised string gives Yandex; translate sends
         * both of these to Yandex.
         */
        public static TranslationService fromSrting(String value) {
            if (value == null) {
                return Default;
            }
            switch (value) {
                case "Yandex":
                    return Yandex;
                case "Google":
                    return Google;
                case "Microsoft":
                    return Microsoft;
                default:
                    return Yandex;
            }
        }
    }

    /**
     * Reads the service and the key from profile settings; a NullPointerException anywhere in that
     * chain falls back to Yandex with the key bundled in resources. Only the Yandex path sends
     * this key.
     */
    private TranslationManager() {
        context = TJApp.getContext();

        try {
            mTranslationService = TranslationService.fromSrting(ProfileManager.get().getAppSettings().getTransService());
            key = ProfileManager.get().getAppSettings().getTransKey();
        } catch (NullPointerException npe) {
            Crashlytics.logException(npe);
            mTranslationService = TranslationService.Yandex;
            key = context.getString(R.string.yandex_key);
        }
    }

    /**
     * Builds the instance on first use, so profile settings must be loaded before the first call
     * if they are to take effect.
     */
    public static TranslationManager getInstance() {
        if (tjTranslationManager == null) {
            tjTranslationManager = new TranslationManager();
        }

        return tjTranslationManager;
    }

    /**
     * Overrides only the service; the key read from settings when the instance was built is kept,
     * so switching to Yandex here still uses that key.
     */
    public static TranslationManager init(final TranslationService translationService) {
        if (tjTranslationManager == null) {
            tjTranslationManager = new TranslationManager();
        }

        tjTranslationManager.mTranslationService = translationService;
        return tjTranslationManager;
    }

    public interface ResponseHandlerInterface<T> {
        void onComplete(Boolean isSuccess, T data);
    }

    /**
     * Returns at once; the result arrives later through the handler on the HTTP client's callback.
     */
    public void translate(String value, final ResponseHandlerInterface<Translation> handler) {
        switch (mTranslationService) {
            case Default:
            case Yandex:
                translateWithYandex(value, handler);
                break;
            case Google:
                translateWithGoogle(value, handler);
                break;
            case Microsoft:
                translateWithMicrosoft(value, handler);
                break;
        }
    }

    /**
     * Sends a GET with the text in q and the target language from Locale.getDefaultLocale, and
     * lets the API detect the source language.
     */
    private void translateWithGoogle(final String value, final ResponseHandlerInterface<Translation> handler) {
        Log.e("TranslationService","translateWithGoogle");
        RequestParams params = new RequestParams();
        String locale = Locale.getDefaultLocale(context);

        String token = "YOUR_GOOGLE_API_KEY";
        params.add("key", token);
        params.add("q", value);
        params.add("target", locale);

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");

                    Translation data = new Translation();
                    JSONObject json = new JSONObject(response);

                    // Without that field the reply is read as data.translations[0]; its
                    // translatedText becomes the text and detectedSourceLanguage becomes the
                    // source, with code forced to 200.
                    if (json.has("Constants.KEY_CODE")) {
                        data.setCode(json.getString("code"));
                    } else {
                        data.setCode("200");
                        json = json.getJSONObject("data");
                        json = json.getJSONArray("translations").getJSONObject(0);
                        data.setText(json.getString("translatedText"));
                        data.setFrom(json.getString("detectedSourceLanguage"));
                    }

                    if (handler != null) {
                        handler.onComplete(true, data);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Any HTTP failure reaches the caller with isSuccess false and the HTTP status as
                // the code, and no text.
                if (handler != null) {
                    Translation data = new Translation();
                    data.setCode(String.valueOf(statusCode));

                    handler.onComplete(false, data);
                }
            }
        };

        asyncClient.get(context, GOOGLE_URL, params, responseHandler);
    }

    /**
     * Sends a GET with the stored key, the text, and the target language in the lang parameter.
     */
    private void translateWithYandex(final String value, final ResponseHandlerInterface<Translation> handler) {
        Log.e("TranslationService","translateWithYandex");
        RequestParams params = new RequestParams();
        String locale = Locale.getDefaultLocale(context);

        params.add("key", key);
        params.add("text", value);
        params.add("lang", locale);

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    Translation data = new Translation();
                    JSONObject json = new JSONObject(response);
                    // The code comes from the JSON body, not the HTTP status; text and source are
                    // filled only when it equals 200, yet the handler still gets isSuccess true
                    // for other codes.
                    data.setCode(json.getString("code"));

                    if (data.getCode().equalsIgnoreCase("200")) {
                        data.setText(json.getJSONArray("text").get(0).toString());
                        // The lang reply is a source-target pair, so "en-ru" yields "en" as the
                        // source.
                        data.setFrom(json.getString("lang").split("-")[0]);
                    }

                    if (handler != null) {
                        handler.onComplete(true, data);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (handler != null) {
                    Translation data = new Translation();
                    data.setCode(String.valueOf(statusCode));

                    handler.onComplete(false, data);
                }
            }
        };

        asyncClient.get(context, YANDEX_URL, params, responseHandler);
    }

    /**
     * Needs a token first; if none is obtained, or it is empty, the handler gets false with null
     * data and no translation request is sent.
     */
    private void translateWithMicrosoft(final String value, final ResponseHandlerInterface<Translation> handler) {
        Log.e("TranslationService","translateWithMicrosoft");
        getTokenMicrosoft((isSuccess, data) -> {
            if (isSuccess && !TextUtils.isEmpty(data)) {
                RequestParams params = new RequestParams();
                String locale = Locale.getDefaultLocale(context);

                params.add("text", value);
                params.add("to", locale);

                AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String response = new String(responseBody, "UTF-8");

                            // The translated text is the content of the returned <string> element
                            if (!TextUtils.isEmpty(response)) {
                                // For a reply of <string xmlns="...">Hola</string> the first '>'
                                // ends the opening tag, and the text between it and </string> is
                                // "Hola".
                                int startIndex = response.indexOf(">");
                                if (startIndex != -1) {
                                    int endIndex = response.indexOf("</string>");

                                    if (endIndex != -1) {
                                        Translation data = new Translation();
                                        data.setCode("200");
                                        data.setText(response.substring(startIndex + 1, endIndex));
                                        // This API reply carries no detected source language.
                                        data.setFrom(null);

                                        if (handler != null) {
                                            handler.onComplete(true, data);
                                        }
                                        return;
                                    }
                                }
                            }
                            // An empty body, or one missing either marker, reaches the caller as
                            // false with null data.
                            if (handler != null) {
                                handler.onComplete(false, null);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        String text = responseBody != null ? new String(responseBody) : null;

                        if (handler != null) {
                            Translation data = new Translation();
                            data.setCode(String.valueOf(statusCode));

                            handler.onComplete(false, data);
                        }
                    }
                };

                // The token goes in the Authorization header as a bearer token, not as a query
                // parameter.
                asyncClient.get(context, MICROSOFT_URL, new Header[]{
                                new BasicHeader("Authorization", "Bearer " + data)},
                        params, responseHandler);
            } else if (handler != null) {
                handler.onComplete(false, null);
            }
        });
    }

    /**
     * Calls the handler synchronously when the cached token is still valid; otherwise it posts a
     * client-credentials request and calls back asynchronously.
     */
    private void getTokenMicrosoft(final ResponseHandlerInterface<String> handler) {
        if (expiresIn > System.currentTimeMillis() && !TextUtils.isEmpty(microsoftToken)) {
            handler.onComplete(true, microsoftToken);
            return;
        }

        RequestParams params = new RequestParams();
        params.add("grant_type", "client_credentials");
        params.add("scope", "http://api.microsofttranslator.com");
        params.add("client_id", "YOUR_MICROSOFT_CLIENT_ID");
        params.add("client_secret", "YOUR_MICROSOFT_CLIENT_SECRET");

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");

                    JSONObject json = new JSONObject(response);
                    microsoftToken = json.getString("access_token");
                    // expires_in is in seconds, so a reply of "600" sets the expiry to now plus
                    // 600000 ms.
                    expiresIn = System.currentTimeMillis() +
                            ((Integer.valueOf(json.getString("expires_in"))) * 1000);

                    // The token and expiry are stored before the handler runs, so any call made
                    // from the handler hits the cache.
                    handler.onComplete(true, microsoftToken);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.onComplete(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.onComplete(false, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (handler != null) {
                    handler.onComplete(false, null);
                }
            }
        };

        // The auth host can be overridden with a system property, read on each call.
        asyncClient.post(context, System.getProperty("selmevex.microsoft_auth_host", "https://datamarket.accesscontrol.windows.net") + "/v2/OAuth2-13", params, responseHandler);
    }

    /**
     * Needs no network: the result is built from the embedded JSON and delivered synchronously
     * with isSuccess true.
     */
    public void getLanguages(final ResponseHandlerInterface<Map<String, String>> handler) {
        Map<String, String> translations = new TreeMap();

        Gson gson = new Gson();
        Map<String, String> lang = gson.fromJson(LANGS_ENG_JSON,
                new TypeToken<Map<String, String>>() {
                }.getType());

        if (handler != null) {
            handler.onComplete(true, sortedByValues(lang));
        }
    }

    /**
     * Returns a LinkedHashMap whose iteration order follows the values, so "en":"English" comes
     * before "fr":"French". Because the comparator never returns 0, the TreeSet cannot be used for
     * lookups, only for iteration.
     */
    static <K, V extends Comparable<? super V>> Map<K, V> sortedByValues(Map<K, V> map) {
        // Equal values compare as 1 so entries sharing a value are all kept
        SortedSet<Map.Entry<K, V>> sortedEntries = new TreeSet<Map.Entry<K, V>>(
                new Comparator<Map.Entry<K, V>>() {
                    @Override
                    public int compare(Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
                        int res = e1.getValue().compareTo(e2.getValue());
                        return res == 0 ? 1 : res;
                    }
                });
        // The input map is not changed; only its entries are copied into the set.
        sortedEntries.addAll(map.entrySet());
        Map<K, V> sortedMap = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : sortedEntries) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }
}
