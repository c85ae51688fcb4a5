/*
 * Shows the circles of one plaza group as a paged list from the /api/plazasGroups endpoint, using
 * the group id and title passed in the launching intent. It follows the same flow as the plaza
 * list. requestGroups builds the URL from member, location, cursor and groupId values, and
 * bindGroups appends each reply to the items list shared with PlazaGroupsAdapter and advances the
 * cursor. Pull-to-refresh reloads from an empty cursor, and the scroll listener fetches the next
 * page when the last row shows. There is no recommendation header here, and each request also logs
 * an analytics event.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.entity.CircleDetailEntity;
import cn.j.guang.entity.PlazasGroupsEntity;
import cn.j.guang.ui.adapter.PlazaGroupsAdapter;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.AnalyticsUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.util.PrefsUtil;
import com.library.pulltorefresh.PullToRefreshBase;
import com.library.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 广场选项卡 按标签过滤。
 */
public class PlazasGroupsActivity extends BaseActivity {

	/**
	 * Intent extra keys that a launcher uses to pass the group title and the group id.
	 */
	public static String groupTitleExtra = "group_title";
	public static String groupIdExtra = "group_id";
	private PullToRefreshListView pullListView = null;

	private ProgressBar loadingBar = null;
	private PlazaGroupsAdapter adapter;
	private ListView listView;
	private View noDataView;
	/**
	 * The same list instance is given to the adapter, and this class only changes it in place,
	 * each time followed by notifyDataSetChanged.
	 */
	private List<CircleDetailEntity> items = new ArrayList<CircleDetailEntity>();
	private boolean loading = false;
	/**
	 * Each callback compares its captured value and drops replies from earlier requests, such as
	 * one left running when a refresh starts.
	 */
	private int requestSeq = 0; //当前请求序号
	/**
	 * Paging cursor, where empty asks for the first page.
	 */
	private String pageRecord = "";
	private String requestUrl = "";
	private int pageSize = 10;
	private boolean refreshing = false;
	private boolean loadMore = false;
	/**
	 * Set when a page has fewer than 10 items, which stops scroll loads until a load from an empty
	 * cursor resets it.
	 */
	private boolean noMoreData = false;
	private PlazasGroupsEntity groupsEntity;
	private long bottomItemId = 0; // 最下方可见item的id
	private long topItemId = 0; // 最上方可见item的id
	private long topPosition = 0; // 最上方可见item的position
	private long bottomPosition = 0; // 最下方可见item的position
	
