/*
 * Part of the stub server standing in for the app's backend (see StubServer): the "/api/NAME" calls, i.e.
 * the forum (circles, topics, replies, reports, messages, golden eggs, reading stats, broadcasts), the
 * accounts (login, register, logout, nickname, password, avatar, platform sign-in) and picture uploads.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import static stubserver.Store.num;
import static stubserver.Store.objects;
import static stubserver.Store.str;

/**
 * Maps the path after the API prefix, with trailing slashes removed, to a handler that builds a
 * Gson reply, and returns null for any name it does not match. The handlers share the Store's
 * in-memory state, so a post, reply, report, deletion or sign-in changes what later calls return:
 * circles, topics (with their replies kept inside each topic), accounts, sessions, messages, eggs,
 * letters and per-viewer deletions. A login, register or platform sign-in puts the request's
 * session key into store.sessions. After that, the posting, reply and profile handlers find the
 * account through sessionAccount, and they return an error object when there is none. Lists are
 * cut with Store.page, either from an offset (pageRecord) or from a 1-based page_no, and most
 * report the next offset as a string.
 */
class ForumApi {

    private static final Pattern IMG = Pattern.compile("\\[img\\](.*?)\\[/img\\]");
    private static final int COINS_POST = 2;
    private static final int COINS_REPLY = 1;
    private static final int COINS_EGG = 50;

    private final Store store;

    ForumApi(Store store) {
        this.store = store;
    }

    /** name: the path after "/api/", e.g. "newPostListV3" or "platformLinkIn/qq". */
    Reply api(String name, Request req) {
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        if (name.startsWith("platformLinkIn/")) {
            return Reply.json(platformLinkIn(name.substring(15), req));
        } else if (name.equals("groupsV2")) {
            return Reply.json(groups(req));
        } else if (name.equals("plazas")) {
            return Reply.json(plazas(req));
        } else if (name.equals("plazasGroups")) {
            return Reply.json(plazaGroups(req));
        } else if (name.equals("newPostListV3")) {
            return Reply.json(topicList(req));
        } else if (name.equals("newPostV3")) {
            return Reply.json(floors(req));
        } else if (name.equals("post")) {
            return Reply.json(post(req));
        } else if (name.equals("reply_post") || name.equals("reply_topic")) {
            return Reply.json(reply(req, name.equals("reply_post")));
        } else if (name.equals("addAccused")) {
            return Reply.json(report(req));
        } else if (name.equals("uploadPost")) {
            return Reply.json(upload(req));
        } else if (name.equals("myMessageV2")) {
            return Reply.json(myMessages(req));
        } else if (name.equals("sysMessage")) {
            return Reply.json(sysMessages(req));
        } else if (name.equals("instation")) {
            return Reply.json(instation(req));
        } else if (name.equals("deleteSysMsg")) {
            return Reply.text(deleteSysMessage(req) ? "\"1\"" : "\"0\"");
        } else if (name.equals("addEggCoins")) {
            return Reply.json(addEggCoins(req));
        } else if (name.equals("readtimeStats")) {
            JsonObject record = new JsonObject();
            for (String key : req.params.keySet()) {
                record.addProperty(key, req.param(key));
            }
            store.stats.add(record);
            return Reply.json(Store.ok(null));
        } else if (name.equals("broadcast")) {
            return Reply.json(broadcast(req));
        } else if (name.equals("accountLogin")) {
            return Reply.json(login(req));
        } else if (name.equals("accountAdd")) {
            return Reply.json(register(req));
        } else if (name.equals("accountLogout")) {
            return Reply.json(logout(req));
        } else if (name.equals("accountFullInfo")) {
            return Reply.json(fullInfo(req));
        } else if (name.equals("accountChangePwd")) {
            return Reply.json(changePassword(req));
        } else if (name.equals("accountAvatar")) {
            return Reply.json(avatar(req));
        }
        return null;
    }

    // ---- circles

