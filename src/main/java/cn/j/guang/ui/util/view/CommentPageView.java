/*
 * A pull-to-refresh list of posts for one group, fetched page by page from the post-list API and
 * rendered with badges, thumbnails, recommendation blocks and native ads. loadPosts builds the
 * request from pageNum and nextPageRecord, and its Volley callback merges the returned posts into
 * the shared comments list, which CommentAdapter reads directly. The loading flag keeps one
 * request in flight at a time; pull-to-refresh, the retry views, the return-to-top button and
 * near-end scrolling all reset or advance pageNum and then call loadPosts. Scroll callbacks also
 * record the lowest and highest post indices seen, with their ids, in startPos/startItemId and
 * endPos/endItemId.
 */
package cn.j.guang.ui.util.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.entity.CircleListEntity;
import cn.j.guang.entity.CommListEntity;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.CirclePostActivity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.MyProfileEditActivity;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;
import com.library.util.ScreenUtil;
import com.library.pulltorefresh.PullToRefreshBase;
import com.library.pulltorefresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A LinearLayout that wraps the inflated list screen and owns all paging, scrolling and posting
 * state for one group feed.
 */
public class CommentPageView extends LinearLayout {

	public static String KEY_GROUP_ID = "group_id";
	public static String KEY_LITTLE_GROUP_ID = "little_group_id";

	private String logTag = "----CommentPageView----";

	/**
	 * Backing data for CommentAdapter; adapter row i shows comments.get(i). reload swaps in a new
	 * list and a first-page response clears it before adding new posts.
	 */
	private List<CommListEntity> comments = new ArrayList<CommListEntity>();
	private PullToRefreshListView pullListView = null;
	private CircleListActivity activity = null;
	private String commonParams = "";
	private String requestUrl = "";
	private String locationParams;
	/**
	 * Overwritten by the constructor; sent as group_id in every list request.
	 */
	private String groupId = "2";
	/**
	 * Stays 0 in this class and is sent as little_group_id on every request.
	 */
	private int littleGroupId = 0;
	private CommentAdapter adapter;
	/**
	 * Kept as the text "true" or "false" because it is concatenated straight into the star_only
	 * query parameter.
	 */
	private String starOnly = "false";
	private int pageNum = 1;
	private int pageSize = 10;
	private String deviceId = "";
	private String channel = "";
	/**
	 * Paging cursor from the last response, sent as pageRecord on every page after the first.
	 */
	private String nextPageRecord;
	private ProgressBar loadingProgress = null;
	private LinearLayout loadMoreLayout;
	private TextView noMoreLabel;
	private TextView loadMoreLabel;
	private List<Button> buttons = new ArrayList<Button>();
	private CategoryHeadView headerView;
	/**
	 * Set by pull-to-refresh so that a first-page response can finish the refresh indicator.
	 */
	private boolean refreshing = false;
	private boolean firstPageLoading = false;
	/**
	 * Set when a response has no posts; the scroll listener then stops asking for further pages
	 * until the next first-page load clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * Guard that keeps one list request in flight at a time; set in loadPosts and cleared by both
	 * Volley callbacks.
	 */
	private boolean loading = false;
	private int detailSort;
	ImageView returnTopButton;
	RotateAnimation refreshAnimation;
	private ListView listView;
	private View emptyView;
	private FlowLayout littleGroups;
	private boolean hasMoreGroups = false;
	
	/**
	 * Ids of the earliest and latest posts seen while scrolling, paired with startPos and endPos,
	 * which the owner sets and reads through the accessors below.
	 */
	private long startItemId = 0;
	private long endItemId = 0;
	private long prefetchMark = 0;
	private long startPos = 0;
	private long endPos = 0;
	private String source;
	private String its;
	/**
	 * Set by the post-submitted callbacks so the next successful response scrolls to the first
	 * post row.
	 */
	private boolean postAfterSubmit = false;
	private String requestFrom;
	/**
	 * Number of posts already held when a request is built, sent as hasPosts; 0 on the first page.
	 */
	int postCount = 0;
	/**
	 * Running total of posts received since the last first-page load, used to pick which native
	 * ads belong to the newest page.
	 */
	private int loadedCount = 0;
	/**
	 * Recommendation blocks keyed by the list position given by the server; the adapter looks them
	 * up with adapter index + 2. Cleared on each first-page load.
	 */
	private Map<Integer, CircleListEntity.HotPosts> hotPostsByPos = new HashMap<Integer, CircleListEntity.HotPosts>();

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public long getEndItemId() {
		return endItemId;
	}

	public long getStartItemId() {
		return startItemId;
	}

	/**
	 * starOnly is an int flag: 0 maps to "false" and any other value to "true". The whole view is
	 * built at the end by getView, so every field it needs must already be set before that call.
	 */
	public CommentPageView(CircleListActivity activity, String groupId,
			int starOnly, String source, String its, String requestFrom) {
		super(activity);
		Log.e("CommentPageView--", "CommentPageView");
		this.activity = activity;
		this.groupId = groupId;
		if (starOnly == 0) {
			this.starOnly = "false";
		} else {
			this.starOnly = "true";
		}
		this.source = source;
		this.its = its;
		this.requestFrom = requestFrom;
		getView();
	}

