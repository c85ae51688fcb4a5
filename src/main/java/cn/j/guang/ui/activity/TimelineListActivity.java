/*
 * Shows a paged product list in one of three modes: a server timeline, a server search, or the
 * locally stored favourites. The first page's showColumn value decides whether a single-column
 * ListView or a two-column MultiColumnListView is shown. The mode and the query fragment appended
 * to request URLs are read once in loadIntentData, either from a SchemeInfoEntity or from plain
 * intent extras. loadTimeline, loadSearch and loadFavorites share the items list and the
 * nextOffset, noMoreData and requesting fields. A call with offset 0 clears that state and shows
 * the full-screen spinner; later calls append a page when a scroll listener sees the end of the
 * list coming or a footer retry view is tapped. Both lists share one TimelineAdapter and each has
 * its own header and footer, so most visibility changes are applied to both.
 */
package cn.j.guang.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.j.guang.data.ShareHelper;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.data.CollectionDao;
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
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.AnalyticsUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.library.util.ScreenUtil;
import com.library.util.DateUtil;
import com.library.util.NetworkUtil;
import com.library.util.DensityUtil;
import com.library.util.PrefsUtil;
import com.library.two_columns.MultiColumnListView;
import com.library.two_columns.PLA_AbsListView;
import com.library.two_columns.PLA_AdapterView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TimelineListActivity extends BaseFooterActivity implements OnClickListener {

	/**
	 * Preference key for the freshRecord string that the last successful timeline response
	 * returned; it is sent back as the freshRecord parameter on the next timeline request.
	 */
	private final String freshRecordKey = "home-freshRecord";
	private ListView noUpdateListView = null;
	private ProgressBar loadingProgress = null;
	private RelativeLayout noHaveLayout = null;
	private TextView noHaveImage = null;
	private TextView noHaveText = null;
	private LinearLayout footerDateLayout = null;
	private TextView footerNoMoreText = null;
	private LinearLayout twoColumnsFooterDateLayout = null;
	private TextView twoColumnsFooterNoMoreText = null;

	private TimelineAdapter adapter = null;
	/**
	 * Holds every page loaded so far for the current list. A load with offset 0 clears it, and
	 * each successful non-empty page is appended before the adapter is reset with it.
	 */
	private List<HomeListItemEntity> items = new ArrayList<HomeListItemEntity>();
	private ShareInfoEntity shareInfo = null;

	private String title = "";
	private String tid = "";
	private String shopId = "";
	private String listFilter = "";
	private String requestUri = "";

	private boolean loadingMore = false;
	/**
	 * noMoreData stops scroll-triggered paging once a page comes back empty. requesting is set
	 * before a request and cleared in its callbacks, so the scroll listeners, which fire many
	 * times per scroll, do not start a second request while one is in flight.
	 */
	private boolean noMoreData = false;
	private boolean requesting = false;

	/**
	 * Offset passed to the next page load. The server lists advance it by 10 per page (count=10),
	 * while favourites advance it by 1.
	 */
	private int nextOffset = 0;
	private ActionFrom actionFrom = ActionFrom.List;

	/**
	 * List modes read from the "list_type" extra. Any other value, including the default 0, falls
	 * through to the timeline branches everywhere.
	 */
	private final int favoriteListType = 1001;
	private final int searchListType = 1002;
	private final int timelineListType = 1003;
	private int listType = timelineListType;

	String termId = null;
	String pid = null;
	boolean schemeLaunched = false;

	private MultiColumnListView twoColumnsList = null;

	/**
	 * The content view must be set before loadIntentData runs, because that method starts the
	 * first request and touches views found there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catlist);

		loadIntentData();
	}

	/**
	 * 如果是通过外部浏览器启动，则装配termId和pid，然后通过正常流程请求数据 <br/>
	 * {"requestUri":"j.cn:///list_topic/bankuai1/2/3/?a=b","index":"1"} <br/>
	 * {"requestUri":"j.cn:///list_style/shangxia_tv/wenhua/?a=b","index":"1"} <br/>
	 */
	private void loadIntentData() {
		// A scheme launch carries a SchemeInfoEntity. Without one, the mode, title and request
		// fragment come from separate extras in the else branch.
		SchemeInfoEntity scheme = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");

		if (scheme != null) {
			requestUri = scheme.requestUri;

			// For a product link, the detail screen is opened on top, and this activity still
			// loads a timeline underneath with a termId=0 filter built by setSchemeParams.
			if (scheme.requestHost.equals("detail_product")) {
				Intent intent = new Intent();

				intent.setClass(getApplicationContext(), DetailActivity.class);
				intent.putExtra("scheme-intent", scheme);

				this.startActivity(intent);

				setSchemeParams("0", "", "", "", "");
				listType = timelineListType;
				loadTimeline(0);
			}
			else if (scheme.requestHost.equals("list_search")) {
				// Search links take their title from the keyWord query parameter of the link. The
				// raw requestUri is then appended to the searchv2 URL as-is.
				termId = "";
				pid = "-2";
				title = getUrlParam(requestUri, "keyWord");
				schemeLaunched = true;
				listType = searchListType;
				loadSearch(0);
			}
			else {
				// The title is read from a parameter whose name depends on the host: shopName for
				// list_shop, tagName for list_designerTag, title for any other host.
				String requestParamName = null;

				if (scheme.requestHost.equals("list_shop")) {
					requestParamName = "shopName";
				}
				else if (scheme.requestHost.equals("list_designerTag")) {
					requestParamName = "tagName";
				}
				else {
					requestParamName = "title";
				}

				listType = timelineListType;
				termId = "";
				title = this.getUrlParam(requestUri, requestParamName);
				schemeLaunched = true;
				// The banner image URL is passed by the item click handlers below as
				// "scheme-activity-main-url" when they open a Schema link.
				bannerUrl = getIntent().getStringExtra("scheme-activity-main-url");
				loadTimeline(0);
			}
		}
		else {
			// A missing "list_type" extra yields 0, which is loaded as a timeline.
			requestUri = getIntent().getStringExtra("requestUri");
			title = getIntent().getStringExtra("title_name");
			listType = getIntent().getIntExtra("list_type", 0);

			if (listType == favoriteListType) {
				this.loadFavorites(nextOffset);
			}
			else if (listType == searchListType) {
				this.loadSearch(nextOffset);
			}
			else {
				this.loadTimeline(nextOffset);
			}
		}

		LogUtil.log("banner", ":" + bannerUrl);
		// The header views come from initViews, so they must already be inflated when this runs.
		// Each list has its own header, so the banner is set up twice with the same URL and
		// listener.
		RelativeLayout layoutBanner = (RelativeLayout) twoColumnsHeader.findViewById(R.id.layout_banner);
		ImageView imageViewBanner = (ImageView) twoColumnsHeader.findViewById(R.id.img_timeline_banner);
		bannerProgress = (ProgressBar) twoColumnsHeader.findViewById(R.id.pro_banner);
		// With no banner URL, the whole banner block, image and spinner are hidden, so the header
		// takes no height.
		if (bannerUrl != null && !"".equals(bannerUrl)) {
			layoutBanner.setVisibility(View.VISIBLE);
			imageViewBanner.setVisibility(View.VISIBLE);
			bannerProgress.setVisibility(View.VISIBLE);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bannerUrl, imageViewBanner, DailyNew.imageOptions, bannerLoadListener);
		}
		else {
			layoutBanner.setVisibility(View.GONE);
			imageViewBanner.setVisibility(View.GONE);
			bannerProgress.setVisibility(View.GONE);
		}
		layoutBanner = (RelativeLayout) noUpdateHeader.findViewById(R.id.layout_banner);
		imageViewBanner = (ImageView) noUpdateHeader.findViewById(R.id.img_timeline_banner);
		// This second progress bar is also hidden by bannerLoadListener once the image arrives,
		// whichever header's load finishes first.
		twoColumnsBannerProgress = (ProgressBar) noUpdateHeader.findViewById(R.id.pro_banner);
		if (bannerUrl != null && !"".equals(bannerUrl)) {
			layoutBanner.setVisibility(View.VISIBLE);
			imageViewBanner.setVisibility(View.VISIBLE);
			twoColumnsBannerProgress.setVisibility(View.VISIBLE);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bannerUrl, imageViewBanner, DailyNew.imageOptions, bannerLoadListener);
		}
		else {
			layoutBanner.setVisibility(View.GONE);
			imageViewBanner.setVisibility(View.GONE);
			twoColumnsBannerProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebinds the rows each time the activity comes back to the front, so a change made on another
	 * screen, such as a favourite toggled there, is shown. This depends on initViews having
	 * created the adapter.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the request fragment appended to list URLs. For example, ("0", "", "", "", "") gives
	 * "&termId=0&pid=&tid=&shopId=". The fragment begins with '&' because it follows an existing
	 * query string.
	 */
	private void setSchemeParams(String inTermId, String inPid, String inTid, String inShopId, String inTitle) {
		termId = inTermId;
		pid = inPid;
		tid = inTid;
		shopId = inShopId;
		title = inTitle;

		requestUri = String.format("&termId=%s&pid=%s&tid=%s&shopId=%s", inTermId, inPid, inTid, inShopId);
	}

	@Override
	protected void initData() {
		this.setTitleLeftClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Highlights the bottom tab that was current in MainTabActivity, so this list appears
		// under the same tab.
		selectBottomTab(MainTabActivity.currentTab);

		this.setTitleRefreshClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("type", "List");

				AnalyticsUtil.trackEventWithHash(getApplicationContext(), "refresh_new_list", params);

				// The adapter is emptied before the reload. The reload with offset 0 also clears
				// items, so the old rows are not shown during the request.
				adapter.resetItems(new ArrayList<HomeListItemEntity>());

				if (listType == favoriteListType) {
					loadFavorites(0);
				}
				else if (listType == searchListType) {
					loadSearch(0);
				}
				else {
					loadTimeline(0);
				}
			}
		});
	}

	/**
	 * Only the single-column ListView and the two-column MultiColumnListView are used; the other
	 * timeline list view in the layout is hidden for good. Both lists start hidden until
	 * updateListVisibility picks one after the first response.
	 */
	@Override
	protected void initViews() {
		findViewById(R.id.activity_home_timeline_listview).setVisibility(View.GONE);
		noUpdateListView = (ListView) findViewById(R.id.timeline_list_no_update);
		loadingProgress = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);
		noHaveLayout = (RelativeLayout) findViewById(R.id.activity_home_timeline_nohave);
		noHaveImage = (TextView) findViewById(R.id.activity_home_timeline_nohave_image);
		noHaveText = (TextView) findViewById(R.id.activity_home_timeline_nohave_text);
		noUpdateListView.setVisibility(View.GONE);
		// Each list gets its own inflated footer. Its date layout doubles as the "loading next
		// page" indicator, and it also holds a "no more" text and a retry view.
		View listFooterView = View.inflate(getApplicationContext(), R.layout.common_footer, null);
		noUpdateHeader = View.inflate(getApplicationContext(), R.layout.common_loading_banner, null);
		footerDateLayout = (LinearLayout) listFooterView.findViewById(R.id.layout_refresh_date);
		footerNoMoreText = (TextView) listFooterView.findViewById(R.id.layout_refresh_no_more);
		// retryView is shown only after a failed next-page load. Tapping it repeats the load at
		// the unchanged nextOffset, so the same page is asked for again.
		retryView = (TextView) listFooterView.findViewById(R.id.layout_refresh_click_to_add_more);
		retryView.setVisibility(View.GONE);
		retryView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listType == favoriteListType) {
					loadFavorites(nextOffset);
				}
				else if (listType == searchListType) {
					loadSearch(nextOffset);
				}
				else {
					loadTimeline(nextOffset);
				}
			}
		});

		noUpdateListView.addHeaderView(noUpdateHeader);
		noUpdateListView.addFooterView(listFooterView);

		twoColumnsList = (MultiColumnListView) findViewById(R.id.activity_home_timeline_two_columns);
		View twoTypeLisetFooterView = View.inflate(getApplicationContext(), R.layout.common_footer, null);
		twoColumnsHeader = View.inflate(getApplicationContext(), R.layout.common_loading_banner, null);
		twoColumnsFooterDateLayout = (LinearLayout) twoTypeLisetFooterView.findViewById(R.id.layout_refresh_date);
		twoColumnsFooterNoMoreText = (TextView) twoTypeLisetFooterView.findViewById(R.id.layout_refresh_no_more);
		twoColumnsRetryView = (TextView) twoTypeLisetFooterView.findViewById(R.id.layout_refresh_click_to_add_more);
		twoColumnsRetryView.setVisibility(View.GONE);
		twoColumnsRetryView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listType == favoriteListType) {
					loadFavorites(nextOffset);
				}
				else if (listType == searchListType) {
					loadSearch(nextOffset);
				}
				else {
					loadTimeline(nextOffset);
				}
			}
		});
		twoColumnsList.addHeaderView(twoColumnsHeader);
		twoColumnsList.addFooterView(twoTypeLisetFooterView);
		twoColumnsList.setVisibility(View.GONE);

		// Both lists use the same adapter instance, so resetItems and setColumns update whichever
		// list is visible.
		adapter = new TimelineAdapter(getApplicationContext(), new ItemActionListener());
		adapter.setShowDate(false);
		noUpdateListView.setAdapter(adapter);
		twoColumnsList.setAdapter(adapter);
		twoColumnsList.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the banner header, so adapter index = position - 1. For example,
				// tapping list position 3 opens adapter item 2.
				if (position != 0) {
					HomeListItemEntity item = (HomeListItemEntity) adapter.getItem(position - 1);

					if (item != null) {
						// An offline item only shows a toast; nothing is opened and no click is
						// reported.
						if (item.offline == 1) {
							Toast.makeText(getApplicationContext(), "该宝贝当前是下架状态，请稍后再看！", Toast.LENGTH_SHORT).show();
						}
						else {
							// Only ListMixItem entries report the click, tagged with the current
							// actionFrom (List or Favorite).
							if (item.infoClass != null && item.infoClass.equals("ListMixItem")) {
								StatsReporter.reportClick(item.typeId, item.itemId, actionFrom);
							}

							// For Schema items, contentUrl is opened as a VIEW intent. The detail
							// main image goes along as "scheme-activity-main-url", which
							// loadIntentData reads as the banner when the link lands on this
							// activity again.
							if (!TextUtils.isEmpty(item.openType) && item.openType.equals("Schema")) {
								String schemeUrl = item.contentUrl;

								Intent schemeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl));
								schemeIntent.putExtra("tabselected", MainTabActivity.currentTab);
								schemeIntent.putExtra("scheme-activity-main-url", item.detailMainImg);
								TimelineListActivity.this.startActivity(schemeIntent);
							}
							else if (!TextUtils.isEmpty(item.openType) && item.openType.equals("")) {
								Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
								intent.putExtra("", item);
								startActivity(intent);
							}
							else if (!TextUtils.isEmpty(item.openType) && item.openType.equals("")) {
								// A detailId that is set and not "0" hands the item to
								// startGoTaobao; otherwise the in-app detail screen opens.
								if (!TextUtils.isEmpty(item.detailId) && !item.detailId.equals("0")) {
									TimelineListActivity.this.startGoTaobao(item, actionFrom.toString());
								}
								else {
									openItemDetail(item);
								}
							}
							else {
								openItemDetail(item);
							}
						}
					}
				}
			}
		});

		// Same routing as the two-column handler above, for the single-column list with its own
		// header at position 0.
		noUpdateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != 0) {
					HomeListItemEntity item = (HomeListItemEntity) adapter.getItem(position - 1);

					if (item != null) {
						if (item.offline == 1) {
							Toast.makeText(getApplicationContext(), "该宝贝当前是下架状态，请稍后再看！", Toast.LENGTH_SHORT).show();
						}
						else {
							if (item.infoClass != null && item.infoClass.equals("ListMixItem")) {
								StatsReporter.reportClick(item.typeId, item.itemId, actionFrom);
							}

							if (!TextUtils.isEmpty(item.openType) && item.openType.equals("Schema")) {
								String schemeUrl = item.contentUrl;

								Intent schemeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl));
								schemeIntent.putExtra("tabselected", MainTabActivity.currentTab);
								schemeIntent.putExtra("scheme-activity-main-url", item.detailMainImg);
								TimelineListActivity.this.startActivity(schemeIntent);
							}
							else if (!TextUtils.isEmpty(item.openType) && item.openType.equals("")) {
								Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
								intent.putExtra("", item);
								startActivity(intent);
							}
							else if (!TextUtils.isEmpty(item.openType) && item.openType.equals("")) {
								if (!TextUtils.isEmpty(item.detailId) && !item.detailId.equals("0")) {
									TimelineListActivity.this.startGoTaobao(item, actionFrom.toString());
								}
								else {
									openItemDetail(item);
								}
							}
							else {
								openItemDetail(item);
							}
						}
					}
				}
			}
		});

		// Paging trigger for the two-column layout; this listener only runs while that list is the
		// one being scrolled.
		twoColumnsList.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 两列时剩余4个或3个条目即加载下一页
				if (((firstVisibleItem + visibleItemCount + 4) == totalItemCount && totalItemCount > 0) || ((firstVisibleItem + visibleItemCount + 3) == totalItemCount && totalItemCount > 0)) {
					// Needs items to be non-empty, so a blank list does not start paging, and
					// requesting must be false, so each page is requested only once.
					if (!noMoreData && !requesting && items.size() > 0) {
						loadingMore = false;

						if (listType == favoriteListType) {
							loadFavorites(nextOffset);
						}
						else if (listType == searchListType) {
							loadSearch(nextOffset);
						}
						else {
							loadTimeline(nextOffset);
						}
					}
				}
			}
		});

		noUpdateListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The single-column list triggers only when exactly 4 rows remain. For example,
				// first=5, visible=7 and total=16 gives 5+7+4=16.
				if ((firstVisibleItem + visibleItemCount + 4) == totalItemCount && totalItemCount > 0) {
					if (!noMoreData && !requesting && items.size() > 0) {
						loadingMore = false;

						if (listType == favoriteListType) {
							loadFavorites(nextOffset);
						}
						else if (listType == searchListType) {
							loadSearch(nextOffset);
						}
						else {
							loadTimeline(nextOffset);
						}
					}
				}
			}
		});
	}

	/**
	 * Opens the in-app detail screen with the item id, its session data and the current
	 * actionFrom.
	 */
	private void openItemDetail(HomeListItemEntity item) {
		Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
		intent.putExtra("detail-intent", item.itemId);
		intent.putExtra("detail-intent-session", item.sessionData);
		intent.putExtra("detail-action-from", actionFrom.toString());
		// Passes on the tab index this activity was started with (0 if the extra is absent), not
		// MainTabActivity.currentTab.
		intent.putExtra("tabselected", getIntent().getIntExtra("tabselected", 0));
		startActivity(intent);
	}

	@Override
	protected void initListeners() {
		noHaveLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views inside a dialog may carry their Dialog as tag; cancelling it first closes the
		// dialog before the click is handled.
		Object tag = v.getTag();

		if (tag != null && tag instanceof Dialog) {
			((Dialog) tag).cancel();
		}

		switch (v.getId()) {
			// Tapping the "nothing here" layout reloads the current mode from offset 0, so it acts
			// as a full retry after a first-page failure.
			case R.id.activity_home_timeline_nohave:
				if (listType == favoriteListType) {
					this.loadFavorites(0);
				}
				else if (listType == searchListType) {
					loadSearch(0);
				}
				else {
					loadTimeline(0);
				}

				break;
		}
	}

	/**
	 * Column count taken from showColumn of each first-page response. 1 selects the ListView; any
	 * other value selects the two-column list.
	 */
	private int columnCount = 1;

	/**
	 * 根据2列，1列，更新相应的视图可见
	 */
	public void updateListVisibility() {
		// Only one of the two lists is visible at a time; both are always bound to the same
		// adapter.
		if (columnCount == 1) {
			noUpdateListView.setVisibility(View.VISIBLE);
			twoColumnsList.setVisibility(View.GONE);
		}
		else {
			noUpdateListView.setVisibility(View.GONE);
			twoColumnsList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 把当前的列表（2列或1列）滚动到首部
	 */
	public void scrollToTop() {
		if (columnCount == 1) {
			noUpdateListView.setSelection(0);
		}
		else {
			// The two-column list gets both a scroll to position 0 and a selection of 0, so it is
			// fully back at the top.
			twoColumnsList.scrollToPosition(0);
			twoColumnsList.setSelection(0);
		}
	}

	/**
	 * 发起调取上永时列表网络请求的方法
	 * @param offset
	 */
	private void loadTimeline(final int offset) {
		// Each load starts by hiding both retry views, the empty-state views and both "no more"
		// texts, so only the state of this request is shown.
		retryView.setVisibility(View.GONE);
		twoColumnsRetryView.setVisibility(View.GONE);

		noHaveText.setText("");

		AnalyticsUtil.trackEventWithHash(this.getApplicationContext(), "list_fresh_hash", null);

		noHaveLayout.setVisibility(View.GONE);
		noHaveText.setVisibility(View.GONE);
		footerNoMoreText.setVisibility(View.GONE);
		twoColumnsFooterNoMoreText.setVisibility(View.GONE);

		// Sets the title and actionFrom before any request goes out, so the stats, detail intents
		// and fav_modify calls made for these rows use the mode of this load.
		prepareLoad();

		// Offset 0 means a fresh list: the paging flags and items are reset and the full-screen
		// spinner is shown. Later pages only show the footer date layouts as a loading marker.
		if (offset == 0) {
			loadingMore = true;
			noMoreData = false;
			items.clear();

			loadingProgress.setVisibility(View.VISIBLE);
		}
		else {
			footerDateLayout.setVisibility(View.VISIBLE);
			twoColumnsFooterDateLayout.setVisibility(View.VISIBLE);
		}

		requesting = true;

		// The current time in whole seconds, sent as thisTime; lastTime is the stored
		// "Member-lasttime" value.
		long thisTime = (new Date()).getTime() / 1000;

		// Fires the daily event only when the formatted date differs from the one saved, so the
		// event is sent at most once per formatted date.
		String lastFreshDate = PrefsUtil.getString("LAST_TIME", "");
		String nowFreshDate = DateUtil.formatDate(new Date());

		if (!lastFreshDate.equals(nowFreshDate)) {
			PrefsUtil.putString("LAST_TIME", nowFreshDate);
			AnalyticsUtil.trackEventWithHash(this.getApplicationContext(), "FirstOpenAppToday", null);
		}
		// The start time is saved under "listv3_time", the same key later passed to
		// reportHttpPerformance in both callbacks.
		PrefsUtil.putLong("listv3_time", (new Date()).getTime());
		// first=0, start=offset and count=10 select the page. The activity's requestUri fragment
		// (scheme or extra) is appended after the fixed parameters and before appendVersion runs.
		String requestUrl = UrlUtil.appendVersion(String.format("%s/?method=listv4&" + "first=%d&start=%d&count=10&" + "uid=%s&imgSize=mid2&longitude=%s&latitude=%s" + "&thisTime=%d&lastTime=%d&freshRecord=%s", DailyNew.apiHost, 0, offset, PrefsUtil.getString("Member-miei", ""), PrefsUtil.getString("Location_Longitude", ""), PrefsUtil.getString("Location_Latitude", ""), thisTime, PrefsUtil.getLong("Member-lasttime", 0L), PrefsUtil.getString(freshRecordKey, ""))
				+ requestUri);
		// Without a network no request is made. A first-page load empties the adapter and shows
		// the empty layout. A later page shows the retry views, so the rows already loaded stay on
		// screen.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			if (offset == 0) {
				adapter.resetItems(new ArrayList<HomeListItemEntity>());
				noUpdateListView.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.GONE);
				noHaveLayout.setVisibility(View.VISIBLE);
			}
			else {
				this.updateListVisibility();

				retryView.setVisibility(View.VISIBLE);
				twoColumnsRetryView.setVisibility(View.VISIBLE);
				footerNoMoreText.setVisibility(View.GONE);
				twoColumnsFooterNoMoreText.setVisibility(View.GONE);
				footerDateLayout.setVisibility(View.GONE);
				twoColumnsFooterDateLayout.setVisibility(View.GONE);
			}
		}
		else {
			LogUtil.log("url ", requestUrl);
			// The request is tagged with this activity when queued through
			// PhotoUploader.addRequest.
			PhotoUploader.addRequest(new GsonRequest(requestUrl, HomeListEntity.class, new Response.Listener() {

				@Override
				public void onResponse(Object response) {
					handleResponse((HomeListEntity) response);
				}

				public void handleResponse(HomeListEntity response) {
					// Every response path first hides the spinners and clears requesting, so
					// paging and retries can start again.
					BaseActivity.reportHttpPerformance("listv3_time", null);

					loadingProgress.setVisibility(View.GONE);
					footerDateLayout.setVisibility(View.GONE);
					twoColumnsFooterDateLayout.setVisibility(View.GONE);
					requesting = false;
					HomeListEntity homeListEntity = null;

					// A null body is handled like a network error: a blank first page shows the
					// empty layout, and a failed later page shows retry.
					if (response == null) {
						if (offset == 0) {
							noUpdateListView.setVisibility(View.GONE);
							twoColumnsList.setVisibility(View.GONE);
							noHaveLayout.setVisibility(View.VISIBLE);
						}
						else {
							updateListVisibility();

							retryView.setVisibility(View.VISIBLE);
							twoColumnsRetryView.setVisibility(View.VISIBLE);
							footerNoMoreText.setVisibility(View.GONE);
							twoColumnsFooterNoMoreText.setVisibility(View.GONE);
							footerDateLayout.setVisibility(View.GONE);
							twoColumnsFooterDateLayout.setVisibility(View.GONE);
						}
					}
					else {
						homeListEntity = response;
					}

					if (homeListEntity != null) {
						// The column layout is only taken from the first page, so later pages
						// never switch between one and two columns.
						if (offset == 0) {
							columnCount = homeListEntity.showColumn;
							adapter.setColumns(columnCount);
						}

						updateListVisibility();

						// A non-empty page advances nextOffset by 10 and appends the rows. For
						// example, a load at offset 20 sets nextOffset to 30.
						if (homeListEntity.itemList != null && homeListEntity.itemList.size() != 0) {

							if (offset == 0 && (homeListEntity.itemList == null || homeListEntity.itemList.size() == 0)) {
								adapter.resetItems(new ArrayList<HomeListItemEntity>());
								noHaveText.setVisibility(View.VISIBLE);
							}
							else {
								nextOffset = offset + 10;
								items.addAll(homeListEntity.itemList);
								adapter.resetItems(items);

								// Only a first page scrolls to the top; appended pages keep the
								// user's position.
								if (offset == 0) {
									scrollToTop();
								}

								// An empty freshRecord in the response leaves the stored value
								// unchanged.
								if (!TextUtils.isEmpty(homeListEntity.freshRecord)) {
									PrefsUtil.putString(freshRecordKey, homeListEntity.freshRecord);
								}
							}
						}
						else {
							// An empty or missing itemList ends paging: both "no more" texts are
							// shown and noMoreData blocks the scroll triggers until the next
							// offset-0 load.
							footerNoMoreText.setVisibility(View.VISIBLE);
							twoColumnsFooterNoMoreText.setVisibility(View.VISIBLE);
							noMoreData = true;
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A transport error takes the same visibility paths as a null body.
					BaseActivity.reportHttpPerformance("listv3_time", error);

					loadingProgress.setVisibility(View.GONE);
					footerDateLayout.setVisibility(View.GONE);
					twoColumnsFooterDateLayout.setVisibility(View.GONE);
					requesting = false;

					if (offset == 0) {
						noUpdateListView.setVisibility(View.GONE);
						twoColumnsList.setVisibility(View.GONE);
						noHaveLayout.setVisibility(View.VISIBLE);
					}
					else {
						updateListVisibility();

						retryView.setVisibility(View.VISIBLE);
						twoColumnsRetryView.setVisibility(View.VISIBLE);
						footerNoMoreText.setVisibility(View.GONE);
						twoColumnsFooterNoMoreText.setVisibility(View.GONE);
						footerDateLayout.setVisibility(View.GONE);
						twoColumnsFooterDateLayout.setVisibility(View.GONE);
					}
				}
			}), this);
		}
	}

	/** 喜欢或者不喜欢本条目 */
	private void updateFavorite(HomeListItemEntity item, boolean newIsCollectioned, ImageView favImg, TextView favText) {
		// Applies a favourite toggle right away: the local record in CollectionDao is added or
		// removed, a toast is shown, and the row's icon and label are updated. Only after that is
		// the server told through fav_modify, whose response and error are both ignored.
		CollectionMixEntity fav = new CollectionMixEntity();
		fav.typeId = item.typeId;
		fav.itemId = item.itemId;

		String toast = getString(R.string.toast_fav_success);

		// The new state is false when removing. Only typeId and itemId are filled on the entity
		// used to remove the local record.
		if (!newIsCollectioned) {
			toast = getString(R.string.toast_fav_fail);

			CollectionDao.removeCollection(fav);
		}
		else {
			// An added favourite is stamped with the current time in milliseconds.
			fav.date = new Date().getTime();

			CollectionDao.addCollection(fav);

			if (item.infoClass != null && item.infoClass.equals("ListMixItem")) {
				AnalyticsUtil.trackEventWithHash(getApplicationContext(), "", null);
			}
			else {
				AnalyticsUtil.trackEvent(this.getApplicationContext(), "");
			}
		}

		Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();

		if (!newIsCollectioned) {
			favImg.setSelected(false);
			favText.setText(getString(R.string.add_to_fav));
		}
		else {
			favImg.setSelected(true);
			favText.setText(getString(R.string.remove_from_fav));
		}

		// The action is "add" or "del" following newIsCollectioned. The price and the current
		// actionFrom are sent with the item.
		String favUrl = UrlUtil.appendVersion(String.format("%s/?method=fav_modify" + "&typeId=%s&itemId=%s&action=%s&price=%s&uid=%s" + "&actionFrom=%s", DailyNew.apiHost, item.typeId, item.itemId, newIsCollectioned ? "add" : "del", item.price, PrefsUtil.getString("Member-miei", ""), actionFrom.toString()));
		PhotoUploader.addRequest(new HeadersJsonRequest(Request.Method.GET, favUrl, null, new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				this.handleFavResponse((JSONObject) response);
			}

			public void handleFavResponse(JSONObject r) {}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {}
		}), this);
	}

	/**
	 * 发起上永时收索的方法，method=searchv2
	 * @param offset
	 */
	private void loadSearch(final int offset) {
		// Follows the same flow as loadTimeline, but calls method=searchv2. It sends no
		// freshRecord or time values, and a first page does not scroll to the top.
		retryView.setVisibility(View.GONE);
		twoColumnsRetryView.setVisibility(View.GONE);

		noHaveText.setText("");

		AnalyticsUtil.trackEventWithHash(this.getApplicationContext(), "list_fresh_hash", null);

		noHaveLayout.setVisibility(View.GONE);
		noHaveText.setVisibility(View.GONE);
		footerNoMoreText.setVisibility(View.GONE);
		twoColumnsFooterNoMoreText.setVisibility(View.GONE);
		prepareLoad();

		if (offset == 0) {
			loadingMore = true;
			noMoreData = false;
			items.clear();

			loadingProgress.setVisibility(View.VISIBLE);
		}
		else {
			footerDateLayout.setVisibility(View.VISIBLE);
			twoColumnsFooterDateLayout.setVisibility(View.VISIBLE);
		}

		requesting = true;

		// The start time is saved under "method_time", the key given to reportHttpPerformance in
		// this method's callbacks.
		PrefsUtil.putLong("method_time", (new Date()).getTime());
		String requestUrl = UrlUtil.appendVersion(String.format("%s/?method=searchv2&" + "start=%d&count=10&" + "uid=%s&imgSize=mid2&longitude=%s&latitude=%s", DailyNew.apiHost, offset, PrefsUtil.getString("Member-miei", ""), PrefsUtil.getString("Location_Longitude", ""), PrefsUtil.getString("Location_Latitude", ""))
				+ requestUri);
		// Without a network, a first-page search shows the empty layout. Unlike loadTimeline, it
		// does not reset the adapter or hide the two-column list here.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			if (offset == 0) {
				loadingProgress.setVisibility(View.GONE);
				noUpdateListView.setVisibility(View.GONE);
				noHaveLayout.setVisibility(View.VISIBLE);
			}
			else {
				updateListVisibility();

				retryView.setVisibility(View.VISIBLE);
				twoColumnsRetryView.setVisibility(View.VISIBLE);
				footerNoMoreText.setVisibility(View.GONE);
				twoColumnsFooterNoMoreText.setVisibility(View.GONE);
				footerDateLayout.setVisibility(View.GONE);
				twoColumnsFooterDateLayout.setVisibility(View.GONE);
			}
		}
		else {
			PhotoUploader.addRequest(new GsonRequest(requestUrl, HomeListEntity.class, new Response.Listener() {

				@Override
				public void onResponse(Object response) {
					handleResponse((HomeListEntity) response);
				}

				public void handleResponse(HomeListEntity response) {
					BaseActivity.reportHttpPerformance("method_time", null);

					loadingProgress.setVisibility(View.GONE);
					footerDateLayout.setVisibility(View.GONE);
					twoColumnsFooterDateLayout.setVisibility(View.GONE);
					requesting = false;
					HomeListEntity homeListEntity = null;

					if (response == null) {
						if (offset == 0) {
							noUpdateListView.setVisibility(View.GONE);
							noHaveLayout.setVisibility(View.VISIBLE);
						}
						else {
							updateListVisibility();

							retryView.setVisibility(View.VISIBLE);
							twoColumnsRetryView.setVisibility(View.VISIBLE);
							footerNoMoreText.setVisibility(View.GONE);
							twoColumnsFooterNoMoreText.setVisibility(View.GONE);
							footerDateLayout.setVisibility(View.GONE);
							twoColumnsFooterDateLayout.setVisibility(View.GONE);
						}
					}
					else {
						homeListEntity = response;
					}

					if (homeListEntity != null) {
						if (offset == 0) {
							columnCount = homeListEntity.showColumn;
							adapter.setColumns(columnCount);
						}

						updateListVisibility();

						if (homeListEntity.itemList != null && homeListEntity.itemList.size() != 0) {

							if (offset == 0 && (homeListEntity.itemList == null || homeListEntity.itemList.size() == 0)) {

								noHaveText.setVisibility(View.VISIBLE);
								adapter.resetItems(new ArrayList<HomeListItemEntity>());
							}
							else {

								// Search pages also advance by 10. For example, offset 0 leads to
								// nextOffset 10.
								nextOffset = offset + 10;
								items.addAll(homeListEntity.itemList);
								adapter.resetItems(items);
							}
						}
						else {
							footerNoMoreText.setVisibility(View.VISIBLE);
							twoColumnsFooterNoMoreText.setVisibility(View.VISIBLE);
							noMoreData = true;
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					BaseActivity.reportHttpPerformance("method_time", error);

					loadingProgress.setVisibility(View.GONE);
					footerDateLayout.setVisibility(View.GONE);
					twoColumnsFooterDateLayout.setVisibility(View.GONE);
					requesting = false;

					if (offset == 0) {
						noUpdateListView.setVisibility(View.GONE);
						noHaveLayout.setVisibility(View.VISIBLE);
					}
					else {
						updateListVisibility();

						retryView.setVisibility(View.VISIBLE);
						twoColumnsRetryView.setVisibility(View.VISIBLE);
						footerNoMoreText.setVisibility(View.GONE);
						twoColumnsFooterNoMoreText.setVisibility(View.GONE);
						footerDateLayout.setVisibility(View.GONE);
						twoColumnsFooterDateLayout.setVisibility(View.GONE);
					}
				}
			}), this);
		}
	}

	/** 加载喜欢列表 */
	private void loadFavorites(final int offset) {
		// Reads a page of saved favourites from CollectionDao, then asks the server for their
		// current details with method=itemlistv4. Rows are built only from the server's answer.
		retryView.setVisibility(View.GONE);
		twoColumnsRetryView.setVisibility(View.GONE);

		// The blank-favourites tip is set before the load, and set again below when the first page
		// is empty.
		noHaveText.setText(getString(R.string.tip_blank_fav));

		AnalyticsUtil.trackEventWithHash(this.getApplicationContext(), "list_fresh_hash", null);

		noHaveText.setVisibility(View.GONE);
		noHaveLayout.setVisibility(View.GONE);
		footerNoMoreText.setVisibility(View.GONE);
		twoColumnsFooterNoMoreText.setVisibility(View.GONE);

		prepareLoad();

		if (offset == 0) {
			loadingMore = true;
			noMoreData = false;
			items.clear();

			loadingProgress.setVisibility(View.VISIBLE);
		}
		else {
			footerDateLayout.setVisibility(View.VISIBLE);
			twoColumnsFooterDateLayout.setVisibility(View.VISIBLE);
		}

		requesting = true;

		// queryPage receives the offset, a size of 10 and 2. nextOffset grows by 1 per loaded
		// page, so offset here is whatever unit queryPage takes.
		ArrayList<CollectionMixEntity> favorites = CollectionDao.queryPage(offset, 10, 2);

		// With nothing stored at this offset, no request is made. A first page shows the
		// blank-favourites tip, and a later page shows "no more".
		if (favorites.isEmpty() || favorites.size() == 0) {
			footerDateLayout.setVisibility(View.GONE);
			twoColumnsFooterDateLayout.setVisibility(View.GONE);

			if (offset == 0) {
				loadingProgress.setVisibility(View.GONE);
				noUpdateListView.setVisibility(View.GONE);
				twoColumnsList.setVisibility(View.GONE);
				noHaveText.setText(getString(R.string.tip_blank_fav));
				noHaveText.setVisibility(View.VISIBLE);
			}
			else {
				footerNoMoreText.setVisibility(View.VISIBLE);
				twoColumnsFooterNoMoreText.setVisibility(View.VISIBLE);
			}
		}
		else {
			String itemString = "";
			String itemType = "";

			// Joins the ids with ';', using "-1" for a missing typeId. For example, (a, 7) and (b,
			// empty) give itemIds "a;b" and typeIds "7;-1", in the same order.
			for (int i = 0; i < favorites.size(); ++i) {
				CollectionMixEntity item = favorites.get(i);

				if (i == favorites.size() - 1) {
					itemString = itemString + item.itemId;
					itemType = itemType + (TextUtils.isEmpty(item.typeId) ? "-1" : item.typeId);
				}
				else {
					itemString = itemString + item.itemId + ";";
					itemType = itemType + (TextUtils.isEmpty(item.typeId) ? "-1;" : item.typeId + ";");
				}
			}

			PrefsUtil.putLong("itemlistv4_time", (new Date()).getTime());
			// This URL has no start, count or requestUri fragment; the page is fixed by the id
			// lists alone.
			String requestUrl = UrlUtil.appendVersion(String.format("%s/?method=itemlistv4&itemIds=%s&typeIds=%s&uid=%s" + "&imgSize=mid2&longitude=%s&latitude=%s", DailyNew.apiHost, itemString, itemType, PrefsUtil.getString("Member-miei", ""), PrefsUtil.getString("Location_Longitude", ""), PrefsUtil.getString("Location_Latitude", "")));
			if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
				if (offset == 0) {
					loadingProgress.setVisibility(View.GONE);
					noUpdateListView.setVisibility(View.GONE);
					noHaveLayout.setVisibility(View.VISIBLE);
				}
				else {
					updateListVisibility();

					retryView.setVisibility(View.VISIBLE);
					twoColumnsRetryView.setVisibility(View.VISIBLE);
					footerNoMoreText.setVisibility(View.GONE);
					twoColumnsFooterNoMoreText.setVisibility(View.GONE);
					footerDateLayout.setVisibility(View.GONE);
					twoColumnsFooterDateLayout.setVisibility(View.GONE);
				}
			}
			else {
				PhotoUploader.addRequest(new GsonRequest(requestUrl, HomeListEntity.class, new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						handleResponse((HomeListEntity) response);
					}

					public void handleResponse(HomeListEntity response) {
						BaseActivity.reportHttpPerformance("itemlistv4_time", null);

						loadingProgress.setVisibility(View.GONE);
						footerDateLayout.setVisibility(View.GONE);
						twoColumnsFooterDateLayout.setVisibility(View.GONE);
						requesting = false;
						HomeListEntity homeListEntity = null;

						if (response == null) {
							if (offset == 0) {
								noUpdateListView.setVisibility(View.GONE);
								twoColumnsList.setVisibility(View.GONE);
								noHaveLayout.setVisibility(View.VISIBLE);
							}
							else {
								updateListVisibility();

								retryView.setVisibility(View.VISIBLE);
								twoColumnsRetryView.setVisibility(View.VISIBLE);
								footerNoMoreText.setVisibility(View.GONE);
								twoColumnsFooterNoMoreText.setVisibility(View.GONE);
								footerDateLayout.setVisibility(View.GONE);
								twoColumnsFooterDateLayout.setVisibility(View.GONE);
							}
						}
						else {
							homeListEntity = response;
						}

						if (homeListEntity != null) {
							if (offset == 0) {
								columnCount = homeListEntity.showColumn;
								adapter.setColumns(columnCount);
							}

							updateListVisibility();

							if (homeListEntity.itemList != null && homeListEntity.itemList.size() != 0) {
								// A non-empty answer advances nextOffset by 1 instead of 10. An
								// empty answer sets noMoreData but shows no "no more" text.
								nextOffset = offset + 1;
								items.addAll(homeListEntity.itemList);
								adapter.resetItems(items);
							}
							else {
								noMoreData = true;
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						BaseActivity.reportHttpPerformance("itemlistv4_time", error);

						loadingProgress.setVisibility(View.GONE);
						footerDateLayout.setVisibility(View.GONE);
						twoColumnsFooterDateLayout.setVisibility(View.GONE);
						requesting = false;

						if (offset == 0) {
							noUpdateListView.setVisibility(View.GONE);
							twoColumnsList.setVisibility(View.GONE);
							noHaveLayout.setVisibility(View.VISIBLE);
						}
						else {
							updateListVisibility();

							retryView.setVisibility(View.VISIBLE);
							twoColumnsRetryView.setVisibility(View.VISIBLE);
							footerNoMoreText.setVisibility(View.GONE);
							twoColumnsFooterNoMoreText.setVisibility(View.GONE);
							footerDateLayout.setVisibility(View.GONE);
							twoColumnsFooterDateLayout.setVisibility(View.GONE);
						}
					}
				}), this);
			}
		}
	}

	/**
	 * Favourites report as ActionFrom.Favorite; search and timeline both report as
	 * ActionFrom.List.
	 */
	private void prepareLoad() {
		setTitleText(title);

		if (listType == favoriteListType) {
			actionFrom = ActionFrom.Favorite;
		}
		else {
			actionFrom = ActionFrom.List;
		}
	}

	/**
	 * Receives share and favourite actions from the adapter's rows.
	 */
	private class ItemActionListener implements TimelineAdapter.OnItemActionListener {

		@Override
		public void onShare(HomeListItemEntity item) {
			// Offline items cannot be shared; otherwise shareInfo is filled in and kept in the
			// field until a share menu entry is tapped.
			if (item.offline == 1) {
				Toast.makeText(getApplicationContext(), "该宝贝当前是下架状态，请稍后再分享！", Toast.LENGTH_SHORT).show();
			}
			else {
				shareInfo = new ShareInfoEntity();
				shareInfo.infoClass = item.infoClass;
				shareInfo.typeId = item.typeId;
				shareInfo.typeName = item.typeName;
				shareInfo.itemId = item.itemId;
				shareInfo.actionFrom = actionFrom;
				shareInfo.weiboCopywriter = item.weiboCopywriter;
				shareInfo.otherCopywriter = item.otherCopywriter;

				// ListMixItem entries use the share title, description, image, URL and issue
				// supplied by the server.
				if (!TextUtils.isEmpty(item.infoClass) && item.infoClass.equals("ListMixItem")) {
					shareInfo.shareTitle = item.shareTitle;
					shareInfo.shareDesc = item.shareDescription;
					shareInfo.shareImage = item.imgUrl;
					shareInfo.shareUrl = item.shareUrl;
					shareInfo.issue = item.issue;
				}
				else {
					// Other items build the description from price and title, for example "99
					// Scarf", and the share URL from the item id.
					shareInfo.shareDesc = item.price + " " + item.title;
					shareInfo.shareImage = item.url;
					shareInfo.shareUrl = "http://www.shop.example/m/product/"
							+ item.itemId + "";
				}

				DialogUtil.showShareMenu(TimelineListActivity.this,
						shareMenuListener);
			}
		}

		@Override
		public void onFavorite(HomeListItemEntity item, ImageView img, TextView text) {
			// Looks up the stored favourite by itemId and typeId. No match means the tap adds a
			// favourite; a match means it removes one.
			List favorites = CollectionDao.queryCollections(new String[] {"itemId", "typeId"},
					new String[] {item.itemId, item.typeId}, CollectionMixEntity.class);
			boolean newIsCollectioned = favorites.isEmpty() ? true : false;

			updateFavorite(item, newIsCollectioned, img, text);
		}
	}

	/**
	 * Banner image URL, set only on scheme launches.
	 */
	private String bannerUrl = null;
	View noUpdateHeader = null;
	View twoColumnsHeader = null;
	ProgressBar bannerProgress = null;
	ProgressBar twoColumnsBannerProgress = null;
	/**
	 * Shared by both headers' banner loads. It hides both spinners and resizes the image view that
	 * finished loading.
	 */
	SimpleImageLoadingListener bannerLoadListener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (bannerProgress != null) {
				bannerProgress.setVisibility(View.GONE);
			}

			if (twoColumnsBannerProgress != null) {
				twoColumnsBannerProgress.setVisibility(View.GONE);
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// The height follows the bitmap's aspect ratio across the usable width. For example,
			// width 1080, dpToPx(10)=30 and marginCount 2 give 1020; a 600×300 bitmap then gives
			// 1020*300/600 = 510 before toPixels.
			params.height = DensityUtil.toPixels((DailyNew.displayMetrics.widthPixels - ScreenUtil.dpToPx(10.0F) * DailyNew.marginCount) * loadedImage.getHeight() / loadedImage.getWidth());
			((ImageView) view).setImageBitmap(loadedImage);
		}

	};
	/**
	 * Footer retry views, shown only after a failed next-page load.
	 */
	TextView retryView = null;
	TextView twoColumnsRetryView = null;

	/**
	 * Handles the share dialog: the dialog stored as the view's tag is cancelled first, then
	 * shareInfo from the last onShare call is passed to ShareHelper.
	 */
	OnClickListener shareMenuListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();

			if (tag != null && tag instanceof Dialog) {
				((Dialog) tag).cancel();
			}

			// Two pairs of ids lead to the same channels: dialog_share_menu_friends and
			// layout_dialog_wxfriend both use 1, and dialog_share_menu_circle and
			// layout_dialog_wxcircle both use 2. The QQ friend, Sina and QQ zone entries pass 3, 5
			// and 4.
			switch (v.getId()) {
				case R.id.dialog_share_menu_friends:
					ShareHelper.share(TimelineListActivity.this, shareInfo, 1, false, 0, false, -1);
					break;
				case R.id.dialog_share_menu_circle:
					ShareHelper.share(TimelineListActivity.this, shareInfo, 2, false, 0, false, -1);
					break;
				case R.id.layout_dialog_wxcircle:
					ShareHelper.share(TimelineListActivity.this, shareInfo, 2, false, 0, false, -1);
					break;
				case R.id.layout_dialog_wxfriend:
					ShareHelper.share(TimelineListActivity.this, shareInfo, 1, false, 0, false, -1);
					break;
				case R.id.layout_dialog_qqfriend:
					ShareHelper.share(TimelineListActivity.this, shareInfo, 3, false, 0, false, -1);
					break;
				case R.id.layout_dialog_sina:
					ShareHelper.share(TimelineListActivity.this, shareInfo, 5, false, 0, false, -1);
					break;
				case R.id.layout_dialog_qqzone:
					ShareHelper.share(TimelineListActivity.this, shareInfo, 4, false, 0, false, -1);
					break;
			}
		}
	};

}
