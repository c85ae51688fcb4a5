/*
 * Shows the circle tab: a header with the user's recently visited circles in two-column rows,
 * above a paged, pull-to-refresh list of recommended circles loaded from the groupsV2 endpoint.
 * loadData is the single entry point for requests. Refresh, reload and the retry tap on the empty
 * view all clear the nextPageRecord cursor, which makes it fetch the first page; scrolling near
 * the end fetches the next page with the stored cursor. A loading flag and a request sequence
 * number keep one result in charge: responses from superseded requests are dropped. Scroll-idle
 * callbacks also track the earliest and latest visible recommended items for the host activity to
 * read.
 */
package cn.j.guang.ui.util.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.CircleDetailEntity;
import cn.j.guang.entity.CircleRecommendEntity;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.PlazasActivity;
import cn.j.guang.ui.activity.TabCircleActivity;
import cn.j.guang.ui.activity.TabCircleSchemeActivity;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.LogUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;
import com.library.pulltorefresh.PullToRefreshBase;
import com.library.pulltorefresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 圈子页：顶部为最近访问的圈子，下面为推荐圈子列表
 */
public class GroupRecommendView extends LinearLayout {
	/** 查询翻页参数 */
	private String queryParams = "jcnappid=" + PrefsUtil.get("Member-miei", "")
			+ "&jcnuserid=" + PrefsUtil.get("Member-jcnuserid", "");
	/** 获取全部圈子url */
	private String groupsUrl = "";

	/**
	 * Backing list for GroupAdapter; first-page results replace it, later pages append to it.
	 */
	private List<CircleDetailEntity> groups = new ArrayList<CircleDetailEntity>();
	private PullToRefreshListView pullListView = null;
	private GroupAdapter adapter;

	/**
	 * Always a TabCircleActivity or TabCircleSchemeActivity once init has run.
	 */
	private Activity activity = null;

	private ProgressBar loadingBar = null;
	private ListView listView;
	private View emptyView;
	private String netType = "";
	private String appVersion = "";

	private String locationParams = "";
	private String its = "";
	private LinearLayout headAllLayout;
	View headView;
	LinearLayout headLayout;
	TextView topRecommendTitle;
	LinearLayout noGroupLayout;
	

	public GroupRecommendView(Activity activity) {
		super(activity);
		init(activity);
	}

	/**
	 * its, when non-empty, is sent as an extra "its" query parameter on every groups request.
	 */
	public GroupRecommendView(Activity activity, String its) {
		super(activity);
		this.its = its;
		init(activity);
	}

	/**
	 * The host must be one of the two tab activities; any other Activity fails the cast in the
	 * else branch with ClassCastException.
	 */
	private void init(Activity activity) {
		if (activity instanceof TabCircleActivity) {
			this.activity = (TabCircleActivity) activity;
		} else {
			this.activity = (TabCircleSchemeActivity) activity;
		}
		netType = NetworkUtil.getNetworkType(this.activity);
		appVersion = DailyNew.versionName;
		getView();
	}

