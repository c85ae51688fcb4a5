/*
 * Checks CollectionDao's favourites store inside a Robolectric application. It shows that each
 * item and type pair is kept once with the latest add winning, that removal matches on both
 * fields, and that pages run newest first, split into goods, shops or all. setUp points
 * DailyNew.appContext at the test application before each test, ahead of the DAO calls.
 */
package cn.j.guang.data;

import static org.junit.Assert.assertEquals;

import cn.j.guang.DailyNew;
import cn.j.guang.entity.CollectionMixEntity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectionDaoTest {

    @Before
    public void setUp() {
        DailyNew.appContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Sets only the fields the DAO matches on (item and type) and orders by (date).
     */
    private static CollectionMixEntity fav(String itemId, String typeId, long date) {
        CollectionMixEntity entity = new CollectionMixEntity();
        entity.itemId = itemId;
        entity.typeId = typeId;
        entity.date = date;
        return entity;
    }

    /**
     * Empty column and value arrays apply no filter, so every stored row comes back.
     */
    private static List<CollectionMixEntity> all() {
        return CollectionDao.queryCollections(new String[] {}, new String[] {}, CollectionMixEntity.class);
    }

    @Test
    public void favouriteIsKeptOncePerItemAndTypeAndRemovedByBoth() {
        CollectionDao.addCollection(fav("7", CollectionMixEntity.TYPE_GOOD, 100));
        // A second add for the same item and type leaves one row, and the date of 200 read back
        // below shows the later add replaced the first.
        CollectionDao.addCollection(fav("7", CollectionMixEntity.TYPE_GOOD, 200));
        CollectionDao.addCollection(fav("7", CollectionMixEntity.TYPE_SHOP, 300));
        assertEquals(2, all().size());
        List<CollectionMixEntity> good = CollectionDao.queryCollections(new String[] { "itemId", "typeId" },
                new String[] { "7", CollectionMixEntity.TYPE_GOOD }, CollectionMixEntity.class);
        assertEquals(1, good.size());
        assertEquals(200, good.get(0).date);

        // Removal matches on item and type alone; the date of 0 plays no part.
        CollectionDao.removeCollection(fav("7", CollectionMixEntity.TYPE_GOOD, 0));
        assertEquals(1, all().size());
        assertEquals(CollectionMixEntity.TYPE_SHOP, all().get(0).typeId);
    }

    @Test
    public void pagesAreNewestFirstAndSplitIntoGoodsShopsAndAll() {
        // Goods get dates 1000 to 1011, so g11 is the newest and g0 the oldest.
        for (int i = 0; i < 12; i++) {
            CollectionDao.addCollection(fav("g" + i, CollectionMixEntity.TYPE_GOOD, 1000 + i));
        }
        CollectionDao.addCollection(fav("s0", CollectionMixEntity.TYPE_SHOP, 2000));
        CollectionDao.addCollection(fav("s1", CollectionMixEntity.TYPE_SHOP, 2001));

        // The arguments are page index, page size and kind: 0 for goods, 1 for shops, 2 for all.
        // Page 0 of goods runs g11 down to g2, and page 1 holds g1 then g0.
        List<CollectionMixEntity> goods = CollectionDao.queryPage(0, 10, 0);
        assertEquals(10, goods.size());
        assertEquals("g11", goods.get(0).itemId);
        assertEquals("g2", goods.get(9).itemId);
        List<CollectionMixEntity> moreGoods = CollectionDao.queryPage(1, 10, 0);
        assertEquals(2, moreGoods.size());
        assertEquals("g0", moreGoods.get(1).itemId);

        List<CollectionMixEntity> shops = CollectionDao.queryPage(0, 10, 1);
        assertEquals(2, shops.size());
        assertEquals("s1", shops.get(0).itemId);

        // All 14 rows together: s1 (date 2001) is the newest, and page 1 holds the 14 - 10 = 4
        // left over.
        assertEquals("s1", CollectionDao.queryPage(0, 10, 2).get(0).itemId);
        assertEquals(4, CollectionDao.queryPage(1, 10, 2).size());
    }
}
