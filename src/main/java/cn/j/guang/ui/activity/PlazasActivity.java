/*
 * Shows a paged list of plaza circles from the /api/plazas endpoint, with a header that can show
 * four recommended circles. requestPlazas builds the URL from stored member and location
 * preferences and the pageRecord cursor. Its callbacks pass each parsed page to bindPlazas, which
 * appends to the items list shared with the adapter and advances the cursor. Pull-to-refresh
 * clears items and the cursor before requesting again, and the scroll listener asks for the next
 * page once the last row is on screen. The loading flag blocks repeat requests, and requestSeq
 * drops replies from requests that a later one has replaced.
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
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.entity.CircleDetailEntity;
import cn.j.guang.entity.PlazasEntity;
import cn.j.guang.ui.adapter.PlazaAdapter;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.util.PrefsUtil;
import com.library.pulltorefresh.PullToRefreshBase;
import com.library.pulltorefresh.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 广场列表
 */
public class PlazasActivity extends BaseActivity {
	
	private PullToRefreshListView pullListView = null; //下拉布局

	private ProgressBar loadingBar = null;
	private PlazaAdapter adapter; //适配器
	private ListView listView; //listview
	private PlazasEntity plazasEntity;
	private View noDataView; //无数据视图
	/**
	 * The same list instance is handed to PlazaAdapter in onCreate. This class only changes it in
	 * place (addAll, clear) and then calls notifyDataSetChanged.
	 */
	private List<CircleDetailEntity> items = new ArrayList<CircleDetailEntity>(); //广场列表对象数据
	/**
	 * Set when a request starts and cleared by the callbacks of the current request. requestPlazas
	 * does nothing while it is true, so refresh and the no-data retry clear it first to force a
	 * new request.
	 */
	private boolean loading = false; //正在请求数据
	/**
	 * Sent as pageRecord in the URL, and empty means the first page. bindPlazas replaces it with
	 * the server's nextPageRecord, and refresh or retry reset it to empty.
	 */
	private String pageRecord = ""; //分页游标
	private String requestUrl = ""; //url
	/**
	 * Sent as pageSize in the URL. bindPlazas checks page length against a literal 10 rather than
	 * this field, so the two values have to change together.
	 */
	private int pageSize = 10; //每页多少条
	private boolean refreshing = false; //下拉刷新
	private boolean loadMore = false; //正在加载更多数据
	/**
	 * Set by bindPlazas when a page comes back with fewer than 10 items, which stops onScroll from
	 * asking for more. requestPlazas clears it only when it starts again from an empty cursor.
	 */
	private boolean noMoreData = false; //没有更多数据 
	private boolean pendingLoad = false;
	/**
	 * Incremented for every request. Each callback captures its own value and ignores the reply if
	 * a newer request has started since.
	 */
	private int requestSeq = 0; //当前请求序号
	private long bottomItemId = 0; //保存的最后id
	private long topItemId = 0; //最上方可见item的id
	private long topPosition = 0; //最上方可见item的position
	/**
	 * Together with bottomItemId, this holds the deepest index in items reached so far. It is
	 * updated after each bind and whenever scrolling stops, and it only ever moves to a larger
	 * position.
	 */
	private long bottomPosition = 0; //最下方可见item的position

	/**
	 * Header row above the list entries. Both of its inner sections start hidden, and
	 * showRecommend reveals the recommendation block.
	 */
	private View headView; // 广场头信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.plazas);
		
