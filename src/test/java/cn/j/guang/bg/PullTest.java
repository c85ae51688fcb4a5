/*
 * Tests the pull flow: MainTabActivity schedules a repeating alarm that starts SnsPullService, and
 * each run's /api/broadcast result becomes a top toast, a toast or a badge broadcast. What has
 * been shown is kept in PrefsUtil under pull_service_local_history_ keys, here for kinds 2 and 7,
 * which the tests read to see what a run stored. The second test calls dispatchPullResult directly
 * with JSON built by notice, so the comparison rules are checked without the server.
 */
package cn.j.guang.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.ServerTest;
import cn.j.guang.service.PullScheduler;
import cn.j.guang.service.SnsPullService;
import cn.j.guang.ui.activity.MainTabActivity;
import cn.j.guang.ui.activity.TabMyActivity;
import cn.zendador.ui.util.TopToastUtil;

import com.library.util.PrefsUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The main screen schedules the pull service; each run asks /api/broadcast and shows what is new. */
@RunWith(RobolectricTestRunner.class)
public class PullTest extends ServerTest {

    /**
     * Reads TopToastUtil's private static popupWindow by reflection; the result is null until a
     * top toast has been made.
     */
    static PopupWindow topToast() throws Exception {
        Field f = TopToastUtil.class.getDeclaredField("popupWindow");
        f.setAccessible(true);
        return (PopupWindow) f.get(null);
    }

    @Test
    public void scheduledRunShowsTheNewBroadcastOnceAsTopToast() throws Exception {
        PrefsUtil.putLong("pull_service_local_history_2", 0L); // nothing of this kind seen yet
        Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup();
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        // The alarm repeats every 60 seconds, which is 60 * 1000 milliseconds.
        assertEquals(60 * 1000, alarm.interval);
        Intent run = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SnsPullService.class.getName(), run.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(TabMyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabMyActivity.class)).setup().get();
        // The service is started by hand with the alarm's saved intent, as the alarm itself would
        // start it.
        Robolectric.buildService(SnsPullService.class, run).create().startCommand(0, 1);
        // The run counts as done once the kind 2 history holds 14, the value it is expected to
        // store.
        idleUntil(() -> PrefsUtil.getLong("pull_service_local_history_2", 0L) == 14, 8);
        PopupWindow toast = topToast();
        assertTrue(toast.isShowing());
        TextView text = (TextView) toast.getContentView().findViewById(R.id.tv_toast_content);
        assertEquals("莉莉 砸出 50 金币", text.getText().toString());
        toast.getContentView().findViewById(R.id.layout_toast_all).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("jcnguang://stream", open.getDataString());

        // the next run finds nothing newer than what was shown
        toast.dismiss();
        // Start id 2 marks a second run of the same intent.
        Robolectric.buildService(SnsPullService.class, run).create().startCommand(0, 2);
        idleUntil(() -> false, 2);
        assertFalse(topToast() != null && topToast().isShowing());
    }

    static String notice(int cueWay, int value, int initCompare) {
        // The notice shows when the count is greater than value, and cueWay picks how it is shown;
        // for example, notice(1, 3, 0) reads 有3条新回复 with cueWay 1 and conditonValue 3.
        return "{\"cueWay\":" + cueWay + ",\"showStye\":2,\"showScope\":31,\"sysType\":7,\"showContent\":{\"text\":\"有"
                + value + "条新回复\"},\"showCondition\":{\"condition\":\">\",\"conditonValue\":" + value
                + ",\"initCompare\":" + initCompare + ",\"isLocalCache\":1}}";
    }

    @Test
    public void pullToastSkipsTheFirstCountWhenToldNotToCompareAndShowsAGrowingOne() throws Exception {
        // With initCompare 0 the first count of 3 is only stored, and no toast is shown.
        PullScheduler.dispatchPullResult("[" + notice(1, 3, 0) + "]");
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(3L, (long) PrefsUtil.getLong("pull_service_local_history_7", -1L));

        // The same count of 3 shows nothing again, and the cueWay 4 notice sends an
        // action_pull_msg broadcast instead of a toast.
        PullScheduler.dispatchPullResult("[" + notice(1, 3, 0) + "," + notice(4, 2, 1) + "]");
        assertEquals(0, ShadowToast.shownToastCount());
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("action_pull_msg", badge.getAction());

        // 5 is greater than the stored 3, so the toast shows and 5 replaces 3 in the history.
        PullScheduler.dispatchPullResult("[" + notice(1, 5, 0) + "]");
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals("有5条新回复", text.getText().toString());
        assertEquals(5L, (long) PrefsUtil.getLong("pull_service_local_history_7", -1L));
    }
}
