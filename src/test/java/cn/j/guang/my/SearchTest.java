/*
 * Opens TabSearchActivity and checks its three parts: the term list, which is filled at once; the
 * category groups, which load from the server; and the terms saved through CollectionDao. A
 * category tap and a keyword search then each start TimelineListActivity with a query suffix in
 * requestUri. Finally the search intent is used to build that list screen, and the test waits for
 * the server's results.
 */
package cn.j.guang.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.ServerTest;
import cn.j.guang.data.CollectionDao;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.entity.TermEntity;
import cn.j.guang.ui.activity.TabSearchActivity;
import cn.j.guang.ui.activity.TimelineListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The category browser and keyword search, started by its intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ServerTest {

    @Test
    public void termsCategoriesAndKeywordOpenTheList() throws Exception {
        TabSearchActivity activity = Robolectric.buildActivity(TabSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TabSearchActivity.class)).setup().get();
        ListView terms = (ListView) activity.findViewById(R.id.activity_home_menu_left_listview);
        // Nine terms are present right after setup, before any idling.
        assertEquals(9, terms.getAdapter().getCount());
        ExpandableListView categories = (ExpandableListView) activity.findViewById(R.id.activity_home_menu_right_listview);
        ExpandableListAdapter adapter = categories.getExpandableListAdapter();
        // The category adapter fills asynchronously, so the test waits before inflating rows.
        idleUntil(() -> adapter.getGroupCount() > 0, 8);
        // Group and child views are inflated through the adapter directly, without laying out the
        // list.
        View group = adapter.getGroupView(0, true, null, categories);
        assertEquals("热门风格", ((TextView) group.findViewById(R.id.adapter_home_menu_right_title_name)).getText().toString());
        View row = adapter.getChildView(0, 0, false, null, categories);
        TextView first = (TextView) row.findViewById(R.id.adapter_home_menu_right_txt_left);
        assertEquals("通勤", first.getText().toString());
        // Looking up termId 0 in CollectionDao shows the loaded terms were also saved locally.
        TermEntity key = new TermEntity();
        key.termId = "0";
        assertEquals("热门", CollectionDao.queryTerms(key).get(0).termName);

        first.performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimelineListActivity.class.getName(), list.getComponent().getClassName());
        // The exact suffix the list screen will append to its request: from=nav, the term and pid
        // ids, and empty tid and shopId.
        assertEquals("&from=nav&termId=0&pid=21&tid=&shopId=", list.getStringExtra("requestUri"));
        assertEquals("通勤", list.getStringExtra("title_name"));

        ((EditText) activity.findViewById(R.id.activity_home_menu_search_edit)).setText("衬衫");
        activity.findViewById(R.id.activity_home_menu_search_btn).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        // The typed keyword is percent-encoded as UTF-8, and list_type 1002 marks the list as a
        // search.
        assertEquals("&keyWord=%E8%A1%AC%E8%A1%AB", search.getStringExtra("requestUri"));
        assertEquals(1002, search.getIntExtra("list_type", 0));
        TimelineListActivity results = Robolectric.buildActivity(TimelineListActivity.class, search).setup().get();
        ListView found = (ListView) results.findViewById(R.id.timeline_list_no_update);
        // Waits for more than two rows, then expects the first result at position 1.
        idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 2, 8);
        assertEquals("白色棉麻衬衫", ((HomeListItemEntity) found.getAdapter().getItem(1)).title);
    }
}
