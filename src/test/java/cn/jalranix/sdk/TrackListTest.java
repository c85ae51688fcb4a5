/*
 * Drives the shop screens under Robolectric against the local ShopServer, which is started once
 * per class before any test. Each test builds an activity, waits on the server's data with
 * ShopServer.waitFor, then checks either the views shown or the Intent started next. That Intent
 * is read from a shadow's started-activity queue and is often built into the next activity, so
 * screens chain as they would on a device. openFirstSpecial, loadedPage and follow are the shared
 * steps; each pops exactly one started Intent.
 */
package cn.jalranix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import cn.j.guang.ui.activity.TTGActivity;
import cn.jalranix.sdk.activity.TaobaoH5Activity;
import cn.jalranix.sdk.activity.TrackListActivity;
import cn.jalranix.sdk.activity.TtgMainActivity;
import cn.jalranix.sdk.android.TtgConfig;
import cn.jalranix.sdk.android.TtgInterface;
import cn.jalranix.sdk.util.NavigationHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A special's item list with its countdown, opened from tab 1; an item's Taobao page and ttg:// links. */
@RunWith(RobolectricTestRunner.class)
public class TrackListTest {

    @BeforeClass
    public static void server() throws Exception {
        // Every test reads lists and items from this server, so it must be running before any
        // activity is built.
        ShopServer.start();
    }