		pullListView =  (PullToRefreshListView) findViewById(R.id.circle_list_view_my);
		pullListView.setShowIndicator(false);
		loadingBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);

		adapter = new PlazaAdapter(this, items);
		pullListView.getRefreshableView().setAdapter(adapter);

		listView = pullListView.getRefreshableView();
		
		// Shown only after a failed request. Tapping it resets the loading flag and the cursor,
		// then retries from the first page.
		noDataView = LayoutInflater.from(this).inflate(R.layout.layout_nodata_load, null);
		noDataView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loading = false;
						pageRecord="";
						requestPlazas();
					}
				});
		
		headView = LayoutInflater.from(this).inflate(R.layout.tabsns_headview_flowlayout, null);
		headView.findViewById(R.id.layout_headview_all).setVisibility(View.GONE);
		headView.findViewById(R.id.root_guangchang_headview).setVisibility(View.GONE);
		// With this header at list position 0, the last-visible bookkeeping subtracts one from a
		// list position to get an index in items.
		listView.addHeaderView(headView);
		
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		       
			}
		});
			
		setupListeners();
		requestPlazas();
	}
	
	/**
	 * Shared by the four recommendation labels. Each label's tag holds the CircleDetailEntity set
	 * in showRecommend, and a view without such a tag does nothing.
	 */
	View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CircleDetailEntity detail = (CircleDetailEntity) v.getTag();
			if (detail != null) {
				Intent intent = new Intent(PlazasActivity.this, CircleListActivity.class);
				intent.putExtra(CircleListActivity.groupIdKey, detail.id + "");
				intent.putExtra("request_from", "groups");
				// If encoding throws, the exception is only printed. The activity still starts,
				// just without the sessionData extra.
				try {
					intent.putExtra("sessionData", URLEncoder.encode(detail.sessionData, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivityForResult(intent, 200);
			}
		}
	};
	
	/**
	 * Fills the header only when at least four recommendations arrive, and uses just the first
	 * four. A null or shorter list hides the block, so a later page or refresh with fewer entries
	 * removes a row shown earlier. For example, a list of 6 shows entries 0–3, while a list of 3
	 * hides the block.
	 */
	public void showRecommend(List<CircleDetailEntity> recommendList) {
		if (recommendList != null && recommendList.size() >= 4) {
			headView.findViewById(R.id.root_guangchang_headview).setVisibility(View.VISIBLE);
			final TextView tuijian01 = (TextView) headView.findViewById(R.id.tuijian01);
			final TextView tuijian02 = (TextView) headView.findViewById(R.id.tuijian02);
			final TextView tuijian03 = (TextView) headView.findViewById(R.id.tuijian03);
			final TextView tuijian04 = (TextView) headView.findViewById(R.id.tuijian04);

			tuijian01.setText(recommendList.get(0).title);
			tuijian02.setText(recommendList.get(1).title);
			tuijian03.setText(recommendList.get(2).title);
			tuijian04.setText(recommendList.get(3).title);

			// Each label keeps its entity as its tag, so tagClickListener can recover which circle
			// was tapped.
			tuijian01.setTag(recommendList.get(0));
			tuijian02.setTag(recommendList.get(1));
			tuijian03.setTag(recommendList.get(2));
			tuijian04.setTag(recommendList.get(3));
			
			tuijian01.setOnClickListener(tagClickListener);
			tuijian02.setOnClickListener(tagClickListener);
			tuijian03.setOnClickListener(tagClickListener);
			tuijian04.setOnClickListener(tagClickListener);
		} else {
			headView.findViewById(R.id.root_guangchang_headview).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 请求数据
	 */
	public void requestPlazas() {
		// Skips the call while a request is running. Callers that must force a reload clear
		// loading first.
		if (!loading) {
			loading = true;
			// This request's own number. Example: a page request takes seq 3, and the user pulls
			// to refresh before it returns, so refresh takes 4. The reply for 3 is then dropped by
			// the checks in both callbacks.
			final int seq = ++requestSeq;
			noDataView.setVisibility(View.GONE); //刚刚开始加载，就先看不到无数据提示
			// Without this reset, a list that once reached its end would never page again after a
			// refresh or retry.
			if (TextUtils.isEmpty(pageRecord)) 
				noMoreData = false; //从第一页加载时重置
			loadingBar.setVisibility(View.VISIBLE); //正在加载loading
			// Each preference value defaults to an empty string, so a missing member id or
			// location is sent as an empty parameter, e.g. &longitude=&latitude=.
			requestUrl = DailyNew.apiHost + "/api/plazas?jcnappid="
					+ PrefsUtil.get("Member-miei", "")
					+ "&jcnuserid="
					+ PrefsUtil.get("Member-jcnuserid", "")
					+ "&longitude="
					+ PrefsUtil.get("Location_Longitude", "")
					+ "&latitude="
					+ PrefsUtil.get("Location_Latitude", "")
					+ "&pageSize=" + pageSize + "&pageRecord=" + pageRecord;
			requestUrl = UrlUtil.appendSession(requestUrl, "", "");
			// Records the start time in milliseconds under the same key that both callbacks later
			// pass to StatsReporter.reportHttpPerformance.
			PrefsUtil.put("api_request_performance_key_groups", new Date().getTime());
			
			PhotoUploader.addRequest(new GsonRequest<PlazasEntity>(requestUrl, PlazasEntity.class,
					 new Response.Listener<PlazasEntity>() {
						@Override
						public void onResponse(PlazasEntity entity) {
							// A stale reply returns before it touches loading or any view, since
							// those now belong to the newer request.
							if (seq != requestSeq) {
								return;
							}
							StatsReporter.reportHttpPerformance("api_request_performance_key_groups", null);
							// The pull header and the loading flag are reset before the null
							// check, so an empty reply still lets the next request run.
							pullListView.onRefreshComplete();
							loading = false;
							
							if(entity == null){
								return;
							}
							plazasEntity = entity;
							bindPlazas(plazasEntity);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (seq != requestSeq) {
								return;
							}
							StatsReporter.reportHttpPerformance("api_request_performance_key_groups", error);
							loading = false;
							loadingBar.setVisibility(View.GONE); //数据加载失败，原本的loadbar 关闭
							pullListView.onRefreshComplete();
							// The no-data view doubles as a retry control through the click
							// listener set in onCreate.
							noDataView.setVisibility(View.VISIBLE); //异常显示无数据界面
							pullListView.setEmptyView(noDataView); //显示空数据界面
						}

					}), this);
		}
	}
	
	/**
	 * 数据源加入广场list数据
	 * @param entity
	 */
	public void bindPlazas(PlazasEntity entity) {
		// A null nextPageRecord leaves the previous cursor in place. The cursor value after this
		// step decides whether the refresh-completion and scroll-to-top steps below run.
		if (entity.nextPageRecord != null) {
			this.pageRecord = entity.nextPageRecord;
		}
		// 热门推荐标签
		showRecommend(entity.recommend); //广场的标签数据处理
		// Pages are appended rather than replacing earlier ones, and a null or empty page adds
		// nothing and leaves noMoreData unchanged. With pageSize 10, a page of 7 sets noMoreData
		// and stops further scroll loads.
		if (entity.plazas != null && entity.plazas.size() > 0) {
			items.addAll(entity.plazas); //增加临时数据和获取到的服务器更多数据到了加载目标源list中
			if (entity.plazas.size() < 10) //不足一页时没有更多数据
				noMoreData = true;
		}

		// Runs later on the UI thread, after this method returns. It records the deepest visible
		// item using the same rules as the idle-scroll handler.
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
				// Example: last visible list position 8 becomes index 7 in items, matching the
				// header at position 0. Position 0 stays 0.
				int lastPosition = pullListView.getRefreshableView()
						.getLastVisiblePosition();
				if (lastPosition > 0){
					lastPosition = lastPosition - 1;
				}		
				// Only a larger index moves the mark, and the size check keeps items.get within
				// the list.
				if (lastPosition >= 0 && lastPosition < items.size() && lastPosition > bottomPosition) {
					bottomPosition = lastPosition;
					bottomItemId = items.get(lastPosition).id;
				}
			}
		});

		adapter.notifyDataSetChanged();
		// Runs only when the cursor is still empty after binding. It is a second onRefreshComplete
		// call after the one already made in onResponse.
		if (refreshing && TextUtils.isEmpty(pageRecord)) {
			pullListView.onRefreshComplete(); //下拉头控件恢复原状关闭功能
			refreshing = false; //正在下拉状态关闭
		}
		// With no cursor left, the list jumps back to its first row.
		if(TextUtils.isEmpty(pageRecord))
			listView.setSelection(0);
		loadingBar.setVisibility(View.GONE); //数据加载 完上方的转圈loading消失
	}

	/**
	 * Connects pull-to-refresh to a full reload, and scrolling to paging and position bookkeeping.
	 */
	private void setupListeners() {
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = true; //下拉刷新
				// Clearing loading lets requestPlazas start even while a page load is still out,
				// and requestSeq then makes the old reply be ignored. Items are emptied and
				// announced before the request so no old rows stay visible during the reload.
				loading = false; //重置加载状态
				pageRecord = "";
				items.clear(); //广场的数据原始数据源清空
				adapter.notifyDataSetChanged();
				requestPlazas(); //重新请求数据
			}
		});
		//列表滚动监听listview
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	            // Position bookkeeping runs only once scrolling settles, not on every scroll
	            // frame.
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
	        	 // True when the last row is on screen, e.g. first 5 plus 6 visible equals 11
	        	 // total, where totalItemCount also counts the header. items.size()>0 keeps this
	        	 // from firing before the first page, and !loading keeps it from firing again
	        	 // while a page is out.
	        	 if (firstVisibleItem+visibleItemCount == totalItemCount
	        			 && totalItemCount > 0 && !noMoreData && !loading && items.size()>0) {
	                 loadMore = false;
	                 requestPlazas();
	             }
	        }
		});

	}

	/**
	 * 标题栏赋值
	 */
	@Override
	protected void initData() {
		// The title comes from the circle_plaza_title resource, and the back control simply
		// finishes this activity.
		setTitleText(getString(R.string.circle_plaza_title));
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
