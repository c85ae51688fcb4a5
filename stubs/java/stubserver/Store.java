/*
 * Part of the stub server standing in for the app's and the shop SDK's backend (see StubServer):
 * the data it keeps in memory, seeded from stubs/stubserver/seed.json, and what requests store in it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Store {

    final String baseUrl;
    final JsonObject seed;

    final List<JsonObject> items = new ArrayList<JsonObject>();
    final Map<String, JsonObject> shops = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> tags = new LinkedHashMap<String, JsonObject>();
    final List<JsonObject> menus = new ArrayList<JsonObject>();
    final List<JsonObject> outfits = new ArrayList<JsonObject>();
    final List<JsonObject> accounts = new ArrayList<JsonObject>();
    final List<JsonObject> plazas = new ArrayList<JsonObject>();
    final List<JsonObject> circles = new ArrayList<JsonObject>();
    /** Topics, each with its reply floors under "replies". */
    final List<JsonObject> topics = new ArrayList<JsonObject>();
    final List<JsonObject> sysMessages = new ArrayList<JsonObject>();

    /** Device uid -> user id handed out by startConfig. */
    final Map<String, String> userIds = new HashMap<String, String>();
    /** Session key (jcnuserid, else jcnappid) -> logged-in account id. */
    final Map<String, Long> sessions = new HashMap<String, Long>();
    /** uid -> favourites as "typeId:itemId", in the order added. */
    final Map<String, LinkedHashSet<String>> favourites = new HashMap<String, LinkedHashSet<String>>();
    /** uid -> unlocked outfit ids; uid -> menus unlocked as a whole. */
    final Map<String, Set<Long>> unlockedOutfits = new HashMap<String, Set<Long>>();
    final Map<String, Set<String>> unlockedMenus = new HashMap<String, Set<String>>();
    /** jcnappid -> circles visited, latest first. */
    final Map<String, List<Long>> visited = new HashMap<String, List<Long>>();
    /** Replies to an account's posts ("my messages"), latest last. */
    final List<JsonObject> messages = new ArrayList<JsonObject>();
    /** account id -> number of its messages already listed. */
    final Map<Long, Integer> messagesRead = new HashMap<Long, Integer>();
    /** Viewer -> system message ids it deleted. */
    final Map<String, Set<Long>> deletedSysMessages = new HashMap<String, Set<Long>>();
    /** Letters written to a system message: "sysId:viewer" -> letters. */
    final Map<String, List<JsonObject>> letters = new HashMap<String, List<JsonObject>>();
    final List<JsonObject> reports = new ArrayList<JsonObject>();
    final Map<String, JsonObject> eggs = new HashMap<String, JsonObject>();
    final List<JsonObject> feedback = new ArrayList<JsonObject>();
    final List<JsonObject> stats = new ArrayList<JsonObject>();
    final Map<String, JsonObject> devices = new HashMap<String, JsonObject>();
    final List<JsonObject> activityPictures = new ArrayList<JsonObject>();
    final Map<String, Upload> uploads = new HashMap<String, Upload>();

    private long nextId = 100000;

    Store(String baseUrl, JsonObject seed) {
        this.baseUrl = baseUrl;
        this.seed = seed;
        addAll(items, "items");
        for (JsonObject shop : objects(seed, "shops")) {
            shops.put(str(shop, "shopId"), shop);
        }
        for (JsonObject tag : objects(seed, "tags")) {
            tags.put(str(tag, "tagId"), tag);
        }
        addAll(menus, "menus");
        addAll(outfits, "outfits");
        addAll(accounts, "accounts");
        addAll(plazas, "plazas");
        addAll(circles, "circles");
        addAll(sysMessages, "sysMessages");
        for (JsonObject topic : objects(seed, "topics")) {
            topic.addProperty("visit", 0);
            long time = num(topic, "time");
            for (JsonObject reply : objects(topic, "replies")) {
                time += 60000;
                reply.addProperty("time", time);
            }
            topics.add(topic);
        }
    }

    private void addAll(List<JsonObject> list, String key) {
        list.addAll(objects(seed, key));
    }

    long nextId() {
        return ++nextId;
    }

    // ---- lookups

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (o.has(key) && str(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    JsonObject item(String itemId) {
        return find(items, "itemId", itemId);
    }

    JsonObject account(long id) {
        return find(accounts, "id", String.valueOf(id));
    }

    JsonObject topic(String id) {
        return find(topics, "id", id);
    }

    JsonObject circle(String id) {
        return find(circles, "id", id);
    }

    /** The key a request's session goes by: its user id, else its device id. */
    static String sessionKey(StubServer.Request req) {
        String userId = req.param("jcnuserid");
        return userId.length() > 0 ? userId : "app:" + req.param("jcnappid");
    }

    /** The account logged in on the request's session, or null. */
    JsonObject sessionAccount(StubServer.Request req) {
        Long id = sessions.get(sessionKey(req));
        return id == null ? null : account(id);
    }

    // ---- urls and pictures

    /** A picture of the server's own, by name. */
    String img(String name) {
        return baseUrl + "/img/" + name + ".png";
    }

    /** Seed paths starting with "/" are made absolute on this server. */
    String abs(String path) {
        return path != null && path.startsWith("/") ? baseUrl + path : path;
    }

    String storeUpload(byte[] data, String contentType) {
        String ext = contentType != null && contentType.contains("png") ? ".png" : ".jpg";
        String path = "/upload/" + nextId() + ext;
        Upload upload = new Upload();
        upload.data = data;
        upload.contentType = ext.equals(".png") ? "image/png" : "image/jpeg";
        uploads.put(path, upload);
        return baseUrl + path;
    }

    static class Upload {
        byte[] data;
        String contentType;
    }

    private static byte[] placeholder;

    /** A small plain light-grey PNG. */
    static synchronized byte[] placeholderPng() {
        if (placeholder == null) {
            try {
                int size = 32;
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
                for (int y = 0; y < size; y++) {
                    deflater.write(0);
                    for (int x = 0; x < size * 3; x++) {
                        deflater.write(0xDD);
                    }
                }
                deflater.close();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(png);
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
                ByteArrayOutputStream header = new ByteArrayOutputStream();
                DataOutputStream h = new DataOutputStream(header);
                h.writeInt(size);
                h.writeInt(size);
                h.write(new byte[]{8, 2, 0, 0, 0});
                chunk(out, "IHDR", header.toByteArray());
                chunk(out, "IDAT", raw.toByteArray());
                chunk(out, "IEND", new byte[0]);
                placeholder = png.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return placeholder;
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- json helpers

    static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key) {
        try {
            return (long) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray array(List<? extends JsonElement> list) {
        JsonArray array = new JsonArray();
        for (JsonElement e : list) {
            array.add(e);
        }
        return array;
    }

    static JsonArray strings(List<String> list) {
        JsonArray array = new JsonArray();
        for (String s : list) {
            array.add(s);
        }
        return array;
    }

    /** list[start, start + count), clipped. */
    static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.max(0, Math.min(start, list.size()));
        int to = Math.max(from, Math.min(list.size(), from + Math.max(0, count)));
        return new ArrayList<T>(list.subList(from, to));
    }

    static JsonObject error(int errcode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", errcode);
        o.addProperty("errMessage", message);
        return o;
    }

    static JsonObject ok(JsonObject data) {
        JsonObject o = error(0, "success");
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    /** Time text as the forum shows it. */
    static String dealTimeInfo(long millis) {
        long ago = (System.currentTimeMillis() - millis) / 1000;
        if (ago < 60) {
            return "刚刚";
        }
        if (ago < 3600) {
            return ago / 60 + "分钟前";
        }
        if (ago < 86400) {
            return ago / 3600 + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
