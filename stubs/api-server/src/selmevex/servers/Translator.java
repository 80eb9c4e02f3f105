package selmevex.servers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the translation services TranslationManager calls (Yandex tr.json/translate, Google
 * language/translate/v2, Microsoft's OAuth2-13 token and Http.svc/Translate), answered in each one's
 * form on ApiServer's port. Debian's apertium (apertium-eng-spa) does the translating.
 */
final class Translator {

    static final File MODES = new File(System.getProperty("selmevex.apertium_modes", "/usr/share/apertium/modes"));
    /** Microsoft access tokens handed out, with when they expire. */
    static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();

    private Translator() {}

    /** Answers a translation request as {status, content type, body}, or null for another path. */
    static Object[] handle(String path, Map<String, String> q, String authorization) throws IOException {
        switch (path) {
            case "/api/v1.5/tr.json/translate": {
                if (q.get("key") == null || q.get("key").isEmpty()) {
                    return json(401, ApiServer.map("code", 401, "message", "API key is invalid"));
                }
                String[] t = translate(q.get("text"), q.get("lang"));
                return t == null ? json(200, ApiServer.map("code", 501, "message", "The specified translation direction is not supported"))
                        : json(200, ApiServer.map("code", 200, "lang", t[1] + "-" + t[2], "text", Collections.singletonList(t[0])));
            }
            case "/language/translate/v2": {
                String[] t = translate(q.get("q"), q.get("target"));
                return t == null ? json(400, ApiServer.map("error", ApiServer.map("code", 400, "message", "Bad language pair")))
                        : json(200, ApiServer.map("data", ApiServer.map("translations", Collections.singletonList(
                                ApiServer.map("translatedText", t[0], "detectedSourceLanguage", t[1])))));
            }
            case "/v2/OAuth2-13": {
                String token = UUID.randomUUID().toString();
                TOKENS.put(token, System.currentTimeMillis() + 600000);
                return json(200, ApiServer.map("access_token", token, "token_type", "bearer", "expires_in", "600",
                        "scope", q.get("scope")));
            }
            case "/V2/Http.svc/Translate": {
                String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
                if (!TOKENS.containsKey(token) || TOKENS.get(token) < System.currentTimeMillis()) {
                    return new Object[]{401, "text/plain", "Invalid access token"};
                }
                String[] t = translate(q.get("text"), q.get("to"));
                return t == null ? new Object[]{400, "text/plain", "Bad language pair"}
                        : new Object[]{200, "application/xml", "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">"
                                + t[0].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>"};
            }
            default:
                return null;
        }
    }

    static Object[] json(int status, Object body) {
        return new Object[]{status, "application/json; charset=utf-8", ApiServer.GSON.toJson(body)};
    }

    /**
     * Translates into lang ("es", or "en-es" with the source given) with the installed apertium
     * pairs. Returns {text, source, target} as two-letter codes, or null when no pair serves it.
     * Text that is mostly unknown to a pair is taken to be in the target language already.
     */
    static String[] translate(String text, String lang) throws IOException {
        if (text == null || lang == null || lang.isEmpty()) {
            return null;
        }
        String[] codes = lang.split("-");
        String to = iso3(codes[codes.length - 1]);
        List<String> from = new ArrayList<>();
        if (codes.length > 1) {
            from.add(iso3(codes[0]));
        } else {
            String[] modes = MODES.list();
            for (String mode : modes == null ? new String[0] : modes) {
                if (mode.endsWith("-" + to + ".mode")) {
                    from.add(mode.substring(0, mode.indexOf('-')));
                }
            }
        }
        for (String source : from) {
            if (source.equals(to)) {
                return new String[]{text, iso2(to), iso2(to)};
            }
            if (!new File(MODES, source + "-" + to + ".mode").isFile()) {
                continue;
            }
            String out = apertium(source + "-" + to, text);
            if (out == null) {
                continue;
            }
            int words = out.trim().split("\\s+").length, unknown = 0;
            for (String word : out.trim().split("\\s+")) {
                unknown += word.startsWith("*") ? 1 : 0;
            }
            if (codes.length == 1 && unknown * 2 > words) {
                return new String[]{text, iso2(to), iso2(to)};
            }
            return new String[]{out.replaceAll("[*#@](?=\\p{L})", "").trim(), iso2(source), iso2(to)};
        }
        return null;
    }

    static String apertium(String mode, String text) throws IOException {
        Process p = new ProcessBuilder("apertium", mode).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(ApiServer.read(p.getInputStream()), StandardCharsets.UTF_8);
        try {
            return p.waitFor(30, TimeUnit.SECONDS) && p.exitValue() == 0 ? out : null;
        } catch (InterruptedException e) {
            return null;
        }
    }

    static String iso3(String code) {
        String two = code.split("_")[0].toLowerCase(Locale.ROOT);
        try {
            return two.length() == 2 ? new Locale(two).getISO3Language() : two;
        } catch (MissingResourceException e) {
            return two;
        }
    }

    static String iso2(String three) {
        for (String two : Locale.getISOLanguages()) {
            if (new Locale(two).getISO3Language().equals(three)) {
                return two;
            }
        }
        return three;
    }
}
