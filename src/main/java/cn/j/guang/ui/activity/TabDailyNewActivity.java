/*
 * Runs the home timeline screen. It shows a pull-to-refresh list that loads ten items per request
 * from the listv4 endpoint, attaches cached native ads to item positions, and passes item taps,
 * favorites and shares on to other screens and helpers. loadHomeList builds each request from
 * shared preferences and the channel query suffix, and onHomeListLoaded takes both the success and
 * the failure result and switches the list, empty view and footer accordingly. pageOffset,
 * loading, noMoreData and itemList are shared by the scroll listener, the ad broadcast receiver
 * and the response handler. An offset of 0 means a full reload that resets the list, and any other
 * offset appends a page. onCreate calls initListView before the first load because loadHomeList
 * uses the footer views and the adapter that initListView creates.
 */
package cn.j.guang.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import cn.j.guang.data.LbsManager;
import cn.j.guang.data.NativeAdManager;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.CollectionMixEntity;
import cn.j.guang.entity.HomeListEntity;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.entity.SchemeInfoEntity;
import cn.j.guang.entity.ShareInfoEntity;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.HeadersJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.ui.adapter.TimelineAdapter;
import cn.zendador.ui.util.ActivityUtil;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.util.DateUtil;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;
import com.library.pulltorefresh.PullToRefreshBase;
import com.library.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述:首页activity
 *
 */
public class TabDailyNewActivity extends BaseTabActivity implements View.OnClickListener
{

    /**
     * 是否由scheme跳转进入
     */
    private boolean hasSchemeIntent;

    /**
     * Holds the "its" value from a scheme launch. While it is empty, no "its" parameter is added
     * to the list URL.
     */
    private String schemeParam = "";

    // 刷新列表标识
    private final String freshRecordKey = "home-freshRecord";
    // 收图模式
    private final int modeFavRemove = 1001;
    /**
     * listMode is compared with modeFavRemove in toggleFavorite to decide whether removing a
     * favorite also removes the row from the adapter.
     */
    private final int modeFavAdd = 1002;
    private final int modeDefault = 1003;
    private PullToRefreshListView refreshListView = null;
    // 加载条
    private ProgressBar progressBar = null;
    // 没有可加载的项
    private RelativeLayout noHaveLayout = null;

    // 没有可加载的项图标
    private TextView noHaveImage = null;
    // 没有可加载的项文字
    private TextView noHaveText = null;
    /**
     * Shows the count of new items, or the server tip, after a reload. DelayedHideThread hides it
     * again about one second later.
     */
    private TextView updateNumView = null;

    // 刷新列表
    private ListView listView = null;

    // 无内容 listView
    private ListView noUpdateListView = null;

    // 底部 日期布局
    private LinearLayout dateLayout = null;
    private TextView noMoreText = null;

    /**
     * Wraps the footer contents. It is hidden once the server returns an empty page and is shown
     * again at the start of every load.
     */
    private RelativeLayout footAllLayout = null;


    // 是否刷新状态
    private boolean refreshing = false;
    // 无更多项
    private boolean noMoreData = false;
    // 正进行数据加载
    private boolean loading = false;
    // home页数据页面偏移量
    private int pageOffset = 0;
    private String freshTag = "";
    private String extraTag = "";
    // 频道秀数据用
    private String termId = null;
    private String pid = null;
    private String tid;
    private String shopId;
    /**
     * Reset to modeDefault by every call to loadHomeList.
     */
    private int listMode = modeDefault;
    // 列表请求
    private boolean refreshRequested = false;

    /**
     * Prebuilt "&termId=...&pid=...&tid=...&shopId=..." suffix, appended unchanged to every list
     * URL. It stays null until setQueryParams runs, which onCreate does before the first load.
     */
    private String paramString = null;


    /**
     * Collects every page loaded since the last offset-0 load. Indexes in this list are the ad
     * slot positions used when merging native ads.
     */
    private List<HomeListItemEntity> itemList = new ArrayList<HomeListItemEntity>();

    private TimelineAdapter adapter;
    private ShareInfoEntity shareInfo = null;
    private boolean pendingShare = false;

    /**
     * Sent with click stats, detail intents, favorite requests and share info. initData sets it
     * back to Stream.
     */
    private ActionFrom actionFrom = ActionFrom.Stream;

    IntentFilter intentFilter;