    /** Opens tab 1, taps its first special (807, counting down) and starts the item list it asks for. */
    static TrackListActivity openFirstSpecial() throws Exception {
        // setup() takes the activity through create to resume and makes it visible, which lets its
        // tab fragments begin their requests.
        TTGActivity main = Robolectric.buildActivity(TTGActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TTGActivity.class)).setup().get();
        // Row 1 is clicked below, so the list must be attached and hold more than two rows before
        // getView is called on it.
        ShopServer.waitFor(() -> ShopMainTest.listOf(main, 1) != null
                && ShopMainTest.listOf(main, 1).getAdapter().getCount() > 2);
        ListView specials = ShopMainTest.listOf(main, 1);
        // getView inflates a fresh row with no recycled view, and performClick runs only a
        // listener set on that row view itself; ListView's item-click listener is not involved.
        specials.getAdapter().getView(1, null, specials).performClick();
        // getNextStartedActivity removes the oldest recorded Intent, so each started activity is
        // read exactly once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrackListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TrackListActivity.class, intent).setup().get();
    }

    @Test
    public void specialListsItemsInPairsAndCountsDown() throws Exception {
        TrackListActivity activity = openFirstSpecial();
        ListView grid = (ListView) activity.findViewById(R.id.pull_grid);
        ShopServer.waitFor(() -> grid.getAdapter() != null);
        // four items, two a row
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ttg_ly_loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_time).getVisibility());
        TextView countdown = (TextView) activity.findViewById(R.id.tv_end_time);
        String before = countdown.getText().toString();
        assertTrue(before, before.startsWith("剩余 "));
        // waitFor can return with its condition still false (TabRulesTest relies on this for its
        // negative checks), so the assertion on the next line is what fails a countdown that never
        // ticks.
        ShopServer.waitFor(() -> !countdown.getText().toString().equals(before));
        assertNotEquals(before, countdown.getText().toString());
    }

    @Test
    public void itemOpensItsTaobaoPage() throws Exception {
        TrackListActivity list = openFirstSpecial();
        ListView grid = (ListView) list.findViewById(R.id.pull_grid);
        ShopServer.waitFor(() -> grid.getAdapter() != null);
        // Row 0 holds the first pair of items, and rl_first is the left one of that pair.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.rl_first).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TaobaoH5Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("taobaoType", 0));

        Activity page = Robolectric.buildActivity(TaobaoH5Activity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.ttg_taobao_webview);
        // The item id 610000 does not start with "http", so the detail page prefixes it with the
        // item address before the WebView loads it.
        assertEquals("https://item.taobao.com/item.htm?id=610000", shadowOf(web).getLastLoadedUrl());
        assertEquals("宝贝详情", ((TextView) page.findViewById(R.id.ttg_tv_title)).getText().toString());
    }

    @Test
    public void appOpensItemCartAndOrdersThroughTtgInterface() throws Exception {
        // A bare activity is enough as a caller: each entry point starts its page from it, and the
        // caller's shadow records the Intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument ends up in the static TtgConfig.sPid, which stays set for later code
        // in the same process.
        TtgInterface.openTsqItem(caller, "610005", 66792532);
        assertEquals(66792532, TtgConfig.sPid);
        // loadedPage pops one Intent, so each entry-point call must be followed by exactly one
        // loadedPage before the next call is made.
        assertEquals("https://item.taobao.com/item.htm?id=610005", loadedPage(caller));
        TtgInterface.openBcCarts(caller);
        assertEquals("https://h5.m.taobao.com/mlapp/cart.html", loadedPage(caller));
        TtgInterface.openBcOrders(caller);
        // The orders address is fixed; the page built for it ignores its status and allOrder
        // arguments.
        assertEquals("https://h5.m.taobao.com/mlapp/olist.html", loadedPage(caller));
    }

    /** Starts the Taobao page the caller asked for; the address its WebView loads. */
    private static String loadedPage(Activity caller) {
        // Building the page from the caller's next Intent runs the same setup a real start would,
        // and the WebView then holds the address it was asked to load.
        Activity page = Robolectric.buildActivity(TaobaoH5Activity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.ttg_taobao_webview)).getLastLoadedUrl();
    }

    @Test
    public void ttgLinksInTheShopPageOpenTheirPages() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.openTaobaoH5Plain(caller, "http://127.0.0.1/page/brand.html", 6);
        Activity page = Robolectric.buildActivity(TaobaoH5Activity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.findViewById(R.id.ttg_taobao_webview);
        assertEquals("http://127.0.0.1/page/brand.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The shadow WebView only records URLs and never finishes a load, so onPageFinished is
        // called by hand to run the client's hide-the-loading step.
        client.onPageFinished(web, "http://127.0.0.1/page/brand.html");
        assertEquals(View.GONE, page.findViewById(R.id.ttg_ly_loading).getVisibility());

        // False means the WebView loads an ordinary web address itself and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://item.taobao.com/item.htm?id=1"));
        Intent item = follow(page, client, web, "ttg://item?id=610001");
        assertEquals(TaobaoH5Activity.class.getName(), item.getComponent().getClassName());
        assertEquals("610001", item.getStringExtra("params"));
        assertEquals(5, item.getIntExtra("taobaoType", 0));
        // the link is decoded once before its query is read (decoded again): a url in it is encoded twice
        Intent tb = follow(page, client, web,
                "ttg://tburl?url=" + Uri.encode(Uri.encode("https://s.taobao.com/a?b=1&c=2")));
        // If the address were encoded once, the first decode would expose "&c=2", and reading the
        // query would cut url off after "b=1". With double encoding that "&" is still "%26" at
        // query time, and the second decode restores the full address.
        assertEquals("https://s.taobao.com/a?b=1&c=2", tb.getStringExtra("params"));
        assertEquals(7, tb.getIntExtra("taobaoType", 0));
        Intent cate = follow(page, client, web, "ttg://cate?id=2");
        assertEquals(TtgMainActivity.class.getName(), cate.getComponent().getClassName());
        // The id text "2" reaches the main activity as an int extra, not a string.
        assertEquals(2, cate.getIntExtra("catsid", 0));
        // The title is encoded so that non-ASCII text survives in the link; it comes back decoded
        // in the extra.
        Intent special = follow(page, client, web, "ttg://special?id=809&title=" + Uri.encode("夏装"));
        assertEquals(TrackListActivity.class.getName(), special.getComponent().getClassName());
        assertEquals(809, special.getIntExtra("productId", 0));
        assertEquals("夏装", special.getStringExtra("title"));
    }

    @Test
    public void pageOpenedOfflineLoadsOnRetry() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is cleared so that it can be restored later in
        // this test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the page treats the device as offline and shows its no-network
        // layout instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationHelper.openTaobaoH5Plain(caller, "http://127.0.0.1/page/brand.html", 6);
        Activity page = Robolectric.buildActivity(TaobaoH5Activity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.findViewById(R.id.ttg_taobao_webview);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ly_no_net).getVisibility());
        assertEquals(null, shadowOf(web).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The retry tap checks connectivity again; because the network was restored first, it
        // hides the layout and loads the saved address.
        page.findViewById(R.id.tv_fush).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.ly_no_net).getVisibility());
        assertEquals("http://127.0.0.1/page/brand.html", shadowOf(web).getLastLoadedUrl());
    }

    private static Intent follow(Activity page, WebViewClient client, WebView web, String url) {
        // Asserting true first makes a link the client leaves to the WebView fail here, instead of
        // returning some earlier Intent.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        return shadowOf(page).getNextStartedActivity();
    }
}
