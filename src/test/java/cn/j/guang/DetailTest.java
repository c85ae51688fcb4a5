/*
 * Robolectric tests of the item detail screen with item data from the server: its texts, buying
 * through the SDK item page or through the buy web page depending on DailyNew.useTtgSdk, the jump
 * activity that opens the buy page, the favourite toggle and the sold-out case. Screens are built
 * with Robolectric and waited on with idleUntil until their loading state is over.
 */
package cn.j.guang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import cn.j.guang.data.CollectionDao;
import cn.j.guang.entity.CollectionMixEntity;
import cn.j.guang.ui.activity.BuyActivity;
import cn.j.guang.ui.activity.DetailActivity;
import cn.j.guang.ui.activity.GoTaobaoActivity;
import cn.jalranix.sdk.activity.TaobaoH5Activity;
import cn.j.guang.my.FavouritesTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The item detail page and the ways to buy (shop SDK item page, buy web page, GoTaobao jump). */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends ServerTest {

    @After
    public void restoreSdk() {
        // useTtgSdk is a static flag; tests that turn it off rely on this reset so later tests
        // start with it on again.
        DailyNew.useTtgSdk = true;
    }

    static Activity detail(String itemId) throws Exception {
        // Starts the screen with the stream source and tab 0; the session extra is item_ plus the
        // id.
        Activity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("detail-intent", itemId)
                .putExtra("detail-intent-session", "item_" + itemId).putExtra("detail-action-from", "Stream")
                .putExtra("tabselected", 0)).setup().get();
        // The screen counts as loaded once its loading view is no longer visible, with a limit of
        // 10 for the wait.
        idleUntil(() -> detail.findViewById(R.id.activity_detail_loading).getVisibility() != android.view.View.VISIBLE, 10);
        return detail;
    }

    @Test
    public void detailShowsTheItemAndBuysThroughTheShopSdk() throws Exception {
        Activity detail = detail("1003");
        String texts = DeepLinkTest.texts(detail);
        // texts holds the screen's strings in bracketed groups; these check item 1003's title,
        // price and sales line, its tags and a review, and a related item's price.
        assertTrue(texts, texts.contains("[碎花雪纺连衣裙] [¥] [79.00] [销量 ] [174] [花间集]"));
        assertTrue(texts, texts.contains("[学院]") && texts.contains("[面料很舒服]"));
        assertTrue(texts, texts.contains("[看了又看] [129.00]"));

        detail.findViewById(R.id.activity_detail_to_buy_button_1).performClick();
        // With the SDK flag left on, the second buy button opens the SDK item page and hands over
        // the item's value in params.
        Intent item = shadowOf(detail).getNextStartedActivity();
        assertEquals(TaobaoH5Activity.class.getName(), item.getComponent().getClassName());
        assertEquals("5200002", item.getStringExtra("params"));
    }

    @Test
    public void withoutSdkBuyOpensTheWebPageWithBackForwardRefresh() throws Exception {
        DailyNew.useTtgSdk = false;
        Activity detail = detail("1001");
        detail.findViewById(R.id.activity_detail_to_buy_button_0).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        // The buy URL is the guang.server root plus the item page path.
        String url = System.getProperty("guang.server") + "/item/1001.html";
        assertEquals(url, buy.getStringExtra("buy-url"));
        assertEquals("Normal", buy.getStringExtra("buy-openType"));
        assertEquals("1001", buy.getStringExtra("itemId"));

        Activity page = Robolectric.buildActivity(BuyActivity.class, buy).setup().get();
        WebView web = page.findViewById(R.id.activity_webview_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Replacing the page first shows that refresh loads the buy URL again rather than whatever
        // is current.
        web.loadUrl("about:blank");
        page.findViewById(R.id.activity_webview_refresh).performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The up and down buttons are only clicked; the test then checks that the buy title layout
        // is shown.
        page.findViewById(R.id.activity_webview_up).performClick();
        page.findViewById(R.id.activity_webview_down).performClick();
        assertTrue(page.findViewById(R.id.common_title_left_layout_buy).isShown());
    }

    @Test
    public void goTaobaoLoadsTheItemThenOpensTheBuyPage() throws Exception {
        DailyNew.useTtgSdk = false;
        Activity jump = Robolectric.buildActivity(GoTaobaoActivity.class, new Intent().putExtra("detail-intent", "1002")
                .putExtra("detail-action-from", "List")).setup().get();
        // The jump screen finishes itself once the item is loaded; the buy intent is read after
        // that.
        idleUntil(jump::isFinishing, 10);
        Intent buy = shadowOf(jump).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(buy.getStringExtra("buy-url").endsWith("/item/1002.html"));
    }

    @Test
    public void collectShowsAndTogglesThisItemBesideAnotherOne() throws Exception {
        // Another item is already a favourite, so the detail of 1003 must not take it for its own.
        FavouritesTest.fav("1001", CollectionMixEntity.TYPE_GOOD, 1);
        Activity detail = detail("1003");
        TextView favText = (TextView) detail.findViewById(R.id.activity_detail_collection_txt_0);
        assertEquals(detail.getString(R.string.add_to_fav), favText.getText().toString());
        detail.findViewById(R.id.activity_detail_collection_0).performClick();
        assertEquals(detail.getString(R.string.remove_from_fav), favText.getText().toString());
        // Exactly one favourite row for 1003, the one the toggle wrote.
        assertEquals(1, CollectionDao.queryCollections(new String[]{"itemId"}, new String[]{"1003"},
                CollectionMixEntity.class).size());
    }

    @Test
    public void soldOutItemSaysSoAndCloses() throws Exception {
        Activity detail = detail("999999");
        // The id has no item, so the screen toasts the sold-out message and finishes.
        assertEquals("该宝贝已下架！", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }
}
