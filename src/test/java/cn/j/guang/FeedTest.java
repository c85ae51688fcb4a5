/*
 * Robolectric tests of the home timeline (tab 0), checked against the stub server's own JSON
 * answers, which server and serverList fetch over plain HTTP from the guang.server system
 * property. openHome builds the activity and waits until its list holds more than the header frame
 * and footer. The tests click rows and read the started intents, select rows to make the next page
 * load, pull to refresh, and point DailyNew.baseUrl at a dead port to bring up the retry view.
 * They also toggle favourites and compare the local collection store with the server's favourites
 * list. The last test drives TimelineAdapter directly in two-column mode with hand-built items.
 */
package cn.j.guang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.j.guang.data.CollectionDao;
import cn.j.guang.entity.CollectionMixEntity;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.my.FavouritesTest;
import cn.j.guang.ui.activity.DetailActivity;
import cn.j.guang.ui.activity.TabDailyNewActivity;
import cn.j.guang.ui.adapter.TimelineAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.library.pulltorefresh.PullToRefreshListView;
import com.library.util.PrefsUtil;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home feed (tab 0) and favourites from the feed and the detail page, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends ServerTest {

    /** The server's answer to a call, as the app sends it (method and parameters). */
    static JsonArray server(String query, String key) throws Exception {
        // Builds the URL from the guang.server base, then "/?" and the query, and reads the body
        // as UTF-8 JSON. It returns the array under key, so the test sees the same data the app's
        // own request gets. Try-with-resources closes the stream even when parsing throws.
        try (InputStreamReader in = new InputStreamReader(
                new URL(System.getProperty("guang.server") + "/?" + query).openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray(key);
        }
    }

    static JsonArray serverList(int start) throws Exception {
        // One page of tab 0 (termId=0), at most ten items, from offset start. serverList(0) is the
        // first page and serverList(10) is the page appended by scrolling.
        return server("method=listv4&count=10&termId=0&start=" + start, "itemList");
    }

    static ListView homeList(TabDailyNewActivity home) {
        // The pull-to-refresh widget wraps the real ListView, and getRefreshableView returns it.
        // Its counts and positions include the header frame at 0 and a footer at the end.
        return ((PullToRefreshListView) home.findViewById(R.id.activity_home_timeline_listview)).getRefreshableView();
    }

    static TabDailyNewActivity openHome() throws InterruptedException {
        TabDailyNewActivity home = Robolectric.buildActivity(TabDailyNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabDailyNewActivity.class)).setup().get();
        // A count above 2 means at least one server item sits between the header frame and the
        // footer.
        idleUntil(() -> homeList(home).getAdapter().getCount() > 2, 5);
        return home;
    }

    static Intent nextStarted() {
        // Robolectric removes the intent it returns from the queue of started activities, so each
        // call consumes one start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void feedPagesNearTheEndAndOpensItems() throws Exception {
        TabDailyNewActivity home = openHome();
        ListView list = homeList(home);
        JsonArray page1 = serverList(0);
        // For example, a ten-item page gives 12 rows.
        assertEquals(page1.size() + 2, list.getCount()); // header frame + items + footer
        // Position 1 is the first item, because position 0 is the header frame.
        HomeListItemEntity first = (HomeListItemEntity) list.getItemAtPosition(1);
        assertEquals(page1.get(0).getAsJsonObject().get("title").getAsString(), first.title);

        // performItemClick with a null view still runs the list's item-click listener for position
        // 1 with id 1.
        list.performItemClick(null, 1, 1);
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.itemId, detail.getStringExtra("detail-intent"));
        assertEquals(first.sessionData, detail.getStringExtra("detail-intent-session"));
        assertEquals("Stream", detail.getStringExtra("detail-action-from"));

        // scrolling towards the end loads the next page
        int total = list.getCount();
        // Each row is selected in turn, and the main looper is idled after each one so the list's
        // scroll handling runs. The loop stops at the first change in count, or once every
        // original row has been selected.
        for (int i = 0; i < total && list.getCount() == total; i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The next page arrives asynchronously, so the test waits until the count grows before
        // comparing it.
        idleUntil(() -> list.getCount() > total, 5);
        JsonArray page2 = serverList(10);
        // The new items are appended between the existing rows and the single footer. For example,
        // 12 rows plus a ten-item second page gives 22.
        assertEquals(total + page2.size(), list.getCount());

        // the Schema item (a mix) opens its scheme URL
        for (int p = 1; p < list.getCount() - 1; p++) {
            HomeListItemEntity item = (HomeListItemEntity) list.getItemAtPosition(p);
            if ("Schema".equals(item.openType)) {
                list.performItemClick(null, p, p);
                // A Schema item starts an ACTION_VIEW intent whose data string is the item's
                // contentUrl, not the detail screen.
                Intent scheme = nextStarted();
                assertEquals(Intent.ACTION_VIEW, scheme.getAction());
                assertEquals(item.contentUrl, scheme.getDataString());
                return;
            }
        }
        throw new AssertionError("no Schema item in the feed");
    }

    @Test
    public void pullToRefreshAndTheNewItemsBanner() throws Exception {
        JsonArray page1 = serverList(0);
        // last seen: the third newest item, so the server counts two newer ones
        PrefsUtil.put("home-freshRecord", page1.get(2).getAsJsonObject().get("timeStamp").getAsString());
        // The record is stored before the activity is built, so the first load already counts
        // against it and the banner reads 2.
        TabDailyNewActivity home = openHome();
        TextView banner = (TextView) home.findViewById(R.id.home_title_show_update_num);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("2", banner.getText().toString());
        // The banner hides by itself after a while. The test waits for that first, so the VISIBLE
        // awaited after the pull can only come from the refresh.
        idleUntil(() -> banner.getVisibility() == View.GONE, 3);
        assertEquals(View.GONE, banner.getVisibility());

        // The drag goes to the pull-to-refresh widget itself, not to the inner ListView.
        pullDown(home.findViewById(R.id.activity_home_timeline_listview));
        idleUntil(() -> banner.getVisibility() == View.VISIBLE, 5);
        // The refresh moves the stored record to the newest item's timeStamp, which is element 0
        // of page one.
        assertEquals(page1.get(0).getAsJsonObject().get("timeStamp").getAsString(), PrefsUtil.get("home-freshRecord", ""));
        assertEquals("已是最新", banner.getText().toString()); // the server's nearestItemTips: nothing newer
        // The refresh replaces the rows rather than appending them, so the count is still one page
        // plus header and footer.
        assertEquals(page1.size() + 2, homeList(home).getCount());
    }

    @Test
    public void aFailedLoadShowsRetryAndATapReloads() throws Exception {
        // The app's request base is kept here so it can be put back before the retry tap.
        String server = DailyNew.baseUrl;
        DailyNew.baseUrl = "http://127.0.0.1:1"; // nothing listens there
        TabDailyNewActivity home = Robolectric.buildActivity(TabDailyNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabDailyNewActivity.class)).setup().get();
        View retry = home.findViewById(R.id.activity_home_timeline_nohave);
        idleUntil(() -> retry.getVisibility() == View.VISIBLE, 5);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // On failure the retry view takes the list's place, and the list itself is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_timeline_listview).getVisibility());

        // The base is restored before the tap, so the reload reaches the stub server.
        DailyNew.baseUrl = server;
        retry.performClick();
        idleUntil(() -> homeList(home).getCount() > 2, 5);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_home_timeline_listview).getVisibility());
        // After the reload the list holds exactly the first page plus header and footer.
        assertEquals(serverList(0).size() + 2, homeList(home).getCount());
    }

    /**
     * Sends a synthetic drag: a DOWN at y 20, then twenty MOVEs from y 40 to 420 in steps of 20,
     * each timed t+y, then an UP at y 420 at t+500. The result is a 400-pixel pull straight down
     * at x 100.
     */
    static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 420; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 420, 0));
    }

    @Test
    public void favouriteFromTheFeedAndUnfavouriteOnTheDetailPage() throws Exception {
        // nanoTime makes the uid unique, so the server's favourites for this run start empty and
        // cannot match another run's.
        String uid = "feedtest-" + System.nanoTime();
        // The app sends favourites under the Member-miei value, so favourites(uid) reads exactly
        // this user's list.
        PrefsUtil.put("Member-miei", uid);
        TabDailyNewActivity home = openHome();
        ListView list = homeList(home);
        HomeListItemEntity first = (HomeListItemEntity) list.getItemAtPosition(1);
        // getChildAt counts from the first visible row, so subtracting getFirstVisiblePosition
        // turns adapter position 1 into its child index.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        row.findViewById(R.id.adapter_timeline_collection).performClick();
        assertEquals(home.getString(R.string.toast_fav_success), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.remove_from_fav),
                ((TextView) row.findViewById(R.id.adapter_timeline_collection_txt)).getText().toString());
        // The local store has the item right after the click, before any server round trip.
        assertEquals(first.itemId, CollectionDao.queryCollections(new String[]{"itemId"}, new String[]{first.itemId},
                CollectionMixEntity.class).get(0).itemId);
        // The server sync is asynchronous, so the test polls. The itemId is matched with its
        // quotes so that an id such as 12 cannot match inside 123.
        idleUntil(() -> favourites(uid).contains("\"" + first.itemId + "\""), 5);
        assertTrue(favourites(uid).contains("\"" + first.itemId + "\""));

        // The row click only records a start intent. The next line builds a real DetailActivity
        // from that intent.
        list.performItemClick(row, 1, 1);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, nextStarted()).setup().get();
        TextView favText = (TextView) detail.findViewById(R.id.activity_detail_collection_txt_0);
        // The detail screen learns the favourite state asynchronously, so the test waits for its
        // label before toggling.
        idleUntil(() -> favText.getText().toString().equals(detail.getString(R.string.remove_from_fav)), 5);
        detail.findViewById(R.id.activity_detail_collection_0).performClick();
        assertEquals(detail.getString(R.string.add_to_fav), favText.getText().toString());
        // The query uses empty column and value arrays, and the test expects nothing to be left in
        // the store after the toggle.
        assertTrue(CollectionDao.queryCollections(new String[]{}, new String[]{}, CollectionMixEntity.class).isEmpty());
        idleUntil(() -> !favourites(uid).contains("\"" + first.itemId + "\""), 5);
        assertFalse(favourites(uid).contains("\"" + first.itemId + "\""));
    }

    @Test
    public void feedShowsAndTogglesEachItemsOwnFavourite() throws Exception {
        // The stored favourite is for id 9999, so the first row must still offer add_to_fav. The
        // toggle then has to act on that row's own item.
        FavouritesTest.fav("9999", CollectionMixEntity.TYPE_GOOD, 1);
        TabDailyNewActivity home = openHome();
        ListView list = homeList(home);
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        TextView favText = (TextView) row.findViewById(R.id.adapter_timeline_collection_txt);
        assertEquals(home.getString(R.string.add_to_fav), favText.getText().toString());
        row.findViewById(R.id.adapter_timeline_collection).performClick();
        assertEquals(home.getString(R.string.toast_fav_success), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.remove_from_fav), favText.getText().toString());
    }

    @Test
    public void twoColumnRowsShowProductsMixesAndActivities() {
        // The adapter is built on the application with a null listener, outside any activity, so
        // only its own view code runs.
        TimelineAdapter adapter = new TimelineAdapter(RuntimeEnvironment.getApplication(), (TimelineAdapter.OnItemActionListener) null);
        // Two columns selects the row layout that shows a separate view for each infoClass,
        // checked below by visibility.
        adapter.setColumns(2);
        List<HomeListItemEntity> items = new ArrayList<HomeListItemEntity>();
        // One item per kind with identical fields, so only infoClass can account for the differing
        // views.
        for (String kind : new String[]{HomeListItemEntity.INFO_OLD, HomeListItemEntity.INFO_NEW, HomeListItemEntity.INFO_ACTIVITY}) {
            HomeListItemEntity item = new HomeListItemEntity();
            item.infoClass = kind;
            item.title = kind;
            item.price = "59.00";
            item.originalPrice = 99;
            item.discount = "6折";
            item.picWidth = 400;
            item.picHeight = 500;
            item.showTitle = 1;
            items.add(item);
        }
        // Positions 0, 1 and 2 then map to the old, new and activity items in that order.
        adapter.resetItems(items);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A null convertView makes getView inflate a fresh row for each call.
        View product = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, product.findViewById(R.id.adapter_timeline_old_view).getVisibility());
        assertEquals("59.00", ((TextView) product.findViewById(R.id.adapter_timeline_price)).getText().toString());
        View mix = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, mix.findViewById(R.id.adapter_timeline_new_view).getVisibility());
        assertEquals(HomeListItemEntity.INFO_NEW, ((TextView) mix.findViewById(R.id.adapter_timeline_title_new)).getText().toString());
        View activity = adapter.getView(2, null, parent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adapter_timeline_activity_view).getVisibility());
        // The activity view shows originalPrice 99 as the text "99.0" and the discount text
        // unchanged.
        assertEquals("99.0", ((TextView) activity.findViewById(R.id.adapter_timeline_collection_icon_activity)).getText().toString());
        assertEquals("6折", ((TextView) activity.findViewById(R.id.adapter_timeline_collection_txt_activity)).getText().toString());
    }

    /**
     * Returns the uid's favourites array as JSON text for substring checks. The checked exception
     * is wrapped so the method can run inside idleUntil lambdas.
     */
    static String favourites(String uid) {
        try {
            return server("method=itemlistv4&uid=" + uid, "itemList").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
