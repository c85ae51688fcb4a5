/*
 * Tests a category tab fragment, found through the main activity's fragment tree, by calling its
 * package-visible fields and methods directly. The timed refresh is checked by advancing the main
 * looper's clock after scheduleRefresh. Paging is checked by filling allSpecials with copies and
 * calling loadNextPage.
 */
package cn.jalranix.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.j.guang.ui.activity.TTGActivity;
import cn.jalranix.sdk.ShopMainTest;
import cn.jalranix.sdk.ShopServer;
import cn.jalranix.sdk.pojo.Special;

import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of a category tab: the timed refresh, and the local paging of its specials. */
@RunWith(RobolectricTestRunner.class)
public class TabRulesTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopServer.start();
    }

    /** Tab 1's first category page, once its specials are shown. */
    private static TtgTabFragment firstTab() throws Exception {
        TTGActivity activity = Robolectric.buildActivity(TTGActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TTGActivity.class)).setup().get();
        ShopServer.waitFor(() -> ShopMainTest.listOf(activity, 1) != null
                && ShopMainTest.listOf(activity, 1).getAdapter().getCount() > 2);
        // The tab pages are children of the activity's first fragment; if no child has catsId 1,
        // null is returned and the caller fails on first use.
        for (Fragment f : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof TtgTabFragment && f.getArguments().getInt("catsId") == 1) {
                return (TtgTabFragment) f;
            }
        }
        return null;
    }

    /** Due within 10 minutes of the last update: fetched again within 0 to 5 minutes after that. */
    @Test
    public void specialsAreFetchedAgainWhenNewItemsAreDueSoon() throws Exception {
        TtgTabFragment fragment = firstTab();
        // Times here are in seconds: 660 is 11 minutes and 120 is 2 minutes before this due time.
        fragment.applyOtherInfo(Collections.singletonMap("timeForNewItems", "1800000000"));

        // due 11 minutes after the last update: no refresh is planned
        fragment.allSpecials.clear();
        fragment.scheduleRefresh(1800000000L - 660);
        // Sixteen minutes covers the 11 plus the longest 5-minute delay, so any refresh would have
        // run. The list was cleared, so it stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        ShopServer.waitFor(() -> fragment.allSpecials.size() > 0);
        assertEquals(0, fragment.allSpecials.size());

        // due 2 minutes after: fetched again within 2 to 7 minutes
        fragment.scheduleRefresh(1800000000L - 120);
        // Seven minutes is the 2 plus the 5-minute upper bound; the server's answer for this tab
        // then refills the list with three specials.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        ShopServer.waitFor(() -> fragment.allSpecials.size() > 0);
        assertEquals(3, fragment.allSpecials.size());
    }

    @Test
    public void specialsArePagedThirtyAtATimeThenTheEndShows() throws Exception {
        TtgTabFragment fragment = firstTab();
        Special special = fragment.allSpecials.get(0);
        fragment.allSpecials.clear();
        fragment.displayedSpecials.clear();
        // Copies of one special are enough, since only the count matters: 61 gives pages of 30, 30
        // and 1.
        for (int i = 0; i < 61; i++) {
            fragment.allSpecials.add(special);
        }
        fragment.currentPage = 1;
        fragment.loadNextPage();
        assertEquals(30, fragment.displayedSpecials.size());
        fragment.loadNextPage();
        fragment.loadNextPage();
        // The third call adds the last single item, yet the end footer stays hidden; the fourth
        // call below finds nothing left, adds nothing and shows the footer.
        assertEquals(61, fragment.displayedSpecials.size());
        assertEquals(View.GONE, fragment.bottomView.getVisibility());
        fragment.loadNextPage();
        assertEquals(61, fragment.displayedSpecials.size());
        assertEquals(View.VISIBLE, fragment.bottomView.getVisibility());
    }
}
