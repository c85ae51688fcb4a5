/*
 * Drives the launcher chain against the stub server set up by ServerTest. Robolectric records
 * started activities instead of launching them, so each screen is built by hand from the intent
 * the previous one started. The first test follows start, splash and main tabs, checks the stored
 * start config and the home feed's first item, then switches tabs by red corner and by broadcast.
 * The second stores a start config that asks for an update and checks that the update dialog stops
 * appearing once its don't-remind box is ticked and it is cancelled.
 */
package cn.j.guang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.ui.activity.MainTabActivity;
import cn.j.guang.ui.activity.SplashActivity;
import cn.j.guang.ui.activity.StartActivity;
import cn.j.guang.ui.activity.TabDailyNewActivity;
import cn.j.guang.ui.util.view.VersionUpdateDialog;
import com.library.pulltorefresh.PullToRefreshListView;
import com.library.util.PrefsUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The launcher chain StartActivity -> SplashActivity -> MainTabActivity, and the update dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
        RealTabShadows.RealTabSpec.class, RealTabShadows.NoSdkSandboxActivities.class})
public class StartChainTest extends ServerTest {

    @Test
    public void launcherReachesHomeTabWithTheServersFeed() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // getNextStartedActivity removes the intent from the recorded queue, so the splash intent
        // is taken once here and reused below to build the splash screen.
        Intent toSplash = shadowOf(start).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        // the start config's answer is stored: the user id the server gives and the whole config
        idleUntil(() -> !PrefsUtil.get("Member-jcnuserid", "").isEmpty(), 5);
        assertFalse(PrefsUtil.get("Member-jcnuserid", "").isEmpty());
        assertTrue(PrefsUtil.get("key_lvjing_fliters", "").contains("verUpdate"));

        Activity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // peek leaves the intent queued for the get on the next line; polling allows up to 8
        // seconds for the splash to start the main screen.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 8);
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(PrefsUtil.get("app_running", false));

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, toMain).setup().get();
        assertEquals(0, main.getTabHost().getCurrentTab());
        assertTrue(((RadioButton) main.findViewById(R.id.rdo_tab_new)).isChecked());
        // The local activity manager holds each tab's activity under its tag, so the home tab's
        // activity is found under "tab new".
        TabDailyNewActivity home = (TabDailyNewActivity) main.getLocalActivityManager().getActivity("tab new");
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.activity_home_timeline_listview)).getRefreshableView();
        // The first server item is expected at position 1, so the list must hold more than two
        // entries before that position is read.
        idleUntil(() -> list.getAdapter().getCount() > 2, 5);
        String firstTitle = FeedTest.serverList(0).get(0).getAsJsonObject().get("title").getAsString();
        assertEquals(firstTitle, ((HomeListItemEntity) list.getItemAtPosition(1)).title);

        // the start config's Dressing red corner stands in for the dressing tab until it is tapped
        View redPoint = main.findViewById(R.id.layout_common_tab_shiyiredpoint);
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        // One click must both switch to tab 2 and clear the stored red corner, which hasRedCorner
        // then reports as false.
        redPoint.performClick();
        assertEquals(2, main.getTabHost().getCurrentTab());
        assertEquals(View.GONE, redPoint.getVisibility());
        assertFalse(StartConfigManager.hasRedCorner("Dressing"));
        // another screen switches tabs by broadcast
        main.sendBroadcast(new Intent("cn.j.guang.tabmy"));
        // The broadcast is delivered on the main looper, so it must be idled before the current
        // tab is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, main.getTabHost().getCurrentTab());
        assertTrue(((RadioButton) main.findViewById(R.id.rdo_tab_my)).isChecked());
    }

    @Test
    public void updateDialogShowsUntilDontRemindIsTicked() throws Exception {
        // what requestStartConfig stores: the start config, here asking for a common update
        PrefsUtil.put("key_lvjing_fliters", "{\"verUpdate\":{\"updateType\":1,\"describe\":\"2.0 上新\",\"downUrl\":\"\"}}");
        Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup();
        // getLatestDialog returns the last dialog shown in this test, so only the main screen's
        // setup can have produced it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VersionUpdateDialog && dialog.isShowing());
        assertEquals("2.0 上新", ((TextView) dialog.findViewById(R.id.versionupdate_desc)).getText().toString());
        // the "不再提醒" label reads on the white dialog
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBox)).getCurrentTextColor() != 0xffffffff);
        ((CheckBox) dialog.findViewById(R.id.checkBox)).performClick();
        dialog.findViewById(R.id.versionupdate_cancel).performClick();
        assertFalse(dialog.isShowing());

        // reset clears the recorded dialog, so the null check sees only the second main screen;
        // the stored config still asks for an update, so null means the ticked box was remembered.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
