/*
 * Robolectric tests of the forum: tab three inside MainTabActivity, circles, topic lists and their
 * paging, writing topics with pictures, camera, emoji and voice input, a topic's floors with
 * replies, landlord filter, sort and report, messages and letters, gold eggs and deep links. start
 * and startNext build each screen from the intent the previous one started, checking its target
 * class first. layout gives the window a fixed 480 by 2400 size so list rows exist, and row
 * scrolls a list until a row with the wanted text is a child. server and post act as another user
 * straight against the stub server, and logIn signs in through the login screen under a fresh
 * Member-jcnuserid session. texts, floorTexts and topicTexts turn adapter contents into '|'-joined
 * strings for comparison.
 */
package cn.j.guang.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.RealTabShadows;
import cn.j.guang.ServerTest;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.CirclePostActivity;
import cn.j.guang.ui.activity.SelectPhotoActivity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.MainTabActivity;
import cn.j.guang.ui.activity.MsgSysDetialActivity;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.TabCircleActivity;

import com.library.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Tab 3 and its circles, topic lists, writing a topic, a topic's floors and replies, messages. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest extends ServerTest {

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The target class is checked before the activity is built, so a wrong screen fails here. The
     * intent is consumed from the queue.
     */
    static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /**
     * Measures and lays out the whole window at exactly 480 by 2400 so lists create their child
     * rows. Tests call it again after data changes so the new rows exist.
     */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
    }

    /** Logs in through the login screen, as a user does from any login gate. */
    static void logIn(String user, String password) throws Exception {
        // nanoTime gives each login a new device session, so server state such as messages and
        // eggs starts fresh for each test.
        PrefsUtil.putString("Member-jcnuserid", "forum-" + user + System.nanoTime());
        // The static listener is cleared before the screen opens, so only the screen's own
        // handling runs when this login finishes.
        MyLoginActivity.positionListener = null;
        logIn(start(MyLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyLoginActivity.class)), user, password);
    }

    static void logIn(MyLoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.edt_my_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_my_login_pwd)).setText(password);
        login.findViewById(R.id.btn_my_login_login).performClick();
        // The login screen finishes itself on success, and that is what the test waits for.
        idleUntil(login::isFinishing, 8);
    }

    /** The latest toast's text, plain or under an icon (ToastUtil.showIconToast). */
    static String toast() {
        // The method returns an empty string when no toast has been shown yet.
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return "";
        }
        // An icon toast has a ViewGroup view whose last child is the text. Any other toast falls
        // back to Robolectric's recorded text.
        if (t.getView() instanceof ViewGroup) {
            ViewGroup v = (ViewGroup) t.getView();
            return ((TextView) v.getChildAt(v.getChildCount() - 1)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row holding the text, as the user sees it: a list is scrolled until the row shows. */
    static View row(ViewGroup list, int textId, String text) {
        // Each pass first checks the current children for textId containing text. It then selects
        // position p and lays the list out again, so a later pass sees other rows.
        for (int p = 0; ; p++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(textId);
                if (t != null && t.getText().toString().contains(text)) {
                    return list.getChildAt(i);
                }
            }
            // A plain ViewGroup is searched only once. A ListView is searched until p reaches its
            // count, after which the method fails with the missing text.
            if (!(list instanceof ListView) || p >= ((ListView) list).getCount()) {
                break;
            }
            ((ListView) list).setSelection(p);
            // The list is measured and laid out again at its current size, so the new selection's
            // children are created.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    @Config(shadows = {RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
            RealTabShadows.RealTabSpec.class, RealTabShadows.NoSdkSandboxActivities.class})
    public void tabThreeCircleTopicListTopicReply() throws Exception {
        logIn("lily", "secret1");
        MainTabActivity main = start(MainTabActivity.class, new Intent());
        // The tab button switches to tab three, whose activity is then fetched by its tag.
        main.findViewById(R.id.rdo_tab_sns).performClick();
        TabCircleActivity tab = (TabCircleActivity) main.getLocalActivityManager().getActivity("tab sns");
        // Layout runs once before the circles are found and again after they load, so their rows
        // exist as children.
        layout(main);
        ViewGroup pager = tab.findViewById(R.id.pager);
        // The pager's first page holds the my-circles list, and android.R.id.list is the ListView
        // inside it.
        ListView circles = pager.getChildAt(0).findViewById(R.id.circle_list_view_my).findViewById(android.R.id.list);
        idleUntil(() -> circles.getAdapter() != null && circles.getAdapter().getCount() > 3, 8);
        layout(main);
        // Tapping the bottom area of the circle's row starts CircleListActivity.
        row(circles, R.id.circle_title, "通勤穿搭").findViewById(R.id.layout_recommend_bottom).performClick();

        CircleListActivity list = startNext(tab, CircleListActivity.class);
        ListView topics = list.findViewById(R.id.activity_home_timeline_listview).findViewById(android.R.id.list);
        // topicTexts reads the adapter, so this wait does not depend on layout.
        idleUntil(() -> topicTexts(topics).contains("平底鞋"), 8);
        layout(list);
        assertEquals("通勤穿搭", ((TextView) list.findViewById(R.id.name_category_head_view)).getText().toString());
        View topic = row(topics, R.id.title, "平底鞋");
        // getPositionForView gives the adapter position, header rows included, for the item click.
        topics.performItemClick(topic, topics.getPositionForView(topic), 0);

        GroupDetailActivity detail = startNext(list, GroupDetailActivity.class);
        ListView floors = detail.findViewById(R.id.list_view_activity_group_detail).findViewById(android.R.id.list);
        idleUntil(() -> floors.getAdapter().getCount() > 1, 8); // row 0 is the pull header
        layout(detail);
        // The first floor of the topic is labelled as the topic starter's.
        assertTrue(((TextView) row(floors, R.id.content_activity_group_detail, "平底鞋").findViewById(R.id.floor_activity_group_detail)).getText().toString().contains("楼主"));
        ((EditText) detail.findViewById(R.id.input_editText_activity_group_detail)).setText("推荐一双乐福鞋");
        // Sending needs the logged-in session set by logIn above.
        detail.findViewById(R.id.send_button_activity_group_detail).performClick();
        // A successful reply appends a floor, taking the count past 2.
        idleUntil(() -> floors.getAdapter().getCount() > 2, 8);
        assertTrue(toast(), toast().startsWith("回复成功"));
        layout(detail);
        // The new reply is floor 2, directly after the opening floor.
        assertEquals("2楼", ((TextView) row(floors, R.id.content_activity_group_detail, "推荐一双乐福鞋").findViewById(R.id.floor_activity_group_detail)).getText().toString());

        // the topic list's message button opens the forum on its messages
        list.findViewById(R.id.layout_rdb_msg_redpoint).performClick();
        // The message button starts TabCircleSchemeActivity from the topic list.
        cn.j.guang.ui.activity.TabCircleSchemeActivity messages = startNext(list, cn.j.guang.ui.activity.TabCircleSchemeActivity.class);
        // Page 1 of that screen's pager is the messages page.
        assertEquals(1, ((android.support.v4.view.ViewPager) messages.findViewById(R.id.pager)).getCurrentItem());
    }

    /** What requestStartConfig stores from a start config marking the forum tab with a red corner. */
    static void bbsRedCorner() {
        // syncRedCorners stores the given corner list. Id 19 with location Bbs marks the forum
        // tab.
        cn.j.guang.entity.StartConfigRedCornerEntity bbs = new cn.j.guang.entity.StartConfigRedCornerEntity();
        bbs.id = 19;
        bbs.location = "Bbs";
        cn.j.guang.data.StartConfigManager.syncRedCorners(java.util.Collections.singletonList(bbs));
    }

    @Test
    @Config(shadows = {RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
            RealTabShadows.RealTabSpec.class, RealTabShadows.NoSdkSandboxActivities.class})
    public void bbsRedCornerButtonOpensForumTab() throws Exception {
        bbsRedCorner();
        MainTabActivity main = start(MainTabActivity.class, new Intent());
        View redPoint = main.findViewById(R.id.rdo_tab_sns_redpoint);
        // The red point shows over the tab bar in place of a plain tab.
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        // Tapping the point switches to tab sns itself, hides the point and leaves the normal tab
        // button visible.
        redPoint.performClick();
        assertTrue(main.getLocalActivityManager().getActivity("tab sns") instanceof TabCircleActivity);
        assertEquals(View.GONE, redPoint.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rdo_tab_sns).getVisibility());
    }

    @Test
    public void bbsRedCornerOnASubScreenBarSendsToTheForumTab() throws Exception {
        bbsRedCorner();
        Activity detail = start(cn.j.guang.ui.activity.DetailActivity.class, new Intent().putExtra("detail-intent", "1003"));
        // On a detail screen this other red point stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_common_tab_shiyiredpoint).getVisibility());
        // On a sub-screen the red point cannot switch tabs itself. It broadcasts
        // cn.j.guang.tabsns, checked as the last broadcast sent.
        detail.findViewById(R.id.rdo_tab_sns_redpoint).performClick();
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("cn.j.guang.tabsns", sent.get(sent.size() - 1).getAction());
    }

    /** A picture file as the album or the camera leaves it. */
    public static String picture(String name, int color) throws Exception {
        // Writes a 40 by 30 bitmap of one color as a PNG into the cache directory and returns its
        // path. The quality of 100 makes no difference for PNG.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void postTopicWithTwoPictures() throws Exception {
        logIn("lily", "secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleListActivity.class);
        // The circle id travels under CircleListActivity.groupIdKey as a string.
        open.putExtra(CircleListActivity.groupIdKey, "53");
        CircleListActivity list = start(CircleListActivity.class, open);
        ListView topics = list.findViewById(R.id.activity_home_timeline_listview).findViewById(android.R.id.list);
        idleUntil(() -> topics.getAdapter().getCount() > 3, 8);
        list.findViewById(R.id.circle_post_button).performClick();

        CirclePostActivity post = startNext(list, CirclePostActivity.class);
        post.findViewById(R.id.add_pic_post).performClick();
        ViewGroup grid = post.findViewById(R.id.add_picture_view);
        // After layout, the first child of the grid's first cell is the add-picture button, which
        // starts SelectPhotoActivity.
        layout(post);
        ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        Intent pick = shadowOf(post).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
        java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
        paths.add(picture("a.png", 0xffff0000));
        paths.add(picture("b.png", 0xff0000ff));
        Intent picked = new Intent();
        // The picked paths go under both keys and are delivered with result code 200 to the post
        // screen's pick request.
        picked.putStringArrayListExtra("loadimagepath", paths);
        picked.putStringArrayListExtra("selectItemsPreview", paths);
        shadowOf(post).receiveResult(pick, 200, picked);
        EditText text = post.findViewById(R.id.post_content);
        // Robolectric's setCurrentFocus marks the text field as focused before the text is typed.
        shadowOf(post).setCurrentFocus(text);
        text.setText("护肤第一步是清洁，分享两款洁面");
        post.findViewById(R.id.right_post_button).performClick();
        // The post screen finishes itself once the topic is sent.
        idleUntil(post::isFinishing, 10);
        assertEquals("发帖成功 金币+2", toast());
        // The upload tip reads two of two once both pictures are uploaded.
        assertEquals("正在上传(2/2)", text(post.getWindow().getDecorView(), R.id.uploadtip));

        // The topic list refreshes while it stays alive behind the post screen. More than four
        // rows means the new topic is there.
        idleUntil(() -> topics.getAdapter().getCount() > 4, 8);
        layout(list);
        View row = row(topics, R.id.title, "分享两款洁面");
        // The new topic's row shows one picture view for each uploaded picture.
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.pic_layout)).getChildCount());
    }

    /** What another user does on another device, straight against the server. */
    static String server(String path) throws Exception {
        // GETs the path from the stub server and returns the body as UTF-8 text. readAllBytes
        // needs Java 9 or later.
        java.net.URL url = new java.net.URL(System.getProperty("guang.server") + path);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Taps the button of the latest bottom menu (BottomButtonDialog) showing the text. */
    static void tapMenu(String text) {
        // The first child of the dialog's content view holds the menu buttons as TextViews.
        // contentEquals compares each button's CharSequence text, and the method fails if no
        // button matches.
        ViewGroup buttons = (ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        buttons = (ViewGroup) buttons.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (text.contentEquals(((TextView) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void messagesAfterLoginAndReplyToOne() throws Exception {
        String other = "forum-other-" + System.nanoTime();
        // The other account logs in under its own device session.
        server("/api/accountLogin?userSign=mia&passWord=secret2&jcnuserid=" + other);
        // The reply goes to topic 601 in group 51. The content is URL-encoded and is matched on
        // the message row below.
        server("/api/reply_topic?rootId=601&groupId=51&content=%E8%A1%AC%E8%A1%AB%E5%93%AA%E4%B9%B0%E7%9A%84&jcnuserid=" + other);
        logIn("lily", "secret1");
        // The forum tab is started on its own here, outside the main tab host.
        TabCircleActivity tab = start(TabCircleActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabCircleActivity.class));
        // the poll finds the unread reply: a red count stands in for the messages switch
        View redPoint = tab.findViewById(R.id.layout_rdb_msg_redpoint);
        // The unread poll runs asynchronously, so the test waits for the red count.
        idleUntil(() -> redPoint.getVisibility() == View.VISIBLE, 8);
        assertEquals("1", text(redPoint, R.id.msg_numbers));
        // While the red count shows, the messages switch itself is hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.rdb_msg).getVisibility());
        // Tapping the count hides it and turns the pager to messages, page 1.
        redPoint.performClick();
        assertEquals(View.GONE, redPoint.getVisibility());
        assertEquals(1, ((android.support.v4.view.ViewPager) tab.findViewById(R.id.pager)).getCurrentItem());
        // Three parents up from layout_my is the messages page that also holds the reply input and
        // send button.
        ViewGroup center = (ViewGroup) tab.findViewById(R.id.layout_my).getParent().getParent().getParent();
        ListView mine = center.findViewById(R.id.circle_list_view_my).findViewById(android.R.id.list);
        // More than two adapter rows means the message has loaded among the header and footer
        // rows.
        idleUntil(() -> mine.getAdapter().getCount() > 2, 8);
        layout(tab);
        View message = row(mine, R.id.content_sns_msg_my, "衬衫哪买的");
        assertTrue(((TextView) message.findViewById(R.id.replycontent_sns_msg_my)).getText().toString().startsWith("回复我的主题: 分享一套周一的通勤搭配"));
        // The message click opens a bottom menu, and the reply option is picked from it.
        mine.performItemClick(message, mine.getPositionForView(message), 0);
        tapMenu("回复评论");
        ((EditText) center.findViewById(R.id.input_editText_activity_group_detail)).setText("在商品页有链接");
        // Sending uses the page's own reply box, with no detail screen.
        center.findViewById(R.id.send_button_activity_group_detail).performClick();
        idleUntil(() -> toast().startsWith("回复成功"), 8);
        // The toast reports the reply with one coin.
        assertEquals("回复成功 金币+1", toast());
        // Seen from the other account, the reply has reached its messages.
        assertTrue(server("/api/myMessageV2?jcnuserid=" + other).contains("在商品页有链接"));

        // a new reply while the system tab is open puts a red point on the mine tab until it is opened
        server("/api/reply_topic?rootId=601&groupId=51&content=%E8%B0%A2%E8%B0%A2&jcnuserid=" + other);
        View myPoint = center.findViewById(R.id.tab_my_redpoint);
        // The new reply is posted while the system tab is open, so the poll marks the mine tab.
        center.findViewById(R.id.tab_sys).performClick();
        idleUntil(() -> myPoint.getVisibility() == View.VISIBLE, 8);
        assertEquals(View.VISIBLE, myPoint.getVisibility());
        center.findViewById(R.id.tab_my).performClick();
        // Opening the mine tab clears its red point.
        idleUntil(() -> myPoint.getVisibility() == View.GONE, 8);
        assertEquals(View.GONE, myPoint.getVisibility());
    }

    @Test
    public void systemLetterReplyThenDelete() throws Exception {
        logIn("newbie", "secret3");
        TabCircleActivity tab = start(TabCircleActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabCircleActivity.class));
        tab.findViewById(R.id.rdb_msg).performClick();
        tab.findViewById(R.id.tab_sys).performClick();
        ListView sys = tab.findViewById(R.id.circle_list_view_sys).findViewById(android.R.id.list);
        // More than three rows means the system messages have loaded among the header and footer
        // rows.
        idleUntil(() -> sys.getAdapter().getCount() > 3, 8);
        layout(tab);
        View letter = row(sys, R.id.title_sns_msg_sys, "私信");
        // A letter row shows a reply button.
        assertEquals(View.VISIBLE, letter.findViewById(R.id.replybtn_sns_msg_my).getVisibility());
        sys.performItemClick(letter, sys.getPositionForView(letter), 0);

        MsgSysDetialActivity detail = startNext(tab, MsgSysDetialActivity.class);
        // The detail screen shows its letter layout for a letter.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_sys_detial_letter).getVisibility());
        ListView talk = detail.findViewById(R.id.circle_list_view_sys);
        idleUntil(() -> talk.getAdapter().getCount() > 1, 8);
        ((EditText) detail.findViewById(R.id.input_editText_activity_group_detail)).setText("收到，谢谢");
        // The reply is appended to the talk list, taking its count past 2.
        detail.findViewById(R.id.send_button_activity_group_detail).performClick();
        idleUntil(() -> talk.getAdapter().getCount() > 2, 8);
        assertEquals("回复成功", toast());
        layout(detail);
        // The new row shows the sender's level text.
        assertEquals("秀女", ((TextView) row(talk, R.id.content_sns_msg_sys, "收到，谢谢").findViewById(R.id.operator_level_text)).getText().toString());

        // On the letter screen this button deletes the letter, and the screen then finishes.
        detail.findViewById(R.id.land_loard_button_activity_group_detail).performClick();
        idleUntil(detail::isFinishing, 8);
        assertEquals("删除成功", toast());
        int before = sys.getAdapter().getCount();
        // The tab is handed the detail's result intent as if the detail had returned. The tab then
        // drops the letter from its list, one row fewer.
        shadowOf(tab).receiveResult(new Intent(tab, MsgSysDetialActivity.class), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(before - 1, sys.getAdapter().getCount());
        // The server's system messages no longer contain the letter.
        assertTrue(!server("/api/sysMessage?jcnuserid=" + PrefsUtil.getString("Member-jcnuserid", "")).contains("管理员来信"));

        // the deleted letter opened again from an old list: no talk loads, and send does nothing
        MsgSysDetialActivity again = start(MsgSysDetialActivity.class, detail.getIntent());
        // A condition that is never true makes idleUntil idle for its whole bound, giving any load
        // time to finish.
        idleUntil(() -> false, 1);
        ((EditText) again.findViewById(R.id.input_editText_activity_group_detail)).setText("还在吗");
        again.findViewById(R.id.send_button_activity_group_detail).performClick();
        // Send leaves the input text as typed.
        assertEquals("还在吗", text(again.getWindow().getDecorView(), R.id.input_editText_activity_group_detail));
    }

    @Test
    public void editorCountsWithoutEmojiTakesVoiceInput() throws Exception {
        logIn("lily", "secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CirclePostActivity.class);
        open.putExtra("groupId", "52");
        CirclePostActivity post = start(CirclePostActivity.class, open);
        EditText text = post.findViewById(R.id.post_content);
        shadowOf(post).setCurrentFocus(text);
        text.setText("好看");
        // The cursor is placed after the two typed characters, so the emoji is inserted at the
        // end.
        text.setSelection(2);
        post.findViewById(R.id.keyboed_emoji).performClick();
        assertEquals(View.VISIBLE, post.findViewById(R.id.emoji_layout).getVisibility());
        layout(post);
        android.widget.GridView emojis = post.findViewById(R.id.Emoji_GridView);
        cn.j.guang.entity.emoji.EmojiBase smile = (cn.j.guang.entity.emoji.EmojiBase) emojis.getItemAtPosition(0);
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        // An emoji goes into the text as "[:" followed by its prefix, its text and ":]".
        String code = "[:" + smile.getPrefixEmoji() + smile.getEmojiText() + ":]";
        assertEquals("好看" + code, text.getText().toString());
        post.findViewById(R.id.right_post_button).performClick();
        // Emoji do not count towards the minimum of five characters, so two characters plus an
        // emoji are refused.
        assertEquals("内容长度(除表情)少于5字,请重新输入", ShadowToast.getTextOfLatestToast());

        // A result is given to the recognizer dialog before the voice button opens it. Its words,
        // ws then cw then w, are joined in order onto the end of the text.
        com.iflytek.cloud.ui.RecognizerDialog.giveResult(new com.iflytek.cloud.RecognizerResult(
                "{\"ws\":[{\"cw\":[{\"w\":\"小个子\"}]},{\"cw\":[{\"w\":\"也能穿长裙\"}]}]}"));
        post.findViewById(R.id.keyboed_sound).performClick();
        // More than ten characters means the recognized words have arrived.
        idleUntil(() -> text.length() > 10, 4);
        assertEquals("好看" + code + "小个子也能穿长裙", text.getText().toString());
        post.findViewById(R.id.right_post_button).performClick();
        idleUntil(post::isFinishing, 8);
        assertEquals("发帖成功 金币+2", toast());
        // The server's topic list for group 52 holds the emoji code followed by the spoken text.
        assertTrue(server("/api/newPostListV3?group_id=52&pageRecord=").contains(code + "小个子也能穿长裙"));
    }

    @Test
    public void postButtonGatesAndFirstTopicGoldEgg() throws Exception {
        // The local account store is cleared and a fresh session is set, so the post button meets
        // the login gate.
        cn.j.guang.data.UserAccountStore.clear();
        PrefsUtil.putString("Member-jcnuserid", "forum-gates-" + System.nanoTime());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleListActivity.class);
        open.putExtra(CircleListActivity.groupIdKey, "54");
        CircleListActivity list = start(CircleListActivity.class, open);
        list.findViewById(R.id.circle_post_button).performClick();
        // The login screen is the one the gate started, filled in and waited on through logIn.
        logIn(startNext(list, MyLoginActivity.class), "newbie", "secret3");
        // a new account is sent on to fill in its profile, over the post screen the gate opened
        assertEquals(cn.j.guang.ui.activity.MyProfileEditActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The post screen comes after the profile editor in the started-intent queue, so it is
        // read second.
        CirclePostActivity post = startNext(list, CirclePostActivity.class);
        EditText text = post.findViewById(R.id.post_content);
        shadowOf(post).setCurrentFocus(text);
        text.setText("第一次发帖，请多关照");
        post.findViewById(R.id.right_post_button).performClick();
        ViewGroup eggLayout = post.findViewById(R.id.gold_view_layout);
        // The egg view is added to gold_view_layout after the post succeeds.
        idleUntil(() -> eggLayout.getChildCount() > 0, 8);
        assertEquals("发帖成功 金币+2", toast());
        assertEquals("恭喜获得金蛋", ((TextView) eggLayout.findViewById(R.id.title)).getText().toString());
        // The hammer becomes visible before the egg can be tapped. The idle that follows lets its
        // animation settle.
        idleUntil(() -> eggLayout.findViewById(R.id.hammer_img).getVisibility() == View.VISIBLE, 4);
        idleUntil(() -> false, 1);
        // The egg id is read from CirclePostActivity's static goldenEgg before tapping, for the
        // server check below.
        String eggId = CirclePostActivity.goldenEgg.eggId;
        eggLayout.findViewById(R.id.layout_all).performClick();
        idleUntil(() -> eggLayout.findViewById(R.id.gold_gold).getVisibility() == View.VISIBLE, 8);
        // The coins image is the gold_50 drawable.
        assertEquals(R.drawable.gold_50, shadowOf(((android.widget.ImageView) eggLayout.findViewById(R.id.gold_gold)).getDrawable()).getCreatedFromResId());
        // Asking the server for the same egg again returns the already-smashed answer, so the tap
        // claimed it.
        assertTrue(server("/api/addEggCoins?eggId=" + eggId + "&jcnuserid=" + PrefsUtil.getString("Member-jcnuserid", "")).contains("金蛋已经砸过了"));
        // A second tap on the egg closes the post screen.
        eggLayout.findViewById(R.id.layout_all).performClick();
        assertTrue(post.isFinishing());

        // This account has no profile yet, so the post button sends it to the profile editor
        // again.
        list.findViewById(R.id.circle_post_button).performClick();
        assertEquals(cn.j.guang.ui.activity.MyProfileEditActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstReplyBringsAGoldEggWithItsCoins() throws Exception {
        String user = "egg" + System.nanoTime();
        String device = "forum-" + user;
        // The account is created and named through the API under its own device session before the
        // app logs in.
        server("/api/accountAdd?userSign=" + user + "&passWord=secret4&jcnuserid=" + device);
        server("/api/accountFullInfo?nickName=" + user + "&jcnuserid=" + device);
        // The topic is written from that device session, and its id is passed as a long extra.
        long id = post(device, "第一次来，大家好");
        logIn(user, "secret4");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        open.putExtra("id", id);
        GroupDetailActivity detail = start(GroupDetailActivity.class, open);
        ListView floors = detail.findViewById(R.id.list_view_activity_group_detail).findViewById(android.R.id.list);
        idleUntil(() -> floors.getAdapter().getCount() > 1, 8);
        ((EditText) detail.findViewById(R.id.input_editText_activity_group_detail)).setText("第一次回复，请多关照");
        detail.findViewById(R.id.send_button_activity_group_detail).performClick();
        ViewGroup eggLayout = detail.findViewById(R.id.gold_view_layout);
        // The hammer view is checked for null first, because the egg view is only added after the
        // reply.
        idleUntil(() -> eggLayout.findViewById(R.id.hammer_img) != null && eggLayout.findViewById(R.id.hammer_img).getVisibility() == View.VISIBLE, 8);
        assertEquals("回复成功 金币+1", toast());
        idleUntil(() -> false, 1);
        eggLayout.findViewById(R.id.layout_all).performClick();
        android.widget.ImageView gold = eggLayout.findViewById(R.id.gold_gold);
        idleUntil(() -> gold.getVisibility() == View.VISIBLE, 8);
        assertEquals(R.drawable.gold_50, shadowOf(gold.getDrawable()).getCreatedFromResId());
        // The score of 53 adds up the 2 coins for the topic, 1 for the reply and 50 from the egg,
        // matching the toasts and the gold_50 image.
        assertTrue(server("/api/accountLogin?userSign=" + user + "&passWord=secret4&jcnuserid=" + device).contains("\"score\":53"));
    }

    /** A topic written from another device (its session); the topic's id. */
    static long post(String device, String content) throws Exception {
        // The content is URL-encoded as UTF-8. The response's data.postId is returned as a long.
        String sent = server("/api/post?groupId=52&content=" + java.net.URLEncoder.encode(content, "UTF-8") + "&jcnuserid=" + device);
        return com.google.gson.JsonParser.parseString(sent).getAsJsonObject().getAsJsonObject("data").get("postId").getAsLong();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void topicFloorsReplyToFloorLandlordSortReport() throws Exception {
        String other = "forum-landlord-" + System.nanoTime();
        // The other account replies to topic 603 before the app opens it.
        server("/api/accountLogin?userSign=mia&passWord=secret2&jcnuserid=" + other);
        server("/api/reply_topic?rootId=603&groupId=52&content=%E6%A5%BC%E4%B8%BB%E8%A1%A5%E5%85%85%E9%80%89%E9%AB%98%E8%85%B0&jcnuserid=" + other);
        logIn("lily", "secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        // The topic id travels as a long extra.
        open.putExtra("id", 603L);
        GroupDetailActivity detail = start(GroupDetailActivity.class, open);
        ListView floors = detail.findViewById(R.id.list_view_activity_group_detail).findViewById(android.R.id.list);
        idleUntil(() -> floors.getAdapter().getCount() > 2, 8);
        layout(detail);
        View landlordFloor = row(floors, R.id.content_activity_group_detail, "楼主补充选高腰");
        // That floor carries the landlord icon.
        assertEquals(View.VISIBLE, landlordFloor.findViewById(R.id.land_lord_icon_activity_group_detail).getVisibility());
        // The floor's reply button makes the next send a reply to that floor.
        landlordFloor.findViewById(R.id.reply_button_reply).performClick();
        ((EditText) detail.findViewById(R.id.input_editText_activity_group_detail)).setText("谢谢楼主");
        detail.findViewById(R.id.send_button_activity_group_detail).performClick();
        idleUntil(() -> floors.getAdapter().getCount() > 3, 8);
        layout(detail);
        View mine = row(floors, R.id.content_activity_group_detail, "谢谢楼主");
        // The new floor shows a reference block naming the quoted floor's user.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.reference_layout_activity_group_detail).getVisibility());
        assertEquals("米娅", text(mine, R.id.reference_user_name_activity_group_detail));

        // This button toggles the landlord-only view. It leaves three adapter rows, all from one
        // user, and a second press brings back all four.
        detail.findViewById(R.id.land_loard_button_activity_group_detail).performClick();
        idleUntil(() -> floors.getAdapter().getCount() == 3, 8);
        layout(detail);
        row(floors, R.id.content_activity_group_detail, "楼主补充选高腰");
        // Rows without a user-name view, such as header or footer rows, are allowed.
        for (int i = 0; i < floors.getChildCount(); i++) {
            TextView name = floors.getChildAt(i).findViewById(R.id.user_name_activity_group_detail);
            assertTrue(name == null || name.getText().toString().equals("米娅"));
        }
        detail.findViewById(R.id.land_loard_button_activity_group_detail).performClick();
        idleUntil(() -> floors.getAdapter().getCount() == 4, 8);

        detail.findViewById(R.id.more_button_activity_group_detail).performClick();
        View more = detail.findViewById(R.id.more_view);
        // The sort button reverses the floor order. Afterwards the newest reply sits at adapter
        // index 2 and the label shows the new order.
        more.findViewById(R.id.sort_button_land_lord).performClick();
        idleUntil(() -> ((cn.j.guang.entity.ItemGroupDetailEntity) floors.getAdapter().getItem(2)).contentWithoutPics.equals("谢谢楼主"), 8);
        assertEquals("正序", text(more, R.id.sorts_show));

        layout(detail);
        // The report button opens a bottom menu of reasons, and the ad reason is picked.
        row(floors, R.id.content_activity_group_detail, "楼主补充选高腰").findViewById(R.id.jubao_button_reply).performClick();
        tapMenu("广告");
        idleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 8);
        layout(detail);
        View reported = row(floors, R.id.content_activity_group_detail, "楼主补充选高腰");
        // A reported floor shows its reported status, and a second report is refused with a toast.
        assertEquals("已举报", text(reported, R.id.report_report_status));
        reported.findViewById(R.id.jubao_button_reply).performClick();
        assertEquals("不能重复举报", ShadowToast.getTextOfLatestToast());
    }

    /** The texts of the floors the list's adapter holds, top down. */
    static String floorTexts(ListView floors) {
        // Only ItemGroupDetailEntity rows are read, using their text without pictures.
        return texts(floors, cn.j.guang.entity.ItemGroupDetailEntity.class, floor -> floor.contentWithoutPics);
    }

    /** Another user's topic with the floors 2F to lastFloor, opened by lily and switched to latest first. */
    static GroupDetailActivity openLatestFirst(String title, int lastFloor) throws Exception {
        String other = "forum-latest-" + System.nanoTime();
        server("/api/accountLogin?userSign=mia&passWord=secret2&jcnuserid=" + other);
        // The topic's own text is its title, and its id comes back from post.
        long id = post(other, title);
        // Each reply's text is its floor number, 2F up to lastFloor, so text and floor agree.
        for (int i = 2; i <= lastFloor; i++) {
            server("/api/reply_topic?rootId=" + id + "&groupId=52&content=" + i + "F&jcnuserid=" + other);
        }
        logIn("lily", "secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        open.putExtra("id", id);
        GroupDetailActivity detail = start(GroupDetailActivity.class, open);
        ListView floors = detail.findViewById(R.id.list_view_activity_group_detail).findViewById(android.R.id.list);
        idleUntil(() -> floors.getAdapter().getCount() > 2, 8);
        detail.findViewById(R.id.more_button_activity_group_detail).performClick();
        // The sort button switches to latest first.
        detail.findViewById(R.id.more_view).findViewById(R.id.sort_button_land_lord).performClick();
        // Latest first puts the title, then lastFloor, at the head of the texts.
        idleUntil(() -> floorTexts(floors).startsWith(title + "|" + lastFloor + "F|"), 8);
        return detail;
    }

    @Test
    public void latestFirstScrollsToTheOldestAndShowsAReply() throws Exception {
        GroupDetailActivity detail = openLatestFirst("长裙配什么鞋好看", 24);
        ListView floors = detail.findViewById(R.id.list_view_activity_group_detail).findViewById(android.R.id.list);
        String latestFirst = "";
        // Builds the full expected order by prepending each floor: i=2 gives "2F|", i=3 gives
        // "3F|2F|", and so on up to "24F|…|2F|".
        for (int i = 2; i <= 24; i++) {
            latestFirst = i + "F|" + latestFirst;
        }
        layout(detail);
        floors.setSelection(floors.getCount() - 1); // at the end, a drag that lets go there
        layout(detail);
        long t = android.os.SystemClock.uptimeMillis();
        // A drag upward from y 900 to 500 in 50-pixel steps, all stamped with time t, at the
        // list's end. The list then loads the older floors down to 2F.
        floors.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 900, 0));
        for (int y = 850; y >= 500; y -= 50) {
            floors.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        floors.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 500, 0));
        idleUntil(() -> floorTexts(floors).endsWith("|2F|"), 8);
        assertEquals("长裙配什么鞋好看|" + latestFirst, floorTexts(floors));

        ((EditText) detail.findViewById(R.id.input_editText_activity_group_detail)).setText("配乐福鞋");
        detail.findViewById(R.id.send_button_activity_group_detail).performClick();
        // In latest-first order your own reply shows right under the title, above 24F.
        idleUntil(() -> floorTexts(floors).startsWith("长裙配什么鞋好看|配乐福鞋|24F|"), 8);
        layout(detail);
        // The reply is floor 25, after 24 floors.
        assertEquals("25楼", text(row(floors, R.id.content_activity_group_detail, "配乐福鞋"), R.id.floor_activity_group_detail));
    }

    @Test
    public void latestFirstReplyOpeningANewPageShowsAboveTheFullTopPage() throws Exception {
        // With 30 floors the reply opens a new page, and it still shows above the full top page.
        GroupDetailActivity detail = openLatestFirst("平底鞋推荐", 30);
        ListView floors = detail.findViewById(R.id.list_view_activity_group_detail).findViewById(android.R.id.list);
        ((EditText) detail.findViewById(R.id.input_editText_activity_group_detail)).setText("乐福鞋");
        detail.findViewById(R.id.send_button_activity_group_detail).performClick();
        idleUntil(() -> floorTexts(floors).startsWith("平底鞋推荐|乐福鞋|30F|"), 8);
        assertTrue(floorTexts(floors), floorTexts(floors).startsWith("平底鞋推荐|乐福鞋|30F|"));
    }

    @Test
    public void linkOpensForumThenPlazasToCircle() throws Exception {
        // A jcnguang forum link is handed explicitly to SchemeActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("jcnguang://forum?its=push7"));
        link.setClass(RuntimeEnvironment.getApplication(), cn.j.guang.ui.activity.SchemeActivity.class);
        cn.j.guang.ui.activity.SchemeActivity scheme = start(cn.j.guang.ui.activity.SchemeActivity.class, link);
        cn.j.guang.ui.activity.TabCircleSchemeActivity forum = startNext(scheme, cn.j.guang.ui.activity.TabCircleSchemeActivity.class);
        // A forum opened from a link shows a back button.
        assertEquals(View.VISIBLE, forum.findViewById(R.id.common_left_button).getVisibility());
        ViewGroup pager = forum.findViewById(R.id.pager);
        ListView circles = pager.getChildAt(0).findViewById(R.id.circle_list_view_my).findViewById(android.R.id.list);
        idleUntil(() -> circles.getAdapter().getCount() > 3, 8);
        layout(forum);
        // The find-more button on the circles page starts PlazasActivity.
        pager.getChildAt(0).findViewById(R.id.find_more_quanzi).performClick();

        cn.j.guang.ui.activity.PlazasActivity plazas = startNext(forum, cn.j.guang.ui.activity.PlazasActivity.class);
        ListView plazaList = plazas.findViewById(R.id.circle_list_view_my).findViewById(android.R.id.list);
        idleUntil(() -> plazaList.getAdapter().getCount() > 2, 8);
        layout(plazas);
        View dress = row(plazaList, R.id.circle_title, "穿搭");
        // The plaza row shows its subtitle under the title.
        assertEquals("每天穿什么", text(dress, R.id.circle_sub_title));
        dress.findViewById(R.id.layout_recommend_bottom).performClick();

        cn.j.guang.ui.activity.PlazasGroupsActivity groups = startNext(plazas, cn.j.guang.ui.activity.PlazasGroupsActivity.class);
        // The groups screen takes its title from the plaza.
        assertEquals("穿搭", text(groups.getWindow().getDecorView(), R.id.common_title_txt));
        ListView groupList = groups.findViewById(R.id.circle_list_view_my).findViewById(android.R.id.list);
        idleUntil(() -> groupList.getAdapter().getCount() > 2, 8);
        layout(groups);
        row(groupList, R.id.circle_title, "小个子穿搭").findViewById(R.id.layout_recommend_bottom).performClick();
        Intent circle = shadowOf(groups).getNextStartedActivity();
        assertEquals(CircleListActivity.class.getName(), circle.getComponent().getClassName());
        // The circle's id is passed on as the string 52.
        assertEquals("52", circle.getStringExtra(CircleListActivity.groupIdKey));
    }

    /** The texts of the topics the list's adapter holds. */
    static String topicTexts(ListView topics) {
        return texts(topics, cn.j.guang.entity.CommListEntity.class, topic -> topic.contentWithoutPics);
    }

    /** The texts of the list adapter's rows of the given type, top down, each followed by '|'. */
    static <T> String texts(ListView list, Class<T> type, java.util.function.Function<T, String> text) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item)) {
                all.append(text.apply(type.cast(item))).append('|');
            }
        }
        return all.toString();
    }

    @Test
    public void topicListPagesThenEssenceTab() throws Exception {
        String other = "forum-pages-" + System.nanoTime();
        server("/api/accountLogin?userSign=mia&passWord=secret2&jcnuserid=" + other);
        // Eleven topics are posted to circle 54 from the other session, the first one oldest.
        for (int i = 1; i <= 11; i++) {
            server("/api/post?groupId=54&content=" + java.net.URLEncoder.encode("口红第" + i + "款分享", "UTF-8") + "&jcnuserid=" + other);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleListActivity.class);
        open.putExtra(CircleListActivity.groupIdKey, "54");
        CircleListActivity list = start(CircleListActivity.class, open);
        ListView topics = list.findViewById(R.id.activity_home_timeline_listview).findViewById(android.R.id.list);
        // The first page holds the newest topic but not the first one, so the first one only
        // arrives with the next page.
        idleUntil(() -> topicTexts(topics).contains("口红第11款"), 8);
        assertTrue(!topicTexts(topics).contains("口红第1款"));
        // Layout brings the end of the list into view, which asks for the next page.
        layout(list);
        idleUntil(() -> topicTexts(topics).contains("口红第1款"), 8);
        layout(list);
        // The idle gives any further page request time to answer before the no-more row is
        // checked.
        idleUntil(() -> false, 2);
        layout(list);
        assertEquals(View.VISIBLE, row(topics, R.id.layout_refresh_no_more, "已无更多数据").findViewById(R.id.layout_refresh_no_more).getVisibility());

        // The same intent is reused for circle 51.
        open.putExtra(CircleListActivity.groupIdKey, "51");
        list = start(CircleListActivity.class, open);
        // The second radio button turns the pager to the essence page, page 1.
        list.findViewById(R.id.radio_button1).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
        ViewGroup pager = list.findViewById(R.id.pager);
        ListView essence = pager.getChildAt(1).findViewById(R.id.activity_home_timeline_listview).findViewById(android.R.id.list);
        idleUntil(() -> essence.getAdapter().getCount() > 3, 8);
        // The essence list holds no CommListEntity rows. Its only topic is the pinned one inside
        // the head view.
        assertEquals("", topicTexts(essence));
        layout(list);
        for (int i = 0; i < essence.getChildCount(); i++) {
            if (essence.getChildAt(i) instanceof cn.j.guang.ui.util.view.CategoryHeadView) {
                // Child 1 of the CategoryHeadView holds the pinned topics. The text of the first
                // one is its child 1.
                ViewGroup pinned = (ViewGroup) ((ViewGroup) essence.getChildAt(i)).getChildAt(1);
                assertEquals("分享一套周一的通勤搭配，白衬衫加阔腿裤。", ((TextView) ((ViewGroup) pinned.getChildAt(0)).getChildAt(1)).getText().toString());
                pinned.getChildAt(0).performClick();
            }
        }
        Intent topic = shadowOf(list).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), topic.getComponent().getClassName());
        // Tapping the pinned topic opens topic 601.
        assertEquals(601L, topic.getLongExtra("id", 0));
    }

    @Test
    public void pinnedTopicStaysWhenPageTwoLoads() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleListActivity.class);
        open.putExtra(CircleListActivity.groupIdKey, "51");
        CircleListActivity list = start(CircleListActivity.class, open);
        ListView topics = list.findViewById(R.id.activity_home_timeline_listview).findViewById(android.R.id.list);
        idleUntil(() -> topicTexts(topics).contains("平底鞋"), 8);
        layout(list); // the first page's end shows: page 2 is asked for
        View noMore = topics.findViewById(R.id.layout_refresh_no_more);
        idleUntil(() -> noMore.getVisibility() == View.VISIBLE, 8);
        // Three parents up from the circle name is the head view, whose child 1 holds the pinned
        // topics.
        ViewGroup head = (ViewGroup) topics.findViewById(R.id.name_category_head_view).getParent().getParent().getParent();
        ViewGroup pinned = (ViewGroup) head.getChildAt(1);
        // The pinned topic is still there after page two has loaded.
        assertEquals("分享一套周一的通勤搭配，白衬衫加阔腿裤。", ((TextView) ((ViewGroup) pinned.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void cameraPhotoWithoutTextPosts() throws Exception {
        logIn("lily", "secret1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CirclePostActivity.class);
        open.putExtra("groupId", "52");
        CirclePostActivity post = start(CirclePostActivity.class, open);
        // The text field is given focus but left empty.
        shadowOf(post).setCurrentFocus(post.findViewById(R.id.post_content));
        post.findViewById(R.id.take_phone_pos).performClick();
        Intent shot = new Intent();
        // The camera result carries one path as a string extra, not as a list.
        shot.putExtra("loadimagepath", picture("alone.png", 0xff00ff00));
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), 200, shot);
        post.findViewById(R.id.right_post_button).performClick();
        idleUntil(post::isFinishing, 10);
        // A post with only a photo and no text is accepted.
        assertTrue(toast(), toast().startsWith("发帖成功"));
    }

    @Test
    public void cameraPhotoJoinsPicturesUpToEight() throws Exception {
        // No login is done here, since this test never posts.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CirclePostActivity.class);
        open.putExtra("groupId", "52");
        CirclePostActivity post = start(CirclePostActivity.class, open);
        post.findViewById(R.id.take_phone_pos).performClick();
        Intent camera = shadowOf(post).getNextStartedActivity();
        assertEquals(cn.j.guang.ui.activity.CameraActivity.class.getName(), camera.getComponent().getClassName());
        Intent shot = new Intent();
        shot.putExtra("loadimagepath", picture("shot.png", 0xff00ff00));
        shadowOf(post).receiveResult(camera, 200, shot);
        // The picture count shows 1, and the grid keeps one path.
        assertEquals("1", text(post.getWindow().getDecorView(), R.id.img_numbers));
        assertEquals(1, ((cn.j.guang.ui.util.view.PictureGridView) post.findViewById(R.id.add_picture_view)).getPicturePaths().size());

        post.findViewById(R.id.add_pic_post).performClick();
        android.widget.GridView grid = (android.widget.GridView) ((ViewGroup) post.findViewById(R.id.add_picture_view)).getChildAt(0);
        // The grid shows two cells: the photo and the add cell.
        assertEquals(2, grid.getAdapter().getCount());
        java.util.ArrayList<String> eight = new java.util.ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            eight.add(picture("p" + i + ".png", 0xff000000 + i * 0x1f));
        }
        Intent picked = new Intent();
        picked.putStringArrayListExtra("loadimagepath", eight);
        picked.putStringArrayListExtra("selectItemsPreview", eight);
        // After layout, the first child of grid child 1 is the add cell's button, which starts the
        // picker.
        layout(post);
        ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), 200, picked);
        // After picking eight pictures the grid holds eight cells.
        assertEquals(8, grid.getAdapter().getCount());
        post.findViewById(R.id.take_phone_pos).performClick();
        // With eight pictures the camera is refused with a toast and no activity is started.
        assertEquals("您已选择了八张图片.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(post).getNextStartedActivity());
        // Back asks for confirmation. The positive button discards the post and finishes the
        // screen.
        post.findViewById(R.id.common_left_button).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(post::isFinishing, 2);
        assertTrue(post.isFinishing());
        // After the discard the grid holds one cell.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void topicPictureOpensGalleryAndCircleChipOpensCircle() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        open.putExtra("id", 601L);
        GroupDetailActivity detail = start(GroupDetailActivity.class, open);
        ListView floors = detail.findViewById(R.id.list_view_activity_group_detail).findViewById(android.R.id.list);
        idleUntil(() -> floors.getAdapter().getCount() > 2, 8);
        layout(detail);
        View root = row(floors, R.id.content_activity_group_detail, "白衬衫加阔腿裤");
        // The opening floor shows one picture, whose tap starts GalleryUrlActivity.
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.pictures_layout_activity_group_detail_linearlayout)).getChildCount());
        ((ViewGroup) root.findViewById(R.id.pictures_layout_activity_group_detail_linearlayout)).getChildAt(0).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(cn.j.guang.ui.activity.GalleryUrlActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery's first URL ends with topic 601's image path.
        assertTrue(gallery.getStringArrayExtra("urls")[0].endsWith("/img/t601.png"));

        // The floor's first circle chip names its circle and opens circle 51.
        TextView chip = ((ViewGroup) root.findViewById(R.id.littlegroup_layout)).getChildAt(0).findViewById(R.id.headview_btn);
        assertEquals("通勤穿搭", chip.getText().toString());
        chip.performClick();
        Intent circle = shadowOf(detail).getNextStartedActivity();
        assertEquals(CircleListActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals("51", circle.getStringExtra(CircleListActivity.groupIdKey));
    }

    @Test
    public void topicWithTwoLinksOpensBothPages() throws Exception {
        String other = "forum-links-" + System.nanoTime();
        server("/api/accountLogin?userSign=mia&passWord=secret2&jcnuserid=" + other);
        // The content holds two HTML links, and the topic shows them as clickable text.
        String links = "看<a href=\"http://m.example/1\">第一篇</a>和<a href=\"http://m.example/2\">第二篇</a>";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        open.putExtra("id", post(other, links));
        GroupDetailActivity detail = start(GroupDetailActivity.class, open);
        ListView floors = detail.findViewById(R.id.list_view_activity_group_detail).findViewById(android.R.id.list);
        idleUntil(() -> floors.getAdapter().getCount() > 1, 8);
        layout(detail);
        TextView content = row(floors, R.id.content_activity_group_detail, "第二篇").findViewById(R.id.content_activity_group_detail);
        android.text.Spanned text = (android.text.Spanned) content.getText();
        for (String[] link : new String[][] {{"第一篇", "http://m.example/1"}, {"第二篇", "http://m.example/2"}}) {
            // The span at each link text's first character is a LinkClickSpan. Its onClick starts
            // WebViewActivity with the URL in the html field of an AdDownloadLinkEntity.
            int at = text.toString().indexOf(link[0]);
            text.getSpans(at, at + 1, cn.zendador.ui.util.LinkClickSpan.class)[0].onClick(content);
            Intent web = shadowOf(detail).getNextStartedActivity();
            assertEquals(cn.j.guang.ui.activity.WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(link[1], ((cn.j.guang.entity.ad.AdDownloadLinkEntity) web.getSerializableExtra("webview-intent")).html);
        }
    }

    @Test
    public void visitedCirclesFillTwoPerRow() throws Exception {
        String device = "forum-device-" + System.nanoTime();
        // The device id set under Member-miei is the one the visits are recorded for.
        PrefsUtil.putString("Member-miei", device);
        for (String circle : new String[] {"52", "53", "51"}) {
            // Fetching each circle's list with jcnappid records a visit, in the order 52, 53, 51.
            server("/api/newPostListV3?group_id=" + circle + "&jcnappid=" + device);
        }
        TabCircleActivity tab = start(TabCircleActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabCircleActivity.class));
        ViewGroup rows = tab.findViewById(R.id.headview_layout);
        idleUntil(() -> rows.getChildCount() > 0, 8);
        // Three circles fill two rows of two, most recent visit first: 51 and 53, then 52 with a
        // blank right cell.
        assertEquals(2, rows.getChildCount());
        assertEquals("通勤穿搭", text(rows.getChildAt(0), R.id.headview_btn_left));
        assertEquals("平价护肤", text(rows.getChildAt(0), R.id.headview_btn_right));
        assertEquals("小个子穿搭", text(rows.getChildAt(1), R.id.headview_btn_left));
        View blank = rows.getChildAt(1).findViewById(R.id.headview_btn_right);
        assertEquals("", ((TextView) blank).getText().toString());
        // The blank cell starts nothing.
        blank.performClick();
        assertEquals(null, shadowOf(tab).getNextStartedActivity());
        rows.getChildAt(1).findViewById(R.id.headview_btn_left).performClick();
        Intent circle = shadowOf(tab).getNextStartedActivity();
        // The left cell of the second row opens circle 52.
        assertEquals("52", circle.getStringExtra(CircleListActivity.groupIdKey));
        // With visited circles present, the no-circle layout is hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.no_quanzi_layout).getVisibility());
    }
}
