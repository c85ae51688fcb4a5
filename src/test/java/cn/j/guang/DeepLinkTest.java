/*
 * Drives SchemeActivity with VIEW intents and MainTabActivity with notify payloads. It checks
 * which screen is started next and with what extras, and for some routes that the opened screen
 * shows data from the test server. follow confirms that the manifest routes the link to
 * SchemeActivity, runs it, expects it to finish, and returns the intent it started. texts gathers
 * an activity's view text through StartHost.collect.
 */
package cn.j.guang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import cn.j.guang.entity.SchemeInfoEntity;
import cn.j.guang.ui.activity.DetailActivity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.LockListActivity;
import cn.j.guang.ui.activity.MainTabActivity;
import cn.j.guang.ui.activity.SchemeActivity;
import cn.j.guang.ui.activity.TabCircleSchemeActivity;
import cn.j.guang.ui.activity.TimelineListActivity;
import cn.j.guang.ui.activity.WebViewActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App-scheme links and notify payloads open the screen they name. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends ServerTest {

    static Intent follow(String url) {
        return follow(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static Intent follow(Intent view) {
        List<android.content.pm.ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(view, 0);
        // The first match must be SchemeActivity, so this also checks that the manifest filter
        // claims the link's scheme.
        assertEquals(SchemeActivity.class.getName(), found.get(0).activityInfo.name);
        // setup runs create, start, postCreate, resume and visible, so any routing done in those
        // callbacks has happened before the checks.
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        assertTrue(scheme.isFinishing());
        // Returns null when SchemeActivity started nothing.
        return shadowOf(scheme).getNextStartedActivity();
    }

    static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        StartHost.collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    @Test
    public void detailLinkOpensTheItem() throws Exception {
        // itemId 1001 must open DetailActivity, which then has to show that item's data from the
        // server.
        Intent next = follow("jcnguang://detail_product/?itemId=1001");
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        // The text check is made only after the title has appeared, since the data loads
        // asynchronously.
        idleUntil(() -> texts(detail).contains("白色棉麻衬衫"), 10);
        assertTrue(texts(detail), texts(detail).contains("[白色棉麻衬衫] [¥] [59.00]"));
    }

    @Test
    public void hostsPickTheScreen() throws Exception {
        // Each pair maps a scheme host to the activity it must open.
        String[][] routes = {{"detail_mix", WebViewActivity.class.getName()},
                {"dressing_list", LockListActivity.class.getName()}, {"detail_post", GroupDetailActivity.class.getName()},
                {"forum", TabCircleSchemeActivity.class.getName()}, {"list_shop", TimelineListActivity.class.getName()}};
        for (String[] route : routes) {
            Intent next = follow("jcnguang://" + route[0] + "/?id=7");
            assertEquals(route[1], next.getComponent().getClassName());
            // The parsed link travels as the scheme-intent extra, and its host and query match
            // what UrlUtil.parseScheme gives for these urls.
            SchemeInfoEntity info = (SchemeInfoEntity) next.getSerializableExtra("scheme-intent");
            assertEquals(route[0], info.requestHost);
            assertEquals("&id=7", info.requestUri);
        }
        // A message link has no query and must still set ismsg on the started intent.
        assertTrue(follow("jcnguang://message").getBooleanExtra("ismsg", false));
    }

    @Test
    public void listLinkShowsTitleBannerAndItems() throws Exception {
        String banner = System.getProperty("guang.server") + "/img/banner.png";
        // The shop name is escaped with Uri.encode, and the banner url travels as an extra beside
        // the link.
        Intent next = follow(new Intent(Intent.ACTION_VIEW, Uri.parse("jcnguang://list_shop/?shopName="
                + Uri.encode("花间集") + "&shopId=s2")).putExtra("scheme-activity-main-url", banner));
        Activity list = Robolectric.buildActivity(TimelineListActivity.class, next).setup().get();
        idleUntil(() -> ListsTest.items(list).getWrappedAdapter().getCount() > 0, 10);
        // Expects five items from the server, the shop name among the page texts, a visible
        // banner, and its progress view gone once loading ends.
        assertEquals(5, ListsTest.items(list).getWrappedAdapter().getCount());
        assertTrue(texts(list).contains(" [花间集]"));
        View image = list.findViewById(R.id.img_timeline_banner);
        assertEquals(View.VISIBLE, image.getVisibility());
        idleUntil(() -> list.findViewById(R.id.pro_banner).getVisibility() == View.GONE, 10);
        assertEquals(View.GONE, list.findViewById(R.id.pro_banner).getVisibility());
    }

    @Test
    public void shopLinkSwitchesToTheShopTab() throws Exception {
        // sdk_ttg opens no screen: its type parameter goes out in a broadcast, and SchemeActivity
        // just finishes.
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("jcnguang://sdk_ttg/?type=2"))).setup().get();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("cn.j.guang.tabsearch", last.getAction());
        assertEquals("2", last.getStringExtra("type"));
        assertTrue(scheme.isFinishing());
        assertEquals(null, shadowOf(scheme).getNextStartedActivity());
    }

    @Test
    public void notifyPayloadOpensDetailOrScheme() throws Exception {
        // OP Detail opens DetailActivity with the ID value as detail-intent; TP is sent but not
        // checked.
        Activity main = Robolectric.buildActivity(MainTabActivity.class, new Intent()
                .putExtra("notify-intent", "{\"TP\":\"-1\",\"ID\":\"1003\",\"OP\":\"Detail\"}")).setup().get();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("detail-intent"));

        // OP Scheme starts a VIEW intent whose data is the SC string unchanged.
        main = Robolectric.buildActivity(MainTabActivity.class, new Intent()
                .putExtra("notify-intent", "{\"OP\":\"Scheme\",\"SC\":\"jcnguang://list_search/?keyWord=abc\"}")).setup().get();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("jcnguang://list_search/?keyWord=abc", view.getDataString());
    }
}
