/*
 * Robolectric tests of the dressing tab: the menu grid with its red corners, the outfit list a
 * cell opens, share-to-unlock for a whole menu or one outfit, and the empty, failing and
 * unknown-menu loading states. Each test takes a new device id in prefs first, since unlocks are
 * kept per device. Grids only create their cells in a layout pass, so tests lay the window out at
 * 480 by 800 before looking for a cell by title. Tests that point DailyNew.baseUrl elsewhere set
 * it back in finally.
 */
package cn.j.guang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.entity.ShiyiListItemEntity;
import cn.j.guang.ui.activity.LockListActivity;
import cn.j.guang.ui.activity.SchemeActivity;
import cn.j.guang.ui.activity.ShiyiMenuActivity;
import cn.j.guang.ui.activity.TabShiyiActivity;
import cn.j.guang.ui.activity.TakePhotoActivity;
import com.library.two_columns.MultiColumnListView;
import com.library.util.PrefsUtil;
import com.umeng.socialize.controller.UMSocialService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dressing tab's menu grid, the outfit list and its share-to-unlock. */
@RunWith(RobolectricTestRunner.class)
public class DressingTest extends ServerTest {
    /**
     * nanoTime makes the id differ between tests of one run, so an unlock won in one test cannot
     * show in another.
     */
    @Before
    public void ownDevice() {
        // unlocks are kept per device on the server: each test is a device of its own
        PrefsUtil.putString("Member-miei", "dress-" + System.nanoTime());
    }

    static void layout(Activity activity) {
        // Measures and lays out the whole decor view with exact sizes, which makes grid and list
        // views create their visible children.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The grid cell showing the title. */
    static View cell(GridView grid, String title) {
        // Searches only the cells the grid has created, so a title outside the laid-out area is
        // not found and fails the test.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            TextView text = c.findViewById(R.id.adapter_shiyi_grid_item_text);
            if (text != null && title.contentEquals(text.getText())) {
                return c;
            }
        }
        throw new AssertionError("no cell " + title);
    }

    @Test
    public void tabMenuToOutfitListThenShareUnlocksAll() throws Exception {
        // Loads the start config first so the red corner for menu 32 is known before the tab
        // builds its grid.
        StartConfigManager.requestStartConfig();
        idleUntil(() -> StartConfigManager.hasRedCorner("Dressing|32"), 10);
        TabShiyiActivity tab = Robolectric.buildActivity(TabShiyiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabShiyiActivity.class)).setup().get();
        GridView grid = tab.findViewById(R.id.lv_grid);
        // At least three cells, enough to hold the two titles checked below.
        idleUntil(() -> grid.getAdapter().getCount() >= 3, 10);
        layout(tab);
        View dated = cell(grid, "约会裙装");
        assertEquals(View.VISIBLE, dated.findViewById(R.id.adapter_shiyi_grid_item_redcorner).getVisibility());
        assertEquals(View.GONE, cell(grid, "通勤上衣").findViewById(R.id.adapter_shiyi_grid_item_redcorner).getVisibility());

        dated.findViewById(R.id.adapter_shiyi_grid_item_layoutall).performClick();
        // One click clears the red corner both in the cell and in StartConfigManager.
        assertEquals(View.GONE, dated.findViewById(R.id.adapter_shiyi_grid_item_redcorner).getVisibility());
        assertFalse(StartConfigManager.hasRedCorner("Dressing|32"));
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(LockListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("32", open.getStringExtra("menu_id"));
        // locktype 1 comes from the tab grid; the sub-menu test below expects 2.
        assertEquals(1, open.getIntExtra("locktype", 0));

        LockListActivity list = Robolectric.buildActivity(LockListActivity.class, open).setup().get();
        MultiColumnListView outfits = list.findViewById(R.id.activity_home_timeline_two_columns);
        // This menu has two outfits, the first one locked.
        idleUntil(() -> outfits.getAdapter().getCount() == 2, 10);
        assertEquals(View.VISIBLE, outfits.getVisibility());
        ShiyiListItemEntity first = (ShiyiListItemEntity) outfits.getAdapter().getItem(0);
        assertEquals("碎花裙约会", first.title);
        assertEquals(1, first.lock);

        // a locked outfit asks for a share; the share (answered as done) unlocks the whole menu
        outfits.performItemClick(null, 1, 1);
        // A locked outfit starts nothing and shows the unlock dialog instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("分享到朋友圈，解锁全部搭配",
                ((TextView) dialog.findViewById(R.id.txt_dialog_unlock)).getText().toString());
        // Share answers are switched for this click only; finally sets them to 40000 even when the
        // wait fails, so later tests are unaffected.
        UMSocialService.answerShares(200);
        try {
            dialog.findViewById(R.id.dialog_share_shiyi_share).performClick();
            idleUntil(() -> "解锁成功".equals(ShadowToast.getTextOfLatestToast()), 10);
        } finally {
            UMSocialService.answerShares(40000);
        }
        // The second outfit is unlocked too, since this share unlocks the whole menu.
        assertEquals(0, ((ShiyiListItemEntity) outfits.getAdapter().getItem(1)).lock);