	/**
	 * 决定headView里有几行
	 * @param visited
	 */
	public void fillHeadView(List<CircleDetailEntity> visited) {
		// Rows are rebuilt from scratch each call, so calling it again with a new list never
		// leaves stale rows.
		headLayout.removeAllViews();
		// Lays out entries two per row. Five visited circles give 5/2+1 = 3 rows, and the last
		// row's right cell has its background cleared, with no text, tag or listener. Four give
		// 4/2 = 2 full rows, and an empty list gives none. The list itself must not be null.
		if (visited.size() % 2 == 1) {
			int count = (visited.size() / 2 + 1);
						for (int i = 0; i < count; i++) {
				View itemView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_headview_layout, null);
				TextView tvLeft = (TextView) itemView.findViewById(R.id.headview_btn_left);
				tvLeft.setText("" + visited.get(i * 2).title);
				tvLeft.setTag(visited.get(i * 2));
				tvLeft.setOnClickListener(tagClickListener);
				TextView tvRight = (TextView) itemView.findViewById(R.id.headview_btn_right);
				if (i + 1 == count) {// 当是奇数且最后一行
					tvRight.setBackgroundDrawable(null);
				} else {
					tvRight.setText("" + visited.get(i * 2 + 1).title);
					tvRight.setTag(visited.get(i * 2 + 1));
					tvRight.setOnClickListener(tagClickListener);
				}
				headLayout.addView(itemView);
			}
		} else {
			int count = (visited.size() / 2);
			for (int i = 0; i < count; i++) {
				View itemView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_headview_layout, null);
				TextView tvLeft = (TextView) itemView.findViewById(R.id.headview_btn_left);
				tvLeft.setText("" + visited.get(i * 2).title);
				tvLeft.setTag(visited.get(i * 2));
				tvLeft.setOnClickListener(tagClickListener);
				TextView tvRight = (TextView) itemView.findViewById(R.id.headview_btn_right);
				tvRight.setText("" + visited.get(i * 2 + 1).title);
				tvRight.setTag(visited.get(i * 2 + 1));
				tvRight.setOnClickListener(tagClickListener);
				headLayout.addView(itemView);
			}
		}

	}

	/**
	 * Shared by every header cell; the tapped cell's tag holds its CircleDetailEntity, and cells
	 * without one do nothing.
	 */
	OnClickListener tagClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CircleDetailEntity entity = (CircleDetailEntity) v.getTag();
			if (entity != null) {
				HashMap<String, String> attributes = new HashMap<String, String>();
				// The id is turned into a String for the analytics attribute map.
				attributes.put("type", entity.id + ("" + ""));
				AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "home_group_count",
						attributes);
				Intent intent = new Intent(GroupRecommendView.this.activity, CircleListActivity.class);
				intent.putExtra(CircleListActivity.groupIdKey, "" + entity.id);
				intent.putExtra("request_from", "groups");
				try {
					// sessionData is passed URL-encoded as UTF-8; the encoding is always
					// supported, so the catch block does not run in practice.
					intent.putExtra(CircleListActivity.sessionDataKey, URLEncoder.encode(entity.sessionData, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Request code 200 is also used by the adapter rows and the "find more" button, so
				// the host cannot tell these launches apart by code.
				activity.startActivityForResult(intent, 200);
			}
		}
	};

	/**
	 * refreshing marks a pull-to-refresh in progress; loading blocks overlapping requests;
	 * endReached stops scroll paging after a short page.
	 */
	private boolean refreshing = false;
	private boolean scrollLoadEnabled = false;
	private boolean endReached = false;
	private boolean loading = false;
	/**
	 * Paging cursor from the last response; empty means the next load fetches the first page.
	 */
	private String nextPageRecord = "";
	/**
	 * Raised on each request; a callback whose captured seq differs from it belongs to a
	 * superseded request and is ignored.
	 */
	private int requestSeq = 0;

	/**
	 * Does nothing while a request is in flight, unless a caller first clears loading, as reload,
	 * refresh and the retry tap do. Example: request seq 1 is pending and the user pulls to
	 * refresh, which starts seq 2. When seq 1's response arrives, 1 != 2, so it is discarded.
	 */
	public void loadData() {
		if (!loading) {
			loading = true;
			final int seq = ++requestSeq;
			emptyView.setVisibility(View.GONE);
			// A first-page load re-enables paging and hides the header until the response decides
			// what it shows.
			if (TextUtils.isEmpty(nextPageRecord)) {
				endReached = false;
				headAllLayout.setVisibility(View.GONE);
			}
			locationParams = "&longitude="
					+ PrefsUtil.get("Location_Longitude", "")
					+ "&latitude="
					+ PrefsUtil.get("Location_Latitude", "");

			queryParams = "jcnappid=" + PrefsUtil.get("Member-miei", "") + "&jcnuserid="
					+ PrefsUtil.get("Member-jcnuserid", "") + "&pageSize=10&pageRecord="
					+ nextPageRecord;

			// The full URL has app id, user id, pageSize=10, the cursor, network type, version,
			// longitude and latitude, plus &its= when set.
			groupsUrl = DailyNew.baseUrl + "/api/groupsV2?"
					+ queryParams +"&net=" + netType + "&v=" + appVersion + locationParams;

			if (!TextUtils.isEmpty(its)) {
				groupsUrl = groupsUrl.concat("&its=").concat(its);
			}

			loadingBar.setVisibility(View.VISIBLE);
			Log.e("groupsUrl---", "" + groupsUrl);
			PhotoUploader.addRequest(new GsonRequest<CircleRecommendEntity>(groupsUrl,
					CircleRecommendEntity.class, new Response.Listener<CircleRecommendEntity>() {
						@Override
						public void onResponse(CircleRecommendEntity result) {
							if (seq != requestSeq) {
								return;
							}
							onGroupsLoaded(result);
						}

						public void onGroupsLoaded(CircleRecommendEntity result) {

							// Called before any branch, so the pull indicator stops even when
							// result is null or is the 404 case.
							pullListView.onRefreshComplete();
							loading = false;
							if (result != null) {
								// A 404 status inside recommend shows the server-supplied picture
								// in the empty view instead of its text, with the list left as it
								// was.
								if (result.recommend != null && result.recommend.status_code == 404) {
									loadingBar.setVisibility(View.GONE);
									ImageView iv = (ImageView) emptyView.findViewById(R.id.text_list_empty_image);
									com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(result.recommend.pic_url, iv);
									iv.setVisibility(View.VISIBLE);
									emptyView.findViewById(R.id.text_list_empty_view).setVisibility(View.GONE);
									pullListView.setEmptyView(emptyView);
								} else {
									// Tested against the cursor this request was sent with,
									// because nextPageRecord is only replaced further down.
									if (TextUtils.isEmpty(nextPageRecord)) {
										groups.clear();
										if(result.visited!=null&&result.visited.size()!=0){
											headAllLayout.setVisibility(View.VISIBLE);
											topRecommendTitle.setVisibility(View.VISIBLE);
											noGroupLayout.setVisibility(View.GONE);
											fillHeadView(result.visited);
											Log.e("result.visited---", ""+result.visited.size());
										}else{
											// With no visited circles the header still shows, but
											// with the "no circle" prompt and no recommendation
											// title.
											headAllLayout.setVisibility(View.VISIBLE);
											topRecommendTitle.setVisibility(View.GONE);
											noGroupLayout.setVisibility(View.VISIBLE);
											headLayout.removeAllViews();
										}
									}
									if (result.recommend != null && result.recommend.rows != null) {
										groups.addAll(result.recommend.rows);
										// A page shorter than pageSize=10 is treated as the last;
										// for example, 7 rows sets endReached and stops scroll
										// paging.
										if (result.recommend.rows.size() < 10) {
											endReached = true;
										}
									}

									adapter.notifyDataSetChanged();
									// Covers a refresh whose first page has arrived;
									// onRefreshComplete already ran above, so this mainly clears
									// the flag.
									if (refreshing
											&& TextUtils.isEmpty(nextPageRecord)) {
										pullListView.onRefreshComplete();
										refreshing = false;
									}

									if (TextUtils.isEmpty(nextPageRecord)) {
										// 刷新或第一次进入时，选中第0项（headview）
										listView.setSelection(0);
									}

									if (result.recommend != null) {
										// Storing the new cursor turns the next loadData into a
										// next-page request. If recommend is null, the cursor
										// stays as it was.
										nextPageRecord = result.recommend.nextPageRecord;
									}

									loadingBar.setVisibility(View.GONE);
								}

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A stale error is dropped just like a stale success, so it cannot
							// hide the spinner of the newer request.
							if (seq != requestSeq) {
								return;
							}
							loading = false;
							loadingBar.setVisibility(View.GONE);
							pullListView.onRefreshComplete();
							// On failure the empty view becomes the list's empty view, and a tap
							// on it restarts from the first page.
							emptyView.setVisibility(View.VISIBLE);
							pullListView.setEmptyView(emptyView);
						}
					}), activity.getApplicationContext());
		}
	}

	/**
	 * Forces a first-page load even while a request is in flight; the sequence check then discards
	 * the older response.
	 */
	public void reload() {
		loading = false;
		nextPageRecord = "";
		loadData();
	}
	
	public void getView() {
		View groupsView = LayoutInflater.from(getContext()).inflate(
				R.layout.circle_top_tab_content, null);
		pullListView = (PullToRefreshListView) groupsView
				.findViewById(R.id.circle_list_view_my);
		// Turns off the pull-to-refresh library's indicator.
		pullListView.setShowIndicator(false);
		loadingBar = (ProgressBar) groupsView
				.findViewById(R.id.activity_home_timeline_loading);
		emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_nodata_load, null);
		emptyView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loading = false;
				nextPageRecord = "";
				loadData();
			}
		});
		adapter = new GroupAdapter(getContext());
		
		
		
		
		headView = LayoutInflater.from(getContext()).inflate(R.layout.tabsns_headview_flowlayout, null);
		headAllLayout = (LinearLayout) headView.findViewById(R.id.layout_headview_all);
		headLayout = (LinearLayout) headView.findViewById(R.id.headview_layout);
		topRecommendTitle = (TextView) headView.findViewById(R.id.top_recommend_title);
		noGroupLayout = (LinearLayout) headView.findViewById(R.id.no_quanzi_layout);
		headView.findViewById(R.id.find_more_quanzi).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PlazasActivity.class);
				activity.startActivityForResult(intent, 200);
			}
		});
		listView = pullListView.getRefreshableView();
		// The header goes in before setAdapter, which ListView requires on older Android releases.
		listView.addHeaderView(headView);
		pullListView.setAdapter(adapter);

		// Left empty; row taps are handled by each row's recommendBottom listener in GroupAdapter.
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		setListeners();

		this.addView(groupsView);
	}

	/**
	 * Per-row view cache stored in the row's tag so recycled rows skip findViewById.
	 */
	private static class GroupViewHolder {
		TextView title;
		TextView subTitle;
		TextView replies;
		ImageView image;
		
		TextView recommendTitle;
		LinearLayout recommendLayout;
		RelativeLayout recommendBottom;
	}

	/**
	 * Boundary positions and item ids of the recommended items seen, updated when scrolling stops;
	 * the setters seed the positions and the getters expose the ids.
	 */
	private long startItemId = 0;
	private long endItemId = 0;
	private long startPos = 0;
	private long endPos = 0;

	/**
	 * Seeds the value that later scroll-idle updates can only lower.
	 */
	public void setStartPos(long pos) {
		this.startPos = pos;
	}

	/**
	 * Seeds the value that later scroll-idle updates can only raise.
	 */
	public void setEndPos(long pos) {
		this.endPos = pos;
	}

	public long getEndItemId() {
		return endItemId;
	}

	public long getStartItemId() {
		return startItemId;
	}

	private void setListeners() {
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Before reloading, the host activity gets the current time in epoch seconds via
				// reportReadTime and a "click" tracking start.
				if(GroupRecommendView.this.activity instanceof TabCircleActivity){
					((TabCircleActivity)(GroupRecommendView.this.activity)).reportReadTime(System.currentTimeMillis() / 1000L);
					((TabCircleActivity)(GroupRecommendView.this.activity)).startTracking("click");
				}else if(GroupRecommendView.this.activity instanceof TabCircleSchemeActivity){
					((TabCircleSchemeActivity)(GroupRecommendView.this.activity)).reportReadTime(System.currentTimeMillis() / 1000L);
					((TabCircleSchemeActivity)(GroupRecommendView.this.activity)).startTracking("click");
				}
				refreshing = true;
				loading = false;
				nextPageRecord = "";
				// The list is cleared and the adapter notified at once, so old rows vanish while
				// the first page loads.
				groups.clear();
				adapter.notifyDataSetChanged();
				loadData();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Lowers startPos only when the first visible position is both a valid index
					// into groups and below the current startPos; startItemId takes the id at that
					// same index.
					if (view.getFirstVisiblePosition() < groups.size()&&view.getFirstVisiblePosition()<startPos) {
						startPos = view.getFirstVisiblePosition();
						startItemId = groups.get(view.getFirstVisiblePosition()).id;//visiable 第一个值为0,但0这里显示的是headview
					}

					// Position 0 of the ListView is the header, so 1 is subtracted to map the last
					// visible position to a groups index. For example, position 6 maps to groups
					// index 5.
					int lastPos = view.getLastVisiblePosition();
					if(lastPos > 0){
						lastPos = lastPos -1;
					}
					if (lastPos >= 0 && lastPos < groups.size()) {
						
								// endPos only grows, so endItemId keeps the furthest item reached.
								if (lastPos > endPos) {
									endPos = lastPos;
									endItemId = groups.get(lastPos).id;
								}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when exactly four rows lie past the visible window. Example: 11 rows in
				// total (header plus 10), first visible 2 and 5 visible gives 2 + 5 + 4 = 11, so
				// the next page loads.
				if ((firstVisibleItem + visibleItemCount + 4 == totalItemCount)
						&& totalItemCount > 0 && !endReached && !loading) {
					// Requires at least one loaded item, so a still-empty list never starts paging
					// from a scroll.
					if ((groups.size() > 0)) {
						scrollLoadEnabled = false;
						LogUtil.log("----->", "onScroll  " + nextPageRecord);
						loadData();
					}
				}
			}
		});
	}

	/**
	 * Renders groups as recommended-circle rows, reading the outer class's list directly.
	 */
	class GroupAdapter extends BaseAdapter {

		public GroupAdapter(Context context) {

		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false lets the ListView treat rows as possibly not clickable.
			return false;
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; it is not the circle's id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.circle_item, null);

				holder = new GroupViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.circle_title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.circle_sub_title);
				holder.recommendTitle = (TextView) convertView.findViewById(R.id.top_recommend_title);
				holder.image = (ImageView) convertView.findViewById(R.id.circle_image);
				holder.replies = (TextView) convertView.findViewById(R.id.circle_nreplies);
				holder.recommendLayout = (LinearLayout) convertView.findViewById(R.id.top_recommend);
				holder.recommendBottom = (RelativeLayout) convertView.findViewById(R.id.layout_recommend_bottom);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.title.setText(groups.get(position).title);
			if (groups.get(position).newest != null) {
				holder.subTitle.setText(groups.get(position).newest.content_without_pics);
			}
			// Only the first recommended row shows the recommendation heading block.
			if (position == 0) {
				holder.recommendLayout.setVisibility(View.VISIBLE);
			} else {
				holder.recommendLayout.setVisibility(View.GONE);
			}
			holder.replies.setText("今日 " + groups.get(position).nReplies);
			// No image is loaded for an empty picUrl, so a recycled row keeps whatever image it
			// last displayed.
			if (!groups.get(position).picUrl.equals("")) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
						groups.get(position).picUrl, holder.image, DailyNew.imageOptions);
			}
			// A new listener is set on each bind, so it always uses the position of the row's
			// current data.
			holder.recommendBottom.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HashMap<String, String> attributes = new HashMap<String, String>();
					attributes.put("type", groups.get(position).id + ("" + ""));
					AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "home_group_count",
							attributes);
					Intent intent = new Intent(GroupRecommendView.this.activity, CircleListActivity.class);
					// The source tag "groups_recommend" separates these launches from header taps,
					// which send "groups".
					intent.putExtra("request_from", "groups_recommend");
					intent.putExtra(CircleListActivity.groupIdKey, groups.get(position).id
							+ ("" + ""));
					try {
						intent.putExtra(CircleListActivity.sessionDataKey, URLEncoder.encode(groups.get(position).sessionData, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					activity.startActivityForResult(intent, 200);
				}
			});
			return convertView;
		}
	}
}
