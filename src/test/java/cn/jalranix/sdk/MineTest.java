/*
 * Walks TtgMineActivity, reached from TTGActivity's mine button. Feedback is posted first so the
 * server holds an unread answer for this device, and the badge must show it. The login row then
 * toggles authorization through the AlibcLogin singleton, with a confirmation popup on logout, and
 * each row must open its page with the expected taobaoType extra. @After clears the session so the
 * singleton's login state does not carry into other tests.
 */
package cn.jalranix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.j.guang.ui.activity.TTGActivity;
import cn.jalranix.sdk.activity.FeedBackActivity;
import cn.jalranix.sdk.activity.FootprintListActivity;
import cn.jalranix.sdk.activity.TaobaoH5Activity;
import cn.jalranix.sdk.activity.TtgMineActivity;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mine page from tab 1: log in and out, the unread badge, orders, cart, footprints, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopServer.start();
    }

    @After
    public void logOut() {
        // Logging in with null clears the session held by the singleton.
        AlibcLogin.getInstance().logIn(null);
    }

    @Test
    public void minePageLogsInAndOutAndOpensItsRows() throws Exception {
        // Posted before the page is built, so the unread count the page loads already includes it.
        postFeedback();
        TTGActivity main = Robolectric.buildActivity(TTGActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TTGActivity.class)).setup().get();
        main.findViewById(R.id.iv_ttg_mine).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TtgMineActivity.class.getName(), intent.getComponent().getClassName());
        Activity mine = Robolectric.buildActivity(TtgMineActivity.class, intent).setup().get();

        TextView account = (TextView) mine.findViewById(R.id.tv_ttg_taobao_login);
        assertEquals("淘宝账号未授权", account.getText().toString());
        // the unread answer to this device's feedback shows as a badge beside the feedback row
        ViewGroup holder = (ViewGroup) mine.findViewById(R.id.tv_msg_ponit);
        // The badge is the holder's second child.
        TextView badge = (TextView) holder.getChildAt(1);
        ShopServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(Integer.parseInt(badge.getText().toString()) > 0);

        // the login stand-in refuses, unless the user signs in (the test's call) while its page is up
        mine.findViewById(R.id.rl_login).performClick();
        // A tap with no session leaves the account unauthorized.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("淘宝账号未授权", account.getText().toString());
        // A second tap, and then a session set while the login page is up, must flip the account
        // to authorized.
        mine.findViewById(R.id.rl_login).performClick();
        Session session = new Session();
        session.openId = "open-1";
        AlibcLogin.getInstance().logIn(session);
        ShopServer.waitFor(() -> account.getText().toString().equals("淘宝账号已授权"));
        assertEquals("取消授权", ((TextView) mine.findViewById(R.id.tv_ttg_login_mark)).getText().toString());

        // logging out asks first
        mine.findViewById(R.id.rl_login).performClick();
        // Logging out needs confirmation: the test presses OK in the latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> account.getText().toString().equals("淘宝账号未授权"));
        assertEquals("去授权", ((TextView) mine.findViewById(R.id.tv_ttg_login_mark)).getText().toString());

        // The order row opens the H5 page with taobaoType 3 and the cart row with 2; footprints
        // and feedback carry no such extra, so the default 0 is expected.
        assertOpens(mine, R.id.rl_order, TaobaoH5Activity.class, 3);
        assertOpens(mine, R.id.rl_my_cart, TaobaoH5Activity.class, 2);
        assertOpens(mine, R.id.rl_footprint, FootprintListActivity.class, 0);
        assertOpens(mine, R.id.rl_feedback, FeedBackActivity.class, 0);
        // The badge is gone once the feedback row has been opened.
        assertEquals(View.GONE, badge.getVisibility());
    }

    /**
     * A start may be recorded on the application or on the activity, depending on which context
     * started it; the application is checked first, then the activity.
     */
    private static void assertOpens(Activity activity, int row, Class<?> page, int taobaoType) {
        activity.findViewById(row).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(page.getName(), intent.getComponent().getClassName());
        assertEquals(taobaoType, intent.getIntExtra("taobaoType", 0));
    }

    /** Feedback of this device, which the service answers at once (unread). */
    private static void postFeedback() throws Exception {
        // The device id is read the same way ShopServer.deviceParam reads it, so the server files
        // this feedback under the id the SDK later queries; the pusher field is left out when the
        // id is null.
        String pusher = android.provider.Settings.Secure.getString(
                RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        HttpURLConnection c = (HttpURLConnection) new URL(ShopServer.baseUrl() + "/v2/sendFeedback").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"content\":\"缺货\",\"type\":1" + (pusher == null ? "" : ",\"pusher\":\"" + pusher + "\"")
                    + "}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; 200 confirms the server stored it before
        // the page opens.
        assertEquals(200, c.getResponseCode());
    }
}
