/*
 * Runs under Robolectric with DailyNew as the application class. It checks that each server root
 * DailyNew sets equals the guang.server system property and that UrlUtil appends version and
 * session parameters in a fixed order. It also checks scheme parsing and the four-way signature
 * split.
 */
package cn.j.guang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.j.guang.entity.SchemeInfoEntity;
import cn.zendador.ui.util.DeviceUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.UrlUtil;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The application's start (server roots) and the URL rules of UrlUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DailyNew.class)
public class DailyNewTest extends ServerTest {

    @Test
    public void startPointsRootsAtServer() {
        String server = System.getProperty("guang.server");
        assertEquals(server, DailyNew.baseUrl);
        assertEquals(server, DailyNew.apiHost);
        assertEquals(server, DailyNew.ACCOUNT_API_URL);
        assertEquals(server, DailyNew.communityUrl);
    }

    @Test
    public void requestUrlsGetVersionAndSession() {
        // A url with parameters gets &v=, a bare path gets ?v=, and a string starting with & keeps
        // & as its separator.
        String url = UrlUtil.appendVersion(DailyNew.baseUrl + "/?method=listv4&start=0");
        assertEquals(DailyNew.baseUrl + "/?method=listv4&start=0&v=" + DailyNew.versionName, url);
        assertEquals("http://h/icon.png?v=" + DailyNew.versionName, UrlUtil.appendVersion("http://h/icon.png"));
        assertEquals("&uid=1&v=" + DailyNew.versionName, UrlUtil.appendVersion("&uid=1"));
        // requestFrom and sessionData come before v, and the JSON session data is percent-encoded.
        assertEquals("http://h/api/plazas?a=1&requestFrom=group&sessionData=%7B%22k%22%3A1%7D&v="
                + DailyNew.versionName, UrlUtil.appendSession("http://h/api/plazas?a=1", "group", "{\"k\":1}"));
    }

    @Test
    public void schemeLinksSplitIntoHostParamsAndSegments() {
        SchemeInfoEntity item = UrlUtil.parseScheme("jcnguang", "jcnguang://detail_product/?itemId=5&sessionData=s");
        assertEquals("detail_product", item.requestHost);
        assertEquals("&itemId=5&sessionData=s", item.requestUri);
        assertTrue(item.list.isEmpty());

        // The three slashes leave an empty piece that parseScheme drops, so list_topic becomes
        // requestHost and the rest fill list.
        SchemeInfoEntity topic = UrlUtil.parseScheme("j.cn", "j.cn:///list_topic/bankuai1/2/3/?a=b");
        assertEquals("list_topic", topic.requestHost);
        assertEquals(Arrays.asList("bankuai1", "2", "3"), topic.list);
        assertEquals("&a=b", topic.requestUri);
    }

    @Test
    public void signatureCheckFailsAgainstPlaceholderHashes() {
        DeviceUtil.initHashes();
        // 32 characters split into four 8-character keys, so the pattern repeats across parts.
        UrlUtil.splitKeys("0123456789abcdef0123456789abcdef");
        assertEquals(Arrays.asList("01234567", "89abcdef", "01234567", "89abcdef"), Arrays.asList(UrlUtil.keys));
        // After initHashes, DialogUtil.isKeysEqual must report no match for these keys.
        assertFalse(DialogUtil.isKeysEqual());
    }
}
