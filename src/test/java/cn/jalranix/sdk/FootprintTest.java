package cn.jalranix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalranix.sdk.activity.FootprintListActivity;
import cn.jalranix.sdk.util.NavigationHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The footprints left by opening items, latest first, paged to the end, then cleared. */
@RunWith(RobolectricTestRunner.class)
public class FootprintTest {

    @BeforeClass
    public static void server() throws Exception {
        // One shop server for the class, also queried directly to count footprints.
        ShopServer.start();
    }

    @Test
    public void openedItemsAreListedThenCleared() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // as an item tap in a special's list does (ItemPairAdapter): item id, Taobao id, special ...
        NavigationHelper.openItemDetails(caller, "3003", "610002", 808, 0, 0, 0, "SP");
        NavigationHelper.openItemDetails(caller, "3004", "610003", 808, 0, 0, 0, "SP");
        // Footprints are recorded on the server after the items open. At least two is required,
        // since others may already exist.
        ShopServer.waitFor(() -> footprints() >= 2);

        Activity activity = Robolectric.buildActivity(FootprintListActivity.class,
                new Intent(caller, FootprintListActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_footprint);
        ShopServer.waitFor(() -> list.getAdapter() != null);
        // The last row is the load-more footer and is itself a TextView.
        TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The footer changes to this text only after the next, older page comes back empty.
        ShopServer.waitFor(() -> "没有更多了!".contentEquals(more.getText()));
        // the latest first; the next page (older than the last one shown) is empty
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ttg_tv_title);
        assertTrue(title.getText().toString(), title.getText().length() > 0);
        // At least two footprints plus the footer.
        assertTrue(list.getAdapter().getCount() >= 3);
        assertEquals("没有更多了!", more.getText().toString());

        // clearing asks first, then the empty view shows
        activity.findViewById(R.id.ttg_tv_right_icon).performClick();
        // Clearing first shows a confirmation popup, and only its OK button clears.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> activity.findViewById(R.id.ly_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_no_data).getVisibility());
        assertEquals("足迹已清空", ShadowToast.getTextOfLatestToast());
        // The server count proves the clear went through, not just the empty view.
        assertEquals(0, footprints());
    }

    /** The footprints the server holds for this device. */
    private static int footprints() throws Exception {
        return ShopServer.get("/v2/getMyPath?pageSize=10" + ShopServer.deviceParam("deviceId"))
                .getAsJsonArray("data").size();
    }
}