        // an open outfit starts the try-on camera with its id
        outfits.performItemClick(null, 2, 2);
        Intent tryOn = shadowOf(list).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), tryOn.getComponent().getClassName());
        // The try-on screen receives the clicked outfit's id.
        assertEquals(504L, tryOn.getLongExtra("dressing_id", 0));
    }

    @Test
    public void linkedSubMenuUnlocksOnlyTheSharedOutfitWhenAnyShareCounts() throws Exception {
        // The encoded title parameter becomes the sub-menu's title bar text, checked as 约会 below.
        Activity link = Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("jcnguang://dressing_menu?parent_id=32&title=%E7%BA%A6%E4%BC%9A"))).setup().get();
        Intent menuIntent = shadowOf(link).getNextStartedActivity();
        assertEquals(ShiyiMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        Activity menu = Robolectric.buildActivity(ShiyiMenuActivity.class, menuIntent).setup().get();
        assertEquals("约会", ((TextView) menu.findViewById(R.id.common_title_txt)).getText().toString());
        GridView grid = menu.findViewById(R.id.lv_grid);
        idleUntil(() -> grid.getAdapter().getCount() > 0, 10);
        layout(menu);
        cell(grid, "夏日长裙").findViewById(R.id.adapter_shiyi_grid_item_layoutall).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        // A cell of a sub-menu opens the list with locktype 2, unlike the tab grid's 1.
        assertEquals(2, open.getIntExtra("locktype", 0));

        // one column; a share that was not confirmed still unlocks when the start config says any share counts
        PrefsUtil.put("unlock_nomatter_sharesucc", 1);
        ActivityController<LockListActivity> screen = Robolectric.buildActivity(LockListActivity.class, open).setup();
        // This list is the one-column ListView, not the two-column one of the first test.
        ListView outfits = screen.get().findViewById(R.id.timeline_list_no_update);
        idleUntil(() -> outfits.getAdapter().getCount() == 4, 10);
        assertEquals(View.VISIBLE, outfits.getVisibility());
        outfits.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_shiyi_share).performClick();
        // No share answer is confirmed here; the unlock toast is expected after the screen has
        // gone through pause and resume.
        screen.pause().resume();
        idleUntil(() -> "解锁成功".equals(ShadowToast.getTextOfLatestToast()), 10);
        ShiyiListItemEntity shared = (ShiyiListItemEntity) outfits.getAdapter().getItem(1);
        assertEquals("雪纺长裙", shared.title);
        // Only the shared outfit is checked as unlocked.
        assertEquals(0, shared.lock);
    }

    /** A server that answers every request with the body, as the app's server root. */
    static String answering(String body) throws Exception {
        // Port 0 lets the system pick a free port; the returned root uses the port actually bound.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 200 with the body's UTF-8 bytes, and each exchange is closed
        // after its answer.
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void menuGridsShowWhenTheServerSendsNoList() throws Exception {
        String server = DailyNew.baseUrl;
        try {
            // A body with an empty freshRecord and no list; both menu screens must still leave
            // loading and show their main layout.
            DailyNew.baseUrl = answering("{\"freshRecord\":\"\"}");
            for (Class<? extends Activity> cls : java.util.Arrays.asList(ShiyiMenuActivity.class, TabShiyiActivity.class)) {
                Activity menus = Robolectric.buildActivity(cls, new Intent()).setup().get();
                idleUntil(() -> menus.findViewById(R.id.layout_common_loaing).getVisibility() == View.GONE, 5);
                assertEquals(View.GONE, menus.findViewById(R.id.layout_common_loaing).getVisibility());
                assertEquals(View.VISIBLE, menus.findViewById(R.id.layout_activity_setting_mainui).getVisibility());
            }
        } finally {
            // baseUrl is static, so it is set back whatever the loop did.
            DailyNew.baseUrl = server;
        }
    }

    @Test
    public void menuGridsFailingFirstLoadShowOnlyTheReload() throws Exception {
        String server = DailyNew.baseUrl;
        try {
            DailyNew.baseUrl = "http://127.0.0.1:1"; // nothing listens there
            for (Class<? extends Activity> cls : java.util.Arrays.asList(ShiyiMenuActivity.class, TabShiyiActivity.class)) {
                Activity menus = Robolectric.buildActivity(cls, new Intent()).setup().get();
                // A refused connection must end with the no-data view shown and loading hidden, on
                // each of the two screens.
                idleUntil(() -> menus.findViewById(R.id.layout_common_nodata).getVisibility() == View.VISIBLE, 5);
                assertEquals(View.GONE, menus.findViewById(R.id.layout_common_loaing).getVisibility());
            }
        } finally {
            DailyNew.baseUrl = server;
        }
    }

    @Test
    public void outfitListOfAnUnknownMenuOffersAReload() throws Exception {
        // An unknown menu id yields no outfits, so the list must show its nothing-here view and
        // hide loading.
        LockListActivity list = Robolectric.buildActivity(LockListActivity.class,
                new Intent().putExtra("menu_id", "999").putExtra("title_name", "x")).setup().get();
        idleUntil(() -> list.findViewById(R.id.activity_home_timeline_nohave).getVisibility() == View.VISIBLE, 10);
        assertEquals(View.GONE, list.findViewById(R.id.activity_home_timeline_loading).getVisibility());
    }
}
