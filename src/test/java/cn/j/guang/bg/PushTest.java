/*
 * Drives the app's push receivers with broadcasts shaped like the push services' own, then checks
 * the notification posted, the activity its tap starts, and the requests that reach the test
 * server. Receivers and pending intents run on the main looper, so each send or tap is followed by
 * idling it. Server requests are captured by a finished-request listener on RequestManager's
 * shared queue and awaited with idleUntil. Each tap test sets the app_running preference first,
 * because the tap takes a different route depending on it.
 */
package cn.j.guang.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.j.guang.ServerTest;
import cn.j.guang.entity.push.PushMsgEntity;
import cn.j.guang.net.RequestManager;
import cn.j.guang.ui.activity.DetailActivity;
import cn.j.guang.ui.activity.StartActivity;

import com.library.util.PrefsUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Xiaomi push broadcasts as the push service sends them: notification, tap routing, registration. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {

    /**
     * The Robolectric application that every broadcast is sent from and every shadow is read on.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the Xiaomi push service sends to the app's receiver. */
    static void push(String key, java.io.Serializable payload) {
        // setPackage keeps delivery inside this app; the extra's key (key_message or key_command)
        // chooses which kind of payload the receiver handles.
        app().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app().getPackageName())
                .putExtra(key, payload));
        // Running the queued receiver here lets callers assert on its effects right after push
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The notify id is what shown(id) looks the notification up by; the content is the JSON that
     * the tap routes on.
     */
    static MiPushMessage message(int id, String content) {
        MiPushMessage m = new MiPushMessage();
        m.setNotifyId(id);
        m.setTitle("上新提醒");
        m.setDescription("新款连衣裙到了");
        m.setContent(content);
        return m;
    }

    /**
     * Returns null when nothing was posted under id, so the caller's next field access fails the
     * test.
     */
    static Notification shown(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void pushedMessageShowsNotificationAndTapOpensDetail() throws Exception {
        // Set to running, so the tap should open the target screen directly rather than going
        // through the start screen.
        PrefsUtil.put("app_running", true);
        List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        // The list is synchronized so the queue's callbacks and the test's reads can share it.
        RequestManager.requestQueue.addRequestFinishedListener(r -> sent.add(r.getUrl()));
        // OP Detail with ID 1003 and TP -1: the tap should open DetailActivity for item 1003 and
        // send a click stat with typeId=-1 and itemId=1003.
        push("key_message", message(7, "{\"OP\":\"Detail\",\"ID\":\"1003\",\"TP\":\"-1\"}"));
        Notification n = shown(7);
        assertEquals("上新提醒", n.tickerText);

        // send() fires the notification's PendingIntent as a tap would; the idle lets the started
        // work run.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1003", next.getStringExtra("detail-intent"));
        // The click stat is sent asynchronously, so the test waits, bounded at 8, for the first
        // finished request; actionFrom=Notice marks it as coming from a notification.
        idleUntil(() -> !sent.isEmpty(), 8);
        assertTrue(sent.toString(), sent.get(0).contains("?method=commonStats&action=click&typeId=-1&itemId=1003")
                && sent.get(0).contains("&actionFrom=Notice"));
    }

    @Test
    public void baiduMessageNotifiesAndItsTapOpensTheSchemeLink() throws Exception {
        PrefsUtil.put("app_running", true);
        // msg_key 21 is the id the notification is then looked up by; custom_content carries the
        // same OP/SC/TP/ID routing fields as the other service's content.
        String message = "{\"title\":\"圈子热帖\",\"description\":\"快来看看\",\"open_type\":2,\"msg_key\":\"21\","
                + "\"custom_content\":{\"OP\":\"Scheme\",\"SC\":\"jcnguang://forum\",\"TP\":\"3\",\"ID\":\"9\"}}";
        app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app().getPackageName())
                .putExtra("message_string", message));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shown(21);
        assertEquals("圈子热帖", n.tickerText);
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        // An OP of Scheme makes the tap fire a plain ACTION_VIEW on the SC link.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("jcnguang://forum", next.getDataString());
    }

    @Test
    public void tapWhileAppNotRunningStartsTheAppWithTheMessage() throws Exception {
        // With the app not running, the tap has to start the app instead of the target.
        PrefsUtil.put("app_running", false);
        String content = "{\"OP\":\"Scheme\",\"SC\":\"jcnguang://stream\"}";
        push("key_message", message(8, content));
        shown(8).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        // StartActivity receives the raw content string under notify-intent, unparsed, so it can
        // route once the app is up.
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(content, next.getStringExtra("notify-intent"));
    }

    @Test
    public void registrationIsRecordedOnTheServerAndQueuedTagsLeaveOnceSubscribed() throws Exception {
        // Tags waiting to be subscribed, stored as a JSON array in the preference.
        PrefsUtil.put("push_key_tag_add", "[\"girls\",\"sale\"]");
        List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        RequestManager.requestQueue.addRequestFinishedListener(r -> sent.add(r.getUrl()));
        // Result code 0 is success: the registration id must land in the PushMsgEntity singleton
        // and an imeiRecord request must follow.
        push("key_command", command("register", "mi-reg-a6", 0));
        assertEquals("mi-reg-a6", PushMsgEntity.getInstance().xiaomi_reg_id);
        idleUntil(() -> !sent.isEmpty(), 8);
        assertTrue(sent.toString(), sent.get(0).contains("?method=imeiRecord&device_id=")
                && sent.get(0).contains("&xiaomi_reg_id=mi-reg-a6&clientType=Android"));

        // sale succeeds (0) and leaves the queue; girls fails (1) and stays, so the stored array
        // ends as [girls].
        push("key_command", command("subscribe-topic", "sale", 0));
        push("key_command", command("subscribe-topic", "girls", 1));
        assertEquals("[girls]", PrefsUtil.get("push_key_tag_add", ""));
    }

    /**
     * Builds a command message whose only argument is the given one; result 0 means success as the
     * tests above use it.
     */
    static MiPushCommandMessage command(String name, String argument, long result) {
        MiPushCommandMessage c = new MiPushCommandMessage();
        c.setCommand(name);
        c.setCommandArguments(Collections.singletonList(argument));
        c.setResultCode(result);
        return c;
    }
}
