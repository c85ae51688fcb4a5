/*
 * Robolectric tests of TimelineListActivity for keyword search, category and favourites lists, and
 * of TagActivity for the shop and tag lists reached from DetailActivity. list builds the activity
 * from an intent made by listIntent, and each test picks a different list_type: 1002 for search,
 * 1003 for category and 1001 for favourites. items unwraps the adapter of timeline_list_no_update,
 * and title reads an item's title by its index in the wrapped adapter. Results are checked against
 * the stub server's fixed data and the local collection store.
 */
package cn.j.guang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import cn.j.guang.data.CollectionDao;
import cn.j.guang.entity.CollectionMixEntity;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.my.FavouritesTest;
import cn.j.guang.ui.activity.DetailActivity;
import cn.j.guang.ui.activity.TagActivity;
import cn.j.guang.ui.activity.TimelineListActivity;
import java.net.URLEncoder;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Category, search and favourites lists (TimelineListActivity), tag and shop lists (TagActivity). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends ServerTest {

    static Activity list(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // first load is already requested.
        return Robolectric.buildActivity(TimelineListActivity.class, intent).setup().get();
    }

    static Intent listIntent(String requestUri, String title, int listType) {
        // tabselected is 1 here, and the search test finds the same value in the detail intent.
        return new Intent().putExtra("requestUri", requestUri).putExtra("title_name", title)
                .putExtra("list_type", listType).putExtra("tabselected", 1);
    }

    /** The list's items (both list views share one adapter). */
    static HeaderViewListAdapter items(Activity activity) {
        // The cast holds because this list carries a header or footer, which makes ListView wrap
        // its adapter in a HeaderViewListAdapter.
        return (HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.timeline_list_no_update)).getAdapter();
    }

    static String title(Activity activity, int i) {
        // The index is into the wrapped adapter, so 0 is the first item and not a header.
        return ((HomeListItemEntity) items(activity).getWrappedAdapter().getItem(i)).title;
    }

    @Test
    public void keywordSearchListsMatchingItemsAndOpensDetail() throws Exception {
        // The requestUri starts with "&", so it is joined onto the request as extra parameters.
        // The keyword is URL-encoded as UTF-8.
        Activity list = list(listIntent("&keyWord=" + URLEncoder.encode("衬衫", "UTF-8"), "衬衫", 1002));
        idleUntil(() -> items(list).getWrappedAdapter().getCount() > 0, 10);
        assertEquals(1, items(list).getWrappedAdapter().getCount());
        assertTrue(DeepLinkTest.texts(list).contains("[衬衫]"));
        assertTrue(DeepLinkTest.texts(list).contains("[白色棉麻衬衫]"));

        ((ListView) list.findViewById(R.id.timeline_list_no_update)).performItemClick(null, 1, 1);
        // Position 1 of the ListView is the first item after its header row. The next started
        // activity is read from the list activity itself.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The clicked item's id on the stub server is 1001. The List origin and tab 1 travel with
        // it.
        assertEquals("1001", detail.getStringExtra("detail-intent"));
        assertEquals("List", detail.getStringExtra("detail-action-from"));
        assertEquals(1, detail.getIntExtra("tabselected", 0));
    }

    @Test
    public void categoryPagesByTenUntilNoMore() throws Exception {
        Activity list = list(listIntent("&from=nav&termId=0&pid=&tid=&shopId=", "全部", 1003));
        idleUntil(() -> items(list).getWrappedAdapter().getCount() > 0, 10);
        // Pages come ten at a time. After one more tap the count is 15, and a further tap adds
        // nothing and shows the no-more view. For example: 10, then 15, then 15.
        assertEquals(10, items(list).getWrappedAdapter().getCount());
        View more = list.findViewById(R.id.layout_refresh_click_to_add_more);
        more.performClick();
        idleUntil(() -> items(list).getWrappedAdapter().getCount() > 10, 10);
        assertEquals(15, items(list).getWrappedAdapter().getCount());
        more.performClick();
        idleUntil(() -> list.findViewById(R.id.layout_refresh_no_more).getVisibility() == View.VISIBLE, 10);
        assertEquals(15, items(list).getWrappedAdapter().getCount());
    }

    @Test
    public void favouritesListShowsStoredItems() throws Exception {
        // With no requestUri the favourites list reads the local store, which is empty at this
        // point, so the empty text shows.
        Activity empty = list(listIntent(null, "我的收藏", 1001));
        assertTrue(DeepLinkTest.texts(empty).contains("[还没有收藏]"));

        CollectionMixEntity fav = new CollectionMixEntity();
        fav.itemId = "1005";
        fav.typeId = "-1";
        fav.date = 1;
        // The row exists before the second activity is built, so that activity's load finds item
        // 1005.
        CollectionDao.addCollection(fav);
        Activity list = list(listIntent(null, "我的收藏", 1001));
        idleUntil(() -> items(list).getWrappedAdapter().getCount() > 0, 10);
        // Only the itemId is stored. The title comes from the stub server's item 1005.
        assertEquals("复古帆布包", title(list, 0));
        assertEquals(1, items(list).getWrappedAdapter().getCount());
    }

    @Test
    public void shopListFromDetailSortsAndFavouritesTheShop() throws Exception {
        Activity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("detail-intent", "1006").putExtra("detail-action-from", "List")).setup().get();
        idleUntil(() -> DeepLinkTest.texts(detail).contains("针织开衫"), 10);
        // Tapping the shop name starts the TagActivity intent read on the next line.
        detail.findViewById(R.id.layout_activity_detail_shopname).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        Activity shop = Robolectric.buildActivity(TagActivity.class, next).setup().get();
        idleUntil(() -> items(shop).getWrappedAdapter().getCount() > 0, 10);
        assertTrue(DeepLinkTest.texts(shop).contains("[简衣小铺] [收藏] [最新] [最热]"));
        assertEquals("白色棉麻衬衫", title(shop, 0));

        // The hot tab reloads the shop's items in another order: a different first title, and five
        // items in all.
        shop.findViewById(R.id.rdo_shop_banner_tab_hot).performClick();
        idleUntil(() -> items(shop).getWrappedAdapter().getCount() > 0, 10);
        assertEquals("高腰阔腿牛仔裤", title(shop, 0));
        assertEquals(5, items(shop).getWrappedAdapter().getCount());

        // The banner favourites the shop itself, which the store records under itemId s1.
        shop.findViewById(R.id.shop_banner_collection_layout).performClick();
        assertEquals(shop.getString(R.string.toast_fav_success), ShadowToast.getTextOfLatestToast());
        List<CollectionMixEntity> favs = CollectionDao.queryCollections(new String[] {"itemId"}, new String[] {"s1"},
                CollectionMixEntity.class);
        assertEquals(1, favs.size());
    }

    @Test
    public void shopPageShowsAndTogglesOnlyItsOwnFavourites() throws Exception {
        // A stored item favourite with id 9999 must not make the shop banner read as favourited.
        FavouritesTest.fav("9999", CollectionMixEntity.TYPE_GOOD, 1);
        Activity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("detail-intent", "1006").putExtra("detail-action-from", "List")).setup().get();
        idleUntil(() -> DeepLinkTest.texts(detail).contains("针织开衫"), 10);
        detail.findViewById(R.id.layout_activity_detail_shopname).performClick();
        Activity shop = Robolectric.buildActivity(TagActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        idleUntil(() -> items(shop).getWrappedAdapter().getCount() > 0, 10);
        assertEquals(shop.getString(R.string.add_to_fav),
                ((TextView) shop.findViewById(R.id.shop_banner_collection_txt)).getText().toString());
        shop.findViewById(R.id.shop_banner_collection_layout).performClick();
        assertEquals(shop.getString(R.string.toast_fav_success), ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) shop.findViewById(R.id.timeline_list_no_update);
        // getView(1, …) builds position 1, the first item after the header, straight from the
        // list's adapter, so the row needs no layout.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.adapter_timeline_collection).performClick();
        assertEquals(shop.getString(R.string.toast_fav_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagChipListsTheTagsItemsWithoutShopBanner() throws Exception {
        Activity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("detail-intent", "1003")).setup().get();
        idleUntil(() -> DeepLinkTest.texts(detail).contains("学院"), 10);
        View chip = detail.findViewById(R.id.activity_detail_xks_message);
        // The chip is the first child of the first child of the tag container.
        chip = ((android.view.ViewGroup) ((android.view.ViewGroup) chip).getChildAt(0)).getChildAt(0);
        chip.performClick();
        Activity tag = Robolectric.buildActivity(TagActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        idleUntil(() -> items(tag).getWrappedAdapter().getCount() > 0, 10);
        // The tag's list holds four items on the stub server.
        assertEquals(4, items(tag).getWrappedAdapter().getCount());
        String texts = DeepLinkTest.texts(tag);
        // The tag page shows the tag text but no hot tab, so no shop banner is shown. The message
        // prints all texts on failure.
        assertTrue(texts, texts.contains(" [学院]") && !texts.contains("[最热]"));
    }
}
