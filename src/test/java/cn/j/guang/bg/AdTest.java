/*
 * Checks native ads built on the GDT SDK classes: an AppAd is queued, StartConfigManager fetches
 * it, and the home feed or a MyGdtAdView shows it. feedAdsOn writes the feed ad settings to
 * PrefsUtil. After each test, clearAds turns ads off and empties both static ad caches, so one
 * test's ad cannot appear in the next. The tests cover an ad in its feed row with exposure and
 * click, a feed with ads on and an interval of zero, and the topic list view together with a
 * config that turns ads off.
 */
package cn.j.guang.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.ServerTest;
import cn.j.guang.data.NativeAdManager;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.ui.activity.TabDailyNewActivity;
import cn.j.guang.ui.util.view.MyGdtAdView;

import com.library.pulltorefresh.PullToRefreshListView;
import com.library.util.PrefsUtil;
import com.qq.e.gdtnativead.GDTNativeAd;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A native ad given through the GDT stand-in shows in its feed slot and in a topic list view; a click is handled. */
@RunWith(RobolectricTestRunner.class)
public class AdTest extends ServerTest {

    /** An app ad as the GDT SDK hands it over. */
    static class AppAd implements GDTNativeAdDataRef {
        /**
         * Collects each view the ad is reported as shown in, so a test can check that the exposure
         * was reported for the right slot.
         */
        final List<View> exposed = new ArrayList<View>();
        public boolean isApp() { return true; }
        public String getTitle() { return "搜狗输入法"; }
        public String getDesc() { return "打字更快的输入法"; }
        /**
         * Image links point at the stub server root held in the guang.server property set by
         * ServerTest.
         */
        public String getIconUrl() { return System.getProperty("guang.server") + "/img/ad_icon.png"; }
        public String getImgUrl() { return System.getProperty("guang.server") + "/img/ad_big.png"; }
        public int getAppScore() { return 8; }
        public int getAppStatus() { return 0; }
        public int getProgress() { return 0; }
        public void onExposured(View view) { exposed.add(view); }
    }

    @After
    public void clearAds() {
        feedAdsOn(0);
        NativeAdManager.adCache.clear();
        StartConfigManager.nativeAds.clear();
    }

    /** The feed-ad settings as the start config stores them (feedAD posFirst 3, posInterval 5). */
    static void feedAdsOn(int show) {
        // A show value of 1 turns feed ads on and 0 turns them off; the first position and the
        // interval stay the same either way.
        PrefsUtil.put("gdt_ad_config_androidshow", show);
        PrefsUtil.put("gdt_ad_config_posFirst", 2);
        PrefsUtil.put("gdt_ad_config_posInterval", 5);
    }

    @Test
    public void givenAdShowsInTheFeedSlotAndAClickStartsTheDownload() throws Exception {
        feedAdsOn(1);
        AppAd ad = new AppAd();
        GDTNativeAd.queueAd(ad);
        StartConfigManager.getNativeAd(-10, 0); // what the start config asks for once stored
        // Idling delivers the ad request's result on the main looper before the feed is built.
        shadowOf(Looper.getMainLooper()).idle();

        TabDailyNewActivity home = Robolectric.buildActivity(TabDailyNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabDailyNewActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.activity_home_timeline_listview)).getRefreshableView();
        idleUntil(() -> list.getAdapter().getCount() > 4, 8);
        // Positions are counted past the list's headers: the ad is expected in the third row after
        // them, while the row before it keeps its ad slot hidden.
        int headers = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(headers + 2, null, list);
        View slot = row.findViewById(R.id.ad_layout_ad_all);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals("打字更快的输入法", ((TextView) row.findViewById(R.id.ad_desc)).getText().toString());
        // The exposure must be reported with the slot view itself, not the whole row.
        assertTrue(ad.exposed.contains(slot));
        assertEquals(View.GONE, list.getAdapter().getView(headers + 1, null, list)
                .findViewById(R.id.ad_layout_ad_all).getVisibility());

        slot.performClick();
        // For an app ad, a click shows a toast with the title followed by the start-download text.
        assertEquals("搜狗输入法  开始下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedLoadsWhenAdsAreOnWithoutAnInterval() throws Exception {
        feedAdsOn(1);
        // An interval of 0 is the edge case here; the feed must still fill past four rows.
        PrefsUtil.put("gdt_ad_config_posInterval", 0);
        TabDailyNewActivity home = Robolectric.buildActivity(TabDailyNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabDailyNewActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.activity_home_timeline_listview)).getRefreshableView();
        idleUntil(() -> list.getAdapter().getCount() > 4, 8);
        assertTrue(list.getAdapter().getCount() > 4);
    }

    @Test
    public void topicListAdViewShowsTheAppAndNoAdWhenTheConfigSaysNo() throws Exception {
        MyGdtAdView view = new MyGdtAdView(RuntimeEnvironment.getApplication());
        view.bindAd(new AppAd(), 4);
        assertEquals("搜狗输入法", ((TextView) view.findViewById(R.id.ad_title)).getText().toString());
        // An app ad shows a download label on its button and makes its centre area visible.
        assertEquals("下载", ((TextView) view.findViewById(R.id.ad_downbt)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.adCenter).getVisibility());

        feedAdsOn(0);
        GDTNativeAd.queueAd(new AppAd());
        // With show at 0, getNativeAd returns null even though an ad is queued, and after idling
        // neither cache holds anything.
        assertNull(StartConfigManager.getNativeAd(-1, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NativeAdManager.adCache.isEmpty() && StartConfigManager.nativeAds.isEmpty());
    }
}