    /**
     * Registered in onResume and unregistered in onPause, so ad broadcasts update the list only
     * while the screen is in the foreground.
     */
    private BroadcastReceiver receiver = null;
    /**
     * 上次看到的位置时间
     */
    private long lastSawTimestamp = 0;
    /**
     * 最新一条的时间
     */

    private long latestTimestamp = 0;
    /**
     * Raw first visible list position from onScroll. The code treats position 0 as a non-data row
     * and subtracts one to reach itemList.
     */
    private int firstVisibleIndex = 0;

    /**
     * Footer "tap to load more" control. It is shown only when a later page fails or there is no
     * network, and it retries with the current pageOffset.
     */
    TextView addMoreView = null;


    /**
     * Changes hasSchemeIntent and schemeParam only when the launch intent carries a
     * SchemeInfoEntity under "scheme-intent". Otherwise both keep their defaults, false and empty.
     */
    private void readSchemeIntent() {
        SchemeInfoEntity schemeInfo = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
        if (schemeInfo != null)
        {
            hasSchemeIntent = true;
            schemeParam = getUrlParam(schemeInfo.requestUri, "its");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log("dailynew", "onCreate");
        setContentView(R.layout.activity_tab_new);
        checkPushAndNetwork(this);
        initListView();

        // readSchemeIntent and setQueryParams must run before loadHomeList, because the URL reads
        // schemeParam and paramString. Without setQueryParams, paramString would still be null and
        // string concatenation would append the text "null".
        readSchemeIntent();

        setQueryParams("0", "", "", "", "");
        loadHomeList(0);

        // The receiver and filter are only built here. Registration happens in onResume, so
        // nothing is delivered before the first resume.
        receiver = new AdBroadcastReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("cn.j.guang.gdtad");
    }

    @Override
    protected boolean isTabActive() {
        // The tab reports itself as active exactly when readSchemeIntent found a scheme extra.
        return hasSchemeIntent;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(receiver, intentFilter);
        LogUtil.log("dailynew", "onResume " + PrefsUtil.get("home-reset", false));

        // 距上次更新lbs信息超过一小时，就更新lbs信息
        long lbsTime = PrefsUtil.get("Member-lbs-time", 0L);
        long now = new Date().getTime();
        // The threshold is 1000*60*60 = 3,600,000 ms. On a first run the stored time is 0, so the
        // difference is always larger and LbsManager.refresh is called.
        if (now - lbsTime > 1000 * 60 * 60)
        {
            LbsManager.refresh();
        }

        // "home-reset" is a one-shot flag. It is cleared before reloading so that each set causes
        // only one reload. When it is not set, the adapter is only redrawn, with no new request.
        if (PrefsUtil.get("home-reset", false)) {
            PrefsUtil.put("home-reset", false);
            LogUtil.log("dailynew", "refresh listview");
            loadHomeList(0);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties NativeAdManager's class-level ad cache when this screen is destroyed.
        NativeAdManager.adCache.clear();
    }

    /**
     * 设置频道秀的参数信息
     */
    private void setQueryParams(String termId, String pid, String tid, String shopId, String extraTag) {
        this.termId = termId;
        this.pid = pid;
        this.tid = tid;
        this.shopId = shopId;
        this.extraTag = extraTag;
        // Example: setQueryParams("0", "", "", "", "") produces "&termId=0&pid=&tid=&shopId=".
        // extraTag is stored but is not part of the suffix.
        this.paramString = String.format("&termId=%s&pid=%s&tid=%s&shopId=%s", termId, pid, tid, shopId);
    }

    @Override
    protected void initData() {

        initTitleLayout();
        setTitleText("");

        // The title refresh clears the pending native ads and requests new ones, empties the
        // adapter, and sets refreshRequested so the response shows nearestItemTips when there are
        // no fresh items. It then reloads from offset 0. Unlike pull-to-refresh, it keeps the
        // current channel params.
        setTitleRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
//                引入广点通
                StartConfigManager.nativeAds.clear();
                StartConfigManager.getNativeAd(-10,0);

                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("type", "Stream_Click");
                AnalyticsUtil.trackEventWithHash(getApplicationContext(), "refresh_new_list", hashMap);

                adapter.resetItems(new ArrayList<HomeListItemEntity>());
                refreshRequested = true;
                loadHomeList(0);
            }
        });
        actionFrom = ActionFrom.Stream;
        // The null check covers the case where initData runs before initListView has created the
        // adapter.
        if (adapter != null)
            adapter.setShowDate(false);

