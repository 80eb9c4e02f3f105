package selmevex.servers;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's API server: every ApiHelper.ApiPath endpoint the managers post to
 * (WEB_HOST/{mapps,photos,tokens,rewards}/...) and the chat-image upload, doing the work on what it
 * is sent and keeping it in memory. On the same port Translator stands in for the translation
 * services. Each new member also gets the chat account tj-ID on prosody (stubs/prosody/xmpp.sh).
 * Nobody has paid: tokens start at 0; only a test's addTokens call, or a purchase receipt that the
 * store holds (the billing stand-in, where only a test records a purchase), adds bought ones. The
 * free rewards (rewards/...) add what the app settings' reward_* and data's reward_apps say.
 */
public final class ApiServer {

    /** The app's host settings (system properties) that start() points at this server. */
    static final String[] HOST_SETTINGS = {"selmevex.web_host", "selmevex.admin_host", "selmevex.yandex_host",
            "selmevex.google_host", "selmevex.microsoft_host", "selmevex.microsoft_auth_host"};
    static final String XMPP_HOST = System.getProperty("selmevex.xmpp_host", "localhost");
    static final File STUBS = new File(System.getProperty("selmevex.stubs", "stubs"));
    static final File DATA = new File(STUBS, "api-server/data");
    static final int PAGE = 60;
    static final String TEAM = "1";
    static final String APP_PACKAGE = "com.selmevex";
    static final String[] LISTS = {"relationship", "ethnicity", "height", "weight"};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Random RANDOM = new Random();

    static final Map<String, User> USERS = new LinkedHashMap<>();
    static final Map<String, String> DEVICES = new HashMap<>();
    static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    static final Map<String, String> MAIL = new HashMap<>();
    static final List<String> REPORTS = new ArrayList<>();
    /** Play purchase token -> the member it was redeemed for. */
    static final Map<String, String> REDEEMED = new HashMap<>();
    static JsonObject settings, values;
    static JsonArray stickers;
    static List<String[]> countries, cities;
    static HttpServer server;
    static String base, xmppDir;
    static int nextId, nextPhoto;

    /** A member as the server holds it. */
    static final class User {
        final String id;
        final long created = System.currentTimeMillis();
        /** Profile fields as updateProfile received them ("age" carries the birth date). */
        final Map<String, String> f = new LinkedHashMap<>();
        final Map<String, String> filters = new LinkedHashMap<>();
        final List<Photo> photos = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>(), winks = new LinkedHashSet<>(), favs = new LinkedHashSet<>(),
                blocks = new LinkedHashSet<>(), unlocked = new LinkedHashSet<>(), features = new LinkedHashSet<>(),
                collections = new LinkedHashSet<>(), apps = new LinkedHashSet<>();
        /** Invitation codes that inviteFriend sent. */
        final List<String> invites = new ArrayList<>();
        final Map<String, Long> viewers = new LinkedHashMap<>();
        final Deque<String> team = new ArrayDeque<>();
        String devid, xmppPass, scode, syncCode, mailCode, regId, city;
        /** The day the sign-in reward was last given, and whose invitation code the member joined with. */
        String signedIn, invitedBy;
        Double lat, lon;
        long active = created;
        int tokens, online = 2, timediff, thumbsize = 200, price;
        boolean deleted, completed;

        User(String id) {
            this.id = id;
        }
    }

    static final class Photo {
        String id, url, thumb;
        boolean pub, main;
        final Map<String, Double> ratings = new HashMap<>();
    }

    private ApiServer() {}

