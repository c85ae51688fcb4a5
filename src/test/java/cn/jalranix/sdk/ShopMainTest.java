/*
 * Exercises the shop tab screen TTGActivity under Robolectric against ShopServer, which is started
 * once for the class. TTGActivity loads categories into a ViewPager whose pages are TtgTabFragment
 * instances, each listing one category's specials in a ListView with a header row and a footer
 * row. listOf finds such a list by its fragment's catsId argument. Tests wait on
 * ShopServer.waitFor for the asynchronous loads, then check row counts, header content, the
 * banners' automatic scrolling, pull to refresh, and how a page's list survives adapter refreshes
 * and the pager dropping its view.
 */
package cn.jalranix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.GridView;
import android.widget.ListView;

import cn.j.guang.ui.activity.TTGActivity;
import cn.jalranix.sdk.activity.FootprintListActivity;
import cn.jalranix.sdk.activity.TaobaoH5Activity;
import cn.jalranix.sdk.fragment.TtgTabFragment;
import cn.jalranix.sdk.view.pullview.PullToRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tab 1 of the app, the shop main page with its category tabs and a tab's specials. */
@RunWith(RobolectricTestRunner.class)
public class ShopMainTest {

    /**
     * Runs once before all tests in the class, so every test shares one server and its data.
     */
    @BeforeClass
    public static void server() throws Exception {
        ShopServer.start();
    }

    @Test
    public void tabOneShowsCategoriesNoticeAndSpecials() throws Exception {
        TTGActivity activity = Robolectric.buildActivity(TTGActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TTGActivity.class)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.ttg_viewPage_fragment);
        // The pager exists before the categories arrive, so the wait is for an adapter with three
        // pages.
        ShopServer.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("女装", pager.getAdapter().getPageTitle(1));

        // the notice image shows until it is tapped away
        View notice = activity.findViewById(R.id.ly_ttg_notice_img);
        ShopServer.waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // The click alone hides the notice, with no server round trip.
        notice.performClick();
        assertEquals(View.GONE, notice.getVisibility());

        // the entries to the cart and the footprints
        activity.findViewById(R.id.iv_ttg_cart).performClick();
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaobaoH5Activity.class.getName(), cart.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing taobaoType fails as well.
        assertEquals(2, cart.getIntExtra("taobaoType", 0));
        activity.findViewById(R.id.ttg_tv_right_icon).performClick();
        assertEquals(FootprintListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ListView list = (ListView) activity.findViewById(R.id.lv_session);
        // More than 2 rows means the specials have arrived in addition to the header and footer.
        ShopServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // header + 3 specials of 精选 + footer
        assertEquals(5, list.getAdapter().getCount());
        // banners and the four columns of 精选 head the list
        View head = list.getAdapter().getView(0, null, list);
        // Row 0 is the header, built afresh through the adapter.
        assertEquals(View.VISIBLE, head.findViewById(R.id.fy_scroll).getVisibility());
        assertEquals(4, ((GridView) head.findViewById(R.id.gv_columns)).getAdapter().getCount());
    }

    @Test
    public void categoryTabScrollsBannersFiltersAndRefreshes() throws Exception {
        TTGActivity activity = openWithFirstTab();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.ttg_viewPage_fragment);
        ListView first = listOf(activity, 1);

        // the banners of 精选 start at 100 and scroll on by themselves
        ViewPager banners = (ViewPager) first.getAdapter().getView(0, null, first).findViewById(R.id.vp_img);
        // Read before waiting so the later check measures a single automatic step: start plus one
        // means the wait ended on the first advance.
        int start = banners.getCurrentItem();
        assertTrue(start >= 100);
        ShopServer.waitFor(() -> banners.getCurrentItem() > start);
        assertEquals(start + 1, banners.getCurrentItem());

        // pull to refresh: the list comes back and the bar says so
        PullToRefreshLayout refresh = (PullToRefreshLayout) activity.findViewById(R.id.ttg_refresh_view);
        // All events share this time; only the y coordinate changes.
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then moves from 60 to 460 in steps of 50 (nine moves), then up at 460,
        // which makes a 450 pixel drag downwards.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 460; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
        String done = activity.getString(R.string.refresh_succeed);
        // The success text must be on a direct child of the layout, because hasText does not
        // search any deeper.
        ShopServer.waitFor(() -> hasText(refresh, done));
        assertTrue(hasText(refresh, done));
        // The refresh brings back the same three specials, so the count stays 5.
        assertEquals(5, first.getAdapter().getCount());

        // 女装 (id 2) lists only its own specials: 807 and 809
        pager.setCurrentItem(1);
        // listOf can be null until the page's fragment has a view, hence the null check before
        // counting.
        ShopServer.waitFor(() -> listOf(activity, 2) != null && listOf(activity, 2).getAdapter().getCount() > 2);
        // 4 is the header, the category's two specials and the footer.
        assertEquals(4, listOf(activity, 2).getAdapter().getCount());
    }

    @Test
    public void categoryUpdateKeepsTheLoadedPages() throws Exception {
        TTGActivity activity = openWithFirstTab();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.ttg_viewPage_fragment);
        // what TabViewPageAdapter.updateData does when the categories come again (cache, then server)
        pager.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, listOf(activity, 1).getAdapter().getCount());
        // Children being present means the list is still laid out, not merely backed by an
        // adapter.
        assertTrue(listOf(activity, 1).getChildCount() > 0);
    }

    @Test
    public void firstTabShowsItsSpecialsAgainAfterThePagerDroppedItsView() throws Exception {
        TTGActivity activity = openWithFirstTab();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.ttg_viewPage_fragment);
        // false jumps without smooth scrolling, so one idle settles the pager.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, listOf(activity, 1)); // two pages away, the first tab's view is gone
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Coming back rebuilds the first tab's view, and its list again shows five rows after only
        // a main looper idle.
        assertEquals(5, listOf(activity, 1).getAdapter().getCount());
    }

    /** Tab 1 of the app, once the first category's specials are shown. */
    private static TTGActivity openWithFirstTab() throws Exception {
        TTGActivity activity = Robolectric.buildActivity(TTGActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TTGActivity.class)).setup().get();
        // Waits until the catsId 1 list exists and holds more rows than just the header and
        // footer.
        ShopServer.waitFor(() -> listOf(activity, 1) != null && listOf(activity, 1).getAdapter().getCount() > 2);
        return activity;
    }

        /**
         * Checks direct children only; contentEquals compares the text as a CharSequence, so
         * styled text matches too.
         */
        private static boolean hasText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return true;
            }
        }
        return false;
    }

    /** The special list of the tab of category catId, once its fragment has a view. */
    public static ListView listOf(FragmentActivity activity, int catId) {
        // Tab fragments are nested inside the child fragment manager of the activity's own
        // fragments, so both levels are walked.
        for (Fragment main : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : main.getChildFragmentManager().getFragments()) {
                // A fragment whose view was destroyed is skipped, which is how a dropped page
                // comes back as null.
                if (tab instanceof TtgTabFragment && tab.getArguments().getInt("catsId") == catId
                        && tab.getView() != null) {
                    return (ListView) tab.getView().findViewById(R.id.lv_session);
                }
            }
        }
        return null;
    }
}
