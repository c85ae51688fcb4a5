/*
 * Drives the in-app web page end to end under Robolectric, against the test server that ServerTest
 * provides. openFromMyTab clicks a row in the my tab's settings list and starts WebViewActivity
 * with the intent that click produced. page then calls the WebView's app_interface object by
 * reflection, the way the page's script would. Each test reads results back through the shadowed
 * WebView (last loaded URL, headers, client), the activity's started intents and results, and the
 * toasts, dialogs and broadcasts. The member id stored under Member-miei before opening is what
 * the page URL and the feedback request are expected to carry.
 */
package cn.j.guang.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.ServerTest;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.net.RequestManager;
import cn.j.guang.ui.activity.SelectPhotoActivity;
import cn.j.guang.ui.activity.TabMyActivity;
import cn.j.guang.ui.activity.WebViewActivity;

import com.library.util.PrefsUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A web page from the my tab, and the page calling the app through its app_interface bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends ServerTest {

    /** Calls the bridge the way the page's script does: only methods the WebView exposes to it. */
    static Object page(WebView web, String name, Object... args) throws Exception {
        // The bridge is looked up by the name it was registered under, and the shadow hands back
        // the object itself, so calls reach the real implementation.
        Object bridge = shadowOf(web).getJavascriptInterface("app_interface");
        for (Method m : bridge.getClass().getMethods()) {
            // Matches on name and argument count only and takes the first hit. Overloads with the
            // same count are not told apart, so getMethods' order decides between them.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                // A WebView lets script reach only methods annotated with JavascriptInterface, so
                // a matching method without the annotation fails the test instead of being called.
                assertTrue(name + " is not exposed to the page", m.isAnnotationPresent(JavascriptInterface.class));
                // Needed when the bridge's class is not public, since its public methods could not
                // be invoked reflectively from this package otherwise.
                m.setAccessible(true);
                // Whatever the method throws arrives wrapped in InvocationTargetException, which
                // is why the threaded test unwraps it with getCause.
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /**
     * Returns the controller rather than the activity, so a test can keep driving the web screen's
     * lifecycle, as the share test does with pause and resume.
     */
    static ActivityController<WebViewActivity> openFromMyTab(String title) throws Exception {
        TabMyActivity tab = Robolectric.buildActivity(TabMyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabMyActivity.class)).setup().get();
        ListView list = (ListView) tab.findViewById(R.id.lv_setting);
        // the server's rows are in once the loading view is gone
        idleUntil(() -> tab.findViewById(R.id.layout_common_loaing).getVisibility() == View.GONE && list.getAdapter().getCount() > 6, 8);
        // Each row is built afresh through the adapter instead of read from the list's children,
        // so every position is reachable even if it was never laid out; the title must match the
        // row text exactly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.adapter_setting_item_tv);
            if (text != null && title.equals(text.getText().toString())) {
                // Clicking the row's upper layout is what starts the next screen;
                // getNextStartedActivity then takes that intent off the shadow's queue.
                row.findViewById(R.id.layout_adapter_setting_item_above).performClick();
                Intent next = shadowOf(tab).getNextStartedActivity();
                // setup takes the activity through create, start, resume and visible, so its
                // WebView has been told to load the page by the time this returns.
                return Robolectric.buildActivity(WebViewActivity.class, next).setup();
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void myTabPageCallsItsBridge() throws Exception {
        // Stored before the screen opens, because the URL built on opening is expected to carry
        // this id.
        PrefsUtil.putString("Member-miei", "a6-web");
        WebViewActivity web = openFromMyTab("选款师推荐").get();
        WebView view = (WebView) web.findViewById(R.id.activity_webview_web);
        String url = shadowOf(view).getLastLoadedUrl();
        // Both the page path and the member id must appear; the URL doubles as the failure
        // message.
        assertTrue(url, url.contains("/page/pick.html") && url.contains("a6-web"));
        // The page request also sends an extra header named source with the value android.
        assertEquals("android", shadowOf(view).getLastAdditionalHttpHeaders().get("source"));
        assertEquals("选款师推荐", ((TextView) web.findViewById(R.id.common_title_txt)).getText().toString());

        // 0 goes in as an int, so page finds the one-argument method, and the title bar is hidden.
        page(view, "setTitleVisible", 0);
        assertEquals(View.GONE, web.findViewById(R.id.home_title).getVisibility());
        // The profile goes in as JSON text, and getUserInfo must give back JSON holding the same
        // nickName.
        page(view, "updateUserInfo", "{\"id\":\"7\",\"nickName\":\"小七\",\"status\":\"1\"}");
        assertTrue((String) page(view, "getUserInfo"), ((String) page(view, "getUserInfo")).contains("\"nickName\":\"小七\""));

        // choose two pictures: both are uploaded, the page's callback gets their addresses
        page(view, "choosePictureForSNS", "gotPics", 2);
        // The bridge call starts the photo picker for a result; the shadow records that request so
        // its intent can be checked and answered.
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(picture("a"));
        paths.add(picture("b"));
        // Answers with result code 200 and the picked paths under loadimagepath; everything after
        // relies on the activity taking 200 as a completed pick.
        shadowOf(web).receiveResult(pick, 200, new Intent().putStringArrayListExtra("loadimagepath", paths));
        // The uploads run against the test server off the main thread, so the test idles until the
        // page callback has been loaded as a javascript: URL.
        idleUntil(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:gotPics"), 10);
        String js = shadowOf(view).getLastLoadedUrl();
        // The callback receives one single-quoted JSON array of exactly two http addresses, each
        // containing /upload/.
        assertTrue(js, js.matches("javascript:gotPics\\('\\[\"http[^\"]+/upload/[^\"]+\",\"http[^\"]+/upload/[^\"]+\"\\]'\\)"));
        assertEquals(View.GONE, web.findViewById(R.id.uploadlayout).getVisibility());

        // feedback from the page reaches the server
        List<String> sent = new ArrayList<String>();
        // Registered before the call so the feedback request is recorded first; sent.get(0)
        // depends on no other request finishing in between.
        RequestManager.requestQueue.addRequestFinishedListener(r -> sent.add(r.getUrl()));
        page(view, "uploadFeedback", "页面太慢", "13800000000");
        // The test treats the activity finishing as the end of the submit, and only then checks
        // the toast and the recorded URL.
        idleUntil(web::isFinishing, 8);
        assertEquals("您的意见已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        // The request uses the comment method, with the stored member id as uid and the typed text
        // in content.
        assertTrue(sent.toString(), sent.get(0).contains("?method=comment&uid=a6-web&content="));
    }

    @Test
    public void linkToAnotherSiteGetsNoUserIdAndItsPageNoProfile() throws Exception {
        PrefsUtil.putString("Member-miei", "a6-web");
        WebViewActivity web = openFromMyTab("选款师推荐").get();
        WebView view = (WebView) web.findViewById(R.id.activity_webview_web);
        // Calling the installed client directly is how a followed link is simulated here.
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A link on the test server's own host is loaded with the member id added.
        client.shouldOverrideUrlLoading(view, System.getProperty("guang.server") + "/page/skin.html");
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("a6-web"));
        // A link to any other host is loaded exactly as given, with no id.
        client.shouldOverrideUrlLoading(view, "http://other.example/a.html");
        assertEquals("http://other.example/a.html", shadowOf(view).getLastLoadedUrl());
        // Once a page off the server's host starts, getUserInfo gives an empty string, even though
        // a profile was stored for earlier pages.
        client.onPageStarted(view, "http://other.example/a.html", null);
        assertEquals("", page(view, "getUserInfo"));
    }

    @Test
    public void pageSharesSignsInWithQqAndShowsTheTabBar() throws Exception {
        ActivityController<WebViewActivity> screen = openFromMyTab("肤色测试");
        WebViewActivity web = screen.get();
        PrefsUtil.put("unlock_nomatter_sharesucc", 0);
        WebView view = (WebView) web.findViewById(R.id.activity_webview_web);
        // This page shows the share button in the title bar.
        assertEquals(View.VISIBLE, web.findViewById(R.id.activity_webview_share).getVisibility());

        // a share that went through: back on the page, the page's result address is loaded once
        UMSocialService.answerShares(200);
        page(view, "shareToCircle", "{\"shareTitle\":\"测测你的肤色\",\"shareUrl\":\"http://m.example/skin\",\"result\":\""
                + System.getProperty("guang.server") + "/page/skin-result.html\"}");
        // Runs what the share posted to the main looper, so its outcome is in before the code
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
        // Later shares report 40000, so nothing after this counts as another successful share.
        UMSocialService.answerShares(40000);
        // 1 marks a share that succeeded and whose result page has not yet been loaded.
        assertEquals(1, ShareHelper.shareStatus);
        // Resuming is when the pending result is acted on: the result address is loaded and the
        // status drops back to 0.
        screen.pause().resume();
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("/page/skin-result.html"));
        assertEquals(0, ShareHelper.shareStatus);

        Bundle auth = new Bundle();
        auth.putString("uid", "qq-77");
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", "qq-77");
        info.put("screen_name", "小Q");
        // Primes UMSocialService with the auth bundle and user info that the next QQ login
        // returns.
        UMSocialService.logIn(SHARE_MEDIA.QQ, auth, info);
        // onLogin is the name of the page function that receives the login result.
        page(view, "loginWithQQ", "onLogin");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(view).getLastLoadedUrl();
        // The callback gets a double-quoted string argument holding the screen name and the
        // platform.
        assertTrue(js, js.startsWith("javascript:onLogin(\"") && js.contains("小Q") && js.contains("qq"));

        page(view, "setTabVisible", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.findViewById(R.id.home_tab).getVisibility());
        page(view, "setMainTabVisible", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding the main tab is announced to the rest of the app by broadcast; the most recent
        // broadcast is the one checked.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent hide = sent.get(sent.size() - 1);
        assertEquals("cn.j.guang.maintabhidden", hide.getAction());
        // The default is true, so the check also fails if the extra is missing.
        assertFalse(hide.getBooleanExtra("maintabvisible", true));
        page(view, "backToApp");
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgeThreadCallsShowShareMenuAndToast() throws Exception {
        WebViewActivity web = openFromMyTab("选款师推荐").get();
        WebView view = (WebView) web.findViewById(R.id.activity_webview_web);
        Throwable[] failed = new Throwable[1];
        // WebView calls bridge methods on a thread of its own rather than the main thread, and
        // this thread reproduces that, so any UI work the methods do must be posted.
        Thread bridge = new Thread(() -> {
            try {
                page(view, "showShareButton", "{\"shareTitle\":\"选款师推荐\",\"shareUrl\":\"http://m.example/pick\"}");
                page(view, "feedbackToQQ", "12345");
            } catch (Exception e) {
                failed[0] = e.getCause(); // what the method threw
            }
        });
        bridge.start();
        bridge.join();
        // null means neither call threw on the background thread.
        assertEquals(null, failed[0]);
        // Runs the UI work the two calls posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_menu_cancel).isShown());
        assertEquals("您当前未安装QQ", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes a real 40 by 30 JPEG at quality 90 into the cache directory and returns its absolute
     * path, so the upload has an actual image; reusing a name overwrites the earlier file.
     */
    static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