    private JsonObject circle(JsonObject circle) {
        long id = num(circle, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", str(circle, "title"));
        o.addProperty("description", str(circle, "description"));
        o.addProperty("ownerIds", str(circle, "ownerIds"));
        o.addProperty("status", 0);
        o.addProperty("kind", 0);
        o.addProperty("picUrl", store.img("circle" + id));
        JsonObject icon = new JsonObject();
        icon.addProperty("url", store.img("circle" + id));
        o.add("groupIcon", icon);
        o.addProperty("sessionData", "group_" + id);
        int replies = 0;
        long last = 0;
        JsonObject newest = null;
        for (JsonObject topic : store.topics) {
            if (num(topic, "groupId") == id) {
                replies += objects(topic, "replies").size();
                if (lastUpdate(topic) > last) {
                    last = lastUpdate(topic);
                    newest = topic;
                }
            }
        }
        o.addProperty("nReplies", replies);
        o.addProperty("lastUpdateTime", last);
        if (newest != null) {
            JsonObject n = new JsonObject();
            n.addProperty("content_without_pics", withoutPics(str(newest, "content")));
            o.add("newest", n);
        }
        return o;
    }

    /** Circles visited from this device, and recommended circles paged by pageRecord (an offset). */
    private JsonObject groups(Request req) {
        JsonArray visitedRows = new JsonArray();
        List<Long> seen = store.visited.get(req.param("jcnappid"));
        if (seen != null) {
            for (Long id : seen) {
                visitedRows.add(circle(store.circle(String.valueOf(id))));
            }
        }
        List<JsonObject> recommended = new ArrayList<JsonObject>();
        for (JsonObject circle : store.circles) {
            if (circle.has("recommend") && circle.get("recommend").getAsBoolean()) {
                recommended.add(circle);
            }
        }
        int start = req.intParam("pageRecord", 0);
        List<JsonObject> page = Store.page(recommended, start, req.intParam("pageSize", 10));
        JsonObject recommend = new JsonObject();
        recommend.addProperty("status_code", 200);
        recommend.addProperty("count", recommended.size());
        recommend.addProperty("nextPageRecord", String.valueOf(start + page.size()));
        recommend.add("rows", circles(page));
        JsonObject out = new JsonObject();
        out.add("visited", visitedRows);
        out.add("recommend", recommend);
        return out;
    }

    private JsonArray circles(List<JsonObject> list) {
        JsonArray rows = new JsonArray();
        for (JsonObject circle : list) {
            rows.add(circle(circle));
        }
        return rows;
    }

    private JsonObject plazas(Request req) {
        int start = req.intParam("pageRecord", 0);
        List<JsonObject> page = Store.page(store.plazas, start, req.intParam("pageSize", 10));
        JsonArray rows = new JsonArray();
        for (JsonObject plaza : page) {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(plaza, "id"));
            o.addProperty("title", str(plaza, "title"));
            o.addProperty("description", str(plaza, "description"));
            o.addProperty("picUrl", store.img("plaza" + num(plaza, "id")));
            JsonObject icon = new JsonObject();
            icon.addProperty("url", store.img("plaza" + num(plaza, "id")));
            o.add("groupIcon", icon);
            o.addProperty("sessionData", "plaza_" + num(plaza, "id"));
            rows.add(o);
        }
        List<JsonObject> recommended = new ArrayList<JsonObject>();
        if (start == 0) {
            for (JsonObject circle : store.circles) {
                if (circle.has("recommend") && circle.get("recommend").getAsBoolean()) {
                    recommended.add(circle);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("plazas", rows);
        out.add("recommend", circles(recommended));
        out.addProperty("nextPageRecord", String.valueOf(start + page.size()));
        return out;
    }

    private JsonObject plazaGroups(Request req) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject circle : store.circles) {
            if (str(circle, "plazaId").equals(req.param("groupId"))) {
                found.add(circle);
            }
        }
        int start = req.intParam("pageRecord", 0);
        List<JsonObject> page = Store.page(found, start, req.intParam("pageSize", 10));
        JsonObject out = new JsonObject();
        out.add("groups", circles(page));
        out.addProperty("nextPageRecord", String.valueOf(start + page.size()));
        return out;
    }

    // ---- topics

    private static long lastUpdate(JsonObject topic) {
        long last = num(topic, "time");
        for (JsonObject reply : objects(topic, "replies")) {
            last = Math.max(last, num(reply, "time"));
        }
        return last;
    }

    static List<String> pics(String content) {
        List<String> pics = new ArrayList<String>();
        Matcher m = IMG.matcher(content);
        while (m.find()) {
            pics.add(m.group(1));
        }
        return pics;
    }

    static String withoutPics(String content) {
        return IMG.matcher(content).replaceAll("").trim();
    }

    private JsonObject user(long accountId) {
        JsonObject account = store.account(accountId);
        JsonObject o = new JsonObject();
        o.addProperty("id", accountId);
        o.addProperty("nickName", account == null ? "" : str(account, "nickName"));
        o.addProperty("headUrl", headUrl(account, accountId));
        o.addProperty("level", account == null ? 1 : num(account, "level"));
        o.addProperty("admin", -1);
        o.addProperty("vestAccount", 0);
        o.addProperty("specifical", 0);
        o.add("identityUrl", new JsonArray());
        return o;
    }

    private String headUrl(JsonObject account, long accountId) {
        return account != null && account.has("headUrl") ? str(account, "headUrl") : store.img("avatar" + accountId);
    }

    /** The topic as a row of a circle's list. */
    private JsonObject topicRow(JsonObject topic) {
        long id = num(topic, "id");
        String content = str(topic, "content");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", str(topic, "title"));
        o.addProperty("content", content);
        o.addProperty("contentWithoutPics", withoutPics(content));
        List<String> pics = absolute(pics(content));
        o.add("picUrls", Store.strings(pics));
        o.addProperty("picCount", pics.size());
        o.addProperty("reply", objects(topic, "replies").size());
        o.addProperty("visit", num(topic, "visit"));
        JsonObject author = store.account(num(topic, "userId"));
        o.addProperty("nickName", str(author, "nickName"));
        o.addProperty("userHeadUrl", headUrl(author, num(topic, "userId")));
        o.addProperty("lastUpdateTime", lastUpdate(topic));
        o.addProperty("dealTimeInfo", Store.dealTimeInfo(lastUpdate(topic)));
        o.addProperty("essenceStatus", num(topic, "essence"));
        o.addProperty("status", num(topic, "status"));
        o.addProperty("level", 1);
        o.addProperty("type", 0);
        o.addProperty("showStatus", 1);
        o.addProperty("sessionData", "post_" + id);
        o.addProperty("groupIds", str(topic, "groupId"));
        return o;
    }

    private List<String> absolute(List<String> urls) {
        List<String> out = new ArrayList<String>();
        for (String url : urls) {
            out.add(store.abs(url));
        }
        return out;
    }

    private JsonObject group(JsonObject circle) {
        JsonObject o = circle(circle);
        o.addProperty("detailSort", 0);
        return o;
    }

    private static JsonObject notFound(Store store) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", 404);
        o.addProperty("pic_url", store.img("empty"));
        return o;
    }

