/*
 * Tests sharing from the feed, from the detail page and from the Weibo editor, and the rule that a
 * share-to-unlock only unlocks after a successful share. Before each test, the share status is
 * reset to 0 and a listener records the url of every finished request, so the stats request a
 * share sends can be found. A share channel is chosen by tapping it in the latest dialog. Sign-in
 * and SDK replies are set up before the taps that need them. After each test, the share answer is
 * set back to 40000, so a successful share does not carry over into the next test.
 */
package cn.j.guang.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.ServerTest;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.ShareInfoEntity;
import cn.j.guang.entity.ShiyiListEntity;
import cn.j.guang.net.RequestManager;
import cn.j.guang.ui.activity.DetailActivity;
import cn.j.guang.ui.activity.TabDailyNewActivity;
import cn.j.guang.ui.activity.WeiboShareActivity;

import com.library.pulltorefresh.PullToRefreshListView;
import com.library.util.PrefsUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing from the feed and the detail page through the share menu, and the share-to-unlock rule. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ServerTest {

    /**
     * Synchronized because the request listener adds to it while sentWith streams over it during
     * the wait.
     */
    final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void watchRequests() {
        // Reset so that the 1 or -1 checked later can only come from this test's own share.
        ShareHelper.shareStatus = 0;
        RequestManager.requestQueue.addRequestFinishedListener(r -> sent.add(r.getUrl()));
    }

    @After
    public void cancelledAgain() {
        UMSocialService.answerShares(40000);
    }

    static void pick(int channel) {
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(channel).performClick();
        assertFalse(menu.isShowing());
        // Once the menu is dismissed, the main looper is idled so that the share callbacks posted
        // by the chosen channel run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String sentWith(String part) throws Exception {
        idleUntil(() -> sent.stream().anyMatch(u -> u.contains(part)), 8);
        // Falls back to a message naming the missing part, so that a failed assertion shows what
        // was never sent.
        return sent.stream().filter(u -> u.contains(part)).findFirst().orElse("nothing sent with " + part);
    }

    @Test
    public void feedItemSharedToQqCountsTheShare() throws Exception {
        PrefsUtil.putString("Member-miei", "a6-share");
        TabDailyNewActivity home = Robolectric.buildActivity(TabDailyNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabDailyNewActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.activity_home_timeline_listview)).getRefreshableView();
        idleUntil(() -> list.getAdapter().getCount() > 2, 8);
        shareButton(list).performClick();

        // 200 is the answer the tests pair with a share that goes through. It is set before the
        // channel is picked.
        UMSocialService.answerShares(200);
        pick(R.id.layout_dialog_qqfriend);
        assertEquals(1, ShareHelper.shareStatus);
        String stat = sentWith("action=share");
        // The stats url must carry the share action, the stored user id a6-share, the Stream
        // origin and the channel qq.
        assertTrue(stat, stat.contains("?method=commonStats&action=share&typeId=") && stat.contains("&uid=a6-share&actionFrom=Stream")
                && stat.contains("&t=qq"));
    }

    @Test
    public void detailSharedToWeiboSignsInThenSendsFromTheWeiboEditor() throws Exception {
        Activity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("detail-intent", "1003")
                .putExtra("detail-intent-session", "item_1003").putExtra("detail-action-from", "Stream")).setup().get();
        idleUntil(() -> detail.findViewById(R.id.activity_detail_loading).getVisibility() != View.VISIBLE, 10);
        detail.findViewById(R.id.activity_detail_share_0).performClick();
        Bundle signIn = new Bundle();
        signIn.putString("uid", "9001");
        signIn.putString("access_token", "token-a6");
        signIn.putString("expires_in", "3600");
        // The Weibo sign-in result is set up before the channel is tapped, because the tap signs
        // in first and then opens the Weibo editor.
        SsoHandler.authorizeNext(signIn);
        pick(R.id.layout_dialog_sina);

        Intent editor = shadowOf(detail).getNextStartedActivity();
        assertEquals(WeiboShareActivity.class.getName(), editor.getComponent().getClassName());
        // The profile reply is queued before the editor is built, since the editor loads the
        // user's name as it starts.
        AsyncWeiboRunner.answerNext("{\"idstr\":\"9001\",\"name\":\"微博小六\"}");
        Activity weibo = Robolectric.buildActivity(WeiboShareActivity.class, editor).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微博小六", ((TextView) weibo.findViewById(R.id.username)).getText().toString());
        assertEquals("碎花雪纺连衣裙，百搭好穿。", ((EditText) weibo.findViewById(R.id.sharecontent)).getText().toString());
        // Reply to the status post. A success must set the share status to 1, show the toast and
        // close the editor.
        AsyncWeiboRunner.answerNext("{\"idstr\":\"77\"}");
        weibo.findViewById(R.id.sendshare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShareHelper.shareStatus);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(weibo.isFinishing());
    }

    /** The Weibo editor, keeping the status it sends. */
    public static class SentStatus extends WeiboShareActivity {
        static String status;

        @Override
        public void postStatus(String content, String lat, String _long, com.sina.weibo.sdk.net.RequestListener listener) {
            status = content;
        }

        @Override
        public void postStatusWithImage(String content, android.graphics.Bitmap bitmap, String lat, String _long,
                com.sina.weibo.sdk.net.RequestListener listener) {
            status = content;
        }
    }

    static String sentToWeibo(String shareUrl, String shareImage) {
        // Saves a token that expires an hour from now, so the editor starts already signed in.
        com.sina.weibo.sdk.auth.Oauth2AccessToken token = new com.sina.weibo.sdk.auth.Oauth2AccessToken();
        token.setUid("9001");
        token.setToken("token-a6");
        token.setExpiresTime(System.currentTimeMillis() + 3600000);
        cn.j.guang.weibo.WeiboTokenStore.saveToken(org.robolectric.RuntimeEnvironment.getApplication(), token);
        ShareInfoEntity info = new ShareInfoEntity();
        info.shareDesc = "碎花雪纺连衣裙";
        info.shareUrl = shareUrl;
        info.shareImage = shareImage;
        AsyncWeiboRunner.answerNext("{\"idstr\":\"9001\",\"name\":\"微博小六\"}");
        Activity weibo = Robolectric.buildActivity(SentStatus.class, new Intent().putExtra("weiboinfo", info)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        weibo.findViewById(R.id.sendshare).performClick();
        return SentStatus.status;
    }

    @Test
    public void weiboStatusCarriesTheLinkBesideALocalPictureAndNoNullWithoutOne() throws Exception {
        String picture = cn.j.guang.forum.ForumTest.picture("weibo.png", 0xffff0000);
        // With a local picture, the status is the description, a space and the share link.
        assertEquals("碎花雪纺连衣裙 http://www.shop.example/m/product/1003", sentToWeibo("http://www.shop.example/m/product/1003", picture));
        // With neither link nor picture, the text must not contain the word null.
        assertFalse(sentToWeibo(null, null).contains("null"));
    }

    @Test
    public void unlockShareUnlocksOnlyWhenTheShareWentThrough() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The unlock id matches the item's id 502. With unlock_nomatter_sharesucc at 0, the unlock
        // depends on the share succeeding.
        PrefsUtil.put("key-trynew-unlock-id", "502");
        PrefsUtil.put("unlock_nomatter_sharesucc", 0);
        ShareInfoEntity info = new ShareInfoEntity();
        info.itemId = "502";
        info.actionFrom = ActionFrom.Dressing;

        // No 200 answer has been set yet in this test, so the share fails, the status is -1 and
        // nothing is unlocked.
        ShareHelper.share(screen, info, 2, false, 0, false, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, ShareHelper.shareStatus);

        UMSocialService.answerShares(200);
        ShareHelper.share(screen, info, 2, false, 0, false, 2);
        // With 200 set, the same share succeeds. The unlock broadcast then carries back a bean
        // with one item, and only the successful share sent a stats request.
        idleUntil(() -> unlocked() != null, 8);
        assertEquals(1, ShareHelper.shareStatus);
        ShiyiListEntity back = (ShiyiListEntity) unlocked().getSerializableExtra("unlock_return_bean");
        assertEquals(1, back.itemList.size());
        assertEquals(1, sent.stream().filter(u -> u.contains("action=share")).count());
    }

    /** The share button of the first feed row that shows one. */
    static View shareButton(ListView list) {
        // Starts after the header views, and for each row tries the new share id and then the old
        // one. The first share view that is visible and has a click listener is returned.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[] {R.id.adapter_timeline_share_new, R.id.adapter_timeline_share}) {
                View share = row.findViewById(id);
                if (share != null && share.getVisibility() == View.VISIBLE && share.hasOnClickListeners()) {
                    return share;
                }
            }
        }
        // Reached when no row has a usable share view, which fails the calling test.
        throw new AssertionError("no row offers sharing");
    }

    static Intent unlocked() {
        // Looks through the broadcasts the app has sent so far and returns the first one with the
        // unlock action, or null while there is none.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("cn.j.guang.unlock".equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }
}
