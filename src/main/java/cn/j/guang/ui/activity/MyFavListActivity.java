/*
 * Shows the items saved in the local collection store as a paged feed. Each page reads up to ten
 * stored item and type ids from CollectionDao, sends them in one itemlistv4 request, and appends
 * the returned entities to a single list that backs both a one-column ListView and a multi-column
 * list. The showColumn value from the first page's reply decides which of the two views
 * switchListView makes visible. The shared flags loading and noMoreData and the pageIndex counter
 * gate the scroll listeners, so they fetch only when no load is in flight and stop after an empty
 * reply. Share taps reach the share menu through the shareInfo field, and favorite taps go to
 * toggleFavorite, which changes the local store first and then sends a server request whose reply
 * it ignores.
 */
package cn.j.guang.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.CollectionDao;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.HeadersJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.CollectionMixEntity;
import cn.j.guang.entity.HomeListEntity;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.entity.ShareInfoEntity;
import cn.j.guang.ui.adapter.TimelineAdapter;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.AnalyticsUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;
import com.library.two_columns.MultiColumnListView;
import com.library.two_columns.PLA_AbsListView;
import com.library.two_columns.PLA_AdapterView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as the click listener for the empty-state layout. listMode is set to modeFavorite in
 * onCreate and is not changed anywhere else in this class, so updateActionFrom tags every load,
 * click and share as coming from favorites.
 */
public class MyFavListActivity extends BaseFooterActivity implements View.OnClickListener {
    /**
     * Multi-column alternative to listView. Both lists get the same adapter, and switchListView
     * shows exactly one of them according to showColumn.
     */
    private MultiColumnListView columnListView;

    private final String trackTag = "home-freshRecord";

    // 刷新界面中除listview外的元素
    private ListView listView = null;
    /**
     * Full-screen spinner, shown only while page 0 is loading and hidden by every page-0
     * completion path.
     */
    private ProgressBar loadingBar = null;
    /**
     * Empty-state container. Tapping it reaches onClick, which reloads page 0.
     */
    private RelativeLayout noDataLayout = null;
    private TextView noDataImage = null;
    private TextView noDataText = null;