        refreshListView.setVisibility(View.VISIBLE);
        noUpdateListView.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {

        refreshListView = (PullToRefreshListView) findViewById(R.id.activity_home_timeline_listview);
        refreshListView.setShowIndicator(false);

        noUpdateListView = (ListView) findViewById(R.id.timeline_list_no_update);
        noUpdateListView.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);
        noHaveLayout = (RelativeLayout) findViewById(R.id.activity_home_timeline_nohave);
        noHaveImage = (TextView) findViewById(R.id.activity_home_timeline_nohave_image);
        noHaveText = (TextView) findViewById(R.id.activity_home_timeline_nohave_text);

        updateNumView = (TextView) findViewById(R.id.home_title_show_update_num);

        // 0 means no item has been marked as seen yet. The first successful reload then replaces
        // it with the newest item's timestamp.
        lastSawTimestamp = PrefsUtil.get("key_lastsawposition_timestamp", 0L);
    }


    @Override
    protected void initListeners() {
        noHaveLayout.setOnClickListener(this);
    }


    private void initListView() {

        // 下拉刷新作用
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
//                引入广点通
                StartConfigManager.nativeAds.clear();
                StartConfigManager.getNativeAd(-10,0);


                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("type", "Stream_Pull");
                AnalyticsUtil.trackEventWithHash(getApplicationContext(), "refresh_new_list", hashMap);

                // The pull header's "last updated" label is set to the current time, with date and
                // time abbreviated.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label + "");
                refreshRequested = true;

                // Pull-to-refresh resets the channel params to the default stream before loading
                // offset 0.
                setQueryParams("0", "", "", "", "");
                loadHomeList(0);
            }
        });

        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });


        listView = refreshListView.getRefreshableView();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // When scrolling stops, the code checks the item at firstVisibleIndex - 1. If that
                // item is the one last marked as seen and newer items exist, the marker moves
                // forward to latestTimestamp and is persisted. Example: lastSaw=500 and
                // latest=900. Once the item stamped 500 is at the top, the stored marker becomes
                // 900.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (itemList != null && itemList.size() > 0 && firstVisibleIndex > 0) {
                        HomeListItemEntity item = itemList.get(firstVisibleIndex - 1);
                        if (item == null)
                            return;
                        long positionTimestampNew = item.timeStamp;
                        if (lastSawTimestamp == positionTimestampNew && latestTimestamp != lastSawTimestamp) {
                            lastSawTimestamp = latestTimestamp;
                            PrefsUtil.put("key_lastsawposition_timestamp", latestTimestamp);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisibleIndex = firstVisibleItem;
                // Prefetches when exactly four rows remain below the visible ones, for example
                // first 10 + visible 6 + 4 == total 20. totalItemCount counts the footer row too.
                // The loading flag blocks a second request while one is in flight, and noMoreData
                // stops paging after an empty page.
                if ((firstVisibleItem + visibleItemCount + 4 == totalItemCount) && totalItemCount > 0 && !noMoreData && !loading) {
                    if (itemList.size() > 0) {
                        refreshing = false;
                        LogUtil.log("----->", pageOffset + "");
                        // pageOffset was already advanced by 10 when the previous page arrived, so
                        // this requests the next page.
                        loadHomeList(pageOffset);
                    }
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(view, position);
            }
        });


        // The footer holds the date strip, the "no more" text and the load-more button.
        // loadHomeList and onHomeListLoaded toggle all of them.
        View footView = View.inflate(getApplicationContext(), R.layout.common_footer_shiyi_menu, null);

        dateLayout = (LinearLayout) footView.findViewById(R.id.layout_refresh_date);
        noMoreText = (TextView) footView.findViewById(R.id.layout_refresh_no_more);
        footAllLayout = (RelativeLayout) footView.findViewById(R.id.layout_refresh_footall);
        addMoreView = (TextView) footView.findViewById(R.id.layout_refresh_click_to_add_more);
        addMoreView.setVisibility(View.GONE);

        addMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHomeList(pageOffset);
            }
        });


        listView.addFooterView(footView);

        registerForContextMenu(listView);
        // ItemActionListener receives the adapter's share and favorite callbacks for each row.
        adapter = new TimelineAdapter(this, new ItemActionListener());
        // The adapter starts with dates shown. initData turns them off when it finds the adapter
        // already created.
        adapter.setShowDate(true);
        listView.setAdapter(adapter);
    }


    private void handleItemClick(final View view, final int position) {
        LogUtil.log("", position + "");
        // Position 0 is not a data row, so every other position maps to adapter index position -
        // 1.
        if (position == 0)
            return;
        HomeListItemEntity item = (HomeListItemEntity) adapter.getItem(position - 1);

        if (item == null)
            return;

        // Offline items only show a toast and open nothing.
        if (item.offline == 1) {
            Toast.makeText(getApplicationContext(), "该宝贝当前是下架状态，请稍后再看！", Toast.LENGTH_SHORT).show();
            return;
        }


        // Only ListMixItem clicks are reported to StatsReporter.
        if (item.infoClass != null && item.infoClass.equals("ListMixItem")) {
            StatsReporter.reportClick(item.typeId, item.itemId, actionFrom);
        }

        // "Schema" items open contentUrl as an ACTION_VIEW intent, passing the current tab and the
        // main image URL along. Items that match no earlier openType branch fall through to
        // openDetail.
        if (!TextUtils.isEmpty(item.openType) && item.openType.equals("Schema")) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.contentUrl));
            intent.putExtra("tabselected", MainTabActivity.currentTab);
            intent.putExtra("scheme-activity-main-url", item.detailMainImg);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(item.openType) && item.openType.equals("")) {
            // 网页

            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);

            intent.putExtra("", new HomeListItemEntity(item.typeName, item.contentUrl, item.canShare));
            startActivity(intent);


        } else if (!TextUtils.isEmpty(item.openType) && item.openType.equals("") && !TextUtils.isEmpty(item.detailId) && !item.detailId.equals("0")) {
            openGoTaobao(item, actionFrom.toString());
        } else {
            openDetail(item);
        }
    }

    /**
     * 描述:打开淘宝detail
     */
    protected void openGoTaobao(HomeListItemEntity entity, String actionfrom) {
        // Passes detailId rather than itemId. Session data is attached only for ListProductItem
        // entries.
        Intent detail = new Intent(TabDailyNewActivity.this, GoTaobaoActivity.class);
        detail.putExtra("detail-intent", entity.detailId);
        if ("ListProductItem".equals(entity.infoClass)) {
            detail.putExtra("detail-intent-session", entity.sessionData);
        }
        detail.putExtra("detail-action-from", actionfrom);
        startActivity(detail);
    }

    private void openDetail(HomeListItemEntity entity) {
        // Passes itemId and session data for every entry, and always reports tab 0 as the selected
        // tab.
        Intent detail = new Intent(getApplicationContext(), DetailActivity.class);
        detail.putExtra("detail-intent", entity.itemId);
        detail.putExtra("detail-intent-session", entity.sessionData);
        detail.putExtra("detail-action-from", actionFrom.toString());
        detail.putExtra("tabselected", 0);
        startActivity(detail);
    }

    @Override
    public void onClick(View v) {
        // A Dialog stored as the view tag is cancelled first. The only id handled is the
        // empty-state layout, which retries a full reload.
        Object tag = v.getTag();
        if (tag != null && tag instanceof Dialog) {
            Dialog dialog = (Dialog) tag;
            dialog.cancel();
        }

        int id = v.getId();
        switch (id) {
            case R.id.activity_home_timeline_nohave:
                loadHomeList(0);
                break;
        }
    }


    /**
     * 描述:load10条list的数据
     */
    private void loadHomeList(int offset) {
        // pageOffset is set before anything else. onHomeListLoaded reads it to choose between
        // reload and append, so a new call made before an earlier response arrives changes how
        // that response is handled.
        pageOffset = offset;

        LogUtil.log("load ad", "getHomeList " + pageOffset);
        // Native ads are requested for this page's offset. They arrive later in
        // StartConfigManager.nativeAds or through the "cn.j.guang.gdtad" broadcast.
        StartConfigManager.getNativeAd(pageOffset,0);



        noHaveText.setText("");
        AnalyticsUtil.trackEventWithHash(getApplicationContext(), "list_fresh_hash", null);
        noHaveLayout.setVisibility(View.GONE);
        addMoreView.setVisibility(View.GONE);
        noHaveText.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);

        footAllLayout.setVisibility(View.VISIBLE);

        this.listMode = modeDefault;
        // A reload sends thisTime = now in seconds and lastTime = the previously stored thisTime.
        // Example: 123456789000 ms gives 123456789. A later page resends the stored pair, so every
        // page of one session uses the same time window.
        if (offset == 0) {

            refreshing = true;
            noMoreData = false;
            itemList.clear();
            this.progressBar.setVisibility(View.VISIBLE);

            thisTime = new Date().getTime() / 1000;
            lastTime = PrefsUtil.get("Member-thistime", 0L);
        } else {
            thisTime = PrefsUtil.get("Member-thistime", 0L);
            lastTime = PrefsUtil.get("Member-lasttime", 0L);
            dateLayout.setVisibility(View.VISIBLE);
        }
        loading = true;
        //每天首次打开app统计
        String lastTimeStr = PrefsUtil.get("LAST_TIME", "");
        String now = DateUtil.formatDate(new Date());
        if (!lastTimeStr.equals(now)) {
            PrefsUtil.put("LAST_TIME", now);
            AnalyticsUtil.trackEventWithHash(getApplicationContext(), "FirstOpenAppToday", null);
        }


        // isfirst is 1 when LASTTIME_IN is under a day old or over 28 days old, and 0 in between.
        // LASTTIME_IN is written only when it is unset or older than 28 days, so it marks the
        // start of a 28-day window. Examples: 10 hours ago gives 1, 3 days ago gives 0, and 30
        // days ago gives 1 and resets the window. On a first run it is 0, which counts as over 28
        // days.
        int isfirst = 0;
        long last = PrefsUtil.get("LASTTIME_IN", 0L);
        // One day is 86,400,000 ms and fits in an int. The 28-day value, 2,419,200,000, does not
        // fit, which is why it starts from 1000L.
        long oneDayMillis = 1000 * 60 * 60 * 24;
        long fourWeeksMillis = 1000L * 60 * 60 * 24 * 28;
        long nowMillis = new Date().getTime();
        if (((nowMillis - last) < oneDayMillis) || ((nowMillis - last) > fourWeeksMillis)) {
            isfirst = 1;
        } else {
            isfirst = 0;
        }
        if ((last == 0) || ((nowMillis - last) > fourWeeksMillis)) {
            PrefsUtil.put("LASTTIME_IN", nowMillis);
        }
        // This timestamp is the start time that reportHttpPerformance reads back under
        // "listv3_time".
        PrefsUtil.put("listv3_time", new Date().getTime());
        // count is fixed at 10, matching the pageOffset += 10 step in onHomeListLoaded. The format
        // string has ten placeholders, so its trailing schemeParam argument is not used; "its" is
        // added below instead.
        String url = String.format("%s/?method=listv4&first=%d&start=%d&count=10&uid=%s&imgSize=mid2&longitude=%s&latitude=%s&thisTime=%d&lastTime=%d&freshRecord=%s", DailyNew.baseUrl, isfirst, offset, PrefsUtil.get("Member-miei", ""), PrefsUtil.get("Location_Longitude", ""), PrefsUtil.get("Location_Latitude", ""), thisTime, lastTime, PrefsUtil.get(freshRecordKey, ""), schemeParam);

        if (!TextUtils.isEmpty(schemeParam)) {
            url = url.concat("&its=").concat(schemeParam);
        }


        // 以下是拼接 频道秀参数
        url += this.paramString;



        url = UrlUtil.appendVersion(url);

        // With no network, no request is sent. A reload empties the adapter and shows the tappable
        // empty-state layout. A later page shows the load-more button instead.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            if (offset == 0) {
                adapter.resetItems(new ArrayList<HomeListItemEntity>());
                refreshListView.setVisibility(View.GONE);
                noUpdateListView.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                noHaveLayout.setVisibility(View.VISIBLE);
            } else {
                refreshListView.setVisibility(View.VISIBLE);
                addMoreView.setVisibility(View.VISIBLE);
                noMoreText.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);
            }
        } else {
            // Both callbacks go to onHomeListLoaded, with exactly one of error and result being
            // null.
            GsonRequest<HomeListEntity> gsonRequest = new GsonRequest<HomeListEntity>(url, HomeListEntity.class, new Response.Listener<HomeListEntity>() {
                @Override
                public void onResponse(final HomeListEntity result) {
                    onHomeListLoaded(null, result);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onHomeListLoaded(error, null);
                }
            });

            PhotoUploader.addRequest(gsonRequest, TabDailyNewActivity.this);

        }
    }


    public void onHomeListLoaded(Exception ex, HomeListEntity result) {

        // Reports the elapsed time since the "listv3_time" stamp written in loadHomeList, along
        // with any error.
        reportHttpPerformance("listv3_time", ex);
        progressBar.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);
        loading = false;
        // 1.首次+切换
        if (pageOffset == 0) {
            refreshListView.onRefreshComplete();
        }
        // A null result means the request failed. A failed reload shows the empty-state layout,
        // and a failed later page shows the load-more button.
        if (result == null) {
            if (pageOffset == 0) {
                refreshListView.setVisibility(View.GONE);
                noUpdateListView.setVisibility(View.GONE);
                noHaveLayout.setVisibility(View.VISIBLE);
            } else {
                refreshListView.setVisibility(View.VISIBLE);
                addMoreView.setVisibility(View.VISIBLE);
                noMoreText.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);
            }

        } else {
            refreshListView.setVisibility(View.VISIBLE);
            // An empty page hides the footer and sets noMoreData. That stops onScroll paging until
            // the next offset-0 load clears it.
            if (result.itemList == null || result.itemList.size() == 0) {
                // 没有更多数据
                footAllLayout.setVisibility(View.GONE);
                noMoreText.setVisibility(View.VISIBLE);
                noMoreData = true;
            } else {
                if (pageOffset == 0 && (result.itemList == null || result.itemList.size() == 0)) {
                    adapter.resetItems(new ArrayList<HomeListItemEntity>());
                    // 空页面
                    noHaveText.setVisibility(View.VISIBLE);
                } else {
                    // Rotates the time window only after a successful non-empty reload. The old
                    // stored thisTime becomes Member-lasttime, and this request's thisTime is
                    // stored.
                    if (pageOffset == 0) {
                        PrefsUtil.put("Member-lasttime", PrefsUtil.get("Member-thistime", 0L));
                        PrefsUtil.put("Member-thistime", thisTime);
                    }

                    if (pageOffset == 0) {
                        // latestTimestamp comes from the first item with highLight == 0. If no
                        // item qualifies, the loop ends on the last item and that item's timestamp
                        // is used.
                        HomeListItemEntity firstItem = null;
                        for (int i = 0; i < result.itemList.size(); i++) {
                            firstItem = result.itemList.get(i);
                            if (firstItem != null && firstItem.highLight == 0) {
                                break;
                            }
                        }
                        latestTimestamp = firstItem.timeStamp;
                        LogUtil.log("pos 0", latestTimestamp + " setvalue");
                        // The very first load seeds the seen marker, so no older position is
                        // treated as unseen.
                        if (lastSawTimestamp == 0) {
                            lastSawTimestamp = latestTimestamp;
                            PrefsUtil.put("key_lastsawposition_timestamp", latestTimestamp);
                        }

                    }

                    if (pageOffset == 0){
                        refreshListView.onRefreshComplete();
                        listView.setSelection(0);
                        noUpdateListView.setSelection(0);
                    }


                    // The update banner appears only for the default stream (termId "0", empty
                    // pid) and only on reloads. A positive freshResult shows the count. Otherwise
                    // the nearestItemTips text is shown only when the user asked for the refresh.
                    if (termId.equals("0") && TextUtils.isEmpty(pid)) {
                        if (pageOffset == 0) {
                            if (result.freshResult > 0) {
                                updateNumView.setText("" + result.freshResult + "");
                                ActivityUtil.playTopAnimation(updateNumView, R.anim.push_top_out, R.anim.push_top_in, true);
                                (new DelayedHideThread()).start();
                            } else if (refreshRequested) {
                                updateNumView.setText(result.nearestItemTips);
                                ActivityUtil.playTopAnimation(updateNumView, R.anim.push_top_out, R.anim.push_top_in, true);
                                (new DelayedHideThread()).start();
                            }
                        }
                    }

                    // 2.加入缓存
                    if (pageOffset == 0) {
                        itemList.clear();
                    }
                    itemList.addAll(result.itemList);
                    // The offset grows by 10 whatever the page size. Example: a page of 7 items
                    // still moves the offset to 10, and the next request uses start=10.
                    pageOffset += 10;// 分类页面的offSet为总item数目,加十
                    // 3.加入广告
                    Iterator<Integer> it = StartConfigManager.nativeAds.keySet().iterator();
                    while (it.hasNext()) {
                        Integer adPosition = it.next();
                        // 广告位置落在本页范围内就直接取，并且删除缓存中的广告，避免重复
                        LogUtil.log("bianli ",adPosition+"");
                            if (adPosition < pageOffset && adPosition>=pageOffset-10) {
                                if (adPosition<itemList.size()){
                                    itemList.get(adPosition).adResponseAdInfoEntity = StartConfigManager.nativeAds.get(adPosition);
                                    it.remove();
                                }
                            }
                    }


                    // The adapter receives the whole accumulated list, not just the new page.
                    adapter.resetItems(itemList);
                    // 新增刷新列表的标识 最新的开始
                    if (!TextUtils.isEmpty(result.freshRecord)) {
                        // freshRecord is stored and sent back on the next list request as the
                        // freshRecord parameter.
                        PrefsUtil.put(freshRecordKey, result.freshRecord);
                    }
                    // Cleared only after a successful non-empty page, so a failed refresh still
                    // shows its tip on the next success.
                    refreshRequested = false;

                }

            }
        }

    }

    /**
     * 延时一秒后隐藏更新提示
     */
    private class DelayedHideThread extends Thread {
        /**
         * Sleeps on a background thread, then signals the handler, so the hide animation runs on
         * the UI thread. A new thread is started for each banner shown.
         */
        @Override
        public void run() {
            try {
                sleep(1000);
                handler.sendEmptyMessage(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created during field initialization, on the thread that builds the activity. handleMessage
     * ignores the message content and only plays the hide animation.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ActivityUtil.playTopAnimation(updateNumView, R.anim.push_top_out, R.anim.push_top_in, false);
        }
    };


    /**
     * 描述:收藏或取消收藏
     */
    private void toggleFavorite(HomeListItemEntity entity, boolean isfav, ImageView imageView, TextView textView) {
        // isfav true means add and false means remove. The local collection is updated first, then
        // the toast and the icon and text are switched, and then the server is told. The server
        // callbacks only report timing, so local state stays as set even when the request fails.
        CollectionMixEntity oriEntity = new CollectionMixEntity();
        oriEntity.itemId = entity.itemId;
        oriEntity.typeId = entity.typeId;
        String toastText = getString(R.string.toast_fav_success);
        if (!isfav) {
            toastText = getString(R.string.toast_fav_fail);
            CollectionDao.removeCollection(oriEntity);
            // In the default list mode the row stays visible after it is removed from favorites.
            if (listMode == modeFavRemove) {
                adapter.removeItem(entity);
            }
        } else {
            oriEntity.date = new Date().getTime();
            CollectionDao.addCollection(oriEntity);
            if (entity.infoClass != null && entity.infoClass.equals("ListMixItem")) {
                AnalyticsUtil.trackEventWithHash(getApplicationContext(), "", null);
            } else {
                AnalyticsUtil.trackEvent(getApplicationContext(), "");
            }
        }
        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
        if (!isfav) {
            imageView.setSelected(false);
            textView.setText(getString(R.string.add_to_fav));
        } else {
            imageView.setSelected(true);
            textView.setText(getString(R.string.remove_from_fav));
        }
        // Start time that reportHttpPerformance reads back under "fav_modify_time".
        PrefsUtil.put("fav_modify_time", new Date().getTime());
        // 5.设置服务端标记
        String url = String.format("%s/?method=fav_modify&typeId=%s&itemId=%s&action=%s&price=%s&uid=%s&actionFrom=%s", DailyNew.baseUrl, entity.typeId, entity.itemId, isfav ? "add" : "del", entity.price, PrefsUtil.get("Member-miei", ""), actionFrom.toString());
        url = UrlUtil.appendVersion(url);
        PhotoUploader.addRequest(new HeadersJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleFavResponse(response);
            }

            public void handleFavResponse(JSONObject result) {
                reportHttpPerformance("fav_modify_time", null);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                reportHttpPerformance("fav_modify_time", error);
            }
        }), this);
    }


    private class ItemActionListener implements TimelineAdapter.OnItemActionListener {

        @Override
        public void onShare(HomeListItemEntity item) {

            // Offline items cannot be shared and only show a toast.
            if (item.offline == 1) {
                Toast.makeText(getApplicationContext(), "该宝贝当前是下架状态，请稍后再分享！", Toast.LENGTH_SHORT).show();
                return;
            }

            LogUtil.log("----share origin ", item.toString());
            shareInfo = new ShareInfoEntity();
            shareInfo.infoClass = item.infoClass;
            shareInfo.typeId = item.typeId;
            shareInfo.typeName = item.typeName;
            shareInfo.itemId = item.itemId;
            shareInfo.actionFrom = actionFrom;

            shareInfo.weiboCopywriter = item.weiboCopywriter;
            shareInfo.otherCopywriter = item.otherCopywriter;
            // ListMixItem entries use the server-provided share title, description, image and URL.
            // Other items build the description from price and title and the URL from itemId.
            if (!TextUtils.isEmpty(item.infoClass) && item.infoClass.equals("ListMixItem")) {
                shareInfo.shareTitle = item.shareTitle;
                shareInfo.shareDesc = item.shareDescription;
                shareInfo.shareImage = item.imgUrl;
                shareInfo.shareUrl = item.shareUrl;
                shareInfo.issue = item.issue;
            } else {
                shareInfo.shareDesc = "" + item.price + " " + item.title;
                shareInfo.shareImage = item.url;
                shareInfo.shareUrl = "http://www.mall.example/m/product/" + item.itemId + "";
            }

            // shareInfo is kept in a field because the menu choice arrives later, in
            // dialogClickListener.
            DialogUtil.showShareMenu(TabDailyNewActivity.this, dialogClickListener);
        }

        @Override
        public void onFavorite(HomeListItemEntity item, ImageView imageView, TextView textView) {
            // Looks up the local collection by itemId and typeId. An empty result means the item
            // is not yet a favorite, so isfav true asks toggleFavorite to add it.
            List<CollectionMixEntity> itemEntities = CollectionDao.queryCollections(new String[]{"itemId", "typeId"}, new String[]{item.itemId, item.typeId}, CollectionMixEntity.class);
            boolean isfav = itemEntities.isEmpty();
            toggleFavorite(item, isfav, imageView, textView);
        }
    }


    /**
     * 分享菜单的点击
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancels the menu dialog through its tag, then passes the stored shareInfo with a
            // channel code chosen by the view id. Two pairs of ids share codes 1 and 2, and
            // unknown ids do nothing.
            Object tag = v.getTag();
            if (tag != null && tag instanceof Dialog) {
                Dialog dialog = (Dialog) tag;
                dialog.cancel();
            }
            final int id = v.getId();
            switch (id) {
                case R.id.dialog_share_menu_friends:
                    ShareHelper.share(TabDailyNewActivity.this, shareInfo, 1, false, 0, false, -1);
                    break;
                case R.id.dialog_share_menu_circle:
                    ShareHelper.share(TabDailyNewActivity.this, shareInfo, 2, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_wxcircle:
                    ShareHelper.share(TabDailyNewActivity.this, shareInfo, 2, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_wxfriend:
                    ShareHelper.share(TabDailyNewActivity.this, shareInfo, 1, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_qqfriend:
                    ShareHelper.share(TabDailyNewActivity.this, shareInfo, 3, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_sina:

                    ShareHelper.share(TabDailyNewActivity.this, shareInfo, 5, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_qqzone:
                    ShareHelper.share(TabDailyNewActivity.this, shareInfo, 4, false, 0, false, -1);
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * The request time window. loadHomeList writes it, and onHomeListLoaded persists thisTime
     * after a successful reload. On a reload thisTime is in seconds.
     */
    long thisTime = 0;
    long lastTime = 0;

    /**
     * Handles an ad that arrives after its page has loaded. If the broadcast index is below
     * pageOffset and inside itemList, the ad is attached, the list redraws and the cache entry is
     * removed. Otherwise it stays in nativeAds for the merge step in onHomeListLoaded. The default
     * of -1 means the extra was missing.
     */
    private class AdBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.j.guang.gdtad")){
                LogUtil.log("--------------------------","ACTION_GDT_GETAD");
                int index = intent.getIntExtra("ad_pos",-1);
                if (index!=-1){
                    if (index<pageOffset&&index<itemList.size()){
                        LogUtil.log("--------------------------","ACTION_GDT_GETAD_guangbo add" + index);
                        itemList.get(index).adResponseAdInfoEntity = StartConfigManager.nativeAds.get(index);
                        adapter.notifyDataSetChanged();
                        StartConfigManager.nativeAds.remove(Integer.valueOf(index));
                    }
                }
            }
        }
    }
}
