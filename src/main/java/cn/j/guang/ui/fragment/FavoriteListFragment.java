/*
 * Shows the user's saved favorites as a paged list, fetching item details from the server for IDs
 * stored in a local collection table. loadPage is the single entry point: it reads ten saved
 * entries for the current page, joins their IDs into one itemlistv4 request, and appends the
 * parsed results to homeItems or shopItems. The position argument chooses between the shop list
 * (1) and the item timeline (any other value) and is passed to the local query. The page counter,
 * the loading and noMoreData flags, and showColumn are shared by the scroll listeners, the retry
 * buttons and the response callbacks, so they gate one another. The favorite toggles and share
 * actions from both adapters are handled here and change the local table before telling the
 * server.
 */
package cn.j.guang.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.CollectionMixEntity;
import cn.j.guang.entity.HomeListEntity;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.entity.ShareInfoEntity;
import cn.j.guang.entity.detail.DetailEntity;
import cn.j.guang.entity.shop.ShopListEntity;
import cn.j.guang.entity.shop.ShopListItemEntity;
import cn.j.guang.net.GsonObjectRequest;
import cn.j.guang.net.HeadersJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.ui.activity.DetailActivity;
import cn.j.guang.ui.activity.MainTabActivity;
import cn.j.guang.ui.activity.TagActivity;
import cn.j.guang.ui.activity.WebViewActivity;
import cn.j.guang.ui.adapter.FavShopAdapter;
import cn.j.guang.ui.adapter.TimelineAdapter;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;
import com.library.two_columns.MultiColumnListView;
import com.library.two_columns.PLA_AbsListView;
import com.library.two_columns.PLA_AdapterView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds two list views over the same data: noUpdateListView for one column and twoColumnList for
 * two. Only the one chosen by showColumn is visible after a response. Both lists get a header and
 * footer, so adapter indexes are one less than list positions.
 */
public class FavoriteListFragment extends SchemeUrlFragment implements View.OnClickListener {

    /**
     * Single-column list; its adapter is shopAdapter when position is 1 and homeAdapter otherwise.
     */
    private ListView noUpdateListView = null;
    /**
     * Two-column list; it is always bound to homeAdapter, even on the shop page.
     */
    private MultiColumnListView twoColumnList;
    private ProgressBar progressBar = null;
    private RelativeLayout noDataLayout = null;
    private RelativeLayout noFavoriteLayout = null; // 没有收藏的界面
    private TextView noHaveImage = null;
    private TextView noHaveText = null;
    private TextView loadMoreButton;

    private TimelineAdapter homeAdapter;
    private FavShopAdapter shopAdapter;

    private View rootView;
    private LinearLayout refreshDateLayout = null;
    private TextView noMoreText = null;

    /**
     * Backing list for homeAdapter. It is cleared on a page-0 load and extended in place by each
     * successful response, then pushed to the adapter with resetItems.
     */
    private List<HomeListItemEntity> homeItems = new ArrayList<HomeListItemEntity>();
    /**
     * Backing list handed to shopAdapter at construction, so clearing or adding here and calling
     * notifyDataSetChanged is what refreshes the shop list.
     */
    private List<ShopListItemEntity> shopItems = new ArrayList<ShopListItemEntity>();

    /**
     * Set true when loadPage starts from page 0, and set false just before a scroll listener asks
     * for the next page.
     */
    private boolean refreshing = false;
    /**
     * Set when a response returns an empty itemList, and reset by a page-0 load. While true, the
     * scroll listeners stop requesting pages; the retry buttons and the empty-view click still
     * call loadPage.
     */
    private boolean noMoreData = false;

    /**
     * Set true when loadPage begins and cleared only in the network callbacks. It keeps the scroll
     * listeners from starting a second request while one is pending.
     */
    private boolean loading = false;

    /**
     * Index of the next page to request. It advances only when a response carries a non-empty
     * itemList. A failed or empty load therefore retries the same page.
     */
    private int page = 0;

    /**
     * Compared with favoriteType to choose actionFrom and to decide whether unfavorited entries
     * are removed from the list. initViews is the only place that assigns it.
     */
    private int listType;
    private ActionFrom actionFrom = ActionFrom.List; // 行为发生处，是哪个列表

    /**
     * Marker value for listType. It means the list shows favorites, so removing a favorite also
     * removes its row.
     */
    private final int favoriteType = 1001;

    /**
     * 用户怎么浏览列表，两列还是一列
     */
    private int showColumn = 1;

