/*
 * Checks StubServer over real HTTP connections. Each test gets its own server from start(0), and
 * every request is built on baseUrl(), so no fixed port is assumed. send writes an optional body
 * and reads the reply even on error codes; get and post parse that reply as a JSON object. The
 * tests cover paged feeds, login and sessions, favourites per device, and posting with an uploaded
 * picture.
 */
package stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StubServerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private byte[] send(String path, String contentType, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (body != null) {
            // Enabling output makes HttpURLConnection send a POST; when body is null the request
            // stays a GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
        }
        // For codes of 400 and above, getInputStream throws, so the error stream is read instead,
        // since error answers still carry a JSON body.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private JsonObject get(String path) throws Exception {
        return JsonParser.parseString(new String(send(path, null, null), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private JsonObject post(String path, String form) throws Exception {
        return JsonParser.parseString(new String(send(path, "application/x-www-form-urlencoded",
                form.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Duplicate values collapse in the set, so the tests compare row counts separately from id
     * sets.
     */
    private Set<String> ids(JsonArray rows, String key) {
        Set<String> ids = new HashSet<String>();
        for (JsonElement row : rows) {
            ids.add(row.getAsJsonObject().get(key).getAsString());
        }
        return ids;
    }

    @Test
    public void feedIsPagedByStartAndCountWithoutOverlap() throws Exception {
        String feed = "/?method=listv4&first=0&uid=d1&termId=0&pid=&tid=&shopId=";
        JsonArray first = get(feed + "&count=10&start=0").getAsJsonArray("itemList");
        JsonArray second = get(feed + "&count=10&start=10").getAsJsonArray("itemList");
        JsonArray all = get(feed + "&count=100&start=0").getAsJsonArray("itemList");
        assertEquals(10, first.size());
        // More than 10 and at most 20 rows means the second page of 10 is partial. That makes the
        // empty page at start=20 the first one past the end.
        assertTrue(all.size() > 10 && all.size() <= 20);
        Set<String> both = ids(first, "itemId");
        both.addAll(ids(second, "itemId"));
        assertEquals(all.size(), first.size() + second.size());
        // Equal sizes plus equal id sets show that the two pages neither overlap nor skip a row,
        // and the next assertion checks that order is kept across the page edge.
        assertEquals(ids(all, "itemId"), both);
        assertEquals(all.get(10), second.get(0));
        assertEquals(0, get(feed + "&count=10&start=20").getAsJsonArray("itemList").size());
    }

    @Test
    public void loginWithWrongPasswordFailsAndOpensNoSession() throws Exception {
        JsonObject wrong = post("/api/accountLogin", "jcnappid=d1&jcnuserid=u1&userSign=lily&passWord=nope");
        assertNotEquals(0, wrong.get("errcode").getAsInt());
        // The failed login must leave no session for this user, so an account call that needs one
        // is also rejected.
        assertNotEquals(0, post("/api/accountFullInfo", "jcnappid=d1&jcnuserid=u1&nickName=x").get("errcode").getAsInt());

        JsonObject right = post("/api/accountLogin", "jcnappid=d1&jcnuserid=u1&userSign=lily&passWord=secret1");
        assertEquals(0, right.get("errcode").getAsInt());
        assertEquals("莉莉", right.getAsJsonObject("data").getAsJsonObject("user").get("nickName").getAsString());
    }

    @Test
    public void favouriteIsStoredPerDeviceAndReadBack() throws Exception {
        String fav = "/?method=fav_modify&typeId=-1&itemId=1003&price=79&actionFrom=Stream&uid=";
        // The favourite is keyed by uid: d1 reads back item 1003, d2 reads an empty list, and
        // deleting empties d1's list again.
        assertEquals(0, get(fav + "d1&action=add").get("errcode").getAsInt());
        String list = "/?method=itemlistv4&itemIds=&typeIds=&uid=";
        assertEquals(ids(get(list + "d1").getAsJsonArray("itemList"), "itemId"), java.util.Collections.singleton("1003"));
        assertEquals(0, get(list + "d2").getAsJsonArray("itemList").size());

        get(fav + "d1&action=del");
        assertEquals(0, get(list + "d1").getAsJsonArray("itemList").size());
        // An item id the server does not know is rejected with a nonzero errcode.
        assertNotEquals(0, get("/?method=fav_modify&typeId=-1&itemId=404&action=add&uid=d1").get("errcode").getAsInt());
    }

    @Test
    public void topicNeedsLoginAndIsReadBackWithItsPicture() throws Exception {
        String content = "content=" + URLEncoder.encode("今天的穿搭分享给大家看看", "UTF-8");
        // Posting before any login is rejected; the same request succeeds further down once a
        // session exists.
        assertNotEquals(0, post("/api/post?jcnappid=d1&jcnuserid=u1&groupId=52", content).get("errcode").getAsInt());

        post("/api/accountLogin", "jcnappid=d1&jcnuserid=u1&userSign=mia&passWord=secret2");
        byte[] picture = {1, 2, 3, 4};
        String boundary = "b0undary";
        ByteArrayOutputStream multipart = new ByteArrayOutputStream();
        // The multipart body is built by hand: an opening boundary line, part headers, a blank
        // line, the raw bytes, then the closing boundary with its trailing "--".
        multipart.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"p.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        multipart.write(picture);
        multipart.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        JsonObject upload = JsonParser.parseString(new String(send("/api/uploadPost", "multipart/form-data; boundary=" + boundary,
                multipart.toByteArray()), StandardCharsets.UTF_8)).getAsJsonObject();
        String url = upload.getAsJsonObject("data").getAsJsonArray("picList").get(0).getAsString();
        // The upload answers an absolute address; stripping baseUrl leaves the path, whose bytes
        // must equal those uploaded.
        assertArrayEquals(picture, send(url.substring(server.baseUrl().length()), null, null));

        JsonObject sent = post("/api/post?jcnappid=d1&jcnuserid=u1&groupId=52",
                content + "&picUrl=" + URLEncoder.encode("[img]" + url + "[/img]", "UTF-8"));
        assertEquals(0, sent.get("errcode").getAsInt());
        long id = sent.getAsJsonObject("data").get("postId").getAsLong();

        JsonObject list = get("/api/newPostListV3?jcnappid=d1&jcnuserid=u1&little_group_id=0&group_id=52&star_only=false"
                + "&page_size=10&pageRecord=&hasPosts=0");
        JsonObject newest = list.getAsJsonArray("commList").get(0).getAsJsonObject();
        // The newest post comes first in commList, so the post just made is at index 0 and carries
        // the logged-in user's nickname.
        assertEquals(id, newest.get("id").getAsLong());
        assertEquals("米娅", newest.get("nickName").getAsString());

        JsonObject floor = get("/api/newPostV3?jcnappid=d1&jcnuserid=u1&id=" + id + "&page_no=1&page_size=10"
                + "&author_only=false&sorts=0").getAsJsonArray("listInfo").get(0).getAsJsonObject();
        assertEquals("今天的穿搭分享给大家看看", floor.get("contentWithoutPics").getAsString());
        assertEquals(url, floor.getAsJsonArray("newPicUrls").get(0).getAsJsonObject().get("pic_url").getAsString());
        // Without the jcnappid and jcnuserid parameters, the detail request does not report status
        // 200.
        assertFalse(get("/api/newPostV3?id=1&page_no=1").get("status_code").getAsInt() == 200);
    }
}
