/*
 * Drives the account screens end to end against the server named by the guang.server system
 * property. It covers the fourth tab's menu, password, QQ and Weibo sign-in, registration, the
 * avatar upload, the password change, logging out and the hour-long menu cache. Helpers start each
 * screen from the intent the previous one launched, so extras pass along the chain as they do in
 * the app. Tests create their own accounts by posting forms straight to the server, and they read
 * the outcome from toasts, dialogs and UserAccountStore.
 */
package cn.j.guang.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.ServerTest;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.ui.activity.MyChangePWDActivity;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.MyProfileActivity;
import cn.j.guang.ui.activity.MyProfileEditActivity;
import cn.j.guang.ui.activity.MyRegisterActivity;
import cn.j.guang.ui.activity.SelectPhotoActivity;
import cn.j.guang.ui.activity.TabMyActivity;
import cn.j.guang.ui.activity.WebViewActivity;
import cn.j.guang.entity.MenuDetialEntity;
import cn.jalranix.sdk.activity.TaobaoH5Activity;

import com.library.util.PrefsUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tab 4, logging in, the profile, changing the password and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

    /**
     * Builds the activity and runs it through setup, so its views and click listeners exist before
     * the caller touches them.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Takes, and so consumes, the intent the source activity last started, checks that it targets
     * the expected class and launches it with that same intent, so its extras reach the new
     * screen.
     */
    static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /** Taps the head, picks a 900x600 photo and waits for the uploaded avatar's url and the success dialog. */
    static void pickAvatar(Activity activity, int headId) throws Exception {
        // Writes a real 900x600 PNG into the app cache so the picker result points at a file that
        // can be decoded and uploaded.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a5-photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The head url is read before the tap so that the wait below can tell when the upload has
        // replaced it.
        String oldHead = UserAccountStore.getHeadUrl();
        activity.findViewById(headId).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
        // Hands the photo path back under the key loadimagepath, with the code 200, as the reply
        // to the picker request.
        shadowOf(activity).receiveResult(pick, 200, new Intent().putExtra("loadimagepath", photo.getPath()));
        idleUntil(() -> !oldHead.equals(UserAccountStore.getHeadUrl()), 8);
        // The stored head url must point at the test server, which shows that it came back from
        // the upload and is not a local path.
        assertTrue(UserAccountStore.getHeadUrl().startsWith(System.getProperty("guang.server")));
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_do_ok_ok);
        // The dialog's message is read as the first child of the layout that holds the OK button.
        assertEquals("操作成功", ((TextView) ((ViewGroup) ok.getParent()).getChildAt(0)).getText().toString());
    }

    /**
     * Inflates a fresh row for the position through the adapter, with no view to recycle, and
     * clicks that row's item layout, which fires the listener the adapter binds for that position.
     */
    static void click(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.layout_adapter_setting_item_above).performClick();
    }

    /**
     * Reads a row's title from a freshly built row view, in the same way as click.
     */
    static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.adapter_setting_item_tv)).getText().toString();
    }

    /** Posts a form to the stub server as another device would (the tests' own data). */
    static String post(String path, String form) throws Exception {
        // Setting doOutput makes HttpURLConnection send a POST. Reading the input stream sends the
        // form and returns the reply body. An error status makes getInputStream throw, which fails
        // the calling test.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("guang.server") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void tabFourLogInProfileChangePasswordLogOut() throws Exception {
        // an account of this test's own: the stub server's data is shared by every test
        String user = "a5-" + System.nanoTime();
        // The nickname gets a suffix from 0 to 9999 so that a match on it can only come from this
        // run's account.
        String nick = "小五" + System.nanoTime() % 10000;
        // The user id is made of ASCII letters, digits and a dash, so it needs no encoding. The
        // nickname holds non-ASCII text and is URL-encoded as UTF-8.
        post("/api/accountAdd", "jcnuserid=" + user + "&userSign=" + user + "&passWord=pw1");
        post("/api/accountFullInfo", "jcnuserid=" + user + "&nickName=" + URLEncoder.encode(nick, "UTF-8"));
        PrefsUtil.putString("Member-jcnuserid", "a5-account");
        // A last-refresh time of 0 lies more than an hour in the past, so the tab fetches the menu
        // from the server and does not show a cached copy.
        PrefsUtil.putLong("key_my_refresh_lasttime", 0L);
        // Clearing the stored account makes the tab open logged out, which shows the placeholder
        // name checked below.
        UserAccountStore.clear();
        TabMyActivity tab = start(TabMyActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabMyActivity.class));
        ListView list = (ListView) tab.findViewById(R.id.lv_setting);
        // the server's rows are in once the loading view is gone
        idleUntil(() -> tab.findViewById(R.id.layout_common_loaing).getVisibility() == View.GONE && list.getAdapter().getCount() > 6, 8);
        // header, favourites, the three shop rows, the server's two rows, the version row, the ad footer
        assertEquals(9, list.getAdapter().getCount());
        // Position 1 is the favourites row. Positions 3, 5 and 7 are then used to check what
        // tapping each row opens.
        assertEquals("我的收藏", title(list, 1));
        assertEquals("购物车", title(list, 3));
        assertEquals("选款师推荐", title(list, 5));
        assertEquals("版本更新", title(list, 7));
        click(list, 3);
        assertEquals(TaobaoH5Activity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        click(list, 5);
        Intent page = shadowOf(tab).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The pick page's url is built from the server property and travels inside the
        // MenuDetialEntity carried by the webview-intent extra.
        assertEquals(System.getProperty("guang.server") + "/page/pick.html", ((MenuDetialEntity) page.getSerializableExtra("webview-intent")).url);
        click(list, 7);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        TextView name = (TextView) tab.findViewById(R.id.adapter_setting_item_tv_username);
        assertEquals("请登录", name.getText().toString());

        tab.findViewById(R.id.layout_adapter_setting_item_userhead).performClick();
        MyLoginActivity login = startNext(tab, MyLoginActivity.class);
        ((EditText) login.findViewById(R.id.edt_my_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_my_login_pwd)).setText("pw1");
        login.findViewById(R.id.btn_my_login_login).performClick();
        // The login screen finishes itself only after a successful login, so its isFinishing state
        // is what the test waits on.
        idleUntil(login::isFinishing, 8);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A username and password login is recorded with the platform BBS, unlike the QQ and WEIBO
        // values seen in the later tests.
        assertEquals("BBS", UserAccountStore.getLoginPlatform());

        // Returns RESULT_OK to the tab as if the login screen had closed. This is what makes the
        // tab show the logged-in nickname.
        shadowOf(tab).receiveResult(new Intent(tab, MyLoginActivity.class), Activity.RESULT_OK, null);
        assertEquals(nick, name.getText().toString());
        tab.findViewById(R.id.layout_adapter_setting_item_userhead).performClick();
        MyProfileActivity profile = startNext(tab, MyProfileActivity.class);

        // the avatar: a photo picked, scaled, saved and uploaded; the new head url is kept
        pickAvatar(profile, R.id.img_profile_myhead);

        profile.findViewById(R.id.layout_profile_changepwd).performClick();
        MyChangePWDActivity change = startNext(profile, MyChangePWDActivity.class);
        ((EditText) change.findViewById(R.id.edt_my_profile_pwdold)).setText("pw1");
        ((EditText) change.findViewById(R.id.edt_my_profile_pwdnew)).setText("pw2");
        ((EditText) change.findViewById(R.id.edt_my_profile_pwdnew2)).setText("pw2");
        change.findViewById(R.id.btn_profile_pwd_conform).performClick();
        idleUntil(change::isFinishing, 8);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Logging out must empty the stored user id and close the profile. The tab learns of it
        // only through the result sent next.
        profile.findViewById(R.id.btn_profile_loginout).performClick();
        idleUntil(profile::isFinishing, 8);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserAccountStore.getUserId());
        shadowOf(tab).receiveResult(new Intent(tab, MyProfileActivity.class), Activity.RESULT_OK, null);
        assertEquals("请登录", name.getText().toString());
    }

    @Test
    public void qqSignInGoesOnToNicknameForAFirstLogin() throws Exception {
        // Each test stores its own value under this key before the screens start.
        PrefsUtil.putString("Member-jcnuserid", "a5-qq");
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", "qq-a5-" + System.nanoTime());
        info.put("screen_name", "qq user");
        info.put("access_token", "tok");
        // The QQ sign-in result is set up before the button is tapped, with a fresh uid each run
        // so the account is new.
        UMSocialService.logIn(SHARE_MEDIA.QQ, new Bundle(), info);
        MyLoginActivity login = start(MyLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyLoginActivity.class));
        login.findViewById(R.id.btn_my_login_loginfromqq).performClick();
        idleUntil(login::isFinishing, 8);
        assertEquals("QQ", UserAccountStore.getLoginPlatform());
        // A first QQ login leaves the status at 0, and the login screen then opens the profile
        // editor to ask for a nickname.
        assertEquals("0", UserAccountStore.getStatus());

        MyProfileEditActivity edit = startNext(login, MyProfileEditActivity.class);
        pickAvatar(edit, R.id.img_profileedt_myhead);
        String nick = "小Q" + System.nanoTime() % 10000;
        ((EditText) edit.findViewById(R.id.edt_my_profileedit_nickname)).setText(nick);
        // Saving is done from the title bar's right-hand text. Success must set the nickname and
        // raise the status from 0 to 1.
        edit.findViewById(R.id.common_title_right_layout_text).performClick();
        idleUntil(edit::isFinishing, 8);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(nick, UserAccountStore.getNickname());
        assertEquals("1", UserAccountStore.getStatus());
    }

    @Test
    public void weiboSignInFetchesTheProfileAndLogsInOnTheServer() throws Exception {
        // Starts logged out, so that tapping the head opens the login screen.
        UserAccountStore.clear();
        TabMyActivity tab = start(TabMyActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabMyActivity.class));
        tab.findViewById(R.id.layout_adapter_setting_item_userhead).performClick();
        MyLoginActivity login = startNext(tab, MyLoginActivity.class);
        String uid = "wb-" + System.nanoTime();
        Bundle signIn = new Bundle();
        signIn.putString("uid", uid);
        signIn.putString("access_token", "wb-token");
        signIn.putString("expires_in", "3600");
        // The Weibo authorization result and the profile reply are both set up before the tap. The
        // uid is fresh each run, and the reply's idstr repeats it so the profile matches the
        // signed-in user.
        SsoHandler.authorizeNext(signIn);
        AsyncWeiboRunner.answerNext("{\"idstr\":\"" + uid + "\",\"name\":\"微博用户\"}");
        login.findViewById(R.id.btn_my_login_loginfromsina).performClick();
        idleUntil(login::isFinishing, 8);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("WEIBO", UserAccountStore.getLoginPlatform());
        // Any non-empty user id shows that the server-side login stored an account.
        assertFalse(UserAccountStore.getUserId().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        // The id stored before the attempt must be the same afterwards, so a failed login leaves
        // the account untouched.
        String before = UserAccountStore.getUserId();
        MyLoginActivity login = start(MyLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyLoginActivity.class));
        ((EditText) login.findViewById(R.id.edt_my_login_username)).setText("lily");
        ((EditText) login.findViewById(R.id.edt_my_login_pwd)).setText("nope");
        login.findViewById(R.id.btn_my_login_login).performClick();
        // Waits for the server's error toast itself and not for the screen to close, since a
        // failed login keeps the screen open.
        idleUntil(() -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 8);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(before, UserAccountStore.getUserId());
    }

    @Test
    public void menuIsTakenFromTheCacheWithinTheHourAndRefreshedAfter() throws Exception {
        // A cached menu of two rows, the second one with an icon url, and a refresh time of now,
        // so the tab must use this cache.
        PrefsUtil.putString("key_my_menu_data", "{\"myMenuList\":[{\"title\":\"用户反馈\"},{\"title\":\"缓存行\",\"iconUrl\":\"http://127.0.0.1/i.png\"}]}");
        PrefsUtil.putLong("key_my_refresh_lasttime", System.currentTimeMillis());
        TabMyActivity tab = start(TabMyActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabMyActivity.class));
        ListView list = (ListView) tab.findViewById(R.id.lv_setting);
        // The condition never holds, so this only lets queued work run for the limit of 1. The
        // count is then read once that work has run.
        idleUntil(() -> false, 1);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("缓存行", title(list, 5));

        // Subtracting 3600001 ms puts the refresh time one hour and one millisecond in the past.
        // The tab must then fetch the server menu and write it back to the cache.
        PrefsUtil.putLong("key_my_refresh_lasttime", System.currentTimeMillis() - 3600001L);
        TabMyActivity later = start(TabMyActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabMyActivity.class));
        ListView fresh = (ListView) later.findViewById(R.id.lv_setting);
        idleUntil(() -> "选款师推荐".equals(title(fresh, 5)), 8);
        assertEquals("选款师推荐", title(fresh, 5));
        assertTrue(PrefsUtil.getString("key_my_menu_data", "").contains("选款师推荐"));
    }

    @Test
    public void registerReturnsToLoginWhichGoesOnToTheProfile() throws Exception {
        PrefsUtil.putString("Member-jcnuserid", "a5-register");
        MyLoginActivity login = start(MyLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyLoginActivity.class));
        login.findViewById(R.id.btn_my_login_register).performClick(); // the button is hidden: nothing else starts the screen
        // Peeking leaves the intent in place for startNext to take. The intent is kept so that the
        // register result can be answered to that same request.
        Intent request = shadowOf(login).peekNextStartedActivity();
        MyRegisterActivity register = startNext(login, MyRegisterActivity.class);
        ((EditText) register.findViewById(R.id.edt_my_login_username)).setText("a5-" + System.nanoTime());
        ((EditText) register.findViewById(R.id.edt_my_login_pwd)).setText("pw1");
        ((EditText) register.findViewById(R.id.edt_my_login_pwd2)).setText("pw1");
        register.findViewById(R.id.btn_my_login_register).performClick();
        idleUntil(register::isFinishing, 8);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("BBS", UserAccountStore.getLoginPlatform());
        assertEquals("0", UserAccountStore.getStatus());

        // Delivers the register screen's own result intent as the answer to the login's request.
        // After a registration with status 0, the login opens the profile editor and closes
        // itself.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        startNext(login, MyProfileEditActivity.class);
        assertTrue(login.isFinishing());
    }
}