    // footer view
    private LinearLayout footerDateLayout = null;
    /**
     * Shown when a later page finds no more stored favorites. columnFooterNoMoreText is its twin
     * in the multi-column footer, and the two are always toggled together.
     */
    private TextView footerNoMoreText = null;
    private TimelineAdapter adapter = null;
    /**
     * Entities from every page loaded since the last page-0 load. After each successful page the
     * adapter is reset to this list, and the scroll listeners fetch more only while it is
     * non-empty.
     */
    private List<HomeListItemEntity> items = new ArrayList<HomeListItemEntity>();
    /**
     * Filled by onShare just before the share menu opens, and read by shareMenuClickListener when
     * the user picks a channel.
     */
    private ShareInfoEntity shareInfo = null;
    private String pendingKey = "";
    private boolean needRefresh = false;
    /**
     * Set once the server returns an empty itemList. Only a page-0 load clears it again, and the
     * scroll listeners stop fetching while it is set.
     */
    private boolean noMoreData = false;
    /**
     * True from the start of a load until its response or error arrives. The scroll listeners skip
     * fetching while it is true.
     */
    private boolean loading = false;
    /**
     * The next page to request. It becomes index + 1 only after a page returns items, so a failed
     * or empty page is retried with the same index.
     */
    private int pageIndex = 0;
    private ActionFrom actionFrom = ActionFrom.List;
    private final int modeFavorite = 1001;
    private int listMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fav_list);
        // Fixing the mode here makes toggleFavorite drop unfavorited rows from the list at once,
        // and makes updateActionFrom report ActionFrom.Favorite.
        listMode = modeFavorite;
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.log("onResume", "TabMyActivity");
        // Every return to this screen restarts from page 0, so favorites added or removed on other
        // screens are read again from the local store.
        pageIndex = 0;
        loadPage(pageIndex);
    }

    @Override
    protected void initData() {
        setTitleText(getString(R.string.myfav));
        setTitleLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        setTitleRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hash = new HashMap<String, String>();
                hash.put("type", "Favorite");
                AnalyticsUtil.trackEventWithHash(
                        getApplicationContext(),
                        "refresh_new_list", hash);
                // The adapter is emptied at once so stale rows disappear, before loadPage(0)
                // clears items and fetches the first page again.
                adapter.resetItems(new ArrayList<HomeListItemEntity>());
                loadPage(0);
            }
        });

        selectBottomTab(MainTabActivity.currentTab);
    }

    @Override
    protected void initViews() {
        // Only the no-update ListView and the multi-column list are used here. The other timeline
        // list is hidden for good.
        listView = (ListView) findViewById(R.id.timeline_list_no_update);
        findViewById(R.id.activity_home_timeline_listview).setVisibility(View.GONE);
        loadingBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);
        noDataLayout = (RelativeLayout) findViewById(R.id.activity_home_timeline_nohave);
        noDataImage = (TextView) findViewById(R.id.activity_home_timeline_nohave_image);
        noDataText = (TextView) findViewById(R.id.activity_home_timeline_nohave_text);

        listView.setVisibility(View.VISIBLE);

        View footerLayout = View.inflate(getApplicationContext(),
                R.layout.common_footer, null);
        View headerLayout = View.inflate(getApplicationContext(),
                R.layout.common_header, null);

        footerDateLayout = (LinearLayout) footerLayout
                .findViewById(R.id.layout_refresh_date);
        footerNoMoreText = (TextView) footerLayout
                .findViewById(R.id.layout_refresh_no_more);

        // The header sits at adapter position 0, which is why both click handlers ignore position
        // 0 and read adapter item position - 1.
        listView.addHeaderView(headerLayout);
        listView.addFooterView(footerLayout);

        // Hidden until a later page fails or the network is unavailable. Tapping it retries the
        // current pageIndex.
        footerLoadMoreText = (TextView) footerLayout
                .findViewById(R.id.layout_refresh_click_to_add_more);
        footerLoadMoreText.setVisibility(View.GONE);
        footerLoadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(pageIndex);
            }
        });
        // The multi-column list is given its own freshly inflated header and footer, because an
        // Android view can have only one parent. Its footer views mirror the single-column ones
        // and are shown and hidden in step with them.
        columnListView = (MultiColumnListView) findViewById(R.id.activity_home_timeline_two_columns);
        View columnfooterLayout = View.inflate(getApplicationContext(), R.layout.common_footer, null);
        View columnheaderLayout = View.inflate(getApplicationContext(), R.layout.common_header, null);
        columnFooterDateLayout = (LinearLayout) columnfooterLayout.findViewById(R.id.layout_refresh_date);
        columnFooterNoMoreText = (TextView) columnfooterLayout.findViewById(R.id.layout_refresh_no_more);
        columnFooterLoadMoreText = (TextView) columnfooterLayout
                .findViewById(R.id.layout_refresh_click_to_add_more);
        columnFooterLoadMoreText.setVisibility(View.GONE);
        columnFooterLoadMoreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPage(pageIndex);
            }
        });
        columnListView.addHeaderView(columnheaderLayout);
        columnListView.addFooterView(columnfooterLayout);
        columnListView.setVisibility(View.GONE);

        // One adapter feeds both lists, so the item data and the column setting stay the same
        // whichever list is visible. Dates are turned off for this feed.
        adapter = new TimelineAdapter(getApplicationContext(), new FavItemListener());
        adapter.setShowDate(false);
        listView.setAdapter(adapter);
        columnListView.setAdapter(adapter);

        columnListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row. For example, a tap on position 3 opens adapter
                // item 2.
                if (position != 0) {
                    HomeListItemEntity entity = (HomeListItemEntity) adapter.getItem(position - 1);
                    if (entity != null) {
                        // Items marked offline (value 1) only show a toast and never open a
                        // screen.
                        if (entity.offline == 1) {
                            Toast.makeText(getApplicationContext(), "该宝贝当前是下架状态，请稍后再看！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only entries whose infoClass is ListMixItem report a click, with
                            // their type id, item id and the current action source.
                            if (entity.infoClass != null && entity.infoClass.equals("ListMixItem")) {
                                StatsReporter.reportClick(
                                        entity.typeId,
                                        entity.itemId,
                                        actionFrom);
                            }

                            // An openType of Schema treats contentUrl as a URI and opens it with
                            // an ACTION_VIEW intent, so the system resolves the target. The
                            // current tab and the detail main image travel as extras.
                            if (!TextUtils.isEmpty(entity.openType)
                                    && entity.openType.equals("Schema")) {
                                String url = entity.contentUrl;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.putExtra("tabselected",
                                        MainTabActivity.currentTab);
                                intent.putExtra("scheme-activity-main-url",
                                        entity.detailMainImg);
                                startActivity(intent);
                            } else if (!TextUtils.isEmpty(entity.openType)
                                    && entity.openType.equals("")) {
                                Intent intent = new Intent(getApplicationContext(),
                                        WebViewActivity.class);
                                intent.putExtra("", entity);
                                startActivity(intent);
                            } else {
                                // Any other openType, including a null or empty one, opens
                                // DetailActivity with the item id, the session data, the action
                                // source as a string and the current tab.
                                Intent intent = new Intent(getApplicationContext(),
                                        DetailActivity.class);
                                intent.putExtra("detail-intent",
                                        entity.itemId);
                                intent.putExtra("detail-intent-session",
                                        entity.sessionData);
                                intent.putExtra("detail-action-from",
                                        actionFrom.toString());
                                intent.putExtra("tabselected",
                                        MainTabActivity.currentTab);

                                startActivity(intent);
                            }
                        }
                    }
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position != 0) {
                    // Same routing rules as the multi-column handler above, applied to the
                    // one-column ListView.
                    HomeListItemEntity entity = (HomeListItemEntity) adapter.getItem(position - 1);
                    if (entity != null) {
                        if (entity.offline == 1) {
                            Toast.makeText(getApplicationContext(), "该宝贝当前是下架状态，请稍后再看！", Toast.LENGTH_SHORT).show();
                        } else {
                            if (entity.infoClass != null && entity.infoClass.equals("ListMixItem")) {
                                StatsReporter.reportClick(
                                        entity.typeId,
                                        entity.itemId,
                                        actionFrom);
                            }

                            if (!TextUtils.isEmpty(entity.openType)
                                    && entity.openType.equals("Schema")) {
                                String url = entity.contentUrl;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.putExtra("tabselected",
                                        MainTabActivity.currentTab);
                                intent.putExtra("scheme-activity-main-url",
                                        entity.detailMainImg);
                                startActivity(intent);
                            } else if (!TextUtils.isEmpty(entity.openType)
                                    && entity.openType.equals("")) {
                                Intent intent = new Intent(getApplicationContext(),
                                        WebViewActivity.class);
                                intent.putExtra("", entity);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getApplicationContext(),
                                        DetailActivity.class);
                                intent.putExtra("detail-intent",
                                        entity.itemId);
                                intent.putExtra("detail-intent-session",
                                        entity.sessionData);
                                intent.putExtra("detail-action-from",
                                        actionFrom.toString());
                                intent.putExtra("tabselected",
                                        MainTabActivity.currentTab);

                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        columnListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
                LogUtil.log("onScroll", (firstVisibleItem + "---" +
                        visibleItemCount + "----" + totalItemCount));
                // Fetches the next page when exactly 4 or 3 rows remain beyond the visible ones.
                // For example, first 10 + visible 6 + 4 = total 20 triggers. The check uses exact
                // equality, so it fires only on scroll events that land on one of those two
                // counts.
                if (((firstVisibleItem + visibleItemCount + 4 == totalItemCount
                        && totalItemCount > 0) || (firstVisibleItem + visibleItemCount + 3 == totalItemCount
                        && totalItemCount > 0))
                        && !noMoreData && !loading && items.size() > 0) {
                    LogUtil.log("onScroll", "get data ");
                    // needRefresh is written here and in loadPage. Page loads started from this
                    // listener leave it false.
                    needRefresh = false;
                    loadPage(pageIndex);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The one-column variant checks only the case where exactly 4 rows remain past the
                // visible ones, behind the same guards.
                if (firstVisibleItem + visibleItemCount + 4 == totalItemCount
                        && totalItemCount > 0 && !noMoreData && !loading && items.size() > 0) {
                    needRefresh = false;
                    loadPage(pageIndex);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        noDataLayout.setOnClickListener(this);
    }

    /**
     * Cancels the dialog stored as the clicked view's tag, then passes shareInfo to ShareHelper
     * with a channel code chosen by the view id. The two dialog_share_menu ids reuse codes 1 and 2
     * from the layout_dialog ids. All other arguments are the same in every case.
     */
    View.OnClickListener shareMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof Dialog) {
                ((Dialog) tag).cancel();
            }
            // Ids not listed here fall through without sharing. The dialog has still been
            // cancelled if one was tagged.
            switch (v.getId()) {
                case R.id.layout_dialog_wxcircle: // 微信朋友圈
                    ShareHelper.share(MyFavListActivity.this, shareInfo,
                            2, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_wxfriend: // 微信好友
                    ShareHelper.share(MyFavListActivity.this, shareInfo,
                            1, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_qqfriend: // qq
                    ShareHelper.share(MyFavListActivity.this, shareInfo,
                            3, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_sina: // 微博
                    ShareHelper.share(MyFavListActivity.this, shareInfo,
                            5, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_qqzone: // qq空间
                    ShareHelper.share(MyFavListActivity.this, shareInfo,
                            4, false, 0, false, -1);

                    break;
                case R.id.dialog_share_menu_friends: // 微信
                    ShareHelper.share(MyFavListActivity.this, shareInfo,
                            1, false, 0, false, -1);

                    break;
                case R.id.dialog_share_menu_circle: // 朋友圈
                    ShareHelper.share(MyFavListActivity.this, shareInfo,
                            2, false, 0, false, -1);

                    break;
            }
        }
    };

    /**
     * Like the share listener, this first cancels a Dialog stored as the view's tag. Its only
     * action is reloading page 0 when the empty-state layout is tapped.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Dialog) {
            ((Dialog) tag).cancel();
        }
        switch (v.getId()) {
            case R.id.activity_home_timeline_nohave:
                loadPage(0);
                break;
        }
    }

    /**
     * A fav of true means add, and false means remove. The local store changes first, and the
     * toast, icon and label update right after, so the screen never waits on the network. In
     * favorite mode a removal also takes the entity out of items and the adapter, so its row
     * disappears at once.
     */
    private void toggleFavorite(HomeListItemEntity entity, boolean fav,
                                ImageView favImageView, TextView favView) {
        CollectionMixEntity collection = new CollectionMixEntity();
        collection.typeId = entity.typeId;
        collection.itemId = entity.itemId;
        // The success text is the default toast. The remove branch swaps in the other string.
        String toast = this.getString(R.string.toast_fav_success);
        if (!fav) {
            toast = this.getString(R.string.toast_fav_fail);
            CollectionDao.removeCollection(collection);
            if (listMode == modeFavorite) {
                LogUtil.log("---------------", "-----------------");
                items.remove(entity);
                adapter.removeItem(entity);
            }
        } else {
            // Adds are stored with the current time in epoch milliseconds. Removals match only on
            // typeId and itemId.
            collection.date = new Date().getTime();
            CollectionDao.addCollection(collection);
            if (entity.infoClass != null && entity.infoClass.equals("ListMixItem")) {
                AnalyticsUtil.trackEventWithHash(getApplicationContext(), "", null);
            } else {
                AnalyticsUtil.trackEvent(
                        getApplicationContext(),
                        "");
            }

        }
        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
        // A selected icon with the remove label means the item is now a favorite, and the reverse
        // means it is not.
        if (!fav) {
            favImageView.setSelected(false);
            favView.setText(this.getString(R.string.add_to_fav));
        } else {
            favImageView.setSelected(true);
            favView.setText(this.getString(R.string.remove_from_fav));
        }
        // Server sync request carrying action add or del, the price, the stored member id and the
        // action source. For example, adding item 12 of type 3 sends action=add with those ids.
        String url = String.format(
                "%s/?method=fav_modify&typeId=%s&itemId=%s&action=%s&price=%s&uid=%s&actionFrom=%s",
                DailyNew.baseUrl, entity.typeId, entity.itemId,
                fav ? "add" : "del", entity.price,
                PrefsUtil.getString("Member-miei", ""),
                actionFrom.toString());
        url = UrlUtil.appendVersion(url);
        // Method 0 is GET in Volley's method constants, so no body is sent. Both listeners are
        // empty, so the reply cannot change the local store or the screen.
        HeadersJsonRequest req = new HeadersJsonRequest(
                0, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        PhotoUploader.addRequest(req, this);
    }

    /**
     * Index 0 restarts the feed and later indexes append to it. Which items appear is decided by
     * the local store, since the server only supplies details for the ids read here. Every path
     * ends with the loading spinner or footer indicator hidden, except the offline path for later
     * pages.
     */
    private void loadPage(final int index) {
        footerLoadMoreText.setVisibility(View.GONE);
        columnFooterLoadMoreText.setVisibility(View.GONE);
        // The blank text is reset on every load, but it stays hidden unless the local page turns
        // out empty.
        noDataText.setText(this.getString(R.string.tip_blank_fav));
        AnalyticsUtil.trackEventWithHash(getApplicationContext(), "list_fresh_hash", null);
        noDataText.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        footerNoMoreText.setVisibility(View.GONE);
        columnFooterNoMoreText.setVisibility(View.GONE);
        this.updateActionFrom();
        // Page 0 resets the paging state and clears items. The adapter keeps showing the old rows
        // until a successful reply resets it, or until the refresh button empties it.
        if (index == 0) {
            needRefresh = true;
            noMoreData = false;
            items.clear();
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            // For later pages, the footer date layout serves as the in-progress indicator, and the
            // reply, the error and the empty-page paths all hide it again.
            footerDateLayout.setVisibility(View.VISIBLE);
            columnFooterDateLayout.setVisibility(View.VISIBLE);
        }
        loading = true;
        // Reads up to ten stored favorites for this page index. Paging is therefore done in the
        // local store, not by the server.
        ArrayList<CollectionMixEntity> cms = CollectionDao.queryPage(index, 10, 2);
        if (!cms.isEmpty() && cms.size() != 0) {
            // itemIds and typeIds are sent as ";"-separated lists, "-1" for a missing typeId
            String itemIds = "";
            String typeIds = "";
            // For entries (itemId 11, typeId 3) and (itemId 12, empty typeId), this builds itemIds
            // "11;12" and typeIds "3;-1". The last entry gets no trailing separator.
            for (int i = 0; i < cms.size(); i++) {
                CollectionMixEntity entity = cms.get(i);
                if (i == cms.size() - 1) {
                    itemIds = itemIds + entity.itemId;
                    typeIds = typeIds + (TextUtils.isEmpty(entity.typeId) ? "-1" : entity.typeId);
                } else {
                    itemIds = itemIds + entity.itemId + ";";
                    typeIds = typeIds + (TextUtils.isEmpty(entity.typeId) ? "-1;" : entity.typeId + ";");
                }
            }
            // Records the start time under the same key that both callbacks pass to
            // reportHttpPerformance.
            PrefsUtil.putLong("itemlistv4_time", new Date().getTime());
            String url = UrlUtil.appendVersion(String.format(
                    "%s/?method=itemlistv4&itemIds=%s&typeIds=%s&uid=%s&imgSize=mid2&longitude=%s&latitude=%s",
                    DailyNew.baseUrl, itemIds, typeIds, PrefsUtil.getString("Member-miei", ""),
                    PrefsUtil.getString("Location_Longitude", ""), PrefsUtil.getString("Location_Latitude", "")));
            // Without a network, page 0 shows the empty-state layout, which can be tapped to
            // retry. A later page instead shows the tap-to-load-more footer.
            if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                if (index == 0) {
                    loadingBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    switchListView();
                    footerLoadMoreText.setVisibility(View.VISIBLE);
                    columnFooterLoadMoreText.setVisibility(View.VISIBLE);
                    footerNoMoreText.setVisibility(View.GONE);
                    columnFooterNoMoreText.setVisibility(View.GONE);
                    footerDateLayout.setVisibility(View.GONE);
                    columnFooterDateLayout.setVisibility(View.GONE);
                }
            } else {
                GsonRequest req = new GsonRequest(url, HomeListEntity.class,
                        new Response.Listener<HomeListEntity>() {
                            @Override
                            public void onResponse(HomeListEntity result) {
                                // The reply arrived, so the timing recorded under itemlistv4_time
                                // can be reported without an error.
                                BaseActivity.reportHttpPerformance("itemlistv4_time", null);
                                loadingBar.setVisibility(View.GONE);
                                footerDateLayout.setVisibility(View.GONE);
                                columnFooterDateLayout.setVisibility(View.GONE);
                                // Cleared before the result is inspected, so the scroll listeners
                                // can fetch again after any reply.
                                loading = false;
                                if (result == null) {
                                    // A null first page hides both lists and the empty-state
                                    // layout. A null later page offers the load-more footer for a
                                    // retry.
                                    if (index == 0) {
                                        listView.setVisibility(View.GONE);
                                        columnListView.setVisibility(View.GONE);
                                        noDataLayout.setVisibility(View.GONE);
                                    } else {
                                        switchListView();
                                        footerLoadMoreText.setVisibility(View.VISIBLE);
                                        columnFooterLoadMoreText.setVisibility(View.VISIBLE);
                                        footerNoMoreText.setVisibility(View.GONE);
                                        columnFooterNoMoreText.setVisibility(View.GONE);
                                        footerDateLayout.setVisibility(View.GONE);
                                        columnFooterDateLayout.setVisibility(View.GONE);
                                    }
                                } else if (result != null) {
                                    // The column mode is taken only from the first page, so later
                                    // pages cannot switch the layout in the middle of scrolling.
                                    if (index == 0) {
                                        showColumn = result.showColumn;
                                        adapter.setColumns(showColumn);
                                    }
                                    switchListView();
                                    // pageIndex advances only when items actually arrive. The
                                    // whole accumulated list is handed to the adapter again each
                                    // time.
                                    if (result.itemList != null && result.itemList.size() != 0) {
                                        LogUtil.log("----------net --", "" + result.itemList.size());
                                        pageIndex = index + 1;
                                        items.addAll(result.itemList);
                                        adapter.resetItems(items);
                                    } else {
                                        // An empty item list ends paging until the next page-0
                                        // load clears noMoreData.
                                        noMoreData = true;
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Passing the error lets the timing report tell failed requests apart from
                        // successful ones.
                        BaseActivity.reportHttpPerformance("itemlistv4_time", error);
                        loadingBar.setVisibility(View.GONE);
                        footerDateLayout.setVisibility(View.GONE);
                        columnFooterDateLayout.setVisibility(View.GONE);
                        loading = false;
                        // The error handling matches the null-result case: page 0 hides both
                        // lists, and a later page shows the load-more footer so the same pageIndex
                        // can be retried.
                        if (index == 0) {
                            listView.setVisibility(View.GONE);
                            columnListView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            switchListView();
                            footerLoadMoreText.setVisibility(View.VISIBLE);
                            columnFooterLoadMoreText.setVisibility(View.VISIBLE);
                            footerNoMoreText.setVisibility(View.GONE);
                            columnFooterNoMoreText.setVisibility(View.GONE);
                            footerDateLayout.setVisibility(View.GONE);
                            columnFooterDateLayout.setVisibility(View.GONE);
                        }
                    }
                });
                PhotoUploader.addRequest(req, this);
            }
        } else {
            // No stored favorites remain for this index. On page 0 the blank-favorites text is
            // shown. On later pages the no-more footers appear.
            footerDateLayout.setVisibility(View.GONE);
            columnFooterDateLayout.setVisibility(View.GONE);
            if (index == 0) {
                loadingBar.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                columnListView.setVisibility(View.GONE);
                noDataText.setText(this.getString(R.string.tip_blank_fav));
                noDataText.setVisibility(View.VISIBLE);
            } else {
                footerNoMoreText.setVisibility(View.VISIBLE);
                columnFooterNoMoreText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A showColumn of 1 shows the one-column ListView. Any other value shows the multi-column list
     * instead.
     */
    public void switchListView() {
        if (showColumn == 1) {
            listView.setVisibility(View.VISIBLE);
            columnListView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            columnListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stays at single-column until a page-0 reply sets it.
     */
    private int showColumn = 1;


    private TextView footerLoadMoreText;
    private TextView columnFooterLoadMoreText;

    private LinearLayout columnFooterDateLayout;

    private TextView columnFooterNoMoreText;

    /**
     * Called at the start of every loadPage, so actionFrom always matches listMode before
     * requests, clicks and shares use it.
     */
    private void updateActionFrom() {
        if (this.listMode == modeFavorite) {
            this.actionFrom = ActionFrom.Favorite;
        } else {
            this.actionFrom = ActionFrom.List;
        }
    }

    /**
     * Receives the share and favorite taps from the adapter's rows and turns them into share-menu
     * and favorite-toggle actions.
     */
    private class FavItemListener implements TimelineAdapter.OnItemActionListener {
        @Override
        public void onShare(HomeListItemEntity entity) {
            // Offline items show a toast and never open the share menu.
            if (entity.offline == 1) {
                Toast.makeText(getApplicationContext(), "该宝贝当前是下架状态，请稍后再分享！", Toast.LENGTH_SHORT).show();
            } else {
                shareInfo = new ShareInfoEntity();
                shareInfo.infoClass = entity.infoClass;
                shareInfo.typeId = entity.typeId;
                shareInfo.typeName = entity.typeName;
                shareInfo.itemId = entity.itemId;
                shareInfo.actionFrom = actionFrom;
                shareInfo.weiboCopywriter = entity.weiboCopywriter;
                shareInfo.otherCopywriter = entity.otherCopywriter;
                // ListMixItem entries use the server-provided share title, description, image, URL
                // and issue. Other entries build the description from their price and title, for
                // example "9.9 Mug".
                if (!TextUtils.isEmpty(entity.infoClass) && entity.infoClass.equals("ListMixItem")) {
                    shareInfo.shareTitle = entity.shareTitle;
                    shareInfo.shareDesc = entity.shareDescription;
                    shareInfo.shareImage = entity.imgUrl;
                    shareInfo.shareUrl = entity.shareUrl;
                    shareInfo.issue = entity.issue;
                } else {
                    shareInfo.shareDesc = entity.price + " " + entity.title;
                    shareInfo.shareImage = entity.url;
                    // Non-mixed items share a product page URL built from their item id.
                    shareInfo.shareUrl = "http://www.shop.example/m/product/" + entity.itemId + "";
                }
                // The menu's clicks come back to shareMenuClickListener, which reads the shareInfo
                // just assigned.
                DialogUtil.showShareMenu(MyFavListActivity.this, shareMenuClickListener);
            }
        }

        /**
         * Asks the local store whether a row with this itemId and typeId already exists. If none
         * is found, fav is true and the tap adds the item. If one is found, the tap removes it.
         */
        @Override
        public void onFavorite(HomeListItemEntity entity, ImageView icon,
                               TextView text) {
            List<CollectionMixEntity> cms = CollectionDao.queryCollections(
                    new String[]{"itemId", "typeId"}, new String[]{entity.itemId, entity.typeId}, CollectionMixEntity.class);
            boolean fav = cms.isEmpty();
            toggleFavorite(entity, fav, icon, text);
        }
    }

}
