/*
 * Part of the stub server standing in for the shop SDK's backend (see StubServer): the calls of
 * cn.jalranix.sdk.pojo.service.ApiService (categories, notice image, specials and their items,
 * footprints, feedback, configuration, activity log), routed by the last segment of the path.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import static stubserver.Store.num;
import static stubserver.Store.objects;
import static stubserver.Store.str;

class ShopApi {

    private static final int FEEDBACK_PAGE = 10;

    private final Store store;
    private final JsonObject shop;
    /** Footprint owner (openId, else deviceId) -> footprints {id, time}, latest first. */
    private final Map<String, List<JsonObject>> footprints = new HashMap<String, List<JsonObject>>();
    /** pusher -> feedback {content, type, contact, model, replyContent, createTime, read}, latest first. */
    private final Map<String, List<JsonObject>> feedback = new HashMap<String, List<JsonObject>>();
    private final List<JsonObject> activities = new ArrayList<JsonObject>();
    private long lastAccess;

    ShopApi(Store store) {
        this.store = store;
        this.shop = store.seed.getAsJsonObject("shop");
    }

    Reply route(String path, Request req) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("getAppCats")) {
            return Reply.json(list(array(objects(shop, "appCats"))));
        } else if (name.equals("getMainAd")) {
            JsonObject image = new JsonObject();
            image.addProperty("img", store.abs(str(shop, "noticeImage")));
            return Reply.json(comm("200", "success", image));
        } else if (name.equals("getCatSpecials")) {
            return Reply.json(catSpecials(req));
        } else if (name.equals("getSpecialItems")) {
            return Reply.json(specialItems(req));
        } else if (name.equals("feedbackType")) {
            return Reply.json(list(array(objects(shop, "feedbackTypes"))));
        } else if (name.equals("getFeedback")) {
            return Reply.json(feedbackList(req));
        } else if (name.equals("countUnreadFeedback")) {
            JsonObject data = new JsonObject();
            data.addProperty("unRead", unread(req.param("pusher")));
            return Reply.json(comm("200", "success", data));
        } else if (name.equals("sendFeedback")) {
            return Reply.json(sendFeedback(req));
        } else if (name.equals("readAll")) {
            for (JsonObject entry : feedbackOf(req.param("pusher"))) {
                entry.addProperty("read", true);
            }
            return Reply.json(result(200, "success"));
        } else if (name.equals("getMyPath")) {
            return Reply.json(myPath(req));
        } else if (name.equals("flushMyPath")) {
            List<JsonObject> list = footprints.remove(owner(req));
            return Reply.json(list == null ? result(404, "没有足迹") : result(200, "足迹已清空"));
        } else if (name.equals("newMyPath")) {
            return Reply.json(newMyPath(req));
        } else if (name.equals("userActivity")) {
            JsonObject record = req.json != null && req.json.isJsonObject() ? req.json.getAsJsonObject() : new JsonObject();
            if (!record.has("event")) {
                return Reply.json(result(400, "event missing"));
            }
            activities.add(record);
            return Reply.json(result(200, "success"));
        } else if (name.equals("apConfig")) {
            return Reply.json(comm("200", "success", shop.getAsJsonObject("apConfig")));
        } else if (name.equals("otherInformation")) {
            JsonObject data = shop.getAsJsonObject("otherInformation").deepCopy();
            data.addProperty("serverTime", String.valueOf(System.currentTimeMillis() / 1000));
            return Reply.json(comm("200", "success", data));
        }
        return null;
    }

    private static JsonArray array(List<JsonObject> list) {
        return Store.array(list);
    }

    private static JsonObject comm(String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("timestamp", System.currentTimeMillis() / 1000);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject list(JsonArray data) {
        return comm(data.size() == 0 ? "201" : "200", "success", data);
    }

    private static JsonObject result(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return o;
    }

    // ---- specials and items

    private JsonObject item(String id) {
        for (JsonObject item : objects(shop, "items")) {
            if (str(item, "id").equals(id) || str(item, "taobaoId").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private JsonObject itemJson(JsonObject item) {
        JsonObject o = item.deepCopy();
        o.addProperty("coverImg", store.img("sdk_item" + str(item, "id")));
        return o;
    }

    private JsonObject special(JsonObject special) {
        JsonObject o = new JsonObject();
        long id = num(special, "id");
        o.addProperty("id", id);
        o.addProperty("title", str(special, "title"));
        o.addProperty("coverImg", store.img("special" + id));
        o.addProperty("url", store.abs(str(special, "url")));
        o.addProperty("isBanner", str(special, "isBanner"));
        o.addProperty("specialCateId", num(special, "specialCateId"));
        o.addProperty("isCountDown", special.has("isCountDown") ? str(special, "isCountDown") : "N");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        o.addProperty("serverTime", format.format(new Date(now)));
        o.addProperty("offlineTime", format.format(new Date(now - now % 86400000L + 86400000L)));
        List<String> ids = itemIds(special);
        if (!ids.isEmpty() && item(ids.get(0)) != null) {
            o.add("item", itemJson(item(ids.get(0))));
        }
        return o;
    }

    private static List<String> itemIds(JsonObject special) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : special.getAsJsonArray("items")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    /** Banners and columns (category 1 only) and the normal specials of catId (all for 1). */
    private JsonObject catSpecials(Request req) {
        int catId = req.intParam("catId", 1);
        JsonArray banners = new JsonArray();
        JsonArray columns = new JsonArray();
        JsonArray normal = new JsonArray();
        for (JsonObject special : objects(shop, "specials")) {
            String kind = str(special, "kind");
            if (kind.equals("normal")) {
                if (catId == 1 || num(special, "specialCateId") == catId) {
                    normal.add(special(special));
                }
            } else if (catId == 1) {
                (kind.equals("banner") ? banners : columns).add(special(special));
            }
        }
        JsonObject info = new JsonObject();
        info.add("bannerSpecialList", banners);
        info.add("cateSpecialList", columns);
        info.add("normalSpecialList", normal);
        return comm("200", "success", info);
    }

    private JsonObject specialItems(Request req) {
        JsonObject special = Store.find(objects(shop, "specials"), "id", req.param("id"));
        if (special == null) {
            return comm("404", "专辑不存在", null);
        }
        JsonArray items = new JsonArray();
        for (String id : itemIds(special)) {
            JsonObject item = item(id);
            if (item != null) {
                items.add(itemJson(item));
            }
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.add("special", special(special));
        return comm("200", "success", data);
    }

    // ---- footprints

    private static String owner(Request req) {
        String openId = req.param("openId");
        return openId.length() > 0 && !openId.equals("null") ? "open:" + openId : req.param("deviceId");
    }

    private JsonObject newMyPath(Request req) {
        JsonObject item = item(req.param("tbId"));
        if (item == null) {
            return result(404, "商品不存在");
        }
        List<JsonObject> list = footprints.get(owner(req));
        if (list == null) {
            list = new ArrayList<JsonObject>();
            footprints.put(owner(req), list);
        }
        JsonObject old = Store.find(list, "id", str(item, "id"));
        if (old != null) {
            list.remove(old);
        }
        // Access times are the cursor of the list: kept distinct and rising.
        lastAccess = Math.max(lastAccess + 1000, System.currentTimeMillis());
        JsonObject footprint = new JsonObject();
        footprint.addProperty("id", str(item, "id"));
        footprint.addProperty("time", lastAccess);
        list.add(0, footprint);
        return result(200, "success");
    }

    /** Footprints latest first, older than lastTime when given, pageSize at most; "201" when none at all. */
    private JsonObject myPath(Request req) {
        List<JsonObject> list = footprints.get(owner(req));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long before = Long.MAX_VALUE;
        if (req.param("lastTime").length() > 0) {
            try {
                before = format.parse(req.param("lastTime")).getTime();
            } catch (java.text.ParseException e) {
                return comm("400", "lastTime must be yyyy-MM-dd HH:mm:ss", null);
            }
        }
        JsonArray data = new JsonArray();
        int size = Math.max(1, req.intParam("pageSize", 10));
        for (JsonObject footprint : list == null ? new ArrayList<JsonObject>() : list) {
            if (num(footprint, "time") / 1000 * 1000 < before && data.size() < size) {
                JsonObject o = itemJson(item(str(footprint, "id")));
                o.addProperty("accessTime", format.format(new Date(num(footprint, "time"))));
                data.add(o);
            }
        }
        return list == null || list.isEmpty() ? comm("201", "没有足迹", data) : comm("200", "success", data);
    }

    // ---- feedback

    private List<JsonObject> feedbackOf(String pusher) {
        List<JsonObject> list = feedback.get(pusher);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            feedback.put(pusher, list);
        }
        return list;
    }

    private int unread(String pusher) {
        int n = 0;
        for (JsonObject entry : feedbackOf(pusher)) {
            if (!entry.get("read").getAsBoolean()) {
                n++;
            }
        }
        return n;
    }

    /** Stores the feedback of pusher; it is answered at once with the service's reply, unread. */
    private JsonObject sendFeedback(Request req) {
        String content = req.param("content");
        JsonObject type = Store.find(objects(shop, "feedbackTypes"), "id", req.param("type").replace(".0", ""));
        if (content.length() == 0) {
            return result(400, "请填写反馈内容");
        }
        if (type == null) {
            return result(400, "请选择反馈类型");
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject entry = new JsonObject();
        entry.addProperty("content", content);
        entry.add("type", type.deepCopy());
        entry.addProperty("contact", req.param("contact"));
        entry.addProperty("model", req.param("model"));
        entry.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now * 1000)));
        entry.addProperty("replyContent", str(shop, "feedbackReply"));
        entry.addProperty("read", false);
        feedbackOf(req.param("pusher")).add(0, entry);
        JsonObject out = result(200, "提交成功");
        out.addProperty("timestamp", now);
        return out;
    }

    /** The pusher's feedback, latest first, FEEDBACK_PAGE a page (page is 1-based). */
    private JsonObject feedbackList(Request req) {
        List<JsonObject> all = feedbackOf(req.param("pusher"));
        int last = Math.max(1, (all.size() + FEEDBACK_PAGE - 1) / FEEDBACK_PAGE);
        int page = Math.max(1, req.intParam("page", 1));
        JsonArray rows = new JsonArray();
        for (JsonObject entry : Store.page(all, (page - 1) * FEEDBACK_PAGE, FEEDBACK_PAGE)) {
            JsonObject o = entry.deepCopy();
            o.remove("read");
            rows.add(o);
        }
        JsonObject paged = new JsonObject();
        paged.addProperty("current_page", page);
        paged.addProperty("last_page", last);
        paged.add("data", rows);
        JsonObject data = new JsonObject();
        data.add("feedback", paged);
        data.addProperty("unRead", unread(req.param("pusher")));
        return comm("200", "success", data);
    }
}
