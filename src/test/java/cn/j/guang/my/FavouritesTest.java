/*
 * Checks the favourites screens against favourites stored directly through CollectionDao, as the
 * feed stores them. Before each test, two goods and one shop are stored, with dates 1 to 3, and
 * the tabs are expected to list them newest first. The tab screen is reached from the fourth tab's
 * favourites row through AccountTest's helpers, or built directly with a starting tab. Lists are
 * found by the fragment tag the ViewPager gives each tab page. Row titles come from the adapter
 * items, which are either shop entities or home list entities.
 */
package cn.j.guang.my;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.ServerTest;
import cn.j.guang.data.CollectionDao;
import cn.j.guang.entity.CollectionMixEntity;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.entity.shop.ShopListItemEntity;
import cn.j.guang.ui.activity.MyFavListActivity;
import cn.j.guang.ui.activity.MyFavTabActivity;
import cn.j.guang.ui.activity.TabMyActivity;
import cn.j.guang.ui.fragment.FragmentTags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The favourites tabs (goods, shops, all) and the older single favourites list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends ServerTest {

    @Before
    public void favouriteAsTheFeedDoes() {
        // Assigned before the fav calls below.
        DailyNew.appContext = RuntimeEnvironment.getApplication();
        fav("1001", CollectionMixEntity.TYPE_GOOD, 1);
        fav("s2", CollectionMixEntity.TYPE_SHOP, 2);
        // Goods 1001 and 1003, with dates 1 and 3, and shop s2 with date 2. Newest first, 1003
        // comes before 1001 on the goods tab.
        fav("1003", CollectionMixEntity.TYPE_GOOD, 3);
    }

    /**
     * Stores a favourite with an item id, a type and a date, in the way the feed stores one.
     */
    public static void fav(String itemId, String typeId, long date) {
        CollectionMixEntity collection = new CollectionMixEntity();
        collection.itemId = itemId;
        collection.typeId = typeId;
        collection.date = date;
        CollectionDao.addCollection(collection);
    }

    static ListView list(MyFavTabActivity activity, int tab) {
        // A tab's fragment is found by the switcher tag built from the ViewPager id and the tab
        // index, and its list is the timeline_list_no_update view inside that fragment's layout.
        return (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag(FragmentTags.getSwitcherTag(R.id.viewpager, tab)).getView()
                .findViewById(R.id.timeline_list_no_update);
    }

    static String title(ListAdapter adapter, int position) {
        Object item = adapter.getItem(position);
        // Shop rows carry ShopListItemEntity and the other rows carry HomeListItemEntity, so the
        // title is read through whichever cast fits.
        return item instanceof ShopListItemEntity ? ((ShopListItemEntity) item).title : ((HomeListItemEntity) item).title;
    }

    @Test
    public void goodsShopsAndAllTabsUnfavouriteAShop() throws Exception {
        TabMyActivity tab = AccountTest.start(TabMyActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabMyActivity.class));
        ListView menu = (ListView) tab.findViewById(R.id.lv_setting);
        // Tapping the goods area of the favourites row, at position 1, must start
        // MyFavTabActivity.
        menu.getAdapter().getView(1, null, menu).findViewById(R.id.layout_adapter_setting_type_good).performClick();
        MyFavTabActivity activity = AccountTest.startNext(tab, MyFavTabActivity.class);
        // A count above 2 means rows exist beyond the header and footer.
        idleUntil(() -> list(activity, 0).getAdapter().getCount() > 2, 8);
        ListAdapter goods = list(activity, 0).getAdapter();
        assertEquals(4, goods.getCount()); // header, two goods newest first, footer
        assertEquals("碎花雪纺连衣裙", title(goods, 1));
        assertEquals("白色棉麻衬衫", title(goods, 2));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idleUntil(() -> list(activity, 1).getAdapter().getCount() > 2, 8);
        ListView shops = list(activity, 1);
        assertEquals("花间集", title(shops.getAdapter(), 1));
        // Tapping the star on the shop row removes it at once. Only the header and footer remain,
        // and the DAO query then returns the two goods.
        shops.getAdapter().getView(1, null, shops).findViewById(R.id.adapter_fav_shop_item_collection_layout).performClick();
        assertEquals(2, shops.getAdapter().getCount());
        assertEquals(2, CollectionDao.queryPage(0, 10, 2).size());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        idleUntil(() -> list(activity, 2).getAdapter().getCount() > 2, 8);
        // The all tab is 4 rows: header, the two goods and the footer, since the shop was just
        // removed.
        assertEquals(4, list(activity, 2).getAdapter().getCount());
    }

    @Test
    public void goodsTabOpensBesideAShopStarredOnItsPage() throws Exception {
        fav("s1", "", 4); // TagActivity stores a starred shop without its type
        TabMyActivity tab = AccountTest.start(TabMyActivity.class, new Intent(RuntimeEnvironment.getApplication(), TabMyActivity.class));
        ListView menu = (ListView) tab.findViewById(R.id.lv_setting);
        menu.getAdapter().getView(1, null, menu).findViewById(R.id.layout_adapter_setting_type_good).performClick();
        MyFavTabActivity activity = AccountTest.startNext(tab, MyFavTabActivity.class);
        idleUntil(() -> list(activity, 0).getAdapter().getCount() > 2, 8);
        // The shop stored with an empty type must not appear as a good, so the count stays at
        // header, two goods and footer.
        assertEquals(4, list(activity, 0).getAdapter().getCount()); // header, the two goods, footer
    }

    @Test
    public void shopsTabFoundEmptyShowsTheShopOnceRefreshed() throws Exception {
        CollectionMixEntity shop = new CollectionMixEntity();
        shop.itemId = "s2";
        shop.typeId = CollectionMixEntity.TYPE_SHOP;
        // With the only shop removed before the screen starts, the shops tab has nothing to show
        // and hides its list.
        CollectionDao.removeCollection(shop);
        MyFavTabActivity activity = Robolectric.buildActivity(MyFavTabActivity.class,
                new Intent().putExtra("tabselected", 1)).setup().get();
        assertEquals(View.GONE, list(activity, 1).getVisibility());
        fav("s2", CollectionMixEntity.TYPE_SHOP, 5);
        // The title bar's right-hand layout reloads the tab. The shop re-added with date 5 must
        // then appear, and the list must become visible again.
        activity.findViewById(R.id.common_title_right_layout).performClick();
        idleUntil(() -> list(activity, 1).getAdapter().getCount() > 2, 8);
        assertEquals(View.VISIBLE, list(activity, 1).getVisibility());
    }

    @Test
    public void shopsTabStaysOnShopsWhenTheScreenIsRecreated() throws Exception {
        ActivityController<MyFavTabActivity> controller = Robolectric.buildActivity(MyFavTabActivity.class,
                new Intent().putExtra("tabselected", 1)).setup();
        // Recreating the screen must keep tab 1, the shops tab, selected, and its list must
        // reload.
        controller.recreate();
        MyFavTabActivity activity = controller.get();
        idleUntil(() -> list(activity, 1).getAdapter().getCount() > 2, 8);
        assertEquals("花间集", title(list(activity, 1).getAdapter(), 1));
    }

    @Test
    public void singleListShowsEveryFavourite() throws Exception {
        MyFavListActivity activity = Robolectric.buildActivity(MyFavListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFavListActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.timeline_list_no_update);
        idleUntil(() -> list.getAdapter().getCount() > 2, 8);
        // 5 rows: header, the three favourites of any type and the footer, with the newest good
        // first.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("碎花雪纺连衣裙", title(list.getAdapter(), 1));
    }
}