	/**
	 * Inflates the layout, wires the list, header, footer, empty view, post button and
	 * return-to-top button, and adds the result to this layout. Despite its name it returns
	 * nothing and is meant to run once, from the constructor.
	 */
	public void getView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.comment_page_view, null);
		Log.e(logTag, "onCreate");
		loadingProgress = (ProgressBar) view
				.findViewById(R.id.activity_home_timeline_loading);
		adapter = new CommentAdapter(this.activity);
		deviceId = NetworkUtil.getDeviceId(this.activity);
		channel = DailyNew.channel;

		// Coordinates are read from preferences once here, so later location changes do not reach
		// this view's requests.
		locationParams = "&longitude="
				+ PrefsUtil.get("Location_Longitude", "")
				+ "&latitude=" + PrefsUtil.get("Location_Latitude", "");
		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.activity_home_timeline_listview);
		pullListView.setShowIndicator(false);
		emptyView = activity.getLayoutInflater().inflate(
				R.layout.list_empty_view, null);
		// Tapping the empty view retries from the first page; loading is cleared first so
		// loadPosts does not skip the request if a stale flag is still set.
		emptyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pageNum = 1;
				loading = false;
				loadPosts();
			}
		});
		// The group header is added before setAdapter so the ListView counts it as a header row.
		headerView = new CategoryHeadView(activity);
		littleGroups = (FlowLayout) headerView
				.findViewById(R.id.little_groups);
		((ListView) pullListView.getRefreshableView()).addHeaderView(headerView);
		View footer = LayoutInflater.from(activity).inflate(
				R.layout.common_footer, null);
		loadMoreLayout = (LinearLayout) footer
				.findViewById(R.id.layout_refresh_date);
		noMoreLabel = (TextView) footer
				.findViewById(R.id.layout_refresh_no_more);
		noMoreLabel.setText("已无更多数据");
		loadMoreLabel = (TextView) footer
				.findViewById(R.id.layout_refresh_click_to_add_more);
		// The footer's load-more label appears after a failed request (state 1) and retries with
		// the current pageNum.
		loadMoreLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.log("---------->", "---------------");
				loadPosts();
			}
		});
		((ListView) pullListView.getRefreshableView()).addFooterView(footer);
		pullListView.setAdapter(adapter);
		// Adapter indexes are offset by two from list positions, so position 2 is the first post;
		// for example, position 5 opens comments.get(3). Rows below 2 and the footer, which lies
		// past comments.size() + 2, are ignored.
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.log("debug", "--->" + position);
				if (position >= 2 && (position - 2) < comments.size()) {
					Intent mIntent = new Intent(activity,
							GroupDetailActivity.class);
					mIntent.putExtra("id", comments.get(position - 2).id);
					mIntent.putExtra("request_from", "group");
					mIntent.putExtra("detailSort", detailSort);
					Log.e("detailSort-----", "" + detailSort);
					// sessionData is URL-encoded with UTF-8 before being passed on; the exception
					// cannot occur for UTF-8 but is still required by the signature.
					try {
						mIntent.putExtra(
								"sessionData",
								URLEncoder.encode(
										comments.get(position - 2).sessionData,
										"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					activity.startActivityForResult(mIntent, 200);
				}
			}
		});
		initListeners();
		// Posting needs a logged-in user with a nickname. A missing login or nickname first opens
		// the login or profile screen, and that screen's static listener continues to the post
		// screen when it reports position 1.
		view.findViewById(R.id.circle_post_button).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (UserAccountStore.isLoggedIn()) {

							if (UserAccountStore.hasNickname()) {
								// Static callback that CirclePostActivity invokes after a post; it
								// reloads the first page, asks for a scroll to the first post, and
								// clears itself so it fires only once.
								CirclePostActivity.postCallback = new OnItemPositionListener() {

									@Override
									public void onPositionChanged(
											int position) {
										pageNum = 1;
										postAfterSubmit = true;
										loadPosts();
										CirclePostActivity.postCallback = null;
									}
								};
								Intent mIntent = new Intent(activity,
										CirclePostActivity.class);
								mIntent.putExtra("groupId", "" + groupId);
								mIntent.putExtra("request_from", requestFrom);
								Log.e("groupId----", "" + groupId);
								activity.startActivityForResult(mIntent, 200);

							} else {
								// Profile-edit path: only a report of position 1 goes on to the
								// post screen, which gets the same self-clearing reload callback.
								MyProfileEditActivity.sProfileChangeListener = new OnItemPositionListener() {
									@Override
									public void onPositionChanged(
											int position) {
										if (position == 1) {
											CirclePostActivity.postCallback = new OnItemPositionListener() {

												@Override
												public void onPositionChanged(
														int position) {
													pageNum = 1;
													postAfterSubmit = true;
													loadPosts();
													CirclePostActivity.postCallback = null;
												}
											};
											Intent mIntent = new Intent(
													activity,
													CirclePostActivity.class);
											mIntent.putExtra("groupId",
													""
															+ groupId);
											mIntent.putExtra(
													"request_from",
													requestFrom);
											Log.e("groupId----", ""
													+ groupId);
											activity.startActivityForResult(
													mIntent, 200);
										}
									}
								};
								Intent mIntent = new Intent(activity,
										MyProfileEditActivity.class);
								activity.startActivity(mIntent);
							}

						} else {
							// Login path: the listener clears itself whatever position is
							// reported, but only position 1 goes on to the post screen.
							MyLoginActivity.positionListener = new OnItemPositionListener() {
								@Override
								public void onPositionChanged(
										int position) {
									if (position == 1) {

										CirclePostActivity.postCallback = new OnItemPositionListener() {
											@Override
											public void onPositionChanged(
													int position) {
												pageNum = 1;
												postAfterSubmit = true;
												loadPosts();
												CirclePostActivity.postCallback = null;
											}
										};
										Intent mIntent = new Intent(
												activity,
												CirclePostActivity.class);
										mIntent.putExtra("groupId", ""
												+ groupId);
										Log.e("groupId----", ""
												+ groupId);
										activity.startActivityForResult(
												mIntent, 200);
									}
									MyLoginActivity.positionListener = null;
								}
							};
							Intent mIntent = new Intent(activity,
									MyLoginActivity.class);
							activity.startActivity(mIntent);
						}
					}
				});
		returnTopButton = (ImageView) view.findViewById(R.id.circle_return_top);
		// Spins the button, reloads the first page and toggles stack-from-bottom on and back off,
		// leaving the list in normal top-down stacking. The spin stops when either Volley callback
		// calls clearAnimation.
		returnTopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				returnTopButton.startAnimation(refreshAnimation);
				reload();
				if (!listView.isStackFromBottom()) {
					listView.setStackFromBottom(true);
				}
				listView.setStackFromBottom(false);
			}
		});
		// Two full turns around the view's center every 800 ms, repeating with no end (repeat
		// count -1) until cleared.
		refreshAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		refreshAnimation.setInterpolator(LINEAR_INTERPOLATOR);
		refreshAnimation.setDuration(800);
		refreshAnimation.setRepeatCount(-1);
		refreshAnimation.setRepeatMode(Animation.RESTART);
		addView(view);
	}

	static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

	/**
	 * Starts over with a new empty list and a zero loaded count. The adapter reads the comments
	 * field on every call, so it sees the new list immediately.
	 */
	public void reload() {
		pageNum = 1;
		comments = new ArrayList<CommListEntity>();
		loadedCount = 0;
		StartConfigManager.getNativeAd(-10, 0);
		loadPosts();
	}

	/**
	 * Builds and sends one request for page pageNum unless one is already running. Page 1 resets
	 * the counters, the hot-post map and noMoreData, and shows the full-screen progress; later
	 * pages show only the footer spinner.
	 */
	public void loadPosts() {
		if (!loading) {
			loading = true;
			if (pageNum == 1) {
				loadedCount = 0;
				loadingProgress.setVisibility(View.VISIBLE);
				firstPageLoading = true;
				noMoreData = false;
			} else {
				firstPageLoading = false;
				loadingProgress.setVisibility(View.GONE);
			}
			// hasPosts tells the server how many posts the client already holds; for example,
			// after two pages of 10 the third request sends hasPosts=20.
			postCount = comments.size();
			if (pageNum == 1) {
				postCount = 0;
				hotPostsByPos.clear();
			}
			StartConfigManager.getNativeAd(loadedCount, 0);
			showFooterState(0);
			// Account identifiers are re-read from preferences on every call, so a login in
			// between is reflected in the next request.
			commonParams = "jcnappid="
					+ PrefsUtil.get("Member-miei", "")
					+ "&jcnuserid="
					+ PrefsUtil.get("Member-jcnuserid", "");
			// The first page sends its and an empty pageRecord; later pages send the stored
			// nextPageRecord instead, and they omit its.
			if (pageNum == 1) {
				requestUrl = DailyNew.serverHost
						+ "/api/newPostListV3?"
						+ commonParams + "&little_group_id=" + littleGroupId
						+ "&group_id=" + groupId + "&star_only=" + starOnly
						+ "&page_size=" + pageSize + "&its=" + its
						+ locationParams + "&pageRecord=&" + "hasPosts="
						+ postCount;
			} else {
				requestUrl = DailyNew.serverHost
						+ "/api/newPostListV3?" + commonParams
						+ "&little_group_id=" + littleGroupId + "&group_id="
						+ groupId + "&star_only=" + starOnly + "&page_size="
						+ pageSize + locationParams + "&pageRecord="
						+ nextPageRecord + "&hasPosts=" + postCount;
			}

			requestUrl = UrlUtil.appendSession(requestUrl, requestFrom, source);
			// Stores the request time under post_list_count; reportHttpPerformance in the
			// callbacks is called with the same key.
			PrefsUtil.put("post_list_count", new Date().getTime());
			AnalyticsUtil.trackEvent(DailyNew.appContext, "post_list_count");
			PhotoUploader.addRequest(new GsonRequest(requestUrl,
					CircleListEntity.class,
					new Response.Listener<CircleListEntity>() {
						@Override
						public void onResponse(CircleListEntity result) {
							LogUtil.log("onResponse", "---->");
							BaseActivity.reportHttpPerformance("post_list_count", null);
							returnTopButton.clearAnimation();
							// Clear the request guard and end any pull-to-refresh indicator first,
							// so the view is never left waiting whatever the response holds.
							loading = false;
							pullListView.onRefreshComplete();
							if (result != null) {
								if (result.hotPosts!=null&&!result.hotPosts.equals("")) {
									// Stores the block under its server position so getView can
									// place it; the adapter checks adapter index + 2 against this
									// key.
									hotPostsByPos.put(result.hotPosts.postion, result.hotPosts);
								}
								// Status 404 shows the empty view with the image from pic_url and
								// hides its text view, instead of touching the list.
								if (result.status_code == 404) {
									loadingProgress.setVisibility(View.GONE);
									ImageView imageView = (ImageView) emptyView
											.findViewById(R.id.text_list_empty_image);
									ImageLoader.getInstance().displayImage(result.pic_url,
											imageView);
									imageView.setVisibility(View.VISIBLE);
									emptyView.findViewById(
											R.id.text_list_empty_view)
											.setVisibility(View.GONE);
									pullListView.setEmptyView(emptyView);
								} else {
									hasMoreGroups = false;
									littleGroups.setVisibility(View.GONE);
									if (null!=result.group) {
										detailSort = result.group.detailSort;
									}
									// The list is updated only when the response carries a next
									// page record; that record becomes the cursor for the next
									// page.
									if (result.nextPageRecord != null) {
										nextPageRecord = result.nextPageRecord;
										if (null != result.group) {
											detailSort = result.group.detailSort;
										}
										if (result.nextPageRecord != null) {
											nextPageRecord = result.nextPageRecord;
											LogUtil.log("---pageRecord-->", "" + nextPageRecord);
										}

										headerView
												.bindData(result.topList,result.group, source,
														hasMoreGroups);
										// On page 1 the old posts are dropped only now, after a
										// good response, so a failed refresh keeps the current
										// list on screen.
										if (pageNum == 1) {
											firstPageLoading = true;
											comments.clear();
										}

										// An empty or missing commList marks the end of the data
										// and switches the footer to the no-more label.
										if (result.commList == null
												|| result.commList.size() == 0) {
											noMoreData = true;
											showFooterState(2);
										}
										if (result.commList != null) {
											comments.addAll(result.commList);
										}

										((ListView) pullListView
												.getRefreshableView())
												.post(new Runnable() {

													@Override
													public void run() {
														if (((ListView) pullListView
																.getRefreshableView())
																.getFirstVisiblePosition() >= 0
																&& ((ListView) pullListView
																		.getRefreshableView())
																		.getFirstVisiblePosition() < comments
																		.size()
																&& ((ListView) pullListView
																		.getRefreshableView())
																		.getFirstVisiblePosition() < startPos) {
															startPos = ((ListView) pullListView
																	.getRefreshableView())
																	.getFirstVisiblePosition();
															startItemId = comments
																	.get(((ListView) pullListView
																			.getRefreshableView())
																			.getFirstVisiblePosition()).id;
														}

														// The last visible position is reduced by one when
														// above 0 before it is used as a comments index;
														// endPos only ever grows.
														int lastVisiblePositon = ((ListView) pullListView
																.getRefreshableView())
																.getLastVisiblePosition();
														if (lastVisiblePositon > 0)
															lastVisiblePositon--;
														if (lastVisiblePositon >= 0
																&& lastVisiblePositon < comments
																		.size()
																&& lastVisiblePositon > endPos) {
															endPos = lastVisiblePositon;
															endItemId = comments
																	.get(lastVisiblePositon).id;
														}

													}
												});
										if (result.commList != null) {
											loadedCount += result.commList.size();
										}
										// Attaches each pending native ad whose key falls in the
										// newest ten indices. For example, with loadedCount 20 a
										// key of 13 is attached to comments.get(13), while key 5
										// stays for later. Attached ads are removed through the
										// iterator so they are not applied twice.
										java.util.Iterator<Integer> it = StartConfigManager.nativeAds
												.keySet().iterator();

										while (it.hasNext()) {
											Integer key = it.next();
											LogUtil.log("bianli ", loadedCount + "++++++" + key);
											if (key < loadedCount
													&& key >= loadedCount - 10
													&& key < comments.size()
													&& key >= 0) {
												LogUtil.log("bianli suc", "" + key);
												comments.get(key).adResponseAdInfoEntity = StartConfigManager.nativeAds
														.get(key);
												it.remove();
											}
										}

										adapter.notifyDataSetChanged();
										loading = false;

										if (refreshing && pageNum == 1) {
											pullListView.onRefreshComplete();
											refreshing = false;
										}
										// After a new post the list jumps to position 2, the first
										// post row under the header rows.
										if (postAfterSubmit) {
											listView.setSelection(2);
											postAfterSubmit = false;
										}

										loadingProgress.setVisibility(View.GONE);

									}
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							LogUtil.log("onResponse", "---->volleyError");
							loading = false;
							pullListView.onRefreshComplete();
							BaseActivity.reportHttpPerformance("post_list_count", volleyError);
							returnTopButton.clearAnimation();
							loadingProgress.setVisibility(View.GONE);
							showFooterState(1);

						}
					}), activity);

		}
	}

	/**
	 * Footer states: 0 shows only the loading layout, 1 shows the tappable load-more label, 2
	 * shows the no-more label; any other value leaves the footer as it is.
	 */
	public void showFooterState(int state) {
		switch (state) {
		case 0:
			loadMoreLayout.setVisibility(View.VISIBLE);
			loadMoreLabel.setVisibility(View.GONE);
			noMoreLabel.setVisibility(View.GONE);

			break;
		case 1:
			loadMoreLayout.setVisibility(View.GONE);
			loadMoreLabel.setVisibility(View.VISIBLE);
			noMoreLabel.setVisibility(View.GONE);

			break;
		case 2:
			loadMoreLayout.setVisibility(View.GONE);
			loadMoreLabel.setVisibility(View.GONE);
			noMoreLabel.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Colors the given button red and every other button in buttons with the default name color; a
	 * target not in the list gets no color change.
	 */
	public void setButtonTextColor(Button target) {
		for (int j = 0; j < buttons.size(); j++) {
			if (buttons.get(j) == target) {
				target.setTextColor(activity.getResources().getColor(
						R.color.comment_text_color_red));
			} else {
				buttons.get(j).setTextColor(
						activity.getResources().getColor(
								R.color.reference_user_name));
			}

		}
	}

	/**
	 * Installs the pull-to-refresh handler and the scroll listener; it must run after pullListView
	 * is bound, since it also stores the inner ListView in listView.
	 */
	private void initListeners() {
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("type", "Stream_Pull");
						AnalyticsUtil.trackEventWithHash(activity,
								"refresh_new_list", data);
						// Label for the pull header showing when the list was last refreshed,
						// formatted with abbreviated date and time.
						String label = "上次刷新："
								+ DateUtils.formatDateTime(activity,
										System.currentTimeMillis(),
										DateUtils.FORMAT_ABBREV_ALL
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_SHOW_TIME);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// The refresh ends the current read session at the current time in seconds
						// and starts a new one before reloading.
						activity.reportReadTime(System.currentTimeMillis() / 1000);
						activity.startReadSession("click");
						refreshing = true;
						pageNum = 1;
						loadedCount = 0;
						// Same first-page reset as reload, except the comments list is kept until
						// the response arrives.
						StartConfigManager.getNativeAd(-10, 0);
						loadPosts();
					}
				});


		listView = pullListView.getRefreshableView();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state 0 is SCROLL_STATE_IDLE; the start/end range is updated only once
				// scrolling stops.
				if (scrollState == 0) {
					if (view.getFirstVisiblePosition() < comments.size()
							&& view.getFirstVisiblePosition() < startPos) {
						startPos = view.getFirstVisiblePosition();
						startItemId = comments.get(view
								.getFirstVisiblePosition()).id;
					}

					int lastVisiblePositon = view.getLastVisiblePosition();
					if (lastVisiblePositon > 0)
						lastVisiblePositon--;
					if (lastVisiblePositon >= 0
							&& lastVisiblePositon < comments.size()
							&& lastVisiblePositon > endPos) {
						endPos = lastVisiblePositon;
						endItemId = comments.get(lastVisiblePositon).id;
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Asks for the next page when exactly four rows remain below the screen, or as a
				// fallback when the last row is visible. For example, first 10 + visible 6 + 4
				// equals a total of 20, which triggers it. The guards stop repeat requests while
				// loading, after the end, or with an empty list.
				if (firstVisibleItem + visibleItemCount + 4 == totalItemCount
						&& totalItemCount > 0) {
					if (!noMoreData && !loading && comments.size() > 0) {
						firstPageLoading = false;
						LogUtil.log("----->", "" + pageNum);
						pageNum++;
						loadPosts();
					}
				} else if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					if (!noMoreData && !loading && comments.size() > 0) {
						firstPageLoading = false;
						LogUtil.log("----->", "" + pageNum);
						pageNum++;
						loadPosts();
					}
				}
			}
		});

	}

	/**
	 * Caches one row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView title;
		ImageView avatar;
		TextView username;
		TextView time;
		TextView replyCount;
		LinearLayout picLayout;
		LinearLayout recommendLayout;
		LinearLayout recommendRoot;
		TextView moreTitle;
		LinearLayout moreView;
		ImageView newIcon;
		MyGdtAdView adView;
	}

	/**
	 * Reads the enclosing view's comments list and hotPostsByPos map directly, so any change to
	 * them needs notifyDataSetChanged before the list redraws.
	 */
	class CommentAdapter extends BaseAdapter {

		public CommentAdapter(Context context) {

		}

		@Override
		public int getCount() {

			return comments.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		/**
		 * Row ids are plain adapter indexes; click handling reads the post id from comments
		 * instead.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one post row: an optional recommendation block, a title with badge and group
		 * spans, the author line, up to three thumbnails, and an optional ad. Each optional part
		 * is shown or hidden on every call, because recycled rows keep what the previous post set.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.circle_list_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.username_face);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.replyCount = (TextView) convertView
						.findViewById(R.id.replay_count);
				holder.picLayout = (LinearLayout) convertView
						.findViewById(R.id.pic_layout);
				holder.newIcon = (ImageView) convertView
						.findViewById(R.id.new_icon_circlelist);
				holder.recommendLayout = (LinearLayout) convertView
						.findViewById(R.id.recommend_layout);
				holder.recommendRoot = (LinearLayout) convertView
						.findViewById(R.id.recommend_root_view);
				holder.moreView = (LinearLayout) convertView
						.findViewById(R.id.recommand_more_view);
				holder.moreTitle = (TextView) convertView
						.findViewById(R.id.recommand_more_title);
				holder.adView = (MyGdtAdView) convertView.findViewById(R.id.gdtadview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recommendation blocks are keyed by list position, so adapter row 5 shows the block
			// stored under 7. The block's children are removed and rebuilt on each bind.
			if (hotPostsByPos.containsKey(position+2)) {
				final CircleListEntity.HotPosts itemHotPosts = hotPostsByPos.get(position+2);
				holder.recommendLayout.setVisibility(View.VISIBLE);
				if (itemHotPosts.list != null&&itemHotPosts.list.size()>0) {
					holder.recommendRoot.removeAllViews();
					for (int j = 0; j < itemHotPosts.list.size(); j++) {
						final CircleListEntity.HotPostsEntity hotPostsEntity = itemHotPosts.list.get(j);
						View itemLayout = LayoutInflater.from(activity).inflate(
								R.layout.recommend_item_view, null);
						TextView recomment_item_title = (TextView) itemLayout
								.findViewById(R.id.recomment_item_title);
						ImageView recomment_item_image = (ImageView) itemLayout
								.findViewById(R.id.recomment_item_image);

						if (hotPostsEntity.picUrls != null && hotPostsEntity.picUrls.size() > 0) {
							recomment_item_image.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(hotPostsEntity.picUrls.get(0),
									recomment_item_image,
									DailyNew.picImageOptions);
						} else {
							recomment_item_image.setVisibility(View.GONE);

						}
						recomment_item_title.setText(hotPostsEntity.contentWithoutPics);
						itemLayout.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								HashMap<String, String> data = new HashMap<String,String>();
								data.put("type", "click");
								AnalyticsUtil.trackEventWithHash(activity, "forum_inter_recommend", data);
								Intent mIntent = new Intent(activity,
										GroupDetailActivity.class);
								mIntent.putExtra("id", hotPostsEntity.id);
								mIntent.putExtra("request_from", "group_recommend");
								mIntent.putExtra("detailSort", detailSort);
								Log.e("detailSort-----", "" + detailSort);
								try {
									mIntent.putExtra(
											"sessionData",
											URLEncoder.encode(
													hotPostsEntity.sessionData,
													"UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								activity.startActivityForResult(mIntent, 200);
							}
						});
						HashMap<String, String> data = new HashMap<String,String>();
						data.put("type", "show");
						// A show event is logged on every bind, so scrolling a block back into
						// view logs it again.
						AnalyticsUtil.trackEventWithHash(activity, "forum_inter_recommend", data);
						holder.recommendRoot.addView(itemLayout);
					}
				}
				
				// The more-from-group link needs a group. Its click opens that group's list,
				// passing sessionData only when present.
				if (itemHotPosts.group!=null&&!itemHotPosts.group.equals("")) {
					holder.moreView.setVisibility(View.VISIBLE);
					holder.moreTitle.setText(itemHotPosts.group.title);
					holder.moreView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							HashMap<String, String> data = new HashMap<String,String>();
							data.put("type", "click");
							AnalyticsUtil.trackEventWithHash(activity, "forum_inter_recommend", data);
							Intent mIntent = new Intent(activity,
									CircleListActivity.class);
							mIntent.putExtra(CircleListActivity.groupIdKey, ""
									+ itemHotPosts.group.id);
							mIntent.putExtra("request_from", "group_recommend_more");
							try {
								if (itemHotPosts.group.sessionData!=null) {
									mIntent.putExtra(CircleListActivity.sessionDataKey,
											URLEncoder.encode(itemHotPosts.group.sessionData,
													"UTF-8"));
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							activity.startActivityForResult(mIntent, 200);
						}
					});
				}else {
					holder.moreView.setVisibility(View.GONE);
				}
			} else if (hotPostsByPos.containsKey(position+2)){
				holder.recommendLayout.setVisibility(View.VISIBLE);
			}else {
				holder.recommendLayout.setVisibility(View.GONE);
			}
			// Tabs, carriage returns and line feeds are removed so the title renders on continuous
			// lines.
			String input = comments.get(position).contentWithoutPics;
			Pattern pattern = Pattern.compile("\t|\r|\n");
			Matcher m = pattern.matcher(input);
			input = m.replaceAll("");
			String displayText = null;
			// 精华贴限制字数
			if (input.length() > 50 && comments.get(position).recommendGroup != null
					&& comments.get(position).recommendGroup.id > 0
					&& comments.get(position).recommendGroup.title != null) {
				if (comments.get(position).essenceStatus != 1 && comments.get(position).recommendStatus != 1) {
					displayText = input.substring(0,
							44 - comments.get(position).recommendGroup.title.length())
							+ "...";
				} else {
					displayText = input.substring(0,
							40 - comments.get(position).recommendGroup.title.length())
							+ "...";
				}
			} else {
				displayText = input;
			}

			SpannableString spannableString = new SpannableString(displayText);

			if (comments.get(position).recommendGroup != null
					&& comments.get(position).recommendGroup.id > 0
					&& comments.get(position).recommendGroup.title != null) {
				// start marks where " group " begins and is moved by 4 when the "pic " badge
				// prefix is added. For example, text "abc" and title "Cats" give "abc group Cats
				// ": the icon covers "group" at 4–9 and the link covers "Cats" at 10–14, leaving
				// the trailing space out.
				int start = spannableString.length();
				long id = comments.get(position).recommendGroup.id;
				String title = comments.get(position).recommendGroup.title;
				int titleLength =  title.length();
				SpannableString sa;
				if (comments.get(position).essenceStatus == 1) {
					sa = new SpannableString("pic "+spannableString + " group " + title + " ");
					Drawable d = getResources().getDrawable(
							R.drawable.quintessence);
					d.setBounds(0, 0, ScreenUtil.dpToPx(27), ScreenUtil.dpToPx(15));
					ImageSpan span = new CenteredImageSpan(d);
					// The ImageSpan replaces the first three characters, "pic", with the badge
					// drawable at 27x15 dp.
					sa.setSpan(span, 0, 3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					start += 4;
				} else if (comments.get(position).recommendStatus == 1) {
					sa = new SpannableString("pic "+spannableString + " group " + title + " ");
					Drawable d = getResources().getDrawable(
							R.drawable.circle_tuijian_icon);
					d.setBounds(0, 0, ScreenUtil.dpToPx(27), ScreenUtil.dpToPx(15));
					ImageSpan span = new CenteredImageSpan(d);
					sa.setSpan(span, 0, 3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					start += 4;
				} else {
					sa = new SpannableString(spannableString + " group " + title + " ");
				}
				Drawable d = getResources().getDrawable(
						R.drawable.little_group_icon);
				d.setBounds(0, 0, ScreenUtil.dpToPx(14),ScreenUtil.dpToPx(14));
				ImageSpan span = new CenteredImageSpan(d);
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(188, 188, 188));
				sa.setSpan(span, start+1, start+6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The group link stores the group id as its URL; NoLineClickSpan turns it back
				// into a group id on click, and the movement method lets the TextView dispatch the
				// click.
				sa.setSpan(new NoLineClickSpan(id + ""),sa.length() - titleLength - 1, sa.length() - 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    sa.setSpan(fcs, sa.length() - titleLength - 1, sa.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.title.setText(sa);
				holder.title.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
				
				HashMap<String, String> data = new HashMap<String,String>();
				data.put("type", "show");
				AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "forum_list_littlegroup", data);
			} else {

				// Without a group tag both badges can apply. The recommend badge is prefixed last,
				// so it appears before the essence badge.
				if (comments.get(position).essenceStatus == 1) {
					spannableString = new SpannableString("pic " + spannableString);
					Drawable d = getResources().getDrawable(R.drawable.quintessence);
					d.setBounds(0, 0, ScreenUtil.dpToPx(27), ScreenUtil.dpToPx(15));
					ImageSpan span = new CenteredImageSpan(d);
					spannableString.setSpan(span, 0, 3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (comments.get(position).recommendStatus == 1) {
					spannableString = new SpannableString("pic " + spannableString);
					Drawable d = getResources().getDrawable(R.drawable.circle_tuijian_icon);
					d.setBounds(0, 0, ScreenUtil.dpToPx(27), ScreenUtil.dpToPx(15));
					ImageSpan span = new CenteredImageSpan(d);
					spannableString.setSpan(span, 0, 3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.title.setText(spannableString);
			}

			// newPostStatus 5 shows the new-post icon.
			if (comments.get(position).newPostStatus == 5) {
				holder.newIcon.setVisibility(View.VISIBLE);
			} else {
				holder.newIcon.setVisibility(View.GONE);
			}

			ImageLoader.getInstance().displayImage(
					comments.get(position).userHeadUrl,
					holder.avatar,
					DailyNew.avatarImageOptions);
			holder.username.setText(comments.get(position).nickName);
			holder.time.setText((comments.get(position).dealTimeInfo) + "");
			holder.replyCount.setText((comments.get(position).reply) + "");

			if (comments.get(position).picUrls != null
					&& comments.get(position).picUrls.size() > 0) {
				holder.picLayout.removeAllViews();
				holder.picLayout.setVisibility(View.VISIBLE);
				// Thumbnails are square, a third of the screen width less 60 dp. For example, a
				// 1080 px screen with dpToPx(60) returning 180 gives 300 x 300 px.
				int width = activity.getResources().getDisplayMetrics().widthPixels;
				int borderWidth = ScreenUtil.dpToPx(60);
				int containerWidth = width - borderWidth;
				int imageWidth = (int) (containerWidth / 3);
				int imageHeight = imageWidth;
				LinearLayout.LayoutParams pfLayoutParams = new LinearLayout.LayoutParams(
						-1, imageHeight);
				pfLayoutParams.gravity = Gravity.CENTER;
				pfLayoutParams.setMargins(0, 20, 0, 0);
				holder.picLayout.setLayoutParams(pfLayoutParams);

				int picSize = comments.get(position).picUrls.size();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						imageWidth, imageHeight);
				layoutParams.setMargins(ScreenUtil.dpToPx(2),0, ScreenUtil.dpToPx(8),0);
				// The first two pictures are plain images; the third uses PhotoCountView, which
				// overlays the total picture count. Pictures beyond the third are not shown.
				for (int p = 0; p < picSize; p++) {
					if (p < 2) {
						ImageView imageView = new ImageView(activity);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ImageLoader.getInstance().displayImage(
								comments.get(position).picUrls.get(p),
								imageView,
								DailyNew.picImageOptions);
						imageView.setLayoutParams(layoutParams);
						holder.picLayout.addView(imageView);
					} else if (p == 2 && picSize >= 3) {
						PhotoCountView photoCountView = new PhotoCountView(
								activity);
						ImageLoader.getInstance().displayImage(
								comments.get(position).picUrls.get(p),
								photoCountView.getImageView(),
								DailyNew.picImageOptions);
						photoCountView.setLayoutParams(layoutParams);
						holder.picLayout.addView(photoCountView);
						photoCountView.setText(picSize);
					}
				}
			} else {
				holder.picLayout.setVisibility(View.GONE);
			}
			// An ad appears here only after the native-ad loop in loadPosts has attached one to
			// this post.
			if (comments.get(position).adResponseAdInfoEntity != null) {
				holder.adView.setVisibility(View.VISIBLE);
				holder.adView.bindAd(comments.get(position).adResponseAdInfoEntity, 4);
			} else {
				holder.adView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * URL span for the group tag: it draws in the link color without an underline and opens the
	 * group list on click.
	 */
	public class NoLineClickSpan extends URLSpan {
		public NoLineClickSpan(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			HashMap<String, String> data = new HashMap<String,String>();
			data.put("type", "click");
			AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "forum_list_littlegroup", data);
			// The stored URL is the group id text; converting the Uri back to a string gives the
			// same id, which is passed as the group id extra.
			Uri uri = Uri.parse(getURL());
			Intent mIntent = new Intent(activity, CircleListActivity.class);
			mIntent.putExtra(CircleListActivity.groupIdKey, "" + uri);
			activity.startActivityForResult(mIntent, 200);
		}
	}

	/**
	 * ImageSpan that centers its drawable vertically against the text line instead of sitting on
	 * the baseline.
	 */
	public class CenteredImageSpan extends ImageSpan {

		public CenteredImageSpan(Drawable b) {
			super(b);
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end,
				Paint.FontMetricsInt fm) {
			Drawable d = getDrawable();
			Rect rect = d.getBounds();
			
			// Line metrics are widened so the line is tall enough for both the drawable and the
			// font, centered together. For example, a font height of 40 and a drawable height of
			// 45 give ascent -42 and descent 2. The reported width is the drawable's right bound.
			if (fm != null) {
				Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
				int fontHeight = fmPaint.bottom - fmPaint.top;
				int drHeight = rect.bottom - rect.top;

				// center the drawable vertically around the text line
				fm.ascent = -(fontHeight / 2 + drHeight / 2);
				fm.top = fm.ascent;
				fm.bottom = drHeight / 2 - fontHeight / 2;
				fm.descent = fm.bottom;
			}

			return rect.right;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {
			Drawable b = getDrawable();
			canvas.save();
			// Shifts the drawable down by half the spare line height; for example, with top 0,
			// bottom 60 and a drawable bottom bound of 45, it is drawn at y 7.
			int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
			canvas.translate(x, transY);
			b.draw(canvas);
			canvas.restore();
		}
	}
}