	private String groupSessionData;
	/**
	 * This default is replaced in onCreate by the intent extra, which is null when the extra is
	 * absent.
	 */
	private String groupId = "2";
	private String groupTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.log("-----onCreate--","--");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plazas);
		
		Intent intent = getIntent();
		groupId = intent.getStringExtra(groupIdExtra);
		groupTitle = intent.getStringExtra(groupTitleExtra);
		groupSessionData = intent.getStringExtra("sessionData");
		
		// String concatenation turns a missing title into the text "null".
		setTitleText(""+groupTitle);

		pullListView = (PullToRefreshListView) findViewById(R.id.circle_list_view_my);
		pullListView.setShowIndicator(false);
		loadingBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);

		adapter = new PlazaGroupsAdapter(this, items);
		pullListView.getRefreshableView().setAdapter(adapter);

		listView = pullListView.getRefreshableView();

		// Shown after a failed request. Tapping it clears loading and the cursor, then retries
		// from the first page.
		noDataView = LayoutInflater.from(this).inflate(R.layout.layout_nodata_load, null);
		noDataView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loading = false;
						pageRecord="";
						requestGroups();
					}
				});

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		setupListeners();
		requestGroups();
	}

	/**
	 * 请求数据
	 */
	public void requestGroups() {
		// Skips the call while a request is running. Refresh and retry clear loading first to
		// force a new one.
		if (!loading) {
			loading = true;
			// This request's sequence number, checked again in both callbacks.
			final int seq = ++requestSeq;
			noDataView.setVisibility(View.GONE);
			if (TextUtils.isEmpty(pageRecord))
				noMoreData = false;
			loadingBar.setVisibility(View.VISIBLE);

			// Preference values default to empty strings. groupId is appended as read from the
			// intent, so a null id is sent as the text null.
			requestUrl = DailyNew.apiHost + "/api/plazasGroups?jcnappid="
					+ PrefsUtil.get("Member-miei", "")
					+ "&jcnuserid="
					+ PrefsUtil.get("Member-jcnuserid", "")
					+ "&longitude="
					+ PrefsUtil.get("Location_Longitude", "")
					+ "&latitude="
					+ PrefsUtil.get("Location_Latitude", "")
					+ "&pageSize=" + pageSize + "&pageRecord=" + pageRecord + "&groupId=" + groupId;
			requestUrl = UrlUtil.appendSession(requestUrl, "", "");
			// Logs an api_request analytics event tagged type=groups on every request, including
			// refreshes and page loads.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "groups");
			AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "api_request", map);
			// Start time in milliseconds, stored under the key that StatsReporter reports in each
			// callback.
			PrefsUtil.put("api_request_performance_key_groups", new Date().getTime());
			PhotoUploader.addRequest(new GsonRequest<PlazasGroupsEntity>(requestUrl, PlazasGroupsEntity.class,
					 new Response.Listener<PlazasGroupsEntity>() {
						@Override
						public void onResponse(PlazasGroupsEntity entity) {
							// A stale reply returns before it touches loading or any view, since
							// those belong to the newer request.
							if (seq != requestSeq) {
								return;
							}
							StatsReporter.reportHttpPerformance("api_request_performance_key_groups", null); //性能监控
							// These are reset before the null check, so an empty reply still
							// allows another request.
							pullListView.onRefreshComplete();
							loading = false;
							if(entity == null){
								return;
							}
							groupsEntity = entity;
							bindGroups(groupsEntity);

						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (seq != requestSeq) {
								return;
							}
							StatsReporter.reportHttpPerformance("api_request_performance_key_groups", error);//性能监控
							loading = false;
							loadingBar.setVisibility(View.GONE);
							pullListView.onRefreshComplete();
	
							// The no-data view is registered as the list's empty view, and its
							// click handler retries the load.
							noDataView.setVisibility(View.VISIBLE);
							pullListView.setEmptyView(noDataView);
						}

					}), this);
		}
	}

	/**
	 * 数据源加入广场list数据
	 * 
	 * @param entity
	 */
	public void bindGroups(PlazasGroupsEntity entity) {
		// A null nextPageRecord keeps the old cursor. The cursor after this step decides whether
		// refresh completion and the jump to the top run.
		if (entity.nextPageRecord != null) {
			this.pageRecord = entity.nextPageRecord;
		}

		// Pages are appended rather than replacing earlier ones. A page of e.g. 4 groups under
		// pageSize 10 marks the end of data, and an empty page changes nothing.
		if (entity.groups != null && entity.groups.size() > 0) {
			items.addAll(entity.groups);
			if (entity.groups.size() < 10)
				noMoreData = true;
		}

		// Runs later on the UI thread and records the deepest visible item, using the same test as
		// the idle-scroll handler.
		pullListView.getRefreshableView().post(new Runnable() {
			@Override
			public void run() {
				if (pullListView.getRefreshableView()
						.getFirstVisiblePosition() >= 0
						&& pullListView.getRefreshableView()
								.getFirstVisiblePosition() < items.size()
						&& pullListView.getRefreshableView()
								.getFirstVisiblePosition() < topPosition) {
					topPosition = pullListView
							.getRefreshableView().getFirstVisiblePosition();
					topItemId = items.get(
							pullListView.getRefreshableView()
									.getFirstVisiblePosition()).id;
				}
				// Example: last visible position 5 becomes index 4, while position 0 stays 0.
				int lastPosition = pullListView.getRefreshableView()
						.getLastVisiblePosition();
				if (lastPosition > 0)
					lastPosition = lastPosition - 1;
				// bottomPosition only grows, so bottomItemId ends up holding the id of the deepest
				// item reached.
				if (lastPosition >= 0 && lastPosition < items.size() && lastPosition > bottomPosition) {
					bottomPosition = lastPosition;
					bottomItemId = items.get(lastPosition).id;
				}
			}
		});

		adapter.notifyDataSetChanged();
		// Runs only when the cursor is empty after binding. onResponse has already called
		// onRefreshComplete once by then.
		if (refreshing && TextUtils.isEmpty(pageRecord)) {
			pullListView.onRefreshComplete();
			refreshing = false;
		}
		// With no cursor left, the list returns to its first row.
		if(TextUtils.isEmpty(pageRecord))
			listView.setSelection(0);
		loadingBar.setVisibility(View.GONE);
	}

	private void setupListeners() {
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = true;
				// Clearing loading lets a new request start even with one still outstanding, and
				// the sequence check makes the older reply be ignored. Items are cleared and
				// announced first so old rows don't linger during the reload.
				loading = false;
				pageRecord = "";
				items.clear();
				adapter.notifyDataSetChanged();
				requestGroups();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	            // Position bookkeeping runs only when scrolling stops.
	            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	            	 if (view.getFirstVisiblePosition() < items.size() && view.getFirstVisiblePosition() < topPosition) {
			                topPosition = view.getFirstVisiblePosition();
			                topItemId = items.get(view.getFirstVisiblePosition()).id;
			            }
			            int lastPosition = view.getLastVisiblePosition();
			            if (lastPosition > 0)
			                lastPosition = lastPosition - 1;
			            if (lastPosition >= 0 && lastPosition < items.size() && lastPosition > bottomPosition) {
			                bottomPosition = lastPosition;
			                bottomItemId = items.get(lastPosition).id;
			            }
	            }
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        	 // Fires when the last row is visible, e.g. first 3 plus 7 visible equals 10
	        	 // total. It also requires that items exist, paging is not finished and no request
	        	 // is out.
	        	 if (firstVisibleItem+visibleItemCount == totalItemCount
	        			 && totalItemCount > 0 && !noMoreData && !loading && items.size()>0) {
	                 loadMore = false;
	                 requestGroups();
	             }
	        }
		});

	}

	@Override
	protected void initData() {
		// Only the back action is set here, because the title comes from the intent in onCreate.
		setTitleBackClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void initViews() {
		
	}
	
	@Override
	protected void initListeners() {
		
	}
}