    /**
     * 1 selects the shop list; any other value selects the item timeline. It is also the third
     * argument to CollectionDao.queryPage.
     */
    private int position;

    /**
     * Stores the position in the arguments Bundle as well as the field. onCreate reads it back
     * from there, so the value survives when the fragment is recreated through the no-argument
     * constructor.
     */
    public FavoriteListFragment(int position) {
        super();
        this.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    public FavoriteListFragment() {
        super();
    }

    private TextView columnLoadMoreButton;
    private LinearLayout columnRefreshDateLayout = null;
    private TextView columnNoMoreText = null;

    /**
     * Shows noUpdateListView when showColumn is 1 and twoColumnList for any other value, and hides
     * the other list.
     */
    public void updateListVisibility(){
        if(showColumn == 1){
            noUpdateListView.setVisibility(View.VISIBLE);
            twoColumnList.setVisibility(View.GONE);
        }
        else{
            noUpdateListView.setVisibility(View.GONE);
            twoColumnList.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Picks the source tag attached to statistics, shares and favorite requests. initViews sets
     * listType to favoriteType and nothing else changes it, so this yields Favorite once loadPage
     * has run. Before that, actionFrom keeps its default, List.
     */
    private void updateActionFrom() {
        if (listType == favoriteType) {
            actionFrom = ActionFrom.Favorite;
        } else {
            actionFrom = ActionFrom.List;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores position from the arguments written by the one-argument constructor.
        position = getArguments().getInt("position");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.log("setUserVisibleHint ", isVisibleToUser + " pos " + position);
        if (isVisibleToUser && viewCreated && needsLoad) {
            loadCurrentPage();
        }
    }

    /**
     * Clears needsLoad before loading, so later visibility changes do not start the first load
     * again.
     */
    public void loadCurrentPage() {
        needsLoad = false;
        loadPage(page);
    }

    /**
     * Resets paging to page 0 and loads it. loadPage then clears both item lists and shows the
     * progress bar.
     */
    public void reloadFirstPage() {
        needsLoad = false;
        page = 0;
        loadPage(page);
    }

    /**
     * Set by onCreateView; it guards setUserVisibleHint from touching views that do not exist yet.
     */
    private boolean viewCreated = false;
    /**
     * True until the first load starts through loadCurrentPage or reloadFirstPage.
     */
    private boolean needsLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.log("onCreateView", "" + (rootView == null) + " pos " + position);
        viewCreated = true;

        // Inflates and wires the views only once. Later calls return the same rootView, so list
        // contents and paging state survive the view being torn down and rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fav, container, false);
            initViews();
            if (viewCreated && getUserVisibleHint() && needsLoad) {
                loadCurrentPage();
            }
        }

        // A reused rootView may still be attached to its previous container. Android refuses to
        // add a view that already has a parent, so it is detached before being returned.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        LogUtil.log("onResume", "pos " + position);
        super.onResume();
    }

    protected void initViews() {
        // Fixes this fragment in favorites mode. updateActionFrom and the toggle methods read this
        // value.
        listType = favoriteType;

        noUpdateListView = (ListView) rootView.findViewById(R.id.timeline_list_no_update);// 没有更新的列表
        rootView.findViewById(R.id.activity_home_timeline_listview).setVisibility(View.GONE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.activity_home_timeline_loading);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.activity_home_timeline_nohave);
        noHaveImage = (TextView) rootView.findViewById(R.id.activity_home_timeline_nohave_image);
        noHaveText = (TextView) rootView.findViewById(R.id.activity_home_timeline_nohave_text);
        noFavoriteLayout = (RelativeLayout) rootView.findViewById(R.id.layout_common_nodata_fav_fragment);

        // The list starts visible in one-column mode, and the two-column list is hidden further
        // down. loadPage and the responses later switch between them.
        noUpdateListView.setVisibility(View.VISIBLE);
        View viewFooter = View.inflate(DailyNew.appContext, R.layout.common_footer, null);
        View viewHead = View.inflate(DailyNew.appContext, R.layout.common_header, null);
        refreshDateLayout = (LinearLayout) viewFooter.findViewById(R.id.layout_refresh_date);
        noMoreText = (TextView) viewFooter.findViewById(R.id.layout_refresh_no_more);

        // The header is added before the adapter is set. It takes list position 0, which is why
        // both click listeners ignore position 0 and subtract one.
        noUpdateListView.addHeaderView(viewHead);
        noUpdateListView.addFooterView(viewFooter);

        loadMoreButton = (TextView) viewFooter.findViewById(R.id.layout_refresh_click_to_add_more);
        loadMoreButton.setVisibility(View.GONE);
        // Retry for a failed next-page load; it requests the same page, since page was not
        // advanced on failure.
        loadMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPage(page);
            }
        });
        // 初始化两列
        twoColumnList = (MultiColumnListView) rootView.findViewById(R.id.activity_home_timeline_two_columns);

        // The two-column list gets its own footer with its own no-more text, progress row and
        // retry button. loadPage keeps these in step with the single-column footer.
        View viewFoot = View.inflate(DailyNew.appContext, R.layout.common_footer, null);
        View viewHeader = View.inflate(DailyNew.appContext, R.layout.common_header, null);
        columnRefreshDateLayout = (LinearLayout) viewFoot.findViewById(R.id.layout_refresh_date);
        columnNoMoreText = (TextView) viewFoot.findViewById(R.id.layout_refresh_no_more);

        columnLoadMoreButton = (TextView) viewFoot.findViewById(R.id.layout_refresh_click_to_add_more);
        columnLoadMoreButton.setVisibility(View.GONE);
        columnLoadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadPage(page);
            }
        });

        twoColumnList.addHeaderView(viewHeader);
        twoColumnList.addFooterView(viewFoot);

        twoColumnList.setVisibility(View.GONE);

        // Date display is turned off on the timeline adapter. HomeActionListener receives its
        // share and favorite taps.
        homeAdapter = new TimelineAdapter(DailyNew.appContext, new HomeActionListener());
        homeAdapter.setShowDate(false);
        shopAdapter = new FavShopAdapter(getActivity(), shopItems, new ShopActionListener());
        // Chooses the one-column adapter by position. The two-column list below is always given
        // homeAdapter.
        if (position == 1) {// 店铺列表
            noUpdateListView.setAdapter(shopAdapter);
        } else {
            noUpdateListView.setAdapter(homeAdapter);
        }
        twoColumnList.setAdapter(homeAdapter);

        // Item clicks on the two-column list. The header sits at position 0, so position 3, for
        // example, becomes adapter index 2.
        twoColumnList.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    position = position - 1;
                    // The outer fragment's position is used here because the click parameter of
                    // the same name shadows it. The shop page opens TagActivity with the shop's
                    // title, ID, session data and level details.
                    if (FavoriteListFragment.this.position == 1) {// 店铺
                        ShopListItemEntity item = (ShopListItemEntity) shopAdapter.getItem(position);
                        if (item != null) {
                            Intent intent = new Intent();
                            intent.putExtra("tagact-istag", false);
                            intent.putExtra("tagact-data-title", item.title);
                            intent.putExtra("tagact-data", item.itemId);
                            intent.putExtra("tagact-session-data", item.sessionData);

                            DetailEntity d = new DetailEntity();
                            d.shopName = item.title;
                            d.shopLevel = item.shopLevel;
                            d.shopLevelDetail = item.shopLevelDetail;
                            intent.putExtra("tagact-entity", d);
                            intent.setClass(getActivity(), TagActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        HomeListItemEntity item = (HomeListItemEntity) homeAdapter.getItem(position);
                        if (item != null) {
                            // An entry with offline equal to 1 only shows a toast and opens
                            // nothing.
                            if (item.offline == 1) {
                                Toast.makeText(DailyNew.appContext, "该宝贝当前是下架状态，请稍后再看！", Toast.LENGTH_SHORT).show();
                            } else {
                                if (item.infoClass != null && item.infoClass.equals("ListMixItem")) {
                                    // 混合post的点击
                                    StatsReporter.reportClick(item.typeId, item.itemId, actionFrom);
                                }

                                // An openType of "Schema" opens the item's contentUrl as a VIEW
                                // intent, passing the current tab and main image. Otherwise the
                                // item opens in DetailActivity by itemId and sessionData.
                                if (!TextUtils.isEmpty(item.openType) && item.openType.equals("Schema")) {
                                    String schemeUrl = item.contentUrl;
                                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl));
                                    launchIntent.putExtra("tabselected", MainTabActivity.currentTab);
                                    launchIntent.putExtra("scheme-activity-main-url", item.detailMainImg);

                                    startActivity(launchIntent);
                                } else if (!TextUtils.isEmpty(item.openType) && item.openType.equals("")) {
                                    Intent intent_webview = new Intent(DailyNew.appContext, WebViewActivity.class);
                                    intent_webview.putExtra("", item);
                                    startActivity(intent_webview);
                                } else {
                                    // Default route: DetailActivity receives the item ID, session
                                    // data, the actionFrom tag as text and the current tab.
                                    Intent intent = new Intent(DailyNew.appContext, DetailActivity.class);
                                    intent.putExtra("detail-intent", item.itemId);
                                    intent.putExtra("detail-intent-session", item.sessionData);
                                    intent.putExtra("detail-action-from", actionFrom.toString());
                                    intent.putExtra("tabselected", MainTabActivity.currentTab);
                                    startActivity(intent);
                                }

                            }
                        }
                    }

                }
            }
        });

        // Same click handling as the two-column list, applied to the single-column list and its
        // own header offset.
        noUpdateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    position = position - 1;
                    LogUtil.log("----click---", "setOnItemClickListener");
                    if (FavoriteListFragment.this.position == 1) {// 店铺
                        ShopListItemEntity item = (ShopListItemEntity) shopAdapter.getItem(position);
                        if (item != null) {
                            Intent intent = new Intent();
                            intent.putExtra("tagact-istag", false);
                            intent.putExtra("tagact-data-title", item.title);
                            intent.putExtra("tagact-data", item.itemId);
                            intent.putExtra("tagact-session-data", item.sessionData);

                            DetailEntity d = new DetailEntity();
                            d.shopName = item.title;
                            d.shopLevel = item.shopLevel;
                            d.shopLevelDetail = item.shopLevelDetail;
                            intent.putExtra("tagact-entity", d);
                            intent.setClass(getActivity(), TagActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        HomeListItemEntity item = (HomeListItemEntity) homeAdapter.getItem(position);
                        if (item != null) {
                            if (item.offline == 1) {
                                Toast.makeText(DailyNew.appContext, "该宝贝当前是下架状态，请稍后再看！", Toast.LENGTH_SHORT).show();
                            } else {
                                if (item.infoClass != null && item.infoClass.equals("ListMixItem")) {
                                    // 混合post的点击
                                    StatsReporter.reportClick(item.typeId, item.itemId, actionFrom);
                                }
                                if (!TextUtils.isEmpty(item.openType) && item.openType.equals("Schema")) {
                                    String schemeUrl = item.contentUrl;
                                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl));
                                    launchIntent.putExtra("tabselected", MainTabActivity.currentTab);
                                    launchIntent.putExtra("scheme-activity-main-url", item.detailMainImg);

                                    startActivity(launchIntent);
                                } else if (!TextUtils.isEmpty(item.openType) && item.openType.equals("")) {
                                    Intent intent_webview = new Intent(DailyNew.appContext, WebViewActivity.class);
                                    intent_webview.putExtra("", item);
                                    startActivity(intent_webview);
                                } else {
                                    Intent intent = new Intent(DailyNew.appContext, DetailActivity.class);
                                    intent.putExtra("detail-intent", item.itemId);
                                    intent.putExtra("detail-intent-session", item.sessionData);
                                    intent.putExtra("detail-action-from", actionFrom.toString());
                                    intent.putExtra("tabselected", MainTabActivity.currentTab);
                                    startActivity(intent);
                                }

                            }
                        }
                    }

                }
            }
        });

        // Infinite scroll for the two-column list. A page is requested when the last visible row
        // is three or four rows from the end. Example: first 10, visible 6 and total 20 gives 10 +
        // 6 + 4 = 20, which triggers.
        twoColumnList.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount + 4 == totalItemCount && totalItemCount > 0 || firstVisibleItem + visibleItemCount + 3 == totalItemCount && totalItemCount > 0) {
                    if (FavoriteListFragment.this.position == 1) {// 店铺
                        // The request is made only while more data may exist, nothing is in
                        // flight, and at least one page is already shown. The last condition
                        // leaves the first load to the fragment lifecycle.
                        if (!noMoreData && !loading && shopItems.size() > 0) {
                            refreshing = false;
                            loadPage(page);
                        }

                    } else {
                        if (!noMoreData && !loading && homeItems.size() > 0) {
                            refreshing = false;
                            loadPage(page);
                        }
                    }
                }

            }
        });

        // Infinite scroll for the one-column list. Only the four-row distance triggers it, so
        // first 10, visible 6 and total 20 loads, while total 19 does not.
        noUpdateListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount + 4 == totalItemCount && totalItemCount > 0) {
                    if (FavoriteListFragment.this.position == 1) {// 店铺
                        if (!noMoreData && !loading && shopItems.size() > 0) {
                            refreshing = false;
                            loadPage(page);
                        }

                    } else {
                        if (!noMoreData && !loading && homeItems.size() > 0) {
                            refreshing = false;
                            loadPage(page);
                        }
                    }
                }
            }
        });

        // Tapping the load-failed view reloads page 0 through onClick.
        noDataLayout.setOnClickListener(this);
    }

    // 加载页面
    private void loadPage(final int page) {
        // Every empty and retry view is hidden first, so each outcome below only has to show the
        // views it needs.
        loadMoreButton.setVisibility(View.GONE);
        columnLoadMoreButton.setVisibility(View.GONE);
        noHaveText.setText(getString(R.string.tip_blank_fav));
        AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "list_fresh_hash", null);

        noHaveText.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        noFavoriteLayout.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
        columnNoMoreText.setVisibility(View.GONE);


        updateActionFrom();

        // A page-0 load starts over: it clears both item lists, refreshes both adapters, and
        // allows loading to continue to later pages.
        if (page == 0) {// 0页
            refreshing = true;
            noMoreData = false;
            homeItems.clear();
            homeAdapter.resetItems(homeItems);
            shopItems.clear();
            shopAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            refreshDateLayout.setVisibility(View.VISIBLE);
            columnRefreshDateLayout.setVisibility(View.VISIBLE);
        }
        // Set before the local query. The scroll listeners check it, so a second page cannot start
        // while this one is pending.
        loading = true;
        // 从取的数据库中取出itemID和typeiD
        List<CollectionMixEntity> localDataList;
        // Reads up to ten saved entries for this page and position. These entries decide what the
        // server is asked for.
        localDataList = CollectionDao.queryPage(page, 10, position);
        LogUtil.log("------local ----", localDataList.size() + "");
        // No saved entries: on page 0 the empty-favorites view replaces both lists. On later pages
        // the footer says there is no more data.
        if (localDataList.isEmpty() || localDataList.size() == 0) {
            // 没有数据
            refreshDateLayout.setVisibility(View.GONE);
            columnRefreshDateLayout.setVisibility(View.GONE);
            if (page == 0) {
                progressBar.setVisibility(View.GONE);
                noUpdateListView.setVisibility(View.GONE);
                twoColumnList.setVisibility(View.GONE);
                noHaveText.setText(getString(R.string.tip_blank_fav));
                noHaveText.setVisibility(View.VISIBLE);
                noFavoriteLayout.setVisibility(View.VISIBLE);
            } else {
                noMoreText.setVisibility(View.VISIBLE);
                columnNoMoreText.setVisibility(View.VISIBLE);
            }
        } else {
            // Joins the entries into two parallel ';'-separated lists, with no separator after the
            // last entry. A missing typeId becomes -1 so the two lists stay aligned. Example:
            // entries (a, 7), (b, empty) and (c, 9) give itemIds a;b;c and typeIds 7;-1;9.
            String listID = "";
            String listTypeID = "";
            for (int i = 0; i < localDataList.size(); i++) {
                CollectionMixEntity cEntity = localDataList.get(i);
                if (i == localDataList.size() - 1) {
                    listID += cEntity.itemId;
                    listTypeID += TextUtils.isEmpty(cEntity.typeId) ? "-1"
                            : cEntity.typeId;
                } else {
                    listID += cEntity.itemId + ";";
                    listTypeID += TextUtils.isEmpty(cEntity.typeId) ? "-1;"
                            : cEntity.typeId + ";";
                }
            }
            // 记录请求开始时间，用于性能统计
            PrefsUtil.putLong("itemlistv4_time", new Date().getTime());

            // Builds the request URL from the API host, the joined IDs, the member ID and the
            // stored coordinates. UrlUtil.appendVersion then adds the version parameter.
            String url = UrlUtil.appendVersion(String.format(
                    "%s/?method=itemlistv4&itemIds=%s&typeIds=%s&uid=%s&imgSize=mid2&longitude=%s&latitude=%s",
                    DailyNew.apiHost,
                    listID,
                    listTypeID,
                    PrefsUtil.getString("Member-miei",
                            ""), PrefsUtil.getString("Location_Longitude",""),PrefsUtil.getString("Location_Latitude","")));

            // Without a connection, no request is sent. Page 0 shows the failure and empty views,
            // and later pages show the retry buttons.
            if (!NetworkUtil.isConnected(DailyNew.appContext)) {
                if (page == 0) {// 加载失败
                    progressBar.setVisibility(View.GONE);
                    noUpdateListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    noFavoriteLayout.setVisibility(View.VISIBLE);
                } else {// 加载更多失败
                    updateListVisibility();
                    loadMoreButton.setVisibility(View.VISIBLE);
                    columnLoadMoreButton.setVisibility(View.VISIBLE);

                    noMoreText.setVisibility(View.GONE);
                    columnNoMoreText.setVisibility(View.GONE);
                    refreshDateLayout.setVisibility(View.GONE);
                    columnRefreshDateLayout.setVisibility(View.GONE);
                }
                return;
            }

            // The JSON response is parsed with Gson into HomeListEntity or ShopListEntity,
            // depending on position. The start time saved under itemlistv4_time pairs with the
            // reportHttpPerformance call in each callback.
            GsonObjectRequest request = new GsonObjectRequest(Request.Method.GET, url,
                    new Response.Listener<JsonObject>() {
                        public void onResponse(JsonObject json) {
                            //save perf cost

                            StatsReporter.reportHttpPerformance("itemlistv4_time",null);

                            progressBar.setVisibility(View.GONE);
                            refreshDateLayout.setVisibility(View.GONE);
                            columnRefreshDateLayout.setVisibility(View.GONE);
                            // Cleared before parsing, so the scroll listeners can request the next
                            // page once the list grows.
                            loading = false;
                            if (json != null) {
                                Gson gson = new Gson();

                                if(position != 1){

                                    HomeListEntity entity = gson.fromJson(json,
                                            HomeListEntity.class);
                                    if (entity != null) {
                                        // Only the first page sets the column mode from the
                                        // server. Later pages keep the layout the user already
                                        // sees.
                                        if(page == 0){
                                            showColumn = entity.showColumn;
                                            homeAdapter.setColumns(showColumn);
                                        }
                                        updateListVisibility();

                                        if (entity.itemList != null && entity.itemList.size() != 0) {
                                            LogUtil.log("----------net --", entity.itemList.size() + "");

                                            // Advances the outer page field, not the parameter of
                                            // the same name. It advances only on a non-empty
                                            // result, so a failure repeats the same page.
                                            FavoriteListFragment.this.page = page + 1;
                                            homeItems.addAll(entity.itemList);

                                            homeAdapter.resetItems(homeItems);

                                        } else {
                                            // An empty result ends paging until a page-0 reload
                                            // resets noMoreData.
                                            noMoreData = true;
                                        }
                                    }
                                }else{
                                    ShopListEntity entity = gson.fromJson(json,
                                            ShopListEntity.class);
                                    if (entity != null) {
                                        // The shop response does not carry a column count here, so
                                        // the layout follows whatever showColumn already holds,
                                        // which starts at 1.
                                        updateListVisibility();
                                        if (entity.itemList != null && entity.itemList.size() != 0) {
                                            LogUtil.log("----------net --", entity.itemList.size() + "");
                                            FavoriteListFragment.this.page = page + 1;
                                            shopItems.addAll(entity.itemList);
                                            shopAdapter.notifyDataSetChanged();
                                        } else {
                                            noMoreData = true;
                                        }
                                    }
                                }
                            } else {
                                // A null body is treated as a failed load: page 0 hides both
                                // lists, and later pages show the retry buttons.
                                if (page == 0) {// 加载失败
                                    noUpdateListView.setVisibility(View.GONE);
                                    twoColumnList.setVisibility(View.GONE);

                                    noDataLayout.setVisibility(View.GONE);
                                    noFavoriteLayout.setVisibility(View.GONE);
                                } else {// 加载更多失败
                                    updateListVisibility();

                                    loadMoreButton.setVisibility(View.VISIBLE);
                                    columnLoadMoreButton.setVisibility(View.VISIBLE);

                                    noMoreText.setVisibility(View.GONE);
                                    columnNoMoreText.setVisibility(View.GONE);
                                    refreshDateLayout.setVisibility(View.GONE);
                                    columnRefreshDateLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        // A network or server error also records timing, with the error attached,
                        // and clears the loading state.
                        public void onErrorResponse(VolleyError error) {
                            //save perf cost
                            StatsReporter.reportHttpPerformance("itemlistv4_time",error);

                            progressBar.setVisibility(View.GONE);
                            refreshDateLayout.setVisibility(View.GONE);
                            columnRefreshDateLayout.setVisibility(View.GONE);
                            loading = false;
                            // Page 0 shows the failure view, which reloads when tapped. Later
                            // pages keep the list and show the retry buttons.
                            if (page == 0) {// 加载失败
                                noUpdateListView.setVisibility(View.GONE);
                                twoColumnList.setVisibility(View.GONE);

                                noFavoriteLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                updateListVisibility();
                                loadMoreButton.setVisibility(View.VISIBLE);
                                columnLoadMoreButton.setVisibility(View.VISIBLE);

                                noMoreText.setVisibility(View.GONE);
                                columnNoMoreText.setVisibility(View.GONE);
                                refreshDateLayout.setVisibility(View.GONE);
                                columnRefreshDateLayout.setVisibility(View.GONE);
                            }
                        }
                    });

            // The request is passed to PhotoUploader.addRequest along with the hosting activity.
            PhotoUploader.addRequest(request, getActivity());
        }
    }

    /**
     * Handles the share and favorite taps that TimelineAdapter reports for a row.
     */
    private class HomeActionListener implements TimelineAdapter.OnItemActionListener {

        @Override
        public void onShare(HomeListItemEntity item) {
            // share
            if (item.offline == 1) {
                Toast.makeText(DailyNew.appContext, "该宝贝当前是下架状态，请稍后再分享！", Toast.LENGTH_SHORT).show();
            } else {
                // The share data is kept in the shareInfo field. The share menu's clickListener
                // reads it when the user picks a target.
                shareInfo = new ShareInfoEntity();
                shareInfo.infoClass = item.infoClass;
                shareInfo.typeId = item.typeId;
                shareInfo.typeName = item.typeName;
                shareInfo.itemId = item.itemId;
                shareInfo.actionFrom = actionFrom;
                // Mixed posts carry their own share title, description, image and link. Other
                // items get a description built from price and title, and a product link built
                // from the itemId.
                if (!TextUtils.isEmpty(item.infoClass) && item.infoClass.equals("ListMixItem")) {
                    shareInfo.shareTitle = item.shareTitle;
                    shareInfo.shareDesc = item.shareDescription;
                    shareInfo.shareImage = item.imgUrl;
                    shareInfo.shareUrl = item.shareUrl;
                    shareInfo.issue = item.issue;

                } else {
                    shareInfo.shareDesc = "" + item.price + " " + item.title;
                    shareInfo.shareImage = item.url;
                    shareInfo.shareUrl = "http://www.shop.example/m/product/" + item.itemId + "";
                }
                DialogUtil.showShareMenu(getActivity(), clickListener);
            }
        }

        @Override
        public void onFavorite(HomeListItemEntity item, ImageView img, TextView textView) {
            List<CollectionMixEntity> list = CollectionDao.queryCollections(new String[] {"itemId", "typeId"},
                    new String[] {item.itemId, item.typeId}, CollectionMixEntity.class);
            toggleHomeFavorite(item, list.isEmpty(), img, textView);
        }

    }

    /**
     * Handles the favorite taps that FavShopAdapter reports for a shop row.
     */
    private class ShopActionListener implements FavShopAdapter.OnCollectClickListener {

        @Override
        public void onCollect(ShopListItemEntity item, ImageView collectImg, TextView collectText) {
            List<CollectionMixEntity> list = CollectionDao.queryCollections(new String[] {"itemId", "typeId"},
                    new String[] {item.itemId, item.typeId}, CollectionMixEntity.class);
            toggleShopFavorite(item, list.isEmpty(), collectImg, collectText);
        }

    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (null != tag && tag instanceof Dialog) {
            ((Dialog) tag).cancel();
        }

        switch (v.getId()) {
            case R.id.activity_home_timeline_nohave:
                loadPage(0);
                break;
            default:
                break;

        }
    }

    /**
     * Adds or removes an item in the local collection table, updates the tapped icon and label,
     * then sends fav_modify to the server. isFavorite is true when the item should be added. The
     * server response and errors are both ignored, so the local table alone decides what the list
     * shows.
     */
    private void toggleHomeFavorite(HomeListItemEntity item, boolean isFavorite, ImageView img,
            TextView textView) {
        // 是否收藏到数据库
        CollectionMixEntity collection = new CollectionMixEntity();
        collection.typeId = item.typeId;
        collection.itemId = item.itemId;

        String message = getString(R.string.toast_fav_success);
        // On removal, favorites mode also drops the row from homeAdapter, so the item disappears
        // from the list right away.
        if (!isFavorite) {
            // 取消收藏
            message = getString(R.string.toast_fav_fail);
            CollectionDao.removeCollection(collection);
            if (listType == favoriteType) {
                homeAdapter.removeItem(item);
            }
        } else {
            // 收藏
            collection.date = new Date().getTime();
            CollectionDao.addCollection(collection);

            if (item.infoClass != null && item.infoClass.equals("ListMixItem")) {
                // cms 混合post的收藏
                AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "", null);
            } else {
                AnalyticsUtil.trackEvent(DailyNew.appContext, "");
            }
        }
        Toast.makeText(DailyNew.appContext, message, Toast.LENGTH_SHORT).show();

        // The icon's selected state and the button label change to match the new stored state.
        // After an add, the label offers removal.
        if (!isFavorite) {
            img.setSelected(false);
            textView.setText(getString(R.string.add_to_fav));
        } else {
            img.setSelected(true);
            textView.setText(getString(R.string.remove_from_fav));
        }

        // action=add or del follows the same flag, so the server sees the change just made to the
        // local table.
        String url = UrlUtil.appendVersion(String.format(
                "%s/?method=fav_modify&typeId=%s&itemId=%s&action=%s&price=%s&uid=%s&actionFrom=%s",
                DailyNew.apiHost,
                item.typeId, item.itemId, isFavorite ? "add" : "del",
                item.price, PrefsUtil.getString("Member-miei", ""),actionFrom.toString()));

        HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject json) {
                        handleFavResponse(json);
                    }

                    private void handleFavResponse(JSONObject json) {
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        PhotoUploader.addRequest(request, getActivity());
    }

    /**
     * Shop counterpart of toggleHomeFavorite. It removes rows through shopAdapter.removeShop and
     * sends an empty price, because shop entries have no price field here.
     */
    private void toggleShopFavorite(ShopListItemEntity item, boolean isFavorite, ImageView img, TextView textView) {
        // 是否收藏到数据库
        CollectionMixEntity collection = new CollectionMixEntity();
        collection.typeId = item.typeId;
        collection.itemId = item.itemId;

        String message = getString(R.string.toast_fav_success);
        if (!isFavorite) {
            // 取消收藏
            message = getString(R.string.toast_fav_fail);
            CollectionDao.removeCollection(collection);
            // Unfavoriting in favorites mode removes the shop row at once.
            if (listType == favoriteType) {
                shopAdapter.removeShop(item);
            }
        } else {
            // 收藏
            collection.date = new Date().getTime();
            CollectionDao.addCollection(collection);

            if (item.infoClass != null && item.infoClass.equals("ListMixItem")) {
                // cms 混合post的收藏
                AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "", null);
            } else {
                AnalyticsUtil.trackEvent(DailyNew.appContext, "");
            }
        }
        Toast.makeText(DailyNew.appContext, message, Toast.LENGTH_SHORT).show();

        if (!isFavorite) {
            img.setSelected(false);
            textView.setText(getString(R.string.add_to_fav));
        } else {
            img.setSelected(true);
            textView.setText(getString(R.string.remove_from_fav));
        }

        String url = UrlUtil.appendVersion(String.format(
                "%s/?method=fav_modify&typeId=%s&itemId=%s&action=%s&price=%s&uid=%s&actionFrom=%s",
                DailyNew.apiHost,
                item.typeId, item.itemId, isFavorite ? "add" : "del",
                "", PrefsUtil.getString("Member-miei", ""),actionFrom.toString()));

        HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject json) {
                        handleFavResponse(json);
                    }

                    private void handleFavResponse(JSONObject json) {
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        PhotoUploader.addRequest(request, getActivity());
    }

    /**
     * Filled by HomeActionListener.onShare before the share menu opens, and read by clickListener.
     * A share therefore uses whichever item was tapped last.
     */
    private ShareInfoEntity shareInfo;
    /**
     * Click handler for the share menu. It closes the dialog stored in the view's tag, then maps
     * each target to a fixed channel code for ShareHelper.share.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // share
            Object tag = v.getTag();
            if (null != tag && tag instanceof Dialog) {
                ((Dialog) tag).cancel();
            }
            // Two view IDs can lead to the same channel, so either layout variant of the share
            // menu works.
            switch (v.getId()) {
                case R.id.dialog_share_menu_friends:
                case R.id.layout_dialog_wxfriend:
                    ShareHelper.share(getActivity(), shareInfo, 1, false, 0, false, -1);
                    break;
                case R.id.dialog_share_menu_circle:
                case R.id.layout_dialog_wxcircle:
                    ShareHelper.share(getActivity(), shareInfo, 2, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_qqfriend:
                    ShareHelper.share(getActivity(), shareInfo, 3, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_sina:
                    ShareHelper.share(getActivity(), shareInfo, 5, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_qqzone:
                    ShareHelper.share(getActivity(), shareInfo, 4, false, 0, false, -1);
                    break;
                default:
                    break;
            }
        }
    };
}