    /** A circle's topics: pinned ones apart on every page, the rest latest first, by pageRecord. */
    private JsonObject topicList(Request req) {
        JsonObject circle = store.circle(req.param("group_id"));
        if (circle == null) {
            return notFound(store);
        }
        long groupId = num(circle, "id");
        List<Long> seen = store.visited.get(req.param("jcnappid"));
        if (seen == null) {
            seen = new LinkedList<Long>();
            store.visited.put(req.param("jcnappid"), seen);
        }
        seen.remove(groupId);
        seen.add(0, groupId);
        boolean starOnly = req.param("star_only").equals("true") || req.param("star_only").equals("1");
        List<JsonObject> pinned = new ArrayList<JsonObject>();
        List<JsonObject> rest = new ArrayList<JsonObject>();
        for (JsonObject topic : store.topics) {
            if (num(topic, "groupId") != groupId || (starOnly && num(topic, "essence") != 1)) {
                continue;
            }
            (num(topic, "top") == 1 ? pinned : rest).add(topic);
        }
        Collections.sort(rest, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(lastUpdate(b), lastUpdate(a));
            }
        });
        int start = req.intParam("pageRecord", 0);
        List<JsonObject> page = Store.page(rest, start, req.intParam("page_size", 10));
        JsonArray commList = new JsonArray();
        for (JsonObject topic : page) {
            commList.add(topicRow(topic));
        }
        JsonArray topList = new JsonArray();
        for (JsonObject topic : pinned) {
            topList.add(topicRow(topic));
        }
        JsonObject out = new JsonObject();
        out.addProperty("status_code", 200);
        out.addProperty("nextPageRecord", String.valueOf(start + page.size()));
        out.add("commList", commList);
        out.add("topList", topList);
        out.add("group", group(circle));
        return out;
    }

    /** Floor 1 (the topic) followed by its replies, in order. */
    private List<JsonObject> allFloors(JsonObject topic) {
        List<JsonObject> floors = new ArrayList<JsonObject>();
        JsonObject root = new JsonObject();
        root.addProperty("id", num(topic, "id"));
        root.addProperty("userId", num(topic, "userId"));
        root.addProperty("content", str(topic, "content"));
        root.addProperty("time", num(topic, "time"));
        root.addProperty("status", num(topic, "status"));
        floors.add(root);
        floors.addAll(objects(topic, "replies"));
        return floors;
    }

    private JsonObject floor(JsonObject topic, JsonObject floor, int level, int pageNo) {
        String content = str(floor, "content");
        JsonObject o = new JsonObject();
        o.addProperty("id", num(floor, "id"));
        o.addProperty("level", level);
        o.add("user", user(num(floor, "userId")));
        o.addProperty("content", content);
        o.addProperty("contentWithoutPics", withoutPics(content));
        o.add("newPicUrls", newPicUrls(content));
        o.addProperty("lastUpdateTime", num(floor, "time"));
        o.addProperty("dealTimeInfo", Store.dealTimeInfo(num(floor, "time")));
        o.addProperty("status", num(floor, "status"));
        o.addProperty("type", 0);
        o.addProperty("curPageNo", pageNo);
        o.addProperty("sessionData", "post_" + num(floor, "id"));
        o.addProperty("groupIds", str(topic, "groupId"));
        if (level == 1) {
            o.addProperty("title", str(topic, "title"));
            o.addProperty("reply", objects(topic, "replies").size());
            o.addProperty("essenceStatus", num(topic, "essence"));
            o.addProperty("visit", num(topic, "visit"));
        }
        if (num(floor, "parentId") > 0) {
            JsonObject parent = Store.find(allFloors(topic), "id", str(floor, "parentId"));
            if (parent != null) {
                JsonObject p = new JsonObject();
                p.addProperty("id", num(parent, "id"));
                p.add("user", user(num(parent, "userId")));
                p.addProperty("contentWithoutPics", withoutPics(str(parent, "content")));
                p.add("newPicUrls", newPicUrls(str(parent, "content")));
                p.addProperty("lastUpdateTime", num(parent, "time"));
                p.addProperty("dealTimeInfo", Store.dealTimeInfo(num(parent, "time")));
                o.add("parent", p);
            }
        }
        return o;
    }

    private JsonArray newPicUrls(String content) {
        JsonArray rows = new JsonArray();
        for (String url : absolute(pics(content))) {
            JsonObject pic = new JsonObject();
            pic.addProperty("pic_url", url);
            pic.addProperty("width", "400");
            pic.addProperty("height", "400");
            rows.add(pic);
        }
        return rows;
    }

    /**
     * A page of a topic's floors: page_no (1-based), page_size, author_only, sorts (1 = latest first:
     * page N holds the floors of page N in normal order, reversed, without floor 1; page_no -1 is floor 1
     * followed by the last page, and by the one before it when the last is short, as pagesLen says).
     */
    private JsonObject floors(Request req) {
        JsonObject topic = store.topic(req.param("id"));
        if (topic == null) {
            return notFound(store);
        }
        boolean latestFirst = req.param("sorts").equals("1");
        boolean newest = latestFirst && req.intParam("page_no", 1) < 1;
        int pageNo = Math.max(1, req.intParam("page_no", 1));
        int pageSize = Math.max(1, req.intParam("page_size", 10));
        if (pageNo == 1) {
            topic.addProperty("visit", num(topic, "visit") + 1);
        }
        List<JsonObject> all = allFloors(topic);
        List<Integer> levels = new ArrayList<Integer>();
        List<JsonObject> shown = new ArrayList<JsonObject>();
        for (int i = 0; i < all.size(); i++) {
            if (i == 0 || !req.param("author_only").equals("true") || num(all.get(i), "userId") == num(topic, "userId")) {
                shown.add(all.get(i));
                levels.add(i + 1);
            }
        }
        int last = (shown.size() + pageSize - 1) / pageSize;
        List<Integer> pages = new ArrayList<Integer>();
        pages.add(newest ? last : pageNo);
        if (newest && last > 1 && shown.size() % pageSize != 0) {
            pages.add(last - 1);
        }
        pageNo = pages.get(0);
        JsonArray listInfo = new JsonArray();
        if (newest) {
            listInfo.add(floor(topic, shown.get(0), 1, 1));
        }
        JsonArray pagesLen = new JsonArray();
        for (int page : pages) {
            List<Integer> rows = new ArrayList<Integer>();
            for (int i = Math.max(latestFirst ? 1 : 0, (page - 1) * pageSize); i < Math.min(page * pageSize, shown.size()); i++) {
                rows.add(latestFirst ? 0 : rows.size(), i);
            }
            for (int i : rows) {
                listInfo.add(floor(topic, shown.get(i), levels.get(i), page));
            }
            JsonObject len = new JsonObject();
            len.addProperty("pageNo", page);
            len.addProperty("count", rows.size());
            pagesLen.add(len);
        }
        JsonObject circle = store.circle(str(topic, "groupId"));
        JsonObject out = new JsonObject();
        out.addProperty("status_code", 200);
        out.addProperty("page_no", pageNo);
        out.add("listInfo", listInfo);
        JsonObject root = floor(topic, all.get(0), 1, pageNo);
        root.addProperty("recommendStatus", 0);
        out.add("root", root);
        if (circle != null) {
            out.add("group", circle(circle));
            JsonObject g = new JsonObject();
            g.addProperty("id", num(circle, "id"));
            g.addProperty("title", str(circle, "title"));
            g.addProperty("sessionData", "group_" + num(circle, "id"));
            JsonArray groupList = new JsonArray();
            groupList.add(g);
            out.add("groupList", groupList);
        }
        JsonArray reasons = new JsonArray();
        for (JsonObject reason : objects(store.seed, "reasons")) {
            JsonObject r = reason.deepCopy();
            r.addProperty("status", 0);
            reasons.add(r);
        }
        out.add("reasonList", reasons);
        out.add("pagesLen", pagesLen);
        return out;
    }

    private JsonObject addCoins(JsonObject account, int coins) {
        account.addProperty("score", num(account, "score") + coins);
        JsonObject data = new JsonObject();
        data.addProperty("addCoins", coins);
        return data;
    }

    /** A new topic in groupId by the session's account; its first topic also brings a golden egg. */
    private JsonObject post(Request req) {
        JsonObject account = store.sessionAccount(req);
        if (account == null) {
            return Store.error(1, "请先登录");
        }
        JsonObject circle = store.circle(req.param("groupId"));
        if (circle == null) {
            return Store.error(2, "圈子不存在");
        }
        String content = postContent(req);
        if (content.length() == 0) {
            return Store.error(3, "内容不能为空");
        }
        boolean first = true;
        for (JsonObject topic : store.topics) {
            if (num(topic, "userId") == num(account, "id")) {
                first = false;
            }
        }
        JsonObject topic = new JsonObject();
        long id = store.nextId();
        topic.addProperty("id", id);
        topic.addProperty("groupId", num(circle, "id"));
        topic.addProperty("userId", num(account, "id"));
        String text = withoutPics(content);
        topic.addProperty("title", text.length() > 20 ? text.substring(0, 20) : text);
        topic.addProperty("content", content);
        topic.addProperty("essence", 0);
        topic.addProperty("top", 0);
        topic.addProperty("visit", 0);
        topic.addProperty("time", System.currentTimeMillis());
        topic.add("replies", new JsonArray());
        store.topics.add(topic);
        JsonObject data = addCoins(account, COINS_POST);
        data.addProperty("postId", id);
        JsonObject out = Store.ok(data);
        if (first) {
            out.add("goldenEgg", egg(account));
        }
        return out;
    }

    private JsonObject egg(JsonObject account) {
        JsonObject egg = new JsonObject();
        egg.addProperty("eggId", String.valueOf(store.nextId()));
        egg.addProperty("coins", String.valueOf(COINS_EGG));
        egg.addProperty("title", "恭喜获得金蛋");
        egg.addProperty("text", "砸开金蛋得金币");
        JsonObject kept = egg.deepCopy();
        kept.addProperty("accountId", num(account, "id"));
        store.eggs.put(str(egg, "eggId"), kept);
        return egg;
    }

    /** The form's text followed by its "[img]url[/img]" pictures. */
    private static String postContent(Request req) {
        String picUrl = req.param("picUrl");
        if (picUrl.equals("null")) {
            picUrl = "";
        }
        String content = req.param("content");
        if (content.equals("null")) {
            content = "";
        }
        return (content + picUrl).trim();
    }

    /**
     * A reply in topic rootId (reply_post: to floor parentId); rootId may also be a system message,
     * whose conversation then gets the letter. The one replied to gets a message; an account's first
     * reply also brings a golden egg.
     */
    private JsonObject reply(Request req, boolean toFloor) {
        JsonObject account = store.sessionAccount(req);
        if (account == null) {
            return Store.error(1, "请先登录");
        }
        String content = postContent(req);
        if (content.length() == 0) {
            return Store.error(3, "内容不能为空");
        }
        JsonObject topic = store.topic(req.param("rootId"));
        if (topic == null) {
            JsonObject sys = Store.find(store.sysMessages, "id", req.param("rootId"));
            if (sys == null) {
                return Store.error(2, "话题不存在");
            }
            String key = num(sys, "id") + ":" + viewer(req);
            List<JsonObject> conversation = store.letters.get(key);
            if (conversation == null) {
                conversation = new ArrayList<JsonObject>();
                store.letters.put(key, conversation);
            }
            JsonObject letter = new JsonObject();
            letter.addProperty("id", store.nextId());
            letter.addProperty("userId", num(account, "id"));
            letter.addProperty("content", content);
            letter.addProperty("time", System.currentTimeMillis());
            conversation.add(letter);
            return Store.ok(null);
        }
        boolean first = true;
        for (JsonObject t : store.topics) {
            for (JsonObject f : objects(t, "replies")) {
                if (num(f, "userId") == num(account, "id")) {
                    first = false;
                }
            }
        }
        List<JsonObject> floors = allFloors(topic);
        JsonObject parent = floors.get(0);
        if (toFloor) {
            parent = Store.find(floors, "id", req.param("parentId"));
            if (parent == null) {
                return Store.error(4, "回复的楼层不存在");
            }
        }
        JsonObject floor = new JsonObject();
        long id = store.nextId();
        floor.addProperty("id", id);
        floor.addProperty("userId", num(account, "id"));
        floor.addProperty("content", content);
        floor.addProperty("time", System.currentTimeMillis());
        if (toFloor) {
            floor.addProperty("parentId", num(parent, "id"));
        }
        topic.getAsJsonArray("replies").add(floor);
        long to = num(parent, "userId");
        if (to != num(account, "id")) {
            JsonObject message = new JsonObject();
            message.addProperty("id", store.nextId());
            message.addProperty("toAccountId", to);
            message.addProperty("fromAccountId", num(account, "id"));
            message.addProperty("topicId", num(topic, "id"));
            message.addProperty("floorId", id);
            message.addProperty("parentFloorId", num(parent, "id"));
            message.addProperty("time", num(floor, "time"));
            store.messages.add(message);
        }
        int all = floors.size() + 1;
        int main = 0;
        for (JsonObject f : allFloors(topic)) {
            if (num(f, "userId") == num(topic, "userId")) {
                main++;
            }
        }
        JsonObject data = addCoins(account, COINS_REPLY);
        data.addProperty("postId", id);
        data.addProperty("newPageAll", (all + 9) / 10);
        data.addProperty("newPageMain", Math.max(1, (main + 9) / 10));
        JsonObject out = Store.ok(data);
        if (first) {
            out.add("goldenEgg", egg(account));
        }
        return out;
    }

    /** A report of a floor by the session; the floor and reason must exist, once per reporter. */
    private JsonObject report(Request req) {
        JsonObject topic = store.topic(req.param("mainPid"));
        JsonObject floor = topic == null ? null : Store.find(allFloors(topic), "id", req.param("postId"));
        if (floor == null) {
            return Store.error(2, "举报的内容不存在");
        }
        if (Store.find(objects(store.seed, "reasons"), "id", req.param("reasonId")) == null) {
            return Store.error(3, "请选择举报原因");
        }
        String reporter = viewer(req);
        for (JsonObject report : store.reports) {
            if (str(report, "postId").equals(req.param("postId")) && str(report, "reporter").equals(reporter)) {
                return Store.error(4, "已经举报过了");
            }
        }
        JsonObject report = new JsonObject();
        report.addProperty("postId", req.param("postId"));
        report.addProperty("posterId", req.param("posterId"));
        report.addProperty("mainPid", req.param("mainPid"));
        report.addProperty("reasonId", req.param("reasonId"));
        report.addProperty("reporter", reporter);
        store.reports.add(report);
        return Store.ok(null);
    }

    private JsonObject upload(Request req) {
        byte[] picture = req.files.get("Filedata");
        if (picture == null || picture.length == 0) {
            return Store.error(1, "没有图片");
        }
        JsonObject data = new JsonObject();
        JsonArray picList = new JsonArray();
        picList.add(store.storeUpload(picture, req.fileTypes.get("Filedata")));
        data.add("picList", picList);
        return Store.ok(data);
    }

    // ---- messages

    /** Who reads system messages: the logged-in account, else the session. */
    private String viewer(Request req) {
        JsonObject account = store.sessionAccount(req);
        return account != null ? "account:" + str(account, "id") : Store.sessionKey(req);
    }

    private List<JsonObject> messagesTo(JsonObject account) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject message : store.messages) {
            if (account != null && num(message, "toAccountId") == num(account, "id")) {
                list.add(0, message);
            }
        }
        return list;
    }

    private int unreadMessages(JsonObject account) {
        if (account == null) {
            return 0;
        }
        Integer read = store.messagesRead.get(num(account, "id"));
        return messagesTo(account).size() - (read == null ? 0 : read);
    }

    private List<JsonObject> sysMessagesFor(Request req) {
        Set<Long> deleted = store.deletedSysMessages.get(viewer(req));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject sys : store.sysMessages) {
            if (deleted == null || !deleted.contains(num(sys, "id"))) {
                list.add(0, sys);
            }
        }
        return list;
    }

    /** Replies to the session account's posts, latest first, by pageRecord; listing marks them read. */
    private JsonObject myMessages(Request req) {
        JsonObject account = store.sessionAccount(req);
        JsonObject out = new JsonObject();
        out.addProperty("status_code", 200);
        if (account == null) {
            return out;
        }
        List<JsonObject> all = messagesTo(account);
        int start = req.intParam("pageRecord", 0);
        List<JsonObject> page = Store.page(all, start, req.intParam("page_size", 10));
        JsonArray rows = new JsonArray();
        for (JsonObject message : page) {
            JsonObject topic = store.topic(str(message, "topicId"));
            List<JsonObject> floors = allFloors(topic);
            JsonObject floor = Store.find(floors, "id", str(message, "floorId"));
            JsonObject parent = Store.find(floors, "id", str(message, "parentFloorId"));
            JsonObject from = store.account(num(message, "fromAccountId"));
            JsonObject circle = store.circle(str(topic, "groupId"));
            JsonObject o = new JsonObject();
            o.addProperty("id", num(message, "id"));
            o.addProperty("msgGroupId", num(topic, "groupId"));
            o.addProperty("msgGroupTitle", str(circle, "title"));
            o.addProperty("msgMainPostId", num(topic, "id"));
            o.addProperty("msgPostId", num(floor, "id"));
            o.addProperty("parentId", parent == floors.get(0) ? 0 : num(parent, "id"));
            o.addProperty("msgPostContent", str(floor, "content"));
            o.addProperty("contentWithoutPics", withoutPics(str(floor, "content")));
            o.add("picUrls", Store.strings(absolute(pics(str(floor, "content")))));
            o.addProperty("msgMainContent", str(parent, "content"));
            o.addProperty("mainContentWithoutPics", withoutPics(str(parent, "content")));
            o.add("mainPicUrls", Store.strings(absolute(pics(str(parent, "content")))));
            o.addProperty("dealTimeInfo", Store.dealTimeInfo(num(message, "time")));
            o.addProperty("nickName", str(from, "nickName"));
            o.addProperty("headUrl", headUrl(from, num(message, "fromAccountId")));
            rows.add(o);
        }
        if (start == 0) {
            store.messagesRead.put(num(account, "id"), all.size());
        }
        JsonObject messages = new JsonObject();
        messages.addProperty("count", all.size());
        messages.addProperty("sysCount", sysMessagesFor(req).size());
        messages.addProperty("nextPageRecord", String.valueOf(start + page.size()));
        messages.add("rows", rows);
        out.add("messages", messages);
        return out;
    }

    private JsonObject sysRow(JsonObject sys) {
        long id = num(sys, "id");
        JsonObject circle = store.circle(str(sys, "groupId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("main_post_id", String.valueOf(id));
        o.addProperty("replay_post_id", String.valueOf(id));
        o.addProperty("titles", str(sys, "titles"));
        o.addProperty("content", str(sys, "content"));
        o.addProperty("contentWithoutPics", withoutPics(str(sys, "content")));
        o.addProperty("typeName", str(sys, "typeName"));
        o.addProperty("typeClass", num(sys, "typeClass"));
        o.addProperty("groupName", str(circle, "title"));
        if (circle != null) {
            JsonObject g = new JsonObject();
            g.addProperty("id", num(circle, "id"));
            g.addProperty("title", str(circle, "title"));
            o.add("group", g);
        }
        o.add("user", user(0));
        o.addProperty("user_id", "0");
        o.addProperty("lastUpdateTime", num(sys, "time"));
        o.addProperty("dealTimeInfo", Store.dealTimeInfo(num(sys, "time")));
        return o;
    }

    /** System messages of the viewer (those it deleted left out), latest first, by page_no. */
    private JsonObject sysMessages(Request req) {
        List<JsonObject> all = sysMessagesFor(req);
        int size = Math.max(1, req.intParam("page_size", 10));
        List<JsonObject> page = Store.page(all, (Math.max(1, req.intParam("page_no", 1)) - 1) * size, size);
        JsonArray rows = new JsonArray();
        for (JsonObject sys : page) {
            rows.add(sysRow(sys));
        }
        JsonObject out = new JsonObject();
        out.addProperty("status_code", 200);
        out.addProperty("count", all.size());
        out.addProperty("sysCount", unreadMessages(store.sessionAccount(req)));
        out.add("rows", rows);
        return out;
    }

    /** A system message with the letters the viewer wrote to it, by page_no. */
    private JsonObject instation(Request req) {
        JsonObject sys = Store.find(sysMessagesFor(req), "id", req.param("id"));
        JsonObject list = new JsonObject();
        JsonObject out = new JsonObject();
        out.add("listInfo", list);
        if (sys == null) {
            list.addProperty("status_code", 404);
            list.addProperty("pic_url", store.img("empty"));
            return out;
        }
        List<JsonObject> all = new ArrayList<JsonObject>();
        all.add(sysRow(sys));
        List<JsonObject> conversation = store.letters.get(num(sys, "id") + ":" + viewer(req));
        for (JsonObject letter : conversation == null ? new ArrayList<JsonObject>() : conversation) {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(letter, "id"));
            o.addProperty("main_post_id", String.valueOf(num(sys, "id")));
            o.addProperty("content", str(letter, "content"));
            o.addProperty("contentWithoutPics", withoutPics(str(letter, "content")));
            o.add("newPicUrls", newPicUrls(str(letter, "content")));
            o.add("user", user(num(letter, "userId")));
            o.addProperty("user_id", String.valueOf(num(letter, "userId")));
            o.addProperty("lastUpdateTime", num(letter, "time"));
            o.addProperty("dealTimeInfo", Store.dealTimeInfo(num(letter, "time")));
            all.add(o);
        }
        int size = Math.max(1, req.intParam("page_size", 10));
        List<JsonObject> page = Store.page(all, (Math.max(1, req.intParam("page_no", 1)) - 1) * size, size);
        list.addProperty("status_code", 200);
        list.addProperty("count", all.size());
        list.add("rows", Store.array(page));
        return out;
    }

    private boolean deleteSysMessage(Request req) {
        String id = req.param("mainPostId").length() > 0 ? req.param("mainPostId") : req.param("postId");
        JsonObject sys = Store.find(sysMessagesFor(req), "id", id);
        if (sys == null) {
            return false;
        }
        Set<Long> deleted = store.deletedSysMessages.get(viewer(req));
        if (deleted == null) {
            deleted = new HashSet<Long>();
            store.deletedSysMessages.put(viewer(req), deleted);
        }
        deleted.add(num(sys, "id"));
        return true;
    }

    /** Opens an egg given to the session's account, once. */
    private JsonObject addEggCoins(Request req) {
        JsonObject account = store.sessionAccount(req);
        JsonObject egg = store.eggs.get(req.param("eggId"));
        if (account == null || egg == null || num(egg, "accountId") != num(account, "id")) {
            return Store.error(1, "金蛋不存在");
        }
        if (egg.has("opened")) {
            return Store.error(2, "金蛋已经砸过了");
        }
        egg.addProperty("opened", true);
        JsonObject data = addCoins(account, (int) num(egg, "coins"));
        data.addProperty("coins", num(account, "score"));
        return Store.ok(data);
    }

    /** The seeded notices (unless only_sys=1), and the count of unread messages (cueWay 4) if any. */
    private JsonArray broadcast(Request req) {
        JsonArray out = new JsonArray();
        if (!req.param("only_sys").equals("1")) {
            for (JsonObject notice : objects(store.seed, "broadcasts")) {
                JsonObject o = notice.deepCopy();
                JsonObject content = o.getAsJsonObject("showContent");
                if (content != null) {
                    content.addProperty("head_url", store.abs(str(content, "head_url")));
                }
                o.addProperty("openUrl", store.abs(str(o, "openUrl")));
                out.add(o);
            }
        }
        int unread = unreadMessages(store.sessionAccount(req));
        if (unread > 0) {
            JsonObject o = new JsonObject();
            o.addProperty("cueWay", 4);
            o.addProperty("showStye", 3);
            o.addProperty("showScope", 31);
            o.addProperty("sysType", 2);
            JsonObject condition = new JsonObject();
            condition.addProperty("condition", "messages");
            condition.addProperty("conditonValue", unread);
            condition.addProperty("initCompare", 1);
            condition.addProperty("isLocalCache", 0);
            o.add("showCondition", condition);
            JsonObject content = new JsonObject();
            content.addProperty("text", "你有" + unread + "条新消息");
            o.add("showContent", content);
            out.add(o);
        }
        return out;
    }

    // ---- accounts

    private JsonObject userData(JsonObject account) {
        long id = num(account, "id");
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("nickName", str(account, "nickName"));
        user.addProperty("headUrl", headUrl(account, id));
        user.addProperty("platformStr", str(account, "platformStr"));
        user.addProperty("status", str(account, "nickName").length() == 0 ? 0 : 1);
        user.addProperty("level", num(account, "level"));
        user.addProperty("score", num(account, "score"));
        JsonObject data = new JsonObject();
        data.add("user", user);
        return data;
    }

    private JsonObject findAccount(String platform, String userSign) {
        for (JsonObject account : store.accounts) {
            if (str(account, "platformStr").equals(platform) && str(account, "userSign").equals(userSign)) {
                return account;
            }
        }
        return null;
    }

    private JsonObject login(Request req) {
        JsonObject account = findAccount("BBS", req.param("userSign"));
        if (account == null) {
            return Store.error(1, "用户不存在");
        }
        if (!str(account, "passWord").equals(req.param("passWord"))) {
            return Store.error(2, "密码错误");
        }
        store.sessions.put(Store.sessionKey(req), num(account, "id"));
        return Store.ok(userData(account));
    }

    private JsonObject register(Request req) {
        String userSign = req.param("userSign");
        if (userSign.length() == 0 || req.param("passWord").length() == 0) {
            return Store.error(1, "用户名和密码不能为空");
        }
        if (findAccount("BBS", userSign) != null) {
            return Store.error(3, "用户名已存在");
        }
        JsonObject account = newAccount("BBS", userSign);
        account.addProperty("passWord", req.param("passWord"));
        store.sessions.put(Store.sessionKey(req), num(account, "id"));
        JsonObject data = new JsonObject();
        data.addProperty("userId", String.valueOf(num(account, "id")));
        data.addProperty("userStatus", "0");
        return Store.ok(data);
    }

    private JsonObject newAccount(String platform, String userSign) {
        JsonObject account = new JsonObject();
        account.addProperty("id", store.nextId());
        account.addProperty("userSign", userSign);
        account.addProperty("nickName", "");
        account.addProperty("platformStr", platform);
        account.addProperty("score", 0);
        account.addProperty("level", 1);
        store.accounts.add(account);
        return account;
    }

    /** Signs in with a QQ or Weibo id (userSign), making the account on first use. */
    private JsonObject platformLinkIn(String platform, Request req) {
        String platformStr = platform.equals("qq") ? "QQ" : platform.equals("weibo") ? "WEIBO" : null;
        if (platformStr == null) {
            return Store.error(1, "不支持的平台");
        }
        String userSign = req.param("userSign");
        if (userSign.length() == 0 || userSign.equals("null")) {
            return Store.error(2, "授权失败");
        }
        JsonObject account = findAccount(platformStr, userSign);
        if (account == null) {
            account = newAccount(platformStr, userSign);
        }
        store.sessions.put(Store.sessionKey(req), num(account, "id"));
        return Store.ok(userData(account));
    }

    private JsonObject logout(Request req) {
        if (store.sessions.remove(Store.sessionKey(req)) == null) {
            return Store.error(1, "未登录");
        }
        return Store.ok(null);
    }

    private JsonObject fullInfo(Request req) {
        JsonObject account = store.sessionAccount(req);
        if (account == null) {
            return Store.error(1, "请先登录");
        }
        String nickName = req.param("nickName");
        if (nickName.length() == 0) {
            return Store.error(2, "昵称不能为空");
        }
        for (JsonObject other : store.accounts) {
            if (other != account && str(other, "nickName").equals(nickName)) {
                return Store.error(3, "昵称已被使用");
            }
        }
        account.addProperty("nickName", nickName);
        return Store.ok(userData(account));
    }

    private JsonObject changePassword(Request req) {
        JsonObject account = store.sessionAccount(req);
        if (account == null) {
            return Store.error(1, "请先登录");
        }
        if (!str(account, "passWord").equals(req.param("passWord"))) {
            return Store.error(2, "原密码错误");
        }
        if (req.param("newPassWord").length() == 0) {
            return Store.error(3, "新密码不能为空");
        }
        account.addProperty("passWord", req.param("newPassWord"));
        return Store.ok(null);
    }

    private JsonObject avatar(Request req) {
        JsonObject account = store.sessionAccount(req);
        if (account == null) {
            return Store.error(1, "请先登录");
        }
        byte[] picture = req.files.get("Filedata");
        if (picture == null || picture.length == 0) {
            return Store.error(2, "没有图片");
        }
        account.addProperty("headUrl", store.storeUpload(picture, req.fileTypes.get("Filedata")));
        JsonObject data = new JsonObject();
        data.addProperty("headUrl", str(account, "headUrl"));
        return Store.ok(data);
    }
}