    // ---------------------------------------------------------------------------------------
    // Start, stop and what tests call
    // ---------------------------------------------------------------------------------------

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port) and the chat server, and points the
     * app's host settings and the JVM's trust store at them. Call it before the app's ApiHelper or
     * TranslationManager classes load. Returns the base URL; a second call returns the same one.
     */
    public static synchronized String start(int port) throws IOException {
        if (server != null) {
            return base;
        }
        settings = json(new File(DATA, "settings.json")).getAsJsonObject();
        values = json(new File(DATA, "profile_values.json")).getAsJsonObject();
        stickers = json(new File(DATA, "stickers.json")).getAsJsonArray();
        countries = csv("countries.csv");
        cities = csv("cities.csv");
        nextId = 100;
        nextPhoto = 1;
        User team = new User(TEAM);
        team.f.put("nickname", settings.get("team_name").getAsString());
        USERS.put(TEAM, team);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String setting : HOST_SETTINGS) {
            System.setProperty(setting, base);
        }
        startXmpp();
        return base;
    }

    /** Stops both servers and forgets everything they held. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        server = null;
        if (xmppDir != null) {
            xmpp("stop", xmppDir);
            xmppDir = null;
            System.clearProperty("selmevex.xmpp_dir");
        }
        USERS.clear();
        DEVICES.clear();
        IMAGES.clear();
        MAIL.clear();
        REPORTS.clear();
        REDEEMED.clear();
    }

    /** Standalone: java -cp ... selmevex.servers.ApiServer [port]. Prints the app's JVM settings. */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        StringBuilder sb = new StringBuilder();
        for (String setting : HOST_SETTINGS) {
            sb.append(" -D").append(setting).append('=').append(base);
        }
        if (xmppDir != null) {
            sb.append(" -Djavax.net.ssl.trustStore=").append(xmppDir).append("/truststore.jks")
                    .append(" -Djavax.net.ssl.trustStorePassword=changeit");
        }
        System.out.println("API and translation stand-in on " + base
                + (xmppDir != null ? "; chat server on " + XMPP_HOST + ":5222" : "; no chat server"));
        System.out.println("App JVM settings:" + sb);
        Thread.currentThread().join();
    }

    /**
     * Creates a member as appStart does for a new device, then sets each field as updateProfile
     * does. "gender"/"seeking" go through setStartInfo, "lat"/"lon" and "city" (an id from
     * data/cities.csv) place the member. Returns the new user id.
     */
    public static synchronized String createUser(Map<String, String> fields) {
        User u = create("seed-" + nextId);
        Map<String, String> q = new HashMap<>(fields);
        if (q.containsKey("city")) {
            setCity(u, q.remove("city"));
        }
        if (q.containsKey("lat")) {
            setLocation(u, q.remove("lat"), q.remove("lon"));
        }
        if (q.containsKey("seeking")) {
            u.filters.put("gender", q.get("seeking"));
        }
        u.f.putAll(q);
        return u.id;
    }

    /** Adds a photo to a member as the upload does; returns its id, or null if it is no picture. */
    public static synchronized String addPhoto(String userid, byte[] picture, boolean isPublic) throws IOException {
        User u = USERS.get(userid);
        int before = u.photos.size();
        addPhoto(u, picture, isPublic, isPublic);
        return u.photos.size() > before ? u.photos.get(before).id : null;
    }

    /** Records tokens a member bought; only a test's own call does this. */
    public static synchronized void addTokens(String userid, int tokens) {
        USERS.get(userid).tokens += tokens;
    }

    /** Queues a message from the team for ckpush. */
    public static synchronized void teamMessage(String userid, String text) {
        USERS.get(userid).team.add(text);
    }

    /** The push registration id that droidreg last stored for the member, or null. */
    public static synchronized String regId(String userid) {
        return USERS.get(userid).regId;
    }

    /** The last mail the server sent to this address (reactivation codes), or null. */
    public static synchronized String mail(String address) {
        return MAIL.get(address.toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------

    static void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), q);
            byte[] body = read(x.getRequestBody());
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), q, files);
            } else {
                form(new String(body, StandardCharsets.UTF_8), q);
            }
            if (path.startsWith("/img/") || path.startsWith("/stickers/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                File file = new File(DATA, "stickers/" + name);
                byte[] data = path.startsWith("/img/") ? IMAGES.get(name)
                        : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                send(x, data == null ? 404 : 200, name.endsWith(".png") ? "image/png" : "image/jpeg",
                        data == null ? new byte[0] : data);
                return;
            }
            Object[] translated = Translator.handle(path, q, x.getRequestHeaders().getFirst("Authorization"));
            if (translated != null) {
                send(x, (Integer) translated[0], (String) translated[1],
                        ((String) translated[2]).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out;
            synchronized (ApiServer.class) {
                out = route(path.substring(path.lastIndexOf('/') + 1), q, files);
            }
            if (out == null) {
                send(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof String) {
                send(x, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else {
                send(x, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** application/x-www-form-urlencoded; a repeated name (key[]) joins its values with commas. */
    static void form(String s, Map<String, String> q) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            q.put(k, q.containsKey(k) ? q.get(k) + "," + v : v);
        }
    }

    /** multipart/form-data as android-async-http sends it: parts with a filename are files. */
    static void multipart(byte[] b, String boundary, Map<String, String> q, Map<String, byte[]> files) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
        for (int i = indexOf(b, sep, 0), next; i >= 0; i = next) {
            int start = i + sep.length;
            next = indexOf(b, sep, start);
            int head = indexOf(b, blank, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, head + 4, next - 2);
            Matcher m = name.matcher(headers);
            if (m.find()) {
                if (headers.contains("filename=")) {
                    files.put(m.group(1), data);
                } else {
                    q.put(m.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
        }
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------
    // Endpoints
    // ---------------------------------------------------------------------------------------

    /** One endpoint: the answer as a map (JSON), a String (text/html) or null (404). */
    static Object route(String action, Map<String, String> q, Map<String, byte[]> files) throws IOException {
        User me = USERS.get(q.get("userid"));
        if (me != null) {
            me.active = System.currentTimeMillis();
        }
        switch (action) {
            // ---- no member needed
            case "appStart":
                return appStart(q);
            case "loadtext": {
                File file = new File(DATA, q.get("name") + ".html");
                return q.get("name") != null && q.get("name").matches("[a-z]+") && file.isFile()
                        ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
            }
            case "countries": {
                List<Object> out = new ArrayList<>();
                for (String[] c : countries) {
                    out.add(map("txt", c[1], "value", c[0]));
                }
                return map("res", true, "countries", out);
            }
            case "getcities": {
                String txt = q.containsKey("txt") ? q.get("txt").toLowerCase(Locale.ROOT) : "";
                List<Object> out = new ArrayList<>();
                for (String[] c : cities) {
                    if (c[1].equalsIgnoreCase(q.get("country")) && c[2].toLowerCase(Locale.ROOT).contains(txt)) {
                        out.add(map("txt", c[2], "value", c[0]));
                    }
                }
                return map("res", true, "cities", out);
            }
            case "getProfileValues": {
                Map<String, Object> out = map("res", true);
                for (Map.Entry<String, JsonElement> e : values.entrySet()) {
                    out.put(e.getKey(), e.getValue());
                }
                return out;
            }
            case "ads_active":
                return map("res", settings.get("ads_active").getAsBoolean());
            case "getTokenSetting": {
                Map<String, Object> out = map("res", true);
                String keys = q.containsKey("key") ? q.get("key") : q.get("key[]");
                for (String key : (keys == null ? "" : keys).split(",")) {
                    out.put(key, settings.getAsJsonObject("app_settings").get(key));
                }
                return out;
            }
            case "getCollectionStickers": {
                JsonObject c = collection(q.get("collectionid"));
                if (c == null) {
                    return res(false, "No such sticker collection");
                }
                List<Object> list = new ArrayList<>();
                for (JsonElement e : c.getAsJsonArray("stickers")) {
                    JsonObject s = e.getAsJsonObject();
                    BufferedImage img = ImageIO.read(new File(DATA, "stickers/" + s.get("file").getAsString()));
                    list.add(map("id", s.get("id").getAsString(), "url", base + "/stickers/" + s.get("file").getAsString(),
                            "ratio", img.getWidth() / (double) img.getHeight(), "width", String.valueOf(img.getWidth()),
                            "height", String.valueOf(img.getHeight())));
                }
                return map("collection", collectionInfo(c, me), "stickers", list);
            }
            case "getPrivatePhotoPrice":
                return me == null ? res(false, "Unknown member") : map("res", true, "price", me.price);
            case "ckpush": {
                String msg = me == null || me.team.isEmpty() ? "No Message" : me.team.poll();
                return map("msg", msg);
            }
            case "startNew": {
                if (me != null) {
                    DEVICES.values().removeIf(me.id::equals);
                }
                return res(me != null, me != null ? "A new profile will be made on this device" : "Unknown member");
            }
            case "reactivate":
                return reactivate(me, q.get("email"), q.get("code"));
            case "androidsubscribe":
            case "androidPurchaseTokens":
                return receipt(me, "androidsubscribe".equals(action), q.get("purchaseData"));
            case "appsubscribe":
                // No App Store account exists here to check a receipt against, so none is accepted.
                return res(false, "The purchase could not be verified");
            default:
                break;
        }
        if (me == null || me.deleted && !"syncp".equals(action)) {
            return res(false, me == null ? "Unknown member" : "This profile is deactivated");
        }
        User found = USERS.get(q.get("userid2"));
        User other = found == null || found.deleted || found == me ? null : found;
        if (other == null && Arrays.asList("like", "wink", "makeFavorite", "unfav", "unlockPrivatePhotos").contains(action)) {
            return res(false, "This profile is not available");
        }
        switch (action) {
            // ---- profile and account
            case "appLoad":
                me.online = 1;
                return map("res", true, "user_info", profile(me, me));
            case "getUserProfile": {
                User u = q.get("userid2") == null || q.get("userid2").equals(me.id) ? me : other;
                return u == null ? res(false, "This profile is not available") : map("res", true, "user_info", profile(u, me));
            }
            case "getProfiles": {
                List<Object> out = new ArrayList<>();
                for (String id : (q.containsKey("userids") ? q.get("userids") : "").split(",")) {
                    User u = USERS.get(id.trim());
                    if (u != null && !u.deleted) {
                        out.add(profile(u, me));
                    }
                }
                return map("res", true, "users", out);
            }
            case "getUsersListNew": {
                List<User> all = list(me, q.get("ltype"));
                int from = Math.min(Math.max(number(q.get("limit"), 0), 0), all.size());
                List<Object> page = new ArrayList<>();
                for (User u : all.subList(from, Math.min(from + PAGE, all.size()))) {
                    page.add(profile(u, me));
                }
                return map("res", true, "users", page, "numUsers", all.size(),
                        "cache_time", stamp("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
            }
            case "setStartInfo":
                me.f.put("gender", q.get("gender"));
                me.f.put("seeking", q.get("seeking"));
                me.filters.put("gender", q.get("seeking"));
                return res(true, "Saved");
            case "updateProfile": {
                String fld = q.get("fld");
                if (fld == null || fld.isEmpty()) {
                    return res(false, "Nothing to change");
                }
                me.f.put(fld, q.get("val"));
                // SettingsGeneralActivity shows "res" as the message, so it carries the text.
                return map("res", "Your profile was updated", "msg", "Your profile was updated");
            }
            case "completeSignUp":
                me.completed = true;
                return res(true, "Welcome!");
            case "updateLocation":
                setLocation(me, q.get("lat"), q.get("lon"));
                return map("res", me.lat != null, "city", cityName(me));
            case "updateLocationByCity":
                return setCity(me, q.get("city")) ? map("res", true, "city", cityName(me)) : res(false, "Unknown city");
            case "droidreg":
                me.regId = q.get("regId");
                return res(true, "Registered");
            case "onlinestatus":
                me.online = number(q.get("status"), 2);
                return res(true, "");
            case "supportcode":
                if (me.scode == null) {
                    me.scode = code("0123456789", 6);
                }
                return map("res", true, "scode", me.scode);
            case "syncp":
                return sync(me, q);
            case "deleteProfile":
                me.deleted = true;
                REPORTS.add("deleted " + me.id + ": " + q.get("reason"));
                return res(true, "Your profile was deleted");
            case "fbconnect":
                me.f.put("email", q.get("email"));
                return res(true, "Your Facebook account was connected");
            case "fbshare":
                return map("res", true, "msg", settings.get("share_text").getAsString(), "link", base + "/invite/" + me.id);
            case "feedback":
                REPORTS.add("feedback " + me.id + " (" + q.get("rating") + "): " + q.get("comment"));
                return res(true, "Thank you for your feedback");
            case "checksubscribe":
            case "check_pro_subscription":
                return res(false, "No active subscription");
            case "addpromo":
                return res(false, "This promo code is not valid");

            // ---- other members
            case "like":
                if (!me.likes.add(other.id)) {
                    return res(true, "You already like " + nick(other));
                }
                return res(true, other.likes.contains(me.id) ? "It's a match! " + nick(other) + " likes you too"
                        : "You like " + nick(other));
            case "wink":
                me.winks.add(other.id);
                return res(true, "You winked at " + nick(other));
            case "makeFavorite":
            case "unfav":
                if ("unfav".equals(action)) {
                    me.favs.remove(other.id);
                    return res(true, nick(other) + " was removed from your favorites");
                }
                me.favs.add(other.id);
                return res(true, nick(other) + " was added to your favorites");
            case "updateViewCnt":
                if (other != null) {
                    other.viewers.put(me.id, System.currentTimeMillis());
                }
                return res(other != null, "");
            case "blockFriend":
                if (q.get("userid2") == null) {
                    return res(false, "Nobody to block");
                }
                if ("1".equals(q.get("rem"))) {
                    me.blocks.remove(q.get("userid2"));
                    return res(true, "The member was unblocked");
                }
                me.blocks.add(q.get("userid2"));
                me.favs.remove(q.get("userid2"));
                return res(true, "The member was blocked");
            case "unblockeveryone":
                me.blocks.clear();
                return res(true, "Everyone was unblocked");
            case "getblocklist": {
                List<Object> out = new ArrayList<>();
                for (String id : me.blocks) {
                    if (USERS.containsKey(id)) {
                        out.add(profile(USERS.get(id), me));
                    }
                }
                return out.isEmpty() ? map("res", false, "users", "You have not blocked anyone") : map("res", true, "users", out);
            }
            case "report":
                REPORTS.add("report " + me.id + " on " + q.get("userid2") + ": " + q.get("message"));
                return res(true, "Thank you. Our team will look at this profile");

            // ---- filters
            case "getUserFilters": {
                Map<String, Object> fl = new LinkedHashMap<>(me.filters);
                fl.put("age", me.filters.get("agelmt"));
                return map("res", true, "filters", fl);
            }
            case "updateFilter":
            case "updateFilterLocation":
                if (q.get("fld") != null) {
                    // The app sends the age range as shown ("20 - 30") and reads it back as "20-30".
                    me.filters.put(q.get("fld"), "agelmt".equals(q.get("fld")) ? q.get("val").replace(" ", "") : q.get("val"));
                }
                for (String k : new String[]{"loctype", "dislim", "loccity", "distance"}) {
                    if (q.get(k) != null) {
                        me.filters.put("distance".equals(k) ? "dislim" : k, q.get(k));
                    }
                }
                return map("res", true, "numUsers", list(me, "0").size());

            // ---- photos
            case "uploadPhoto": {
                boolean pub = !"0".equals(q.get("public"));
                return addPhoto(me, files.get("pic"), pub, pub && !"0".equals(q.get("main")));
            }
            case "uploadPhotoFromURL": {
                String url = q.get("url");
                byte[] data = null;
                if (url != null && url.matches("https?://.*")) {
                    try (InputStream in = new URL(url).openStream()) {
                        data = read(in);
                    } catch (IOException e) {
                        return res(false, "The photo could not be fetched");
                    }
                }
                boolean pub = !"0".equals(q.get("public"));
                return addPhoto(me, data, pub, pub && "1".equals(q.get("main")));
            }
            case "chatimage.php": {
                byte[] data = files.get("image");
                String id = "c" + nextPhoto++;
                String thumb = data == null ? null : store(id, data, me.thumbsize);
                return thumb == null ? res(false, "The file is not a picture")
                        : map("res", true, "original", base + "/img/" + id + ".jpg", "thumb", thumb);
            }
            case "getUserPhotos": {
                User u = other != null ? other : me;
                List<Object> images = new ArrayList<>();
                int votes = 0;
                double sum = 0;
                for (Photo p : u.photos) {
                    images.add(image(p));
                    votes += p.ratings.size();
                    for (double r : p.ratings.values()) {
                        sum += r;
                    }
                }
                return map("res", true, "images", images, "votes", votes, "rating", votes == 0 ? 0 : sum / votes,
                        "isUnlocked", u == me || me.unlocked.contains(u.id));
            }
            case "getPhoto": {
                Photo p = photo(me, q.get("photoid"));
                return p == null ? res(false, "No such photo") : map("res", true, "image", image(p));
            }
            case "imageuploadslots": {
                int[] free = slots(me);
                return map("res", true, "public", free[0], "private", free[1]);
            }
            case "setImageAsMain": {
                Photo p = photo(me, q.get("photoid"));
                if (p == null || !p.pub) {
                    return res(false, "Only a public photo of yours can be the main photo");
                }
                setMain(me, p);
                return res(true, "This is now your main photo");
            }
            case "setImageAsPublic": {
                Photo p = photo(me, q.get("photoid"));
                boolean pub = "1".equals(q.get("public"));
                if (p == null) {
                    return res(false, "No such photo");
                }
                if (p.pub != pub && slots(me)[pub ? 0 : 1] <= 0) {
                    return res(false, "You have no free " + (pub ? "public" : "private") + " photo slots");
                }
                p.pub = pub;
                if (!pub && p.main) {
                    p.main = false;
                    setMain(me, null);
                }
                return res(true, pub ? "The photo is now public" : "The photo is now private");
            }
            case "deletephoto": {
                Photo p = photo(me, q.get("photoid"));
                if (p == null) {
                    return res(false, "No such photo");
                }
                me.photos.remove(p);
                IMAGES.remove(p.id + ".jpg");
                IMAGES.remove(p.id + "_t.jpg");
                if (p.main) {
                    setMain(me, null);
                }
                return res(true, "The photo was deleted");
            }
            case "ratePhoto": {
                for (User u : USERS.values()) {
                    Photo p = photo(u, q.get("photoid"));
                    if (p != null && u != me) {
                        p.ratings.put(me.id, Double.parseDouble(q.get("rating")));
                        return res(true, "Thank you for rating");
                    }
                }
                return res(false, "No such photo");
            }

            // ---- tokens and unlocks
            case "getUserTokens":
                return map("res", true, "tokens", me.tokens);
            case "setPrivatePhotoPrice": {
                JsonObject s = settings.getAsJsonObject("app_settings");
                int price = number(q.get("price"), -1);
                if (price < s.get("min_cost_private_photos").getAsInt() || price > s.get("max_cost_private_photos").getAsInt()) {
                    return res(false, "This price is not allowed");
                }
                me.price = price;
                return res(true, "Your private photos now cost " + price + " tokens");
            }
            case "hasUnlockedPrivatePhotos":
            case "hasUnlockedChat":
                return map("res", other != null && me.unlocked.contains(other.id));
            case "hasUnlockedFeature":
                return map("res", me.features.contains(q.get("feature")));
            case "unlockPrivatePhotos": {
                if (me.unlocked.contains(other.id)) {
                    return unlocked("You can already see these photos");
                }
                User owner = other;
                int share = owner.price * settings.getAsJsonObject("app_settings").get("unlock_photos_percentage").getAsInt() / 100;
                return spend(me, owner.price, "the private photos of " + nick(owner), () -> {
                    me.unlocked.add(owner.id);
                    owner.tokens += share;
                });
            }
            case "unlockFeature": {
                String feature = q.get("feature");
                Integer cost = null;
                for (JsonElement e : settings.getAsJsonObject("app_settings").getAsJsonArray("feature_cost")) {
                    if (e.getAsJsonObject().get("name").getAsString().equals(feature)) {
                        cost = e.getAsJsonObject().get("cost").getAsInt();
                    }
                }
                if (cost == null) {
                    return res(false, "No such feature");
                }
                return me.features.contains(feature) ? unlocked(feature + " is already unlocked")
                        : spend(me, cost, feature, () -> me.features.add(feature));
            }
            case "getCollectionsList": {
                String type = q.get("ltype") == null ? "all" : q.get("ltype");
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : stickers) {
                    JsonObject c = e.getAsJsonObject();
                    if ("featured".equals(type) && !c.get("featured").getAsBoolean()
                            || "free".equals(type) && c.get("price").getAsInt() != 0
                            || "mycollections".equals(type) && !owns(me, c)) {
                        continue;
                    }
                    list.add(c);
                }
                if ("newest".equals(type)) {
                    list.sort(Comparator.comparing((JsonObject c) -> c.get("added").getAsString()).reversed());
                } else if ("popular".equals(type)) {
                    list.sort(Comparator.comparingInt((JsonObject c) -> -owners(c)));
                }
                List<Object> out = new ArrayList<>();
                for (JsonObject c : list) {
                    out.add(collectionInfo(c, me));
                }
                return out;
            }
            case "unlockCollection": {
                JsonObject c = collection(q.get("collectionid"));
                if (c == null) {
                    return res(false, "No such sticker collection");
                }
                String id = c.get("id").getAsString();
                if (owns(me, c)) {
                    return unlocked(c.get("name").getAsString() + " is already yours");
                }
                return spend(me, c.get("price").getAsInt(), c.get("name").getAsString(), () -> me.collections.add(id));
            }

            // ---- rewards: free tokens, as many as the app settings' reward_* say
            case "signIn": {
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                if (today.equals(me.signedIn)) {
                    return reward(me, false, 0, "You already got your tokens for today. Come back tomorrow!");
                }
                me.signedIn = today;
                return reward(me, true, rewardSetting("reward_signed_in"), "tokens for signing in today");
            }
            case "canWatchVideo":
                return reward(me, true, 0, "A video is ready for you");
            case "watchedVideo":
                return reward(me, true, rewardSetting("reward_watched_video"), "tokens for watching the video");
            case "inviteFriend":
                for (Map.Entry<String, String> e : q.entrySet()) {
                    if (e.getKey().startsWith("code")) {
                        me.invites.add(e.getValue());
                    }
                }
                return reward(me, true, 0, "Your friends join with your code " + me.id);
            case "acceptInvite": {
                User inviter = USERS.get(String.valueOf(q.get("code")).trim());
                if (inviter == me) {
                    return reward(me, false, 0, "This is your own invitation code");
                } else if (inviter == null || inviter.deleted || TEAM.equals(inviter.id)) {
                    return reward(me, false, 0, "This invitation code is not valid");
                } else if (me.invitedBy != null) {
                    return reward(me, false, 0, "You have already joined with an invitation code");
                }
                me.invitedBy = inviter.id;
                int tokens = rewardSetting("reward_invite_friend");
                inviter.tokens += tokens;
                return reward(me, true, 0, nick(inviter) + " got " + tokens + " tokens for inviting you");
            }
            case "getRandomApp": {
                List<JsonObject> left = new ArrayList<>();
                for (JsonElement e : settings.getAsJsonArray("reward_apps")) {
                    if (!me.apps.contains(e.getAsJsonObject().get("marketref").getAsString())) {
                        left.add(e.getAsJsonObject());
                    }
                }
                if (left.isEmpty()) {
                    return reward(me, false, 0, "There are no more apps to suggest");
                }
                JsonObject app = left.get(RANDOM.nextInt(left.size()));
                Map<String, Object> out = reward(me, true, 0, "Install " + app.get("name").getAsString()
                        + " for " + app.get("tokens").getAsInt() + " tokens");
                out.put("marketref", app.get("marketref").getAsString());
                return out;
            }
            case "downloadApp": {
                String ref = q.get("marketref");
                for (JsonElement e : settings.getAsJsonArray("reward_apps")) {
                    JsonObject app = e.getAsJsonObject();
                    if (app.get("marketref").getAsString().equals(ref)) {
                        return me.apps.add(ref) ? reward(me, true, app.get("tokens").getAsInt(), "tokens for installing " + app.get("name").getAsString())
                                : reward(me, false, 0, "You already got tokens for this app");
                    }
                }
                return reward(me, false, 0, "This app is not one we suggest");
            }
            default:
                return null;
        }
    }

    static Object appStart(Map<String, String> q) {
        String devid = q.get("devid");
        if (devid == null || devid.isEmpty()) {
            return res(false, "No device id");
        }
        User u = USERS.get(DEVICES.get(devid));
        if (u != null && u.deleted) {
            return map("res", false, "delid", u.id, "msg", "This profile was deactivated");
        }
        boolean isNew = u == null;
        if (isNew) {
            u = create(devid);
        }
        u.timediff = number(q.get("timediff"), u.timediff);
        u.thumbsize = Math.min(Math.max(number(q.get("thumbsize"), u.thumbsize), 50), 1024);
        if (q.get("lat") != null) {
            setLocation(u, q.get("lat"), q.get("lon"));
        }
        u.online = 1;
        JsonObject appSettings = settings.getAsJsonObject("app_settings").deepCopy();
        appSettings.addProperty("xmpps", XMPP_HOST);
        appSettings.addProperty("xmppass", u.xmppPass);
        // "frun" (ProfileManager.FLAG_FIRST_RUN): "1" until the member has given gender and seeking.
        return map("res", true, "userid", u.id, "new", isNew, "frun", u.f.get("gender") == null ? "1" : "0",
                "user_info", profile(u, u), "app_settings", appSettings);
    }

    static User create(String devid) {
        User u = new User(String.valueOf(nextId++));
        u.devid = devid;
        u.xmppPass = code("abcdefghijkmnopqrstuvwxyz23456789", 16);
        u.price = settings.getAsJsonObject("app_settings").get("min_cost_private_photos").getAsInt();
        String[] defaults = {"gender", "0", "lookingfor", "0", "agelmt", "18-99", "loctype", "0", "dislim", "50",
                "loccity", "0", "sortby", "0", "relationship", "0", "height", "0", "bodytype", "0", "ethnicity", "0"};
        for (int i = 0; i < defaults.length; i += 2) {
            u.filters.put(defaults[i], defaults[i + 1]);
        }
        USERS.put(u.id, u);
        DEVICES.put(devid, u.id);
        if (xmppDir != null && xmpp("register", "tj-" + u.id, u.xmppPass, xmppDir) == null) {
            System.err.println("ApiServer: chat account tj-" + u.id + " was not made");
        }
        return u;
    }

    static Object sync(User me, Map<String, String> q) {
        if ("rec".equals(q.get("type"))) {
            if (me.syncCode == null) {
                me.syncCode = code("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
            }
            return map("res", true, "code", me.syncCode, "msg", "Enter this code on your other device");
        }
        for (User u : USERS.values()) {
            if (u != me && u.syncCode != null && u.syncCode.equalsIgnoreCase(q.get("sync_code"))) {
                // This device opens the other profile from now on.
                DEVICES.put(me.devid, u.id);
                u.syncCode = null;
                return map("res", true, "code", "true", "msg", "Your profile is now on this device");
            }
        }
        return map("res", false, "code", "false", "msg", "This code is not valid");
    }

    static Object reactivate(User u, String email, String code) {
        if (u == null) {
            return map("res", "This profile does not exist", "valid", false, "msg", "This profile does not exist");
        }
        String msg;
        boolean valid;
        if (email != null && !email.isEmpty()) {
            valid = email.equalsIgnoreCase(u.f.get("email"));
            if (valid) {
                u.mailCode = code("0123456789", 6);
                MAIL.put(email.toLowerCase(Locale.ROOT), "Your code to reactivate your Selmevex profile: " + u.mailCode);
            }
            msg = valid ? "We sent a code to " + email : "This email does not belong to the profile";
        } else {
            valid = u.mailCode != null && u.mailCode.equals(code);
            if (valid) {
                u.deleted = false;
                u.mailCode = null;
            }
            msg = valid ? "Your profile is active again" : "This code is not valid";
        }
        return map("res", msg, "valid", valid, "msg", msg);
    }

    // ---------------------------------------------------------------------------------------
    // Members, lists and filters
    // ---------------------------------------------------------------------------------------

    /** ProfileModel JSON of u as the viewer sees it: list codes become their texts, unset ones "na". */
    static Map<String, Object> profile(User u, User viewer) {
        Map<String, Object> p = new LinkedHashMap<>(u.f);
        if (viewer != u) {
            p.remove("email");
        }
        p.put("userid", u.id);
        String dob = u.f.get("age");
        Integer age = age(dob);
        p.put("dob", dob == null ? "na" : dob);
        p.put("age", age == null ? 18 : age);
        p.put("gender", text("gender", u.f.get("gender")));
        p.put("seeking", text("gender", u.f.get("seeking")));
        p.put("looking", text("lookingfor", u.f.get("lookingfor")));
        for (String list : LISTS) {
            p.put(list, text(list, u.f.get(list)));
        }
        p.put("headline", u.f.containsKey("headline") ? u.f.get("headline") : "na");
        p.put("bio", u.f.containsKey("about") ? u.f.get("about") : u.f.containsKey("bio") ? u.f.get("bio") : "na");
        Photo main = main(u);
        p.put("pic", main == null ? "" : main.url);
        p.put("thumb", main == null ? "" : main.thumb);
        String[] city = city(u.city);
        p.put("city", city == null ? "" : city[2]);
        p.put("country", city == null ? "" : countryName(city[1]));
        p.put("show_dis", !"0".equals(u.f.get("dis")));
        p.put("distance", distance(viewer, u));
        p.put("online", u.online != 1 ? 2 : System.currentTimeMillis() - u.active > 15 * 60000 ? 3 : 1);
        p.put("usertime", stamp("HH:mm", System.currentTimeMillis() + u.timediff * 60000L));
        p.put("completedsignup", completed(u) ? "1" : "0");
        p.put("favstatus", viewer.favs.contains(u.id) ? 1 : 0);
        p.put("like", viewer.likes.contains(u.id) ? 1 : 0);
        p.put("wink", viewer.winks.contains(u.id) ? 1 : 0);
        p.put("msgcnt", 0);
        return p;
    }

    static boolean completed(User u) {
        return u.completed || u.f.get("nickname") != null && u.f.get("age") != null && u.f.get("gender") != null;
    }

    /**
     * The members a list type selects for me: 0 every complete profile the filters let through,
     * 1 matches (both like), 2 my favourites, 3 who favourited me, 4 who liked or winked at me,
     * 5 who viewed me. The type may also be given by name (all, matches, favorites, favorited,
     * admirers, viewed).
     */
    static List<User> list(User me, String ltype) {
        int type = listType(ltype);
        List<User> out = new ArrayList<>();
        for (User u : USERS.values()) {
            if (u == me || u.deleted || TEAM.equals(u.id) || me.blocks.contains(u.id) || u.blocks.contains(me.id)) {
                continue;
            }
            boolean in;
            switch (type) {
                case 1: in = me.likes.contains(u.id) && u.likes.contains(me.id); break;
                case 2: in = me.favs.contains(u.id); break;
                case 3: in = u.favs.contains(me.id); break;
                case 4: in = u.likes.contains(me.id) || u.winks.contains(me.id); break;
                case 5: in = me.viewers.containsKey(u.id); break;
                default: in = completed(u) && passes(u, me.filters, me);
            }
            if (in) {
                out.add(u);
            }
        }
        Comparator<User> order;
        String sort = me.filters.get("sortby");
        if (type == 5) {
            order = Comparator.comparingLong(u -> -me.viewers.get(u.id));
        } else if ("1".equals(sort)) {
            order = Comparator.comparingDouble(u -> me.lat == null || u.lat == null ? Double.MAX_VALUE : km(me.lat, me.lon, u.lat, u.lon));
        } else if ("2".equals(sort)) {
            order = Comparator.comparingLong(u -> -u.created);
        } else if ("3".equals(sort)) {
            order = Comparator.comparingInt(u -> -popularity(u));
        } else {
            order = Comparator.comparingLong(u -> -u.active);
        }
        out.sort(order);
        return out;
    }

    static int listType(String ltype) {
        String t = ltype == null ? "" : ltype.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (t.matches("[0-5]")) {
            return Integer.parseInt(t);
        }
        if (t.startsWith("match")) {
            return 1;
        }
        if (t.contains("favorited") || t.contains("favourited")) {
            return 3;
        }
        if (t.startsWith("fav")) {
            return 2;
        }
        if (t.contains("admir") || t.contains("like") || t.contains("wink")) {
            return 4;
        }
        return t.contains("view") || t.contains("recent") || t.contains("visit") ? 5 : 0;
    }

    /** Whether u passes the filters: code lists ("0" or empty = any), age range, distance. */
    static boolean passes(User u, Map<String, String> fl, User me) {
        String[][] fields = {{"gender", "gender"}, {"lookingfor", "lookingfor"}, {"relationship", "relationship"},
                {"height", "height"}, {"bodytype", "weight"}, {"ethnicity", "ethnicity"}};
        for (String[] field : fields) {
            String filter = fl.get(field[0]);
            if (filter != null && !filter.isEmpty() && !"0".equals(filter)
                    && !Arrays.asList(filter.split(",")).contains(u.f.get(field[1]))) {
                return false;
            }
        }
        Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(fl.get("agelmt")));
        Integer age = age(u.f.get("age"));
        if (m.find()) {
            int min = Integer.parseInt(m.group());
            int max = m.find() ? Integer.parseInt(m.group()) : 99;
            if (age != null && (age < min || age > max)) {
                return false;
            }
        }
        String loctype = fl.get("loctype");
        double[] from = null;
        if ("1".equals(loctype) && me.lat != null) {
            from = new double[]{me.lat, me.lon};
        } else if ("2".equals(loctype) && city(fl.get("loccity")) != null) {
            String[] c = city(fl.get("loccity"));
            from = new double[]{Double.parseDouble(c[3]), Double.parseDouble(c[4])};
        }
        return from == null || u.lat != null && km(from[0], from[1], u.lat, u.lon) <= number(fl.get("dislim"), 50);
    }

    static int popularity(User u) {
        int n = u.viewers.size();
        for (User o : USERS.values()) {
            n += (o.likes.contains(u.id) ? 1 : 0) + (o.favs.contains(u.id) ? 1 : 0);
        }
        return n;
    }

    static String text(String list, String codes) {
        if (codes == null || codes.isEmpty() || "0".equals(codes) || "na".equals(codes)) {
            return "na";
        }
        StringBuilder sb = new StringBuilder();
        for (String code : codes.split(",")) {
            String txt = code;
            for (JsonElement e : values.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("value").getAsString().equals(code.trim())) {
                    txt = e.getAsJsonObject().get("txt").getAsString();
                }
            }
            sb.append(sb.length() > 0 ? "," : "").append(txt);
        }
        return sb.toString();
    }

    /** Age in years from a birth date "yyyy-M-d", or null. */
    static Integer age(String dob) {
        Matcher m = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(dob == null ? "" : dob);
        if (!m.find()) {
            return null;
        }
        java.util.Calendar now = java.util.Calendar.getInstance();
        int age = now.get(java.util.Calendar.YEAR) - Integer.parseInt(m.group(1));
        int month = now.get(java.util.Calendar.MONTH) + 1;
        if (month < Integer.parseInt(m.group(2))
                || month == Integer.parseInt(m.group(2)) && now.get(java.util.Calendar.DAY_OF_MONTH) < Integer.parseInt(m.group(3))) {
            age--;
        }
        return age;
    }

    static String nick(User u) {
        return u.f.containsKey("nickname") ? u.f.get("nickname") : "this member";
    }

    // ---------------------------------------------------------------------------------------
    // Places
    // ---------------------------------------------------------------------------------------

    static void setLocation(User u, String lat, String lon) {
        try {
            u.lat = Double.parseDouble(lat);
            u.lon = Double.parseDouble(lon);
        } catch (RuntimeException e) {
            return;
        }
        String[] nearest = null;
        for (String[] c : cities) {
            double d = km(u.lat, u.lon, Double.parseDouble(c[3]), Double.parseDouble(c[4]));
            if (d < 150 && (nearest == null
                    || d < km(u.lat, u.lon, Double.parseDouble(nearest[3]), Double.parseDouble(nearest[4])))) {
                nearest = c;
            }
        }
        u.city = nearest == null ? null : nearest[0];
    }

    static boolean setCity(User u, String id) {
        String[] c = city(id);
        if (c == null) {
            return false;
        }
        u.city = c[0];
        u.lat = Double.parseDouble(c[3]);
        u.lon = Double.parseDouble(c[4]);
        return true;
    }

    static String[] city(String id) {
        for (String[] c : cities) {
            if (c[0].equals(id)) {
                return c;
            }
        }
        return null;
    }

    static String cityName(User u) {
        String[] c = city(u.city);
        return c == null ? "" : c[2];
    }

    static String countryName(String code) {
        for (String[] c : countries) {
            if (c[0].equals(code)) {
                return c[1];
            }
        }
        return code;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "12Km" or, for a viewer who chose miles, "7Mi" (units as the app strips them); "" when a place is unknown. */
    static String distance(User viewer, User u) {
        if (viewer == u || viewer.lat == null || u.lat == null) {
            return "";
        }
        double km = km(viewer.lat, viewer.lon, u.lat, u.lon);
        boolean miles = String.valueOf(viewer.f.get("diset")).toLowerCase(Locale.ROOT).startsWith("mi");
        return Math.round(miles ? km / 1.609344 : km) + (miles ? "Mi" : "Km");
    }

    // ---------------------------------------------------------------------------------------
    // Photos
    // ---------------------------------------------------------------------------------------

    static Object addPhoto(User u, byte[] data, boolean pub, boolean main) throws IOException {
        if (data == null) {
            return res(false, "No photo was sent");
        }
        if (slots(u)[pub ? 0 : 1] <= 0) {
            return res(false, "You have no free " + (pub ? "public" : "private") + " photo slots");
        }
        Photo p = new Photo();
        p.id = "p" + nextPhoto++;
        p.thumb = store(p.id, data, u.thumbsize);
        if (p.thumb == null) {
            return res(false, "The file is not a picture");
        }
        p.url = base + "/img/" + p.id + ".jpg";
        p.pub = pub;
        u.photos.add(p);
        if (pub && (main || main(u) == null)) {
            setMain(u, p);
        }
        return res(true, "Your photo was uploaded");
    }

    /** Keeps the picture and a square thumbnail of it; returns the thumbnail's URL, or null. */
    static String store(String id, byte[] data, int size) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) {
            return null;
        }
        int side = Math.min(img.getWidth(), img.getHeight());
        BufferedImage thumb = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(img, 0, 0, size, size, (img.getWidth() - side) / 2, (img.getHeight() - side) / 2,
                (img.getWidth() + side) / 2, (img.getHeight() + side) / 2, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        IMAGES.put(id + ".jpg", data);
        IMAGES.put(id + "_t.jpg", out.toByteArray());
        return base + "/img/" + id + "_t.jpg";
    }

    static Map<String, Object> image(Photo p) {
        return map("id", p.id, "url", p.url, "thumb", p.thumb, "public", p.pub ? "1" : "0", "ismain", p.main ? "1" : "0",
                "status", "1");
    }

    static Photo photo(User u, String id) {
        for (Photo p : u.photos) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    static Photo main(User u) {
        for (Photo p : u.photos) {
            if (p.main) {
                return p;
            }
        }
        return null;
    }

    /** Makes p the main photo; with null, the first public photo left (if any) becomes it. */
    static void setMain(User u, Photo p) {
        for (Photo o : u.photos) {
            o.main = false;
        }
        if (p == null) {
            for (Photo o : u.photos) {
                if (o.pub) {
                    p = o;
                    break;
                }
            }
        }
        if (p != null) {
            p.main = true;
        }
    }

    /** Free {public, private} photo slots. */
    static int[] slots(User u) {
        JsonObject max = settings.getAsJsonObject("photo_slots");
        int[] free = {max.get("public").getAsInt(), max.get("private").getAsInt()};
        for (Photo p : u.photos) {
            free[p.pub ? 0 : 1]--;
        }
        return free;
    }

    // ---------------------------------------------------------------------------------------
    // Tokens and stickers
    // ---------------------------------------------------------------------------------------

    /** Unlocks what costs price tokens, or asks for a purchase of the smallest pack that is enough. */
    static Object spend(User me, int price, String what, Runnable grant) {
        if (me.tokens >= price) {
            me.tokens -= price;
            grant.run();
            Map<String, Object> out = unlocked("You unlocked " + what);
            out.put("tokens", me.tokens);
            return out;
        }
        String pack = null;
        for (JsonElement e : settings.getAsJsonArray("token_packs")) {
            pack = e.getAsJsonObject().get("id").getAsString();
            if (e.getAsJsonObject().get("tokens").getAsInt() >= price - me.tokens) {
                break;
            }
        }
        return map("res", false, "purchase_result", false, "show_purchase", true, "product_id", pack, "tokens", me.tokens,
                "purchase_msg", "You need " + price + " tokens to unlock " + what + ". You have " + me.tokens + ".");
    }

    /**
     * A Play purchase as the app sends it (purchaseData), checked the way a server asks the store:
     * it must be for the app's package, and the store of this process (the billing stand-in, which
     * owns only what a test recorded) must hold that purchase token for that product. A Plus product (tj_pro_...) is
     * accepted by androidsubscribe, again for the member who redeemed it (restore); a token pack
     * by androidPurchaseTokens, once, and its tokens are added.
     */
    static Object receipt(User me, boolean plus, String purchaseData) {
        String sku, token, pkg;
        try {
            JsonObject p = new JsonParser().parse(purchaseData).getAsJsonObject();
            sku = p.get("productId").getAsString();
            token = p.get("purchaseToken").getAsString();
            pkg = p.get("packageName").getAsString();
        } catch (RuntimeException e) {
            return res(false, "The purchase could not be verified");
        }
        int tokens = 0;
        for (JsonElement e : settings.getAsJsonArray("token_packs")) {
            tokens = e.getAsJsonObject().get("id").getAsString().equals(sku) ? e.getAsJsonObject().get("tokens").getAsInt() : tokens;
        }
        String owner = REDEEMED.get(token);
        if (me == null || !APP_PACKAGE.equals(pkg) || !storeHolds(sku, token) || (plus ? !sku.startsWith("tj_pro_") : tokens == 0)
                || owner != null && !(plus && owner.equals(me.id))) {
            return res(false, "The purchase could not be verified");
        }
        REDEEMED.put(token, me.id);
        if (plus) {
            return res(true, "Selmevex Plus is active on your account");
        }
        me.tokens += tokens;
        Map<String, Object> out = res(true, tokens + " tokens were added to your account");
        out.put("tokens", me.tokens);
        return out;
    }

    static boolean storeHolds(String sku, String token) {
        try {
            for (String type : new String[]{"inapp", "subs"}) {
                Bundle owned = IInAppBillingService.Stub.asInterface(null).getPurchases(3, APP_PACKAGE, type, null);
                for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                    JsonObject p = new JsonParser().parse(data).getAsJsonObject();
                    if (p.get("purchaseToken").getAsString().equals(token) && p.get("productId").getAsString().equals(sku)
                            && p.get("purchaseState").getAsInt() == 0) {
                        return true;
                    }
                }
            }
        } catch (android.os.RemoteException | RuntimeException | LinkageError e) {
            // Standalone, without the app's process, no store is here to ask.
            e.printStackTrace();
        }
        return false;
    }

    static int rewardSetting(String key) {
        return settings.getAsJsonObject("app_settings").get(key).getAsInt();
    }

    /** A reward's answer as the app reads it; what was awarded is added first ("You got N " + msg). */
    static Map<String, Object> reward(User me, boolean ok, int awarded, String msg) {
        me.tokens += awarded;
        String text = awarded > 0 ? "You got " + awarded + " " + msg : msg;
        return map("res", ok, "awarded_tokens", awarded, "tokens_available", me.tokens, "token_msg", text, "msg", text);
    }

    static Map<String, Object> unlocked(String msg) {
        return map("res", true, "purchase_result", true, "show_purchase", false, "purchase_msg", msg, "msg", msg);
    }

    static JsonObject collection(String id) {
        for (JsonElement e : stickers) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean owns(User u, JsonObject c) {
        return u != null && u.collections.contains(c.get("id").getAsString());
    }

    static int owners(JsonObject c) {
        int n = 0;
        for (User u : USERS.values()) {
            n += u.collections.contains(c.get("id").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** A collection as the sticker list and pack screens read it. */
    static Map<String, Object> collectionInfo(JsonObject c, User me) {
        int price = c.get("price").getAsInt();
        boolean owned = owns(me, c);
        long age = System.currentTimeMillis() - parseDate(c.get("added").getAsString());
        return map("id", c.get("id").getAsString(), "name", c.get("name").getAsString(),
                "description", c.get("description").getAsString(), "icon_url", base + "/stickers/" + c.get("icon").getAsString(),
                "price", price, "readable_price", price == 0 ? "Free" : owned ? "Purchased" : price + " tokens",
                "purchased", owned ? 1 : 0, "is_new", age < 60L * 24 * 3600 * 1000, "featured", c.get("featured").getAsBoolean());
    }

    // ---------------------------------------------------------------------------------------
    // Chat server (prosody, through stubs/prosody/xmpp.sh)
    // ---------------------------------------------------------------------------------------

    static void startXmpp() {
        if ("off".equals(System.getProperty("selmevex.xmpp"))) {
            return;
        }
        // Each Robolectric sandbox has its own copy of this class: the chat server that another
        // copy started is kept, as the TLS of the sandboxes already trusts its certificate.
        if (System.getProperty("selmevex.xmpp_dir") != null) {
            xmppDir = System.getProperty("selmevex.xmpp_dir");
            return;
        }
        String dir = xmpp("start");
        if (dir == null) {
            System.err.println("ApiServer: no chat server (prosody did not start)");
            return;
        }
        xmppDir = dir.trim();
        System.setProperty("selmevex.xmpp_dir", xmppDir);
        System.setProperty("javax.net.ssl.trustStore", xmppDir + "/truststore.jks");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        final String stopDir = xmppDir;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> xmpp("stop", stopDir)));
    }

    /** Runs xmpp.sh; returns what it printed, or null if it failed. */
    static String xmpp(String... args) {
        try {
            List<String> cmd = new ArrayList<>(Arrays.asList("bash", new File(STUBS, "prosody/xmpp.sh").getPath()));
            cmd.addAll(Arrays.asList(args));
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT);
            pb.environment().put("SELMEVEX_XMPP_HOST", XMPP_HOST);
            Process p = pb.start();
            String out = new String(read(p.getInputStream()), StandardCharsets.UTF_8);
            return p.waitFor() == 0 ? out : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Small helpers
    // ---------------------------------------------------------------------------------------

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> res(boolean ok, String msg) {
        return map("res", ok, "msg", msg);
    }

    static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static String code(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static String stamp(String format, long time) {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    static long parseDate(String day) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(day).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static JsonElement json(File file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static List<String[]> csv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                rows.add(line.split(","));
            }
        }
        return rows;
    }
}
