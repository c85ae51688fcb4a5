/*
 * Part of the stub server standing in for the app's backend (see StubServer): the "?method=NAME" calls
 * (feed, search, detail, shops, favourites, dressing, menus, feedback, stats, device records), the
 * dressing activity picture upload and the small pages its data links to.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import static stubserver.Store.array;
import static stubserver.Store.num;
import static stubserver.Store.objects;
import static stubserver.Store.str;

class AppApi {

    static final String TYPE_GOODS = "-1";
    static final String TYPE_SHOP = "-4";

    private final Store store;

    AppApi(Store store) {
        this.store = store;
    }

    Reply method(String method, Request req) {
        if (method.equals("startConfig")) {
            return Reply.json(startConfig(req));
        } else if (method.equals("listv4")) {
            return Reply.json(list(req, filter(req, store.items), req.param("sortType").length() == 0
                    && (req.param("tid").length() > 0 || req.param("shopId").length() > 0)));
        } else if (method.equals("searchv2")) {
            List<JsonObject> found = new ArrayList<JsonObject>();
            String keyWord = req.param("keyWord");
            for (JsonObject item : filter(req, store.items)) {
                if (keyWord.length() > 0 && (str(item, "title").contains(keyWord) || str(item, "description").contains(keyWord))) {
                    found.add(item);
                }
            }
            return Reply.json(list(req, found, false));
        } else if (method.equals("itemlistv4")) {
            return Reply.json(itemList(req));
        } else if (method.equals("detailv2")) {
            return Reply.json(detail(req));
        } else if (method.equals("shop")) {
            JsonObject shop = store.shops.get(req.param("itemId"));
            return shop == null ? null : Reply.json(shop(shop));
        } else if (method.equals("fav_modify")) {
            return Reply.json(favModify(req));
        } else if (method.equals("dreMenuv3")) {
            return Reply.json(menus(req));
        } else if (method.equals("dressingListv3")) {
            return dressingList(req);
        } else if (method.equals("unlockDressingItem")) {
            return unlock(req);
        } else if (method.equals("dressingItemv2")) {
            JsonObject outfit = Store.find(store.outfits, "id", req.param("dreId"));
            return outfit == null ? null : Reply.json(takephoto(outfit));
        } else if (method.equals("term_tags")) {
            JsonObject term = Store.find(objects(store.seed, "terms"), "termId", req.param("termId"));
            return term == null ? null : Reply.json(term);
        } else if (method.equals("myMenu")) {
            return Reply.json(myMenu());
        } else if (method.equals("comment")) {
            return Reply.json(comment(req));
        } else if (method.equals("commonStats")) {
            store.stats.add(record(req));
            return Reply.json(Store.ok(null));
        } else if (method.equals("imeiRecord")) {
            if (req.param("device_id").length() == 0) {
                return Reply.json(Store.error(1, "device_id missing"));
            }
            store.devices.put(req.param("device_id"), record(req));
            return Reply.json(Store.ok(null));
        }
        return null;
    }

    private static JsonObject record(Request req) {
        JsonObject o = new JsonObject();
        for (String key : req.params.keySet()) {
            o.addProperty(key, req.param(key));
        }
        o.addProperty("time", System.currentTimeMillis());
        return o;
    }

    // ---- start

    private JsonObject startConfig(Request req) {
        JsonObject config = store.seed.getAsJsonObject("startConfig").deepCopy();
        String uid = req.param("uid");
        String userId = store.userIds.get(uid);
        if (userId == null) {
            userId = String.valueOf(store.nextId());
            store.userIds.put(uid, userId);
        }
        config.addProperty("jcnuserid", userId);
        JsonObject startupImage = new JsonObject();
        startupImage.addProperty("picUrl", store.img("splash"));
        startupImage.addProperty("picSign", "splash-1");
        config.add("startupImage", startupImage);
        return config;
    }

    // ---- item lists

    /** Items matching the request's termId, pid, tid and shopId ("" and termId "0" match all). */
    private List<JsonObject> filter(Request req, List<JsonObject> all) {
        String termId = req.param("termId");
        String pid = req.param("pid");
        String tid = req.param("tid");
        String shopId = req.param("shopId");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject item : all) {
            if (termId.length() > 0 && !termId.equals("0") && !termId.equals(str(item, "termId"))) {
                continue;
            }
            if (pid.length() > 0 && !pid.equals(str(item, "pid"))) {
                continue;
            }
            if (tid.length() > 0 && !item.getAsJsonArray("tagIds").toString().contains("\"" + tid + "\"")) {
                continue;
            }
            if (shopId.length() > 0 && !shopId.equals(str(item, "shopId"))) {
                continue;
            }
            found.add(item);
        }
        return found;
    }

    /** A page of items, newest first (or best-selling first when hot), by start and count. */
    private JsonObject list(Request req, List<JsonObject> found, final boolean hot) {
        found = new ArrayList<JsonObject>(found);
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String key = hot ? "volume" : "timeStamp";
                return Long.compare(num(b, key), num(a, key));
            }
        });
        int start = req.intParam("start", 0);
        List<JsonObject> page = Store.page(found, start, req.intParam("count", 10));
        JsonObject out = new JsonObject();
        long newest = found.isEmpty() ? 0 : num(found.get(0), "timeStamp");
        int fresh = 0;
        if (start == 0) {
            try {
                long seen = Long.parseLong(req.param("freshRecord"));
                for (JsonObject item : found) {
                    if (num(item, "timeStamp") > seen) {
                        fresh++;
                    }
                }
            } catch (NumberFormatException e) {
                fresh = 0;
            }
        }
        out.addProperty("showColumn", fresh > 0 ? 1 : 0);
        out.addProperty("freshResult", fresh);
        out.addProperty("freshRecord", String.valueOf(newest));
        out.addProperty("nearestItemTips", fresh > 0 ? "更新了" + fresh + "件" : "已是最新");
        JsonArray rows = new JsonArray();
        for (JsonObject item : page) {
            rows.add(listItem(item));
        }
        out.add("itemList", rows);
        return out;
    }

    private JsonObject listItem(JsonObject item) {
        String itemId = str(item, "itemId");
        JsonObject o = new JsonObject();
        o.addProperty("id", Long.parseLong(itemId));
        o.addProperty("infoClass", item.has("infoClass") ? str(item, "infoClass") : "ListProductItem");
        o.addProperty("itemId", itemId);
        o.addProperty("typeId", item.has("typeId") ? str(item, "typeId") : TYPE_GOODS);
        o.addProperty("typeName", item.has("typeId") ? "搭配" : "单品");
        o.addProperty("title", str(item, "title"));
        o.addProperty("description", str(item, "description"));
        o.addProperty("price", str(item, "price"));
        o.addProperty("originalPrice", num(item, "originalPrice"));
        o.addProperty("timeStamp", num(item, "timeStamp"));
        o.addProperty("picWidth", num(item, "picWidth"));
        o.addProperty("picHeight", num(item, "picHeight"));
        o.addProperty("imgUrl", store.img("item" + itemId));
        o.addProperty("url", store.img("item" + itemId));
        o.addProperty("detailMainImg", store.img("item" + itemId));
        o.addProperty("openType", item.has("openType") ? str(item, "openType") : "App");
        o.addProperty("contentUrl", str(item, "contentUrl"));
        o.addProperty("sessionData", "item_" + itemId);
        o.addProperty("shareTitle", str(item, "title"));
        o.addProperty("shareDescription", str(item, "description"));
        o.addProperty("shareUrl", store.baseUrl + "/item/" + itemId + ".html");
        o.addProperty("showFavBtn", 1);
        o.addProperty("showShareBtn", 1);
        o.addProperty("showTitle", 1);
        o.addProperty("canShare", 1);
        o.addProperty("dressingId", num(item, "dressingId"));
        o.addProperty("offline", 0);
        return o;
    }

    /**
     * The items (or shops) named by itemIds/typeIds (";"-joined); none named: the uid's favourites. Ids the
     * server does not hold are left out.
     */
    private JsonObject itemList(Request req) {
        List<String> ids = new ArrayList<String>();
        List<String> types = new ArrayList<String>();
        if (req.param("itemIds").length() > 0) {
            String[] typeIds = req.param("typeIds").split(";");
            String[] itemIds = req.param("itemIds").split(";");
            for (int i = 0; i < itemIds.length; i++) {
                ids.add(itemIds[i]);
                types.add(i < typeIds.length && typeIds[i].length() > 0 ? typeIds[i] : TYPE_GOODS);
            }
        } else {
            LinkedHashSet<String> favs = store.favourites.get(req.param("uid"));
            for (String fav : favs == null ? new LinkedHashSet<String>() : favs) {
                int colon = fav.indexOf(':');
                String type = fav.substring(0, colon);
                if (req.param("typeIds").length() == 0 || req.param("typeIds").equals(type)) {
                    types.add(type);
                    ids.add(fav.substring(colon + 1));
                }
            }
        }
        JsonArray rows = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            if (types.get(i).equals(TYPE_SHOP)) {
                JsonObject shop = store.shops.get(ids.get(i));
                if (shop != null) {
                    JsonObject row = shopListItem(shop);
                    row.addProperty("typeId", TYPE_SHOP);
                    row.addProperty("offline", "0");
                    rows.add(row);
                }
            } else {
                JsonObject item = store.item(ids.get(i));
                if (item != null) {
                    rows.add(listItem(item));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("showColumn", 0);
        out.addProperty("freshResult", 0);
        out.addProperty("freshRecord", "");
        out.add("itemList", rows);
        return out;
    }

    private JsonObject shopListItem(JsonObject shop) {
        String shopId = str(shop, "shopId");
        JsonObject o = new JsonObject();
        o.addProperty("itemId", shopId);
        o.addProperty("title", str(shop, "title"));
        o.addProperty("typeName", "店铺");
        o.addProperty("infoClass", "ListShopItem");
        o.addProperty("logoUrl", store.img("logo_" + shopId));
        o.addProperty("imgUrl", store.img("shop_" + shopId));
        o.addProperty("shopLevel", str(shop, "shopLevel"));
        o.addProperty("shopLevelDetail", str(shop, "shopLevelDetail"));
        o.addProperty("shopLevelOriPic", store.img("level" + str(shop, "shopLevel")));
        o.addProperty("picWidth", "400");
        o.addProperty("picHeight", "400");
        o.addProperty("openType", "App");
        o.addProperty("sessionData", "shop_" + shopId);
        return o;
    }

    private JsonObject shop(JsonObject shop) {
        String shopId = str(shop, "shopId");
        JsonObject o = new JsonObject();
        o.addProperty("itemId", shopId);
        o.addProperty("title", str(shop, "title"));
        o.addProperty("mainImgUrl", store.img("shop_" + shopId));
        o.addProperty("logoUrl", store.img("logo_" + shopId));
        o.addProperty("shopLevel", str(shop, "shopLevel"));
        o.addProperty("shopLevelDetail", str(shop, "shopLevelDetail"));
        o.addProperty("shopLevelOriPic", store.img("level" + str(shop, "shopLevel")));
        o.addProperty("offline", "0");
        return o;
    }

    /** The item's detail; an unknown item gets an object without itemId (the app's "sold out"). */
    private JsonObject detail(Request req) {
        JsonObject item = store.item(req.param("itemId"));
        JsonObject o = new JsonObject();
        if (item == null) {
            return o;
        }
        String itemId = str(item, "itemId");
        JsonObject shop = store.shops.get(str(item, "shopId"));
        o.addProperty("id", Long.parseLong(itemId));
        o.addProperty("itemId", itemId);
        o.addProperty("typeId", item.has("typeId") ? str(item, "typeId") : TYPE_GOODS);
        o.addProperty("typeName", "单品");
        o.addProperty("infoClass", item.has("infoClass") ? str(item, "infoClass") : "ListProductItem");
        o.addProperty("title", str(item, "title"));
        o.addProperty("numId", str(item, "numId"));
        o.addProperty("price", str(item, "price"));
        o.addProperty("volume", str(item, "volume"));
        o.addProperty("otherCopywriter", str(item, "description"));
        o.addProperty("weiboCopywriter", str(item, "description"));
        o.addProperty("shareTitle", str(item, "title"));
        o.addProperty("shareDescription", str(item, "description"));
        o.addProperty("shareUrl", store.baseUrl + "/item/" + itemId + ".html");
        o.addProperty("openType", "Normal");
        o.addProperty("buyUrl", store.baseUrl + "/item/" + itemId + ".html");
        o.addProperty("bidUrl", "?method=commonStats&action=bid");
        o.addProperty("sessionData", "item_" + itemId);
        o.addProperty("mainPic", store.img("item" + itemId));
        o.addProperty("imgUrl", store.img("item" + itemId));
        o.addProperty("xksId", "1");
        o.addProperty("xksName", "选款师");
        if (shop != null) {
            o.addProperty("shopId", str(shop, "shopId"));
            o.addProperty("shopName", str(shop, "title"));
            o.addProperty("shopLevel", str(shop, "shopLevel"));
            o.addProperty("shopLevelDetail", str(shop, "shopLevelDetail"));
            o.addProperty("shopLevelOriPic", store.img("level" + str(shop, "shopLevel")));
        }
        JsonArray imgUrls = new JsonArray();
        JsonArray thumbnails = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            String url = store.img("item" + itemId + "_" + i);
            imgUrls.add(url);
            JsonObject thumb = new JsonObject();
            thumb.addProperty("imgUrl", url);
            thumb.addProperty("width", num(item, "picWidth"));
            thumb.addProperty("height", num(item, "picHeight"));
            thumb.addProperty("compressed", "0");
            thumbnails.add(thumb);
        }
        o.add("imgUrls", imgUrls);
        o.add("thumbnails", thumbnails);
        JsonArray tags = new JsonArray();
        for (com.google.gson.JsonElement tagId : item.getAsJsonArray("tagIds")) {
            JsonObject tag = store.tags.get(tagId.getAsString());
            if (tag != null) {
                JsonObject t = new JsonObject();
                t.addProperty("tagId", Integer.parseInt(str(tag, "tagId")));
                t.addProperty("tagName", str(tag, "tagName"));
                t.addProperty("topCategoryId", num(tag, "topCategoryId"));
                t.addProperty("topCategoryName", str(tag, "topCategoryName"));
                t.addProperty("weight", "1");
                tags.add(t);
            }
        }
        o.add("tags", tags);
        JsonArray recommend = new JsonArray();
        for (JsonObject other : store.items) {
            if (other != item && str(other, "termId").equals(str(item, "termId")) && recommend.size() < 6) {
                JsonObject r = new JsonObject();
                r.addProperty("itemId", str(other, "itemId"));
                r.addProperty("shopId", str(other, "shopId"));
                r.addProperty("price", str(other, "price"));
                r.addProperty("imgUrl", store.img("item" + str(other, "itemId")));
                recommend.add(r);
            }
        }
        o.add("recommendItems", recommend);
        o.add("comments", array(objects(item, "comments")));
        return o;
    }

    /** Adds or removes a favourite of the uid; the item or shop must exist. */
    private JsonObject favModify(Request req) {
        String typeId = req.param("typeId").length() == 0 ? TYPE_GOODS : req.param("typeId");
        String itemId = req.param("itemId");
        boolean exists = typeId.equals(TYPE_SHOP) ? store.shops.containsKey(itemId) : store.item(itemId) != null;
        if (!exists) {
            return Store.error(1, "收藏的内容不存在");
        }
        LinkedHashSet<String> favs = store.favourites.get(req.param("uid"));
        if (favs == null) {
            favs = new LinkedHashSet<String>();
            store.favourites.put(req.param("uid"), favs);
        }
        String key = typeId + ":" + itemId;
        if (req.param("action").equals("add")) {
            favs.add(key);
        } else if (req.param("action").equals("del")) {
            favs.remove(key);
        } else {
            return Store.error(2, "action must be add or del");
        }
        JsonObject data = new JsonObject();
        data.addProperty("favCount", favs.size());
        return Store.ok(data);
    }

    // ---- dressing

    /** Menus under parentId, paged by the freshRecord cursor (an offset) and count. */
    private JsonObject menus(Request req) {
        String parentId = req.param("parentId").equals("0") ? "" : req.param("parentId");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject menu : store.menus) {
            if (str(menu, "parentId").equals(parentId)) {
                found.add(menu);
            }
        }
        int start = req.intParam("freshRecord", 0);
        List<JsonObject> page = Store.page(found, start, req.intParam("count", 10));
        JsonArray rows = new JsonArray();
        for (JsonObject menu : page) {
            String menuId = str(menu, "menuId");
            JsonObject o = new JsonObject();
            o.addProperty("id", Long.parseLong(menuId));
            o.addProperty("itemId", menuId);
            o.addProperty("menuId", menuId);
            o.addProperty("typeId", "0");
            o.addProperty("typeName", "试衣");
            o.addProperty("title", str(menu, "title"));
            o.addProperty("iconUrl", store.img("menu" + menuId));
            o.addProperty("mainImgUrl", store.img("menu" + menuId));
            o.addProperty("lockType", num(menu, "lockType"));
            o.addProperty("column", num(menu, "column"));
            o.addProperty("dreType", num(menu, "dreType"));
            o.addProperty("picWidth", 300);
            o.addProperty("picHeight", 300);
            o.addProperty("canShare", true);
            o.addProperty("imgShareTitle", str(menu, "title"));
            o.addProperty("imgShareDefaultText", "我在试穿" + str(menu, "title"));
            o.addProperty("sessionData", "menu_" + menuId);
            if (num(menu, "dreType") == 1) {
                // the face swap's two picture slots and its screen titles
                JsonObject misc = new JsonObject();
                misc.addProperty("picTitle1", "脸");
                misc.addProperty("picUrl1", store.img("face" + menuId));
                misc.addProperty("picTitle2", "身体");
                misc.addProperty("picUrl2", store.img("body" + menuId));
                misc.addProperty("promptTitle", "对准眼睛和嘴巴");
                misc.addProperty("successTitle", "换脸成功");
                o.add("miscConf", misc);
            }
            rows.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("freshRecord", String.valueOf(start + page.size()));
        out.add("myMenuList", rows);
        return out;
    }

    private boolean unlocked(String uid, JsonObject outfit) {
        Set<String> menus = store.unlockedMenus.get(uid);
        Set<Long> ids = store.unlockedOutfits.get(uid);
        return (menus != null && menus.contains(str(outfit, "menuId"))) || (ids != null && ids.contains(num(outfit, "id")));
    }

    /** The menu's outfits, paged by the freshRecord cursor; locks lifted for what the uid unlocked. */
    private Reply dressingList(Request req) {
        JsonObject menu = Store.find(store.menus, "menuId", req.param("menuId"));
        if (menu == null) {
            return null;
        }
        String uid = req.param("uid");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject outfit : store.outfits) {
            if (str(outfit, "menuId").equals(str(menu, "menuId"))) {
                found.add(outfit);
            }
        }
        int start = req.intParam("freshRecord", 0);
        List<JsonObject> page = Store.page(found, start, req.intParam("count", 10));
        JsonArray rows = new JsonArray();
        for (JsonObject outfit : page) {
            rows.add(outfit(outfit, uid));
        }
        JsonObject out = new JsonObject();
        out.add("itemList", rows);
        out.addProperty("freshRecord", String.valueOf(start + page.size()));
        out.addProperty("unlockPrompt", num(menu, "lockType") == 1 ? "分享到朋友圈，解锁全部搭配" : "分享到朋友圈，解锁这套搭配");
        Set<String> menus = store.unlockedMenus.get(uid);
        out.addProperty("unlockedAll", menus != null && menus.contains(str(menu, "menuId")) ? 1 : 0);
        return Reply.json(out);
    }

    private JsonObject outfit(JsonObject outfit, String uid) {
        long id = num(outfit, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("typeId", str(outfit, "typeId"));
        o.addProperty("title", str(outfit, "title"));
        o.addProperty("itemId", str(outfit, "itemId"));
        o.addProperty("imgUrl", store.img("outfit" + id));
        o.addProperty("price", str(outfit, "price"));
        o.addProperty("volume", num(outfit, "volume"));
        o.addProperty("lock", num(outfit, "lock") == 1 && !unlocked(uid, outfit) ? 1 : 0);
        o.addProperty("timeStamp", 1765000000 + id);
        o.addProperty("imgWidth", 300);
        o.addProperty("imgHeight", 400);
        o.addProperty("openType", "");
        o.addProperty("canShare", 1);
        o.addProperty("shareTitle", str(outfit, "title"));
        o.addProperty("shareDescription", str(outfit, "title"));
        o.addProperty("shareUrl", store.baseUrl + "/outfit/" + id + ".html");
        o.addProperty("shareImgUrl", store.img("outfit" + id));
        return o;
    }

    /** Unlocks the outfit (or, for a one-key menu, the whole menu) for the uid. */
    private Reply unlock(Request req) {
        JsonObject outfit = Store.find(store.outfits, "id", req.param("dreId"));
        if (outfit == null) {
            return null;
        }
        String uid = req.param("uid");
        JsonObject menu = Store.find(store.menus, "menuId", str(outfit, "menuId"));
        boolean all = menu != null && num(menu, "lockType") == 1;
        if (all) {
            Set<String> menus = store.unlockedMenus.get(uid);
            if (menus == null) {
                menus = new HashSet<String>();
                store.unlockedMenus.put(uid, menus);
            }
            menus.add(str(outfit, "menuId"));
        } else {
            Set<Long> ids = store.unlockedOutfits.get(uid);
            if (ids == null) {
                ids = new HashSet<Long>();
                store.unlockedOutfits.put(uid, ids);
            }
            ids.add(num(outfit, "id"));
        }
        JsonObject out = new JsonObject();
        JsonArray rows = new JsonArray();
        rows.add(outfit(outfit, uid));
        out.add("itemList", rows);
        out.addProperty("unlockedAll", all ? 1 : 0);
        out.addProperty("freshRecord", "");
        return Reply.json(out);
    }

    private JsonObject takephoto(JsonObject outfit) {
        long id = num(outfit, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("typeId", num(outfit, "typeId"));
        o.addProperty("itemId", str(outfit, "itemId"));
        o.addProperty("title", str(outfit, "title"));
        o.addProperty("menuId", str(outfit, "menuId"));
        o.addProperty("price", str(outfit, "price"));
        o.addProperty("volume", str(outfit, "volume"));
        o.addProperty("offline", 0);
        o.addProperty("adType", "0");
        o.addProperty("srcImgUrl", store.img("outfit" + id));
        o.addProperty("imgShareTitle", str(outfit, "title"));
        o.addProperty("imgShareDefaultText", "我试穿了" + str(outfit, "title"));
        o.addProperty("shareTitle", str(outfit, "title"));
        o.addProperty("weiboCopywriter", str(outfit, "title"));
        o.addProperty("otherCopywriter", str(outfit, "title"));
        JsonObject bg = new JsonObject();
        bg.addProperty("bgId", 1);
        bg.addProperty("bgImgUrl", store.img("bg" + id));
        // the face slot in pixels of the model picture (the server's pictures are 32 x 32)
        bg.addProperty("bgImgTop", 2);
        bg.addProperty("bgImgLeft", 4);
        bg.addProperty("bgImgWidth", 24);
        bg.addProperty("bgImgHeight", 28);
        bg.addProperty("eye1Top", 10);
        bg.addProperty("eye1Left", 8);
        bg.addProperty("eye2Top", 10);
        bg.addProperty("eye2Left", 16);
        bg.addProperty("mouthTop", 18);
        bg.addProperty("mouthLeft", 12);
        JsonObject model = new JsonObject();
        model.addProperty("modelId", String.valueOf(id));
        model.addProperty("modelImgUrl", store.img("model" + id));
        JsonArray bgList = new JsonArray();
        bgList.add(bg);
        model.add("bgList", bgList);
        JsonArray models = new JsonArray();
        models.add(model);
        o.add("modelList", models);
        if (outfit.has("activity")) {
            JsonObject activity = outfit.getAsJsonObject("activity").deepCopy();
            activity.addProperty("menuId", num(outfit, "menuId"));
            o.add("dressingActivity", activity);
        }
        return o;
    }

    /** Stores the picture sent to a dressing activity and answers where it can be seen. */
    Reply activityUpload(Request req) {
        byte[] picture = req.files.get("Filedata");
        if (picture == null || picture.length == 0) {
            return Reply.status(400, Store.error(1, "Filedata missing").toString());
        }
        String url = store.storeUpload(picture, req.fileTypes.get("Filedata"));
        JsonObject entry = new JsonObject();
        entry.addProperty("activity_id", req.param("activity_id"));
        entry.addProperty("menu_id", req.param("menu_id"));
        entry.addProperty("dre_id", req.param("dre_id"));
        entry.addProperty("model_name", req.param("model_name"));
        entry.addProperty("client_uid", req.param("client_uid"));
        entry.addProperty("url", url);
        store.activityPictures.add(entry);
        JsonObject o = new JsonObject();
        o.addProperty("fullPicUrl", url);
        o.addProperty("gotoUrl", store.baseUrl + "/dressing/activity/result/" + store.activityPictures.size() + ".html");
        o.addProperty("typeName", "活动");
        o.addProperty("canShare", 1);
        o.addProperty("status", 1);
        return Reply.json(o);
    }

    // ---- my tab, feedback

    private JsonObject myMenu() {
        JsonArray rows = new JsonArray();
        for (JsonObject entry : objects(store.seed, "myMenu")) {
            JsonObject o = new JsonObject();
            o.addProperty("itemId", str(entry, "itemId"));
            o.addProperty("menuId", str(entry, "itemId"));
            o.addProperty("title", str(entry, "title"));
            o.addProperty("openType", str(entry, "openType"));
            o.addProperty("url", store.abs(str(entry, "url")));
            o.addProperty("iconUrl", store.img("my_" + str(entry, "itemId")));
            o.addProperty("canShare", entry.has("canShare") && entry.get("canShare").getAsBoolean());
            rows.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("freshRecord", "");
        out.add("myMenuList", rows);
        return out;
    }

    private JsonObject comment(Request req) {
        JsonObject out = new JsonObject();
        if (req.param("content").length() == 0) {
            out.addProperty("result", false);
            return out;
        }
        store.feedback.add(record(req));
        out.addProperty("result", true);
        return out;
    }

    // ---- pages the data links to

    Reply page(String path) {
        String body;
        if (path.startsWith("/item/")) {
            JsonObject item = store.item(path.substring(6, path.length() - 5));
            if (item == null) {
                return null;
            }
            body = "<h1>" + str(item, "title") + "</h1><p>¥" + str(item, "price") + "</p><img src=\""
                    + store.img("item" + str(item, "itemId")) + "\">";
        } else if (path.startsWith("/dressing/activity/result/")) {
            int n;
            try {
                n = Integer.parseInt(path.substring(26, path.length() - 5));
            } catch (NumberFormatException e) {
                return null;
            }
            if (n < 1 || n > store.activityPictures.size()) {
                return null;
            }
            body = "<img id=\"pic\" src=\"" + str(store.activityPictures.get(n - 1), "url") + "\">"
                    + "<script>function changeImgSrc(src){document.getElementById('pic').src=src;}</script>";
        } else {
            body = "<p>" + path + "</p>";
        }
        return Reply.bytes("text/html; charset=utf-8",
                ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(
                        java.nio.charset.StandardCharsets.UTF_8));
    }
}
