/*
 * Shows one forum post and its paged replies in a pull-to-refresh list, and lets the user reply
 * (uploading picked images first), report posts, flip the sort order and filter to the author's
 * posts only. Each load goes through loadPosts, which builds a request from pageNo, sortOrder,
 * landlordOnly and loadMode. The response then flows through onPostsLoaded into appendItems, which
 * merges rows into items, and updatePageInfo, which records the top and bottom loaded pages in
 * pageInfos. The adapter then renders items. The loading flag allows one load at a time, and
 * loadMode is set by the trigger and reset to -1 after each normal response. Reading sessions are
 * timed between startReadSession and reportReadTime. Scroll state is saved to SharedPreferences in
 * onPause and read back in onResume before the first load.
 */
package cn.j.guang.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.entity.CircleListEntity.HotPosts;
import cn.j.guang.entity.CircleListEntity.HotPostsEntity;
import cn.j.guang.entity.GroupDetailEntity;
import cn.j.guang.entity.GroupDetailEntity.GoldenEgg;
import cn.j.guang.entity.GroupDetailEntity.GroupListEntity;
import cn.j.guang.entity.ItemGroupDetailEntity;
import cn.j.guang.entity.ItemGroupDetailEntity.NewPicUrlsEntity;
import cn.j.guang.entity.ReasonListEntity;
import cn.j.guang.entity.SchemeInfoEntity;
import cn.j.guang.entity.UploadSNSEntity;
import cn.j.guang.entity.sns.SnsPostEntity;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.HeadersJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.net.PostParamsJsonRequest;
import cn.j.guang.ui.fragment.SendContentFragment;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.DeviceUtil;
import cn.zendador.ui.util.LinkParser;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.ToastUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.j.guang.ui.util.view.BottomButtonDialog;
import cn.j.guang.ui.util.view.EmojiTextView;
import cn.j.guang.ui.util.view.GoldEggView;
import cn.j.guang.ui.util.view.MyGdtAdView;
import cn.j.guang.ui.util.view.NumberProgressBar;
import cn.j.guang.ui.util.view.OnItemPositionListener;
import cn.j.guang.ui.util.view.ResizeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.library.pulltorefresh.PullToRefreshBase;
import com.library.pulltorefresh.PullToRefreshListView;
import com.library.util.DensityUtil;
import com.library.util.PrefsUtil;
import com.library.util.ScreenUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in instance fields shared by the listeners, the adapter and the network
 * callbacks, so the order in which those fields are set matters more than method arguments.
 */
@SuppressLint({ "NewApi", "UseSparseArrays" })
public class GroupDetailActivity extends BaseActivity {
	// Rows in display order; adapter positions index this list directly, and native ads are
	// attached to its elements.
	private List<ItemGroupDetailEntity> items = new ArrayList<ItemGroupDetailEntity>();
	// Report reasons from the latest response; each becomes one button in showReportDialog.
	private List<ReasonListEntity> reasons = new ArrayList<ReasonListEntity>();
	// Groups from the latest response, drawn as buttons under the floor-1 post.
	private List<GroupListEntity> groupList = new ArrayList<GroupListEntity>();

	private ListView listView;
	private ProgressDialog progressDialog;
	// Replaced only when a response carries a group; sendReply does nothing while this or root is
	// null.
	private GroupDetailEntity.Group group;
	private GroupDetailEntity.Root root;
	private PostAdapter adapter;
	// Taken from the intent (with a fixed fallback), then possibly replaced by parseSchemeIntent
	// and by the saved state read in onResume.
	private long postId;
	// Initial sort from the intent, kept unchanged so recommended posts open with the same sort.
	private int detailSort;
	private Context context;
	private ImageButton backButton;
	private ImageView landlordButton;
	private Button sendButton;
	private EditText inputEditText;
	private PullToRefreshListView pullListView;
	private ImageButton addPictureButton;
	private View emptyView;
	private LinearLayout uploadLayout;
	private NumberProgressBar uploadProgress;
	private TextView uploadTip;
	private ImageView lookHereView;
	// Static, so the latest response's egg is visible to other classes; each response overwrites
	// it, including with null.
	public static GoldenEgg goldenEgg = null;
	private GoldEggView goldenEggView;
	private LinearLayout goldenEggLayout;

	RelativeLayout moreView;
	private BottomButtonDialog reportDialog;
	// Kept as the literal text "true" or "false" because it is concatenated straight into the
	// author_only query parameter. It also decides which new-page field of a reply response is
	// used.
	private String landlordOnly = "false";
	// 0 pages forward from page 1. 1 starts with pageNo -1 to ask for the initial page set, and
	// later pages count downward from the bottom page.
	private int sortOrder = 0;
	// The page the next loadPosts will request, not necessarily a page on screen; several callers
	// set it just before calling loadPosts.
	private int pageNo = 1;
	// Many checks elsewhere hard-code a full page as 10 rows (the count >= 10 tests, trimming and
	// setSelection(10)), so they all assume this stays 10.
	private int pageSize = 10;
	// "0" (or empty) makes sendReply reply to the topic; any other value is the id of the reply
	// being answered. It is reset to "0" after each reply or report response.
	private String replyTargetId = "0";
	// Already URL-encoded when stored, because it is formatted straight into the reply_post URL.
	private String replySessionData;
	// Encoded session data of the floor-1 post, set only when a floor-1 row is bound in getView,
	// so topic replies depend on that row having been displayed.
	private String topicSessionData;
	// Comes from the scheme intent; when present it is appended to report requests as its.
	private String schemeIts;
	private TextView reportStatus;
	// Index in items of the post being reported, or -10 for the root post reported from the top
	// menu.
	private int reportedIndex;
	private LinearLayout hideView;
	SendContentFragment sendFragment;
	private ProgressBar loadingProgress = null;
	// Set while a post request is outstanding; every trigger checks it, so a second load is
	// ignored rather than queued.
	private boolean loading = false;
	GroupDetailEntity postEntity;

	// Captured when scrolling stops and written to preferences in onPause.
	private int firstVisiblePosition;
	private int listScrollTop;
	private final String preferencesName = "listview_preferences";
	// Recommendation blocks keyed by the position the server sent; getView looks them up at
	// adapter position + 2.
	private Map<Integer, HotPosts> hotPosts = new HashMap<Integer, HotPosts>();
	// Sent as hasPosts: -1 for a top pull, 0 for page 1, otherwise the number of rows already
	// held.
	private int hasPostsCount = 0;
	// Non-zero only while a reload after a reply should return to the previous scroll row; cleared
	// after each successful load.
	private int restorePosition;
	// Time of the last accepted send tap, used to reject taps within 3000 ms.
	private long lastSendTime = 0;
	// Intent session data for list requests; several actions re-read it from the intent before
	// loading.
	private String postSessionData;

	private InputHandler inputHandler = new InputHandler();

	String from = "";

	// Page the server says the new reply landed on, read from the reply response and used by
	// refreshAfterReply and appendItems.
	int newPageNo;
	// True from postReply until the next successful load, so that load merges the reloaded page as
	// a reply refresh instead of a plain page.
	boolean replyMode;
	// Set only by loadPrevPage for a page above page 1, so onPostsLoaded scrolls past the
	// prepended rows.
	boolean refreshFromTop;
	// Kind of reading session, "click" or "return", sent with the read-time report.
	private String openType = "return";
	// Post id from the last saved-state entry examined in onResume; the look-here hint shows only
	// when it matches postId.
	private String lastOpenedPostId = "";
	// Suppresses the look-here hint on the load that follows a report tap.
	private boolean reportClicked;
	// Set when an image is opened in the gallery so that onPause, onActivityResult and onResume
	// treat coming back as part of the same view.
	private boolean returnedFromGallery;
	// Start of the current reading session, in seconds.
	private long startTime;
	// -1 idle, 0 pulled from top, 1 pulled from bottom, 2 and 3 loading more at the list end
	private int loadMode;
	private ImageLoadingListener imageLoadingListener = new ImageLoadListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.log("-----onCreate--", "--");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		// The extra key "id" is shared with the recommendation click, which opens this same
		// activity.
		postId = getIntent().getLongExtra("id", 144497);
		from = getIntent().getStringExtra("from");
		// Both start from the intent's detailSort, but only sortOrder changes later.
		detailSort = sortOrder = getIntent().getIntExtra("detailSort", 0);
		loadMode = -1;
		if (sortOrder == 1) {
			pageNo = -1;
		}

		postSessionData = getIntent().getStringExtra("sessionData");
		// Starts the first reading session before any row is visible; its ids are filled in once
		// rows are scrolled or loaded.
		startReadSession("click");
		parseSchemeIntent();
		context = this;
		loadingProgress = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍后");
		progressDialog.setMessage("正在回复...");

		// Exactly two entries: index 0 is the topmost loaded page and index 1 the bottommost. They
		// must exist before the first response, because updatePageInfo and the scroll listener
		// index them directly.
		PageInfo pageInfo1 = new PageInfo();
		PageInfo pageInfo2 = new PageInfo();
		pageInfos.add(pageInfo1);
		pageInfos.add(pageInfo2);

		hideView = (LinearLayout) findViewById(R.id.hide_view);
		// Tapping the dim overlay closes the input panel, the keyboard and the bottom bar
		// together.
		hideView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideView.setVisibility(View.GONE);
				sendFragment.setPanelVisibility(View.GONE);
				DeviceUtil.hideSoftInput(inputEditText, GroupDetailActivity.this);
				sendFragment.setBottomBarVisibility(View.GONE);
			}
		});
		moreView = (RelativeLayout) findViewById(R.id.more_view);
		ImageButton moreButton = (ImageButton) findViewById(R.id.more_button_activity_group_detail);
		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (moreView.getVisibility() == View.VISIBLE) {
					moreView.setVisibility(View.GONE);
				} else {
					moreView.setVisibility(View.VISIBLE);
				}
			}
		});
		moreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moreView.setVisibility(View.GONE);
			}
		});
		LinearLayout sortButton = (LinearLayout) findViewById(R.id.sort_button_land_lord);
		final TextView sortsShow = (TextView) findViewById(R.id.sorts_show);
		final ImageView sortsIcon = (ImageView) findViewById(R.id.sorts_icon);
		// Flips between the two sort orders and restarts the list. The old reading session is
		// reported before a new one starts, and itemCount is zeroed so ad slots count again from
		// the first row.
		sortButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moreView.setVisibility(View.GONE);
				switch (sortOrder) {
				case 0:
					sortOrder = 1;
					pageNo = -1;
					sortsShow.setText("正序");
					sortsIcon.setImageResource(R.drawable.sort_up);
					break;
				case 1:
					sortOrder = 0;
					pageNo = 1;
					sortsShow.setText("倒序");
					sortsIcon.setImageResource(R.drawable.sort_down);
					break;

				default:
					break;
				}
				// Closes the current reading session with the time in seconds, before
				// startReadSession overwrites startTime.
				reportReadTime(System.currentTimeMillis() / 1000);
				startReadSession("click");
				postSessionData = getIntent().getStringExtra("sessionData");
				replyMode = false;
				itemCount = 0;
				StartConfigManager.getNativeAd(-10, 0);
				// pageNo was already set to the new order's first page above, so this reloads from
				// the start.
				loadPosts(false);
			}
		});
		LinearLayout reportButtonLayout = (LinearLayout) findViewById(R.id.report_button_land_lord);
		reportStatus = (TextView) findViewById(R.id.report_status);
		reportButtonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moreView.setVisibility(View.GONE);
				// Status -4 or 2 is treated as already reported, the same values the report
				// success handler and getView use.
				if (root.status == -4 || root.status == 2)
					DialogUtil.showToast("不能重复举报");
				else {
					reportClicked = true;
					// Reporting needs a login and a nickname. Without a nickname the profile
					// editor opens, and the report continues only if the editor reports position 1
					// to the static listener.
					if (UserAccountStore.isLoggedIn()) {
						if (!UserAccountStore.hasNickname()) {
							MyProfileEditActivity.sProfileChangeListener = new OnItemPositionListener() {
								@Override
								public void onPositionChanged(int position) {
									if (position == 1) {
										reportedIndex = -10;
										showReportDialog(root.id, root.user.id, postSessionData, root.id, 1);
									}
								}
							};
							Intent intent1 = new Intent(context, MyProfileEditActivity.class);
							context.startActivity(intent1);
						} else {
							reportedIndex = -10;
							showReportDialog(root.id, root.user.id, postSessionData, root.id, 1);
						}
					} else {
						Intent intent = new Intent(context, MyLoginActivity.class);
						context.startActivity(intent);
					}
				}
			}
		});
		final ResizeLayout rootLayout = (ResizeLayout) findViewById(R.id.root_layout);
		rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// 2 when the layout got smaller (keyboard shown), otherwise 1
				int change = 1;
				if (h < oldh) {
					change = 2;
				}
				// Resize events are posted to inputHandler rather than handled inline, so the
				// overlay changes run as a later message on the main thread.
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = change;
				inputHandler.sendMessage(msg);
			}
		});
		uploadLayout = (LinearLayout) findViewById(R.id.uploadlayout);
		// An empty click listener makes the upload overlay clickable, so taps on it are consumed
		// instead of reaching the list underneath.
		uploadLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		uploadProgress = (NumberProgressBar) uploadLayout.findViewById(R.id.uploadbar);
		uploadTip = (TextView) findViewById(R.id.uploadtip);
		lookHereView = (ImageView) findViewById(R.id.look_here);
		backButton = (ImageButton) findViewById(R.id.back_button_acitivity_group_detail);
		landlordButton = (ImageView) findViewById(R.id.land_loard_button_activity_group_detail);
		pullListView = (PullToRefreshListView) findViewById(R.id.list_view_activity_group_detail);
		pullListView.setShowIndicator(false);
		adapter = new PostAdapter();
		// Attached to the list only on a request error or a 404 response; tapping it reloads page
		// 1.
		emptyView = getLayoutInflater().inflate(R.layout.list_empty_view, null);
		pullListView.setAdapter(adapter);
		LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottom_bar_activity_group_detail);
		bottomBar.setVisibility(View.VISIBLE);
		addPictureButton = (ImageButton) findViewById(R.id.add_picture_button_activity_group_detail);
		sendButton = (Button) findViewById(R.id.send_button_activity_group_detail);
		inputEditText = (EditText) findViewById(R.id.input_editText_activity_group_detail);

		// The fragment must be present in the layout; it owns the picked pictures and the emoji
		// panel bound to this input.
		sendFragment = (SendContentFragment) getSupportFragmentManager().findFragmentById(R.id.sendcontent_fragment);
		sendFragment.bindInputViews(inputEditText, hideView, false);
		sendFragment.setBottomBarVisibility(View.GONE);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceUtil.hideSoftInput(inputEditText, GroupDetailActivity.this);
				sendFragment.resetPictures();
				sendFragment.setBottomBarVisibility(View.GONE);
				finish();
			}
		});
		landlordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLandlordOnly();
			}
		});
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadFirstPage();
			}
		});
		// Sends are throttled to one per 3000 ms, for example a tap at 10 000 ms then another at
		// 12 000 ms gets the too-fast toast. lastSendTime is updated before the login check, so a
		// tap that leads to the login screen also starts the wait.
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastSendTime > 3000) {
					lastSendTime = System.currentTimeMillis();
					sendFragment.hidePictures();
					if (UserAccountStore.isLoggedIn()) {
						if (!UserAccountStore.hasNickname()) {
							MyProfileEditActivity.sProfileChangeListener = new OnItemPositionListener() {
								@Override
								public void onPositionChanged(int position) {
									if (position == 1) {
										sendReply();
									}
								}
							};
							Intent intent1 = new Intent(context, MyProfileEditActivity.class);
							context.startActivity(intent1);
						} else {
							sendReply();
						}
					} else {
						Intent intent = new Intent(context, MyLoginActivity.class);
						context.startActivity(intent);
					}
				} else {
					DialogUtil.showToast("您回复频率过快，请稍后再试");
				}
			}
		});
		// An empty listener makes the egg container consume taps, so they do not fall through to
		// the list.
		goldenEggLayout = (LinearLayout) findViewById(R.id.gold_view_layout);
		goldenEggLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Asks for native ads for this screen; they are attached to rows later by
		// attachAdsToItems.
		StartConfigManager.getNativeAd(-10, 0);
	}

	// Attaches each pending native ad whose key lies in the last loaded block of ten counted rows,
	// [itemCount - 10, itemCount), and inside items. Attached entries are removed from the shared
	// map so each ad is used once. Example: itemCount 20 with ads keyed 3, 12 and 25 attaches only
	// 12; the others stay in the map.
	public void attachAdsToItems() {
		Iterator<Integer> iterator = StartConfigManager.nativeAds.keySet().iterator();
		while (iterator.hasNext()) {
			Integer position = iterator.next();
			LogUtil.log("bianli ", "" + (itemCount) + "++++++" + position);
			if (position < itemCount && position >= itemCount - 10 && position < items.size() && position >= 0) {
				LogUtil.log("bianli suc", "" + position);
				items.get(position).adResponseAdInfoEntity = StartConfigManager.nativeAds.get(position);
				iterator.remove();
			}
		}
	}

	// Picks the endpoint by target. A specific reply goes to reply_post with that reply's session
	// data, and otherwise the topic endpoint is used with the floor-1 session data. Both session
	// values are stored already encoded.
	public void sendReply() {
		if (root != null && group != null) {
			String url = null;
			if ((!replyTargetId.equals("0") && !replyTargetId.equals("")))
				url = String.format("%s/api/reply_post?jcnappid=%s&jcnuserid=%s&groupId=%s&rootId=%s&parentId=%s&longitude=%s&latitude=%s&sessionData=%s", DailyNew.apiHost, PrefsUtil.get("Member-miei", ""), PrefsUtil.get("Member-jcnuserid", ""), group.id + "", root.id + "", replyTargetId + "",
						PrefsUtil.get("Location_Longitude", ""), PrefsUtil.get("Location_Latitude", ""), replySessionData);
			else
				url = String.format("%s/api/reply_topic?jcnappid=%s&jcnuserid=%s&groupId=%s&rootId=%s&parentId=%s&longitude=%s&latitude=%s&sessionData=%s", DailyNew.apiHost, PrefsUtil.get("Member-miei", ""), PrefsUtil.get("Member-jcnuserid", ""), group.id + "", root.id + "", replyTargetId + "",
						PrefsUtil.get("Location_Longitude", ""), PrefsUtil.get("Location_Latitude", ""), topicSessionData);
			postReply(UrlUtil.appendVersion(url));
		}
	}

	// Posted with zero delay so the selection runs after the current message, once the adapter
	// change and listView setup in the same load have happened.
	private void scrollToItem(final int position) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(position);
			}
		}, 0);

	}

	// The set of faded-in URLs is static, so it is cleared here to let images fade in again the
	// next time this screen opens.
	@Override
	protected void onDestroy() {
		DeviceUtil.hideSoftInput(inputEditText, this);
		super.onDestroy();
		ImageLoadListener.loadedUrls.clear();
	}

	// Only acts in sort order 0. A short bottom page (fewer than 10 rows) is requested again to
	// pick up new replies, and a full one advances. Example: bottom page 3 holding 7 rows requests
	// page 3, while page 3 holding 10 rows requests page 4.
	public void loadNextPage() {
		if (sortOrder == 0) {
			int bottomPageNo = pageInfos.get(1).getPageNo();
			if (pageInfos.get(1).getCount() < 10) {
				pageNo = bottomPageNo;
				loadPosts(false);
			} else {
				pageNo = bottomPageNo + 1;
				loadPosts(false);
			}
		}

	}

	// Sort order 1 reloads the whole initial set with page -1. In order 0, the last requested page
	// being 1 reloads page 1, and otherwise the page above the top loaded page is requested, with
	// refreshFromTop set so the view can keep its place.
	public void loadPrevPage() {
		postSessionData = getIntent().getStringExtra("sessionData");
		if (sortOrder == 1) {
			pageNo = -1;
			loadPosts(false);
		} else if (pageNo == 1) {
			pageNo = 1;
			loadPosts(false);
		} else {
			refreshFromTop = true;
			pageNo = pageInfos.get(0).getPageNo() - 1;
			loadPosts(false);
		}

	}

	// Reloads only when the reply landed on a page already shown or right next to it. Order 0
	// compares with the last requested page and keeps the scroll row when it is that page. Order 1
	// compares with the top page and reaches one page beyond it only when the top page is full (10
	// rows). Any other newPageNo leaves the list as it is.
	public void refreshAfterReply() {

		if (sortOrder == 0) {
			if (newPageNo == pageNo) {// current page
				pageNo = newPageNo;
				restorePosition = firstVisiblePosition;
				loadPosts(false);
			}
			if (newPageNo == pageNo + 1) { // next page
				pageNo = newPageNo;
				loadPosts(false);
			}
		} else {
			int firstPageNo = pageInfos.get(0).getPageNo();
			int firstPageSize = pageInfos.get(0).getCount();
			if (newPageNo == firstPageNo)
			{
				pageNo = newPageNo;
				loadPosts(false);
			} else if (newPageNo == firstPageNo + 1 && firstPageSize == 10) {
				pageNo = newPageNo;
				loadPosts(false);
			}
		}

	}

	// Ignored while another load is in flight. The full-screen spinner shows only for page 1. The
	// errors path clears loading and shows the empty view, but only onPostsLoaded resets loadMode.
	public void loadPosts(final boolean torf) {
		if (!loading) {
			loading = true;
			if (pageNo == 1)
				loadingProgress.setVisibility(View.VISIBLE);
			else
				loadingProgress.setVisibility(View.GONE);

			// A top pull tells the server hasPosts -1 and drops known recommendations, because
			// rows will be prepended and their positions change.
			if (loadMode == 0) {
				hasPostsCount = -1;
				hotPosts.clear();
			} else {
				hasPostsCount = items.size();
				if (pageNo == 1) {
					hasPostsCount = 0;
					hotPosts.clear();
				}
			}
			String url = UrlUtil.appendSession(DailyNew.apiHost + "/api/newPostV3?jcnappid=" + PrefsUtil.get("Member-miei", "") + "&jcnuserid=" + PrefsUtil.get("Member-jcnuserid", "") + "&id=" + postId + "&page_no=" + pageNo + "&page_size="
					+ pageSize + "&author_only=" + landlordOnly + "&sorts=" + sortOrder + "&longitude=" + PrefsUtil.get("Location_Longitude", "") + "&latitude=" + PrefsUtil.get("Location_Latitude", "") + "&hasPosts=" + hasPostsCount,
					requestFrom, postSessionData);
			// Stores the request time and counts the event before sending; the same key is used to
			// report the request's performance on success and on error.
			PrefsUtil.put("post_detail_count", new Date().getTime());
			AnalyticsUtil.trackEvent(DailyNew.appContext, "post_detail_count");
			GsonRequest<GroupDetailEntity> gsonRequest = new GsonRequest<GroupDetailEntity>(url, GroupDetailEntity.class, new Response.Listener<GroupDetailEntity>() {

				@Override
				public void onResponse(GroupDetailEntity response) {
					onPostsLoaded(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					BaseActivity.reportHttpPerformance("post_detail_count", volleyError);
					loading = false;
					pullListView.setEmptyView(emptyView);
					loadingProgress.setVisibility(View.GONE);
				}
			});
			PhotoUploader.addRequest(gsonRequest, GroupDetailActivity.this);
		}

	}

	// Handles every successful response: it keeps the latest root, group and recommendation, shows
	// a server image for 404, and otherwise merges rows and resets all per-load flags. The 404
	// branch returns before that reset.
	public void onPostsLoaded(GroupDetailEntity response) {
		BaseActivity.reportHttpPerformance("post_detail_count", null);

		postEntity = response;
		loading = false;
		// root and group are replaced only when present, so a page without them keeps the previous
		// values that getView and sendReply rely on.
		if (response != null) {
			if (response.root != null)
				root = response.root;
			if (response.group != null)
				group = response.group;
			if (response.hotPosts != null && !response.hotPosts.equals("")) {
				hotPosts.put(response.hotPosts.postion, response.hotPosts);
			}
			if (response.status_code == 404) {
				loadingProgress.setVisibility(View.GONE);
				ImageView imageView = (ImageView) emptyView.findViewById(R.id.text_list_empty_image);
				ImageLoader.getInstance().displayImage(response.pic_url, imageView);
				imageView.setVisibility(View.VISIBLE);
				emptyView.findViewById(R.id.text_list_empty_view).setVisibility(View.GONE);
				pullListView.setEmptyView(emptyView);
			} else {
				if (response.listInfo != null && response.listInfo.size() != 0)
					appendItems(response);
				else {
					// An empty page in order 0 steps pageNo back by one, never below 1. Example:
					// an empty page 4 leaves pageNo 3, and an empty page 1 leaves pageNo 1.
					if (sortOrder == 0)
						pageNo = pageNo - 1 == 0 ? 1 : pageNo - 1;
				}
				reasons = response.reasonList;
				groupList = response.groupList;
				goldenEgg = response.goldenEgg;
				// A new egg view replaces any earlier one in the container.
				if (goldenEgg != null && !goldenEgg.equals("") && goldenEgg.eggId != null && !goldenEgg.eggId.equals("")) {
					goldenEggView = new GoldEggView(this, goldenEgg, goldenEggLayout);
					goldenEggLayout.removeAllViews();
					goldenEggLayout.addView(goldenEggView);
					goldenEggLayout.setVisibility(View.VISIBLE);

				}
				adapter.notifyDataSetChanged();
				// Runs after the list has laid out the new rows, so the visible range is real. It
				// widens the read window to the smallest first position and largest last position
				// seen, and stores their item ids.
				pullListView.getRefreshableView().post(new Runnable() {
					@Override
					public void run() {
						if (listView.getFirstVisiblePosition() >= 0 && listView.getFirstVisiblePosition() < items.size()) {
							if (listView.getFirstVisiblePosition() < minFirstVisible) {
								minFirstVisible = listView.getFirstVisiblePosition();
								firstItemId = items.get(listView.getFirstVisiblePosition()).id;
							}
						}

						// The last visible position is taken one lower, then clamped to the last
						// row. Example: last visible 12 with 10 items gives 11, which is clamped
						// to 9.
						int position = listView.getLastVisiblePosition();
						if (position > 0)
							position = position - 1;
						if (position >= items.size())
							position = items.size() - 1;
						if (position >= 0 && position < items.size()) {
							if (position > maxLastVisible) {
								maxLastVisible = position;
								lastItemId = items.get(position).id;
							}
						}
					}
				});
				pullListView.onRefreshComplete();
				setupListMode();
				loadingProgress.setVisibility(View.GONE);
				// The look-here hint shows for 1500 ms only on the first load of a post reopened
				// from saved state, and not after a report, a jump to the top, picture picking or
				// a gallery return.
				if (!reportClicked && !jumpToFirst && !sendFragment.isPicked() && !returnedFromGallery && firstEntry && lastOpenedPostId.equals("" + postId)) {
					lastOpenedPostId = "";
					lookHereView.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lookHereView.setVisibility(View.GONE);
						}
					}, 1500);
				}

				// Must follow appendItems, which reads the old pageInfos counts for trimming
				// before they are overwritten here.
				updatePageInfo(response);
				if (restorePosition != 0)
					scrollToItem(restorePosition);
				// After a page is prepended from the top, the list jumps to row 10, or to row 11
				// when page 1 came back, so the rows seen before the pull stay near the top.
				if (refreshFromTop && pageNo != 1) {
					listView.setSelection(10);
				}
				if (refreshFromTop && pageNo == 1) {
					listView.setSelection(11);
				}
				replyMode = false;
				firstEntry = false;
				reportClicked = false;
				loading = false;
				loadMode = -1;
				refreshFromTop = false;
				returnedFromGallery = false;
				restorePosition = 0;
			}
		}
	}

	// Records which server pages are loaded. Index 0 tracks the top page and index 1 the bottom
	// page, each with its page number and row count. Nothing changes when pagesLen is null or
	// empty.
	public void updatePageInfo(GroupDetailEntity response) {
		if (response == null || response.pagesLen == null || response.pagesLen.size() == 0) {

		} else {
			// Order 0 uses only the first pagesLen entry. The initial load (-1) sets both ends to
			// it, a top pull (0) updates the top, and bottom loads (1, 2, 3) update the bottom.
			if (sortOrder == 0) {
				switch (loadMode) {
				case -1:
					pageInfos.get(0).setPageNo(response.pagesLen.get(0).pageNo);
					pageInfos.get(0).setCount(response.pagesLen.get(0).count);
					pageInfos.get(1).setPageNo(response.pagesLen.get(0).pageNo);
					pageInfos.get(1).setCount(response.pagesLen.get(0).count);
					break;
				case 0:
					pageInfos.get(0).setPageNo(response.pagesLen.get(0).pageNo);
					pageInfos.get(0).setCount(response.pagesLen.get(0).count);
					break;
				case 1:
					pageInfos.get(1).setPageNo(response.pagesLen.get(0).pageNo);
					pageInfos.get(1).setCount(response.pagesLen.get(0).count);
					break;
				case 3:
					pageInfos.get(1).setPageNo(response.pagesLen.get(0).pageNo);
					pageInfos.get(1).setCount(response.pagesLen.get(0).count);
					break;
				case 2:
					pageInfos.get(1).setPageNo(response.pagesLen.get(0).pageNo);
					pageInfos.get(1).setCount(response.pagesLen.get(0).count);
					break;

				default:
					break;
				}
			} else {
				// In order 1, page -1 may return two entries that are copied in order. pageInfos
				// has only two slots, so pagesLen must not be longer here, and a single entry
				// fills both ends.
				if (pageNo == -1) {
					for (int i = 0; i < response.pagesLen.size(); i++) {
						pageInfos.get(i).setPageNo(response.pagesLen.get(i).pageNo);
						pageInfos.get(i).setCount(response.pagesLen.get(i).count);
					}
					if (response.pagesLen.size() == 1) {
						pageInfos.get(1).setPageNo(response.pagesLen.get(0).pageNo);
						pageInfos.get(1).setCount(response.pagesLen.get(0).count);
					}
				} else {
					if (replyMode) {
						pageInfos.get(0).setPageNo(response.pagesLen.get(0).pageNo);
						pageInfos.get(0).setCount(response.pagesLen.get(0).count);
					} else {
						pageInfos.get(1).setPageNo(response.pagesLen.get(0).pageNo);
						pageInfos.get(1).setCount(response.pagesLen.get(0).count);
					}
				}

			}
		}
	}

	// Number of rows counted by the page-loading paths. attachAdsToItems uses it as the end of the
	// ad window. Rows prepended by a top pull are not counted, so it can differ from items.size().
	private int itemCount;

	// Merges a non-empty page into items according to how it was requested. Initial, bottom and
	// auto loads (-1, 2, 3) append or replace. A top pull (0) prepends in order 0 or replaces in
	// order 1. A pull-up (1) replaces a short bottom page. Ads are attached after the counted
	// paths.
	public void appendItems(GroupDetailEntity response) {

		LogUtil.log("addListNetReturn", pageNo + "----" + loadMode + "---" + sortOrder + "---" + replyMode);

		// Once page 1 has been shown there is nothing above it, so setupListMode stops offering
		// pull-down in order 0.
		if (pageNo == 1)
			allowTopRefresh = false;
		switch (loadMode) {
		case -1:
		case 2:
		case 3:
			StartConfigManager.getNativeAd(itemCount, 0);
			if (sortOrder == 1) {

				// A reply refresh in order 1 works at index 1, keeping the row at index 0. If the
				// reply landed on the top page, that page's rows are removed and replaced.
				// Example: a top page of 10 rows removes indices 1 to 10, then inserts the new
				// rows at 1.
				if (replyMode) {
					int firstPageNo = pageInfos.get(0).getPageNo();
					int firstPageSize = pageInfos.get(0).getCount();
					if (newPageNo == firstPageNo) {
						for (int i = 1; i <= firstPageSize; i++) {
							items.remove(1);
						}
						itemCount = itemCount - firstPageSize;
						items.addAll(1, response.listInfo);
						itemCount = itemCount + response.listInfo.size();
					} else if (newPageNo == firstPageNo + 1 && firstPageSize == 10) {
						// The reply opened a new page above a full first page. It is inserted
						// after the floor-1 post and becomes the top page.
						items.addAll(1, response.listInfo);
						itemCount = itemCount + response.listInfo.size();
					}
				} else {
					StartConfigManager.getNativeAd(itemCount, 0);
					// Page -1 is the initial set for order 1, so it replaces everything and
					// scrolls to the top; other pages are appended below.
					if (pageNo == -1) {
						items.clear();
						itemCount = 0;
						items.addAll(response.listInfo);
						scrollToItem(0);
					} else
						items.addAll(response.listInfo);
					itemCount = itemCount + response.listInfo.size();
				}
			} else {
				// A reply refresh in order 0 rebuilds from scratch for page 1. Otherwise a short
				// bottom page's rows are removed from the end before the reloaded page is
				// appended. Example: 27 rows with a 7-row bottom page leaves 20 rows, and then the
				// new page is added.
				if (replyMode) {
					pageInfos.get(1).getPageNo();
					int bottomPageSize = pageInfos.get(1).getCount();
					if (pageNo == 1) {
						items.clear();
						itemCount = 0;
					} else {
						if (bottomPageSize < 10) {
							int index = items.size() - 1;
							for (int i = 0; i < bottomPageSize && index >= 0; i++) {
								items.remove(index);
								itemCount--;
								index--;
							}
						}
					}

					items.addAll(response.listInfo);
					itemCount = itemCount + response.listInfo.size();
				} else {
					if (pageNo == 1) {
						items.clear();
						itemCount = 0;
						scrollToItem(0);
					}
					items.addAll(response.listInfo);
					itemCount = itemCount + response.listInfo.size();
				}
			}
			attachAdsToItems();
			break;
		case 0:
			// A top pull in order 0 puts the earlier page above the current rows without changing
			// itemCount or attaching ads. In order 1 it replaces the whole list with the reloaded
			// initial set.
			if (sortOrder == 0) {
				items.addAll(0, response.listInfo);
			} else if (sortOrder == 1) {
				items.clear();
				items.addAll(response.listInfo);
			}
			break;
		case 1:
			StartConfigManager.getNativeAd(itemCount, 0);
			if (pageNo == 1) {
				items.clear();
				itemCount = 0;
			} else {
				int bottomPageSize = pageInfos.get(1).getCount();
				// Same trimming as the reply path. If the bottom page was short, its rows are
				// replaced by the reloaded page. This loop has no index guard, so bottomPageSize must
				// not exceed items.size().
				if (bottomPageSize < 10) {
					int index = items.size() - 1;
					for (int i = 0; i < bottomPageSize; i++) {
						items.remove(index);
						itemCount--;
						index--;
					}
				}
			}
			items.addAll(response.listInfo);
			itemCount = itemCount + response.listInfo.size();
			attachAdsToItems();
			break;
		default:
			break;
		}
	}

	// True until page 1 has been appended; only consulted for sort order 0.
	private boolean allowTopRefresh = true;

	// Reinstalls the pull mode and listeners after every normal load, because the allowed pull
	// directions depend on sortOrder and allowTopRefresh. Each trigger sets loadMode only while it
	// is -1 and nothing is loading, which keeps the merge rules in appendItems unambiguous.
	private void setupListMode() {
		LogUtil.log("setlistiew", sortOrder + "-----" + allowTopRefresh);
		// Order 0 before page 1 is loaded allows both directions: pull-down loads an earlier page
		// (loadMode 0), and pull-up reloads or extends the bottom (loadMode 1).
		if (sortOrder == 0 && allowTopRefresh) {
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = "上次刷新：" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// A pull-down in order 0 also closes the current reading session and opens a
					// new one; the order-1 pull-down does not.
					reportReadTime(System.currentTimeMillis() / 1000);
					startReadSession("click");
					if (loadMode == -1) {
						if (!loading) {
							loadMode = 0;
							loadPrevPage();
						}
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if (loadMode == -1) {
						if (!loading) {
							loadMode = 1;
							loadNextPage();
						}
					}
				}
			});
		} else if (sortOrder == 0) {
			// Order 0 with page 1 already present only allows pulling from the end.
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					if (loadMode == -1) {
						if (!loading) {
							loadMode = 1;
							loadNextPage();
						}
					}
				}

			});
		} else if (sortOrder == 1) {
			// Order 1 only allows pulling from the start, which goes through loadPrevPage and
			// reloads the initial set with page -1.
			pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = "上次刷新：" + DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					if (loadMode == -1) {
						if (!loading) {
							loadMode = 0;
							loadPrevPage();
						}
					}
				}
			});
		}
		// listView is first assigned here, after the first normal load. Code that touches it
		// earlier, such as scrollToItem from appendItems, runs through a posted Runnable and so
		// runs after this.
		listView = pullListView.getRefreshableView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// When scrolling stops, the view records the position to save on pause, widens
					// the read window, and checks whether the last row is visible so it can load
					// more.
					firstVisiblePosition = listView.getFirstVisiblePosition();
					if (view.getFirstVisiblePosition() < items.size()) {
						if (view.getFirstVisiblePosition() < minFirstVisible) {
							minFirstVisible = view.getFirstVisiblePosition();
							firstItemId = items.get(view.getFirstVisiblePosition()).id;
						}
					}
					int position = view.getLastVisiblePosition();
					if (position > 0)
						position = position - 1;
					if (position >= 0 && position < items.size()) {
						if (position > maxLastVisible) {
							maxLastVisible = position;
							lastItemId = items.get(position).id;
						}
					}
					View firstChild = listView.getChildAt(0);
					listScrollTop = firstChild == null ? 0 : firstChild.getTop();
					if (!loading)
						lookHereView.setVisibility(View.GONE);
					// Auto-loading at the list end is skipped during a pull-up (loadMode 1) and
					// only fires when the bottom page is full, because a short page means nothing
					// more has been published beyond it.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!loading && loadMode != 1) {
							if (sortOrder == 0) {
								int bottomPageNo = pageInfos.get(1).getPageNo();
								if (pageInfos.get(1).getCount() >= 10) {
									loadMode = 2;
									pageNo = bottomPageNo + 1;
									postSessionData = getIntent().getStringExtra("sessionData");
									loadPosts(false);
								}

							} else {
								// In order 1 pages count down, so the next page is the bottom page
								// minus one, and none exists below page 1. Example: a full bottom
								// page 5 requests page 4, while a full page 1 requests nothing.
								int bottomPageNo = pageInfos.get(1).getPageNo();
								if (pageInfos.get(1).getCount() == 10 && bottomPageNo - 1 >= 1) {
									loadMode = 3;
									pageNo = bottomPageNo - 1;
									postSessionData = getIntent().getStringExtra("sessionData");
									loadPosts(false);
								}
							}
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	// The adapter reads items directly and returns the position as the id. The holder field is
	// shared and reassigned on every getView, so listeners capture position instead of the holder.
	private class PostAdapter extends BaseAdapter {
		ItemViewHolder holder = null;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are inflated once and their child lookups cached in an ItemViewHolder kept
			// as the view's tag; recycled views reuse it.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list_view_activity_group_detail, null);
				holder = new ItemViewHolder();
				holder.headImage = (ImageView) convertView.findViewById(R.id.user_head_activity_group_detail);
				holder.identityLayout = (LinearLayout) convertView.findViewById(R.id.user_accredition_activity_group_detail);
				holder.nickName = (TextView) convertView.findViewById(R.id.user_name_activity_group_detail);
				holder.levelIcon = (ImageView) convertView.findViewById(R.id.user_level_activity_group_detail);
				holder.levelText = (TextView) convertView.findViewById(R.id.user_level_text_activity_group_detail);
				holder.landlordIcon = (ImageView) convertView.findViewById(R.id.land_lord_icon_activity_group_detail);
				holder.floorText = (TextView) convertView.findViewById(R.id.floor_activity_group_detail);
				holder.timeText = (TextView) convertView.findViewById(R.id.time_activity_group_detail);
				holder.contentText = (EmojiTextView) convertView.findViewById(R.id.content_activity_group_detail);
				holder.littleGroupLayout = (LinearLayout) convertView.findViewById(R.id.littlegroup_layout);
				holder.picturesListView = (ListView) convertView.findViewById(R.id.pictures_layout_activity_group_detail);
				holder.picturesLayout = (LinearLayout) convertView.findViewById(R.id.pictures_layout_activity_group_detail_linearlayout);
				holder.referenceLayout = (LinearLayout) convertView.findViewById(R.id.reference_layout_activity_group_detail);
				holder.referenceUserName = (TextView) convertView.findViewById(R.id.reference_user_name_activity_group_detail);
				holder.referenceTime = (TextView) convertView.findViewById(R.id.reference_time_activity_group_detail);
				holder.referenceContent = (EmojiTextView) convertView.findViewById(R.id.reference_content_activity_group_detail);
				holder.landlordBottomLayout = (LinearLayout) convertView.findViewById(R.id.land_lord_bottom_activity_group_detail);
				holder.reportButton = (LinearLayout) convertView.findViewById(R.id.report_button_land_lord);
				holder.sortText = (TextView) convertView.findViewById(R.id.sorts_show);
				holder.sortIcon = (ImageView) convertView.findViewById(R.id.sorts_icon);
				holder.praiseButton = (ImageView) convertView.findViewById(R.id.praise_button_praise);
				holder.replyBottomLayout = (LinearLayout) convertView.findViewById(R.id.reply_bottom_activity_group_detail);
				holder.jubaoButton = (LinearLayout) convertView.findViewById(R.id.jubao_button_reply);
				holder.replyButton = (LinearLayout) convertView.findViewById(R.id.reply_button_reply);
				holder.reportStatusText = (TextView) convertView.findViewById(R.id.report_status);
				holder.reportReportStatusText = (TextView) convertView.findViewById(R.id.report_report_status);

				holder.operatorLevelIcon = (ImageView) convertView.findViewById(R.id.operator_level_icon);
				holder.vestIcon = (ImageView) convertView.findViewById(R.id.vestaccount);
				holder.recommendLayout = (LinearLayout) convertView.findViewById(R.id.recommend_layout);
				holder.recommendRootView = (LinearLayout) convertView.findViewById(R.id.recommend_root_view);
				holder.recommendMoreView = (LinearLayout) convertView.findViewById(R.id.recommand_more_view);
				holder.recommendMoreTitle = (TextView) convertView.findViewById(R.id.recommand_more_title);
				holder.adView = (MyGdtAdView) convertView.findViewById(R.id.gdtadview);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			// Recommendations are matched at position + 2. Example: an entry stored under postion
			// 5 appears under the row at adapter position 3. Its item views are rebuilt and a show
			// event is tracked on every bind.
			if (hotPosts.containsKey(position + 2)) {
				final HotPosts hotPost = hotPosts.get(position + 2);
				holder.recommendLayout.setVisibility(View.VISIBLE);
				if (hotPost.list != null && hotPost.list.size() > 0) {
					holder.recommendRootView.removeAllViews();
					for (int i = 0; i < hotPost.list.size(); i++) {
						final HotPostsEntity hotPostsEntity = hotPost.list.get(i);
						final View view = LayoutInflater.from(context).inflate(R.layout.recommend_item_view, null);
						final TextView titleText = (TextView) view.findViewById(R.id.recomment_item_title);
						ImageView imageView = (ImageView) view.findViewById(R.id.recomment_item_image);
						if (hotPostsEntity.picUrls != null && hotPostsEntity.picUrls.size() > 0) {
							imageView.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(hotPostsEntity.picUrls.get(0), imageView, DailyNew.recommendOptions);
						} else
							imageView.setVisibility(View.GONE);
						titleText.setText(hotPostsEntity.contentWithoutPics);
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("type", "click");
								AnalyticsUtil.trackEventWithHash(context, "forum_inter_recommend", map);
								// A recommendation with a scheme URI opens through ACTION_VIEW,
								// and otherwise opens this activity for that post with the same
								// initial sort. Either way request code 200 returns here through
								// onActivityResult.
								if (hotPostsEntity.schemaUri != null && !hotPostsEntity.schemaUri.equals("")) {
									String schemaUriString = hotPostsEntity.schemaUri;
									Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(schemaUriString));
									try {
										it.putExtra("sessionData", URLEncoder.encode(hotPostsEntity.sessionData, "UTF-8"));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									it.putExtra("request_from", "post_recommend");
									startActivityForResult(it, 200);
								} else {
									Intent intent = new Intent(context, GroupDetailActivity.class);
									intent.putExtra("id", hotPostsEntity.id);
									intent.putExtra("detailSort", detailSort);
									try {
										intent.putExtra("sessionData", URLEncoder.encode(hotPostsEntity.sessionData, "UTF-8"));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									intent.putExtra("request_from", "post_recommend");
									startActivityForResult(intent, 200);
								}
							}
						});
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "show");
						AnalyticsUtil.trackEventWithHash(context, "forum_inter_recommend", map);
						holder.recommendRootView.addView(view);
					}
				}
				if (hotPost.group != null) {
					holder.recommendMoreView.setVisibility(View.VISIBLE);
					holder.recommendMoreTitle.setText(hotPost.group.title);
					holder.recommendMoreView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("type", "click");
							AnalyticsUtil.trackEventWithHash(context, "forum_inter_recommend", map);
							Intent intent = new Intent(context, CircleListActivity.class);
							intent.putExtra("request_from", "post_recommend_more");
							intent.putExtra(CircleListActivity.groupIdKey, hotPost.group.id + "");
							try {
								intent.putExtra(CircleListActivity.sessionDataKey, URLEncoder.encode(hotPost.group.sessionData, "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							startActivityForResult(intent, 200);
						}
					});
				} else {
					holder.recommendMoreView.setVisibility(View.GONE);
				}
			} else {
				if (hotPosts.containsKey(position + 2)) {
					holder.recommendLayout.setVisibility(View.VISIBLE);
				} else {
					holder.recommendLayout.setVisibility(View.GONE);
				}
			}
			holder.praiseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.showToast("已赞");
				}
			});
			holder.replyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the reply target and its encoded session data before the fragment
					// switches to reply mode; sendReply reads both when Send is tapped.
					replyTargetId = "" + items.get(position).id;
					replySessionData = items.get(position).sessionData;
					try {
						replySessionData = URLEncoder.encode(replySessionData, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					LogUtil.log("--listInfo.get(position).id-->", "" + replyTargetId);
					sendFragment.switchMode(true, false);
				}
			});
			// Each picture gets its own ImageView sized to the screen width minus 40 dp, keeping
			// the picture's aspect ratio. The width and height strings must parse as integers, and
			// width must not be zero.
			final ArrayList<NewPicUrlsEntity> picUrls = items.get(position).newPicUrls;
			if (picUrls != null && picUrls.size() > 0) {
				final String[] bigUrl = new String[picUrls.size()];
				final List<ImageView> imageViews = new ArrayList<ImageView>();
				holder.picturesLayout.setVisibility(View.VISIBLE);
				holder.picturesLayout.removeAllViews();
				for (int i = 0; i < picUrls.size(); i++) {
					NewPicUrlsEntity picUrlsEntity = picUrls.get(i);
					ImageView imageView = new ImageView(context);
					int width = DensityUtil.toInt(DailyNew.displayMetrics.widthPixels - 40 * DailyNew.density);
					// Height scales with the displayed width. Example: a 1000 px wide view for an
					// 800 by 600 picture gives 600 * 1000 / 800 = 750 px. A computed 0 falls back
					// to wrap_content.
					int height = DensityUtil.toInt(Integer.parseInt(picUrlsEntity.height) * width / Integer.parseInt(picUrlsEntity.width));
					LinearLayout.LayoutParams layoutParams;
					if (height == 0) {
						layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
					} else {
						layoutParams = new LinearLayout.LayoutParams(width, height);
					}
					layoutParams.setMargins(0, 20, 0, 0);
					layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					imageView.setLayoutParams(layoutParams);
					// The tag holds the picture index, which the click handler reads to open the
					// gallery at that image.
					imageView.setTag(i);
					imageViews.add(imageView);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							returnedFromGallery = true;
							openGallery(bigUrl, index);
						}
					});
					holder.picturesLayout.addView(imageView);
				}

				// bigUrl is filled after the views exist but before any click can run, and the
				// gallery receives the whole array.
				for (int i = 0; i < picUrls.size(); i++) {
					bigUrl[i] = picUrls.get(i).pic_url;
				}

				for (int i = 0; i < imageViews.size(); i++) {
					ImageLoader.getInstance().displayImage(picUrls.get(i).pic_url, imageViews.get(i), DailyNew.picImageOptions);
					LogUtil.log("display img ", "" + picUrls.get(i).pic_url);
				}
			} else {
				holder.picturesLayout.setVisibility(View.GONE);
				holder.picturesLayout.removeAllViews();
			}
			ImageLoader.getInstance().displayImage(items.get(position).user.headUrl, holder.headImage, DailyNew.avatarImageOptions);
			holder.nickName.setText("" + items.get(position).user.nickName);
			// Identity badges are rebuilt as 25 dp icons on each bind, because recycled rows may
			// hold another user's badges.
			if (items.get(position).user.identityUrl != null && items.get(position).user.identityUrl.size() > 0) {
				holder.identityLayout.setVisibility(View.VISIBLE);
				holder.identityLayout.removeAllViews();
				for (int i = 0; i < items.get(position).user.identityUrl.size(); i++) {
					ImageView imageView = new ImageView(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(25f), ScreenUtil.dip2px(25f));
					imageView.setLayoutParams(layoutParams);
					ImageLoader.getInstance().displayImage(items.get(position).user.identityUrl.get(i), imageView, DailyNew.picImageOptions);
					holder.identityLayout.addView(imageView);
				}
			} else {
				holder.identityLayout.setVisibility(View.GONE);
			}
			if (items.get(position).user.vestAccount == 1) {
				holder.vestIcon.setVisibility(View.VISIBLE);
			} else {
				holder.vestIcon.setVisibility(View.GONE);
			}
			// Maps levels 0 to 10 to an icon, a colour and a title. A level outside that range
			// leaves whatever the recycled row showed.
			switch (items.get(position).user.level) {
			case 0:
				holder.levelIcon.setImageResource(R.drawable.level_0);
				holder.levelText.setTextColor(Color.rgb(150, 184, 79));
				holder.levelText.setText("民女");
				break;
			case 1:
				holder.levelIcon.setImageResource(R.drawable.level_1);
				holder.levelText.setTextColor(Color.rgb(150, 184, 79));
				holder.levelText.setText("秀女");
				break;
			case 2:
				holder.levelIcon.setImageResource(R.drawable.level_2);
				holder.levelText.setTextColor(Color.rgb(150, 184, 79));
				holder.levelText.setText("答应");
				break;
			case 3:
				holder.levelIcon.setImageResource(R.drawable.level_3);
				holder.levelText.setTextColor(Color.rgb(150, 184, 79));
				holder.levelText.setText("常在");
				break;
			case 4:
				holder.levelIcon.setImageResource(R.drawable.level_4);
				holder.levelText.setTextColor(Color.rgb(81, 208, 243));
				holder.levelText.setText("贵人");
				break;
			case 5:
				holder.levelIcon.setImageResource(R.drawable.level_5);
				holder.levelText.setTextColor(Color.rgb(81, 208, 243));
				holder.levelText.setText("嫔");
				break;
			case 6:
				holder.levelIcon.setImageResource(R.drawable.level_6);
				holder.levelText.setTextColor(Color.rgb(81, 208, 243));
				holder.levelText.setText("侧妃");
				break;
			case 7:
				holder.levelIcon.setImageResource(R.drawable.level_7);
				holder.levelText.setTextColor(Color.rgb(81, 208, 243));
				holder.levelText.setText("妃");
				break;
			case 8:
				holder.levelIcon.setImageResource(R.drawable.level_8);
				holder.levelText.setTextColor(Color.rgb(234, 98, 67));
				holder.levelText.setText("贵妃");
				break;
			case 9:
				holder.levelIcon.setImageResource(R.drawable.level_9);
				holder.levelText.setTextColor(Color.rgb(234, 98, 67));
				holder.levelText.setText("皇贵妃");
				break;
			case 10:
				holder.levelIcon.setImageResource(R.drawable.level_10);
				holder.levelText.setTextColor(Color.rgb(234, 98, 67));
				holder.levelText.setText("皇后");
				break;
			}
			// Any admin value other than -1 hides the member level, identity badges and vest icon,
			// and the next switch shows the matching operator icon instead.
			if (items.get(position).user.admin != -1) {
				holder.levelIcon.setVisibility(View.GONE);
				holder.levelText.setVisibility(View.GONE);
				holder.identityLayout.setVisibility(View.GONE);
				holder.vestIcon.setVisibility(View.GONE);
			} else {
				holder.levelIcon.setVisibility(View.VISIBLE);
				holder.levelText.setVisibility(View.VISIBLE);
			}
			switch (items.get(position).user.admin) {
			case -1:
				holder.operatorLevelIcon.setVisibility(View.GONE);
				break;
			case 0:
				holder.operatorLevelIcon.setImageResource(R.drawable.operator_level_1);
				holder.operatorLevelIcon.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.operatorLevelIcon.setImageResource(R.drawable.operator_level_2);
				holder.operatorLevelIcon.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.operatorLevelIcon.setImageResource(R.drawable.operator_level_3);
				holder.operatorLevelIcon.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.operatorLevelIcon.setImageResource(R.drawable.operator_level_4);
				holder.operatorLevelIcon.setVisibility(View.VISIBLE);
				break;
			}

			SpannableStringBuilder ssb = new SpannableStringBuilder(items.get(position).contentWithoutPics);
			ssb = LinkParser.parseLinks(context, ssb);
			// floor 1 is the landlord's post
			if (items.get(position).level == 1) {
				// Each badge is inserted as placeholder text at the start, and its first three
				// characters are covered by a centred image span. Recommend is inserted last, so
				// when both apply it appears before essence.
				if (items.get(position).essenceStatus == 1) {
					ssb.insert(0, "pic ");
					Drawable localDrawable = getResources().getDrawable(R.drawable.quintessence);
					localDrawable.setBounds(0, 0, ScreenUtil.dip2px(28f), ScreenUtil.dip2px(15f));
					CenteredImageSpan span = new GroupDetailActivity.CenteredImageSpan(localDrawable);
					ssb.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (items.get(position).recommendStatus == 1) {
					ssb.insert(0, "pic");
					Drawable localDrawable = getResources().getDrawable(R.drawable.circle_tuijian_icon);
					localDrawable.setBounds(0, 0, ScreenUtil.dip2px(28f), ScreenUtil.dip2px(15f));
					CenteredImageSpan span = new CenteredImageSpan(localDrawable);
					ssb.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.contentText.setText(ssb);

				if (groupList != null) {
					holder.littleGroupLayout.setVisibility(View.VISIBLE);
					holder.littleGroupLayout.removeAllViews();
					for (int i = 0; i < groupList.size(); i++) {
						final GroupListEntity groupEntry = groupList.get(i);
						LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.detail_littlegroup_item, null);
						TextView headviewButton = (TextView) linearLayout.findViewById(R.id.headview_btn);
						headviewButton.setText("" + groupEntry.title);
						headviewButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, CircleListActivity.class);
								intent.putExtra(CircleListActivity.groupIdKey, groupEntry.id + "");
								if (groupEntry.sessionData != null && !groupEntry.sessionData.equals("")) {
									try {
										intent.putExtra(CircleListActivity.sessionDataKey, URLEncoder.encode(groupEntry.sessionData, "UTF-8"));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
								intent.putExtra("request_from", "post_content_group");
								context.startActivity(intent);
							}
						});
						holder.littleGroupLayout.addView(linearLayout);
					}
				}
				// The landlord mark compares the row's user id with root's user, so root must have
				// been loaded before any row is bound.
				if (items.get(position).user.id == root.user.id) {
					holder.landlordIcon.setVisibility(View.VISIBLE);
				} else {
					holder.landlordIcon.setVisibility(View.GONE);
				}
				holder.replyBottomLayout.setVisibility(View.VISIBLE);
				holder.landlordBottomLayout.setVisibility(View.GONE);
				holder.floorText.setText("楼主");
				topicSessionData = items.get(position).sessionData;
				try {
					topicSessionData = URLEncoder.encode(topicSessionData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				holder.jubaoButton.setVisibility(View.GONE);
			} else {
				holder.littleGroupLayout.setVisibility(View.GONE);
				holder.contentText.setText(ssb);
				if (items.get(position).user.id == root.user.id) {
					holder.landlordIcon.setVisibility(View.VISIBLE);
				} else {
					holder.landlordIcon.setVisibility(View.GONE);
				}
				holder.replyBottomLayout.setVisibility(View.VISIBLE);
				holder.landlordBottomLayout.setVisibility(View.GONE);
				holder.floorText.setText(items.get(position).level + "楼");
				holder.jubaoButton.setVisibility(View.VISIBLE);
				if (items.get(position).status == -4 || items.get(position).status == 2) {
					holder.reportReportStatusText.setText("已举报");
				} else {
					holder.reportReportStatusText.setText("举报");
				}
			}
			// Refreshes the top menu's report label from root on every bind, so a root report
			// shows up on the next redraw.
			if (root.status == -4 || root.status == 2) {
				reportStatus.setText("已举报");
			} else {
				reportStatus.setText("举报");
			}
			holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
			holder.timeText.setText("" + items.get(position).dealTimeInfo);
			// A quoted parent post is shown with its author, time and text.
			if (items.get(position).parent != null) {
				holder.referenceLayout.setVisibility(View.VISIBLE);
				holder.referenceUserName.setText("" + items.get(position).parent.user.nickName);
				holder.referenceTime.setText("" + items.get(position).parent.dealTimeInfo);
				if (items.get(position).parent.contentWithoutPics != null && items.get(position).parent.contentWithoutPics.equals("") && items.get(position).parent.newPicUrls != null)
					holder.referenceContent.setText(items.get(position).parent.contentWithoutPics + "[图片]");
				else
					holder.referenceContent.setText("" + items.get(position).parent.contentWithoutPics);
			} else
				holder.referenceLayout.setVisibility(View.GONE);
			// Both report buttons run the same gate. An already-reported post gets a toast.
			// Otherwise login and a nickname are required, and then the dialog opens with the
			// row's page as the report page.
			holder.reportButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (items.get(position).status == -4 || items.get(position).status == 2)
						DialogUtil.showToast("不能重复举报");
					else {
						reportClicked = true;
						if (UserAccountStore.isLoggedIn()) {
							if (!UserAccountStore.hasNickname()) {
								MyProfileEditActivity.sProfileChangeListener = new OnItemPositionListener() {
									@Override
									public void onPositionChanged(int position1) {
										if (position1 == 1) {
											String sessionData;
											try {
												reportedIndex = position;
												sessionData = URLEncoder.encode(items.get(position).sessionData, "UTF-8");
												showReportDialog(items.get(position).id, items.get(position).user.id, sessionData, root.id, items.get(position).curPageNo);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										}
									}
								};
								Intent intent1 = new Intent(context, MyProfileEditActivity.class);
								context.startActivity(intent1);
							} else {
								String sessionData;
								try {
									reportedIndex = position;
									sessionData = URLEncoder.encode(items.get(position).sessionData, "UTF-8");
									showReportDialog(items.get(position).id, items.get(position).user.id, sessionData, root.id, items.get(position).curPageNo);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						} else {
							Intent intent = new Intent(context, MyLoginActivity.class);
							context.startActivity(intent);
						}
					}
				}
			});
			holder.jubaoButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (items.get(position).status == -4 || items.get(position).status == 2)
						DialogUtil.showToast("不能重复举报");
					else {
						reportClicked = true;
						if (UserAccountStore.isLoggedIn()) {
							if (!UserAccountStore.hasNickname()) {
								MyProfileEditActivity.sProfileChangeListener = new OnItemPositionListener() {
									@Override
									public void onPositionChanged(int position1) {
										if (position1 == 1) {
											String sessionData;
											try {
												reportedIndex = position;
												sessionData = URLEncoder.encode(items.get(position).sessionData, "UTF-8");
												showReportDialog(items.get(position).id, items.get(position).user.id, sessionData, root.id, items.get(position).curPageNo);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										}
									}
								};
								Intent intent1 = new Intent(context, MyProfileEditActivity.class);
								context.startActivity(intent1);
							} else {
								String sessionData;
								try {
									reportedIndex = position;
									sessionData = URLEncoder.encode(items.get(position).sessionData, "UTF-8");
									showReportDialog(items.get(position).id, items.get(position).user.id, sessionData, root.id, items.get(position).curPageNo);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						} else {
							Intent intent = new Intent(context, MyLoginActivity.class);
							context.startActivity(intent);
						}
					}
				}
			});
			// Ads are bound only to rows that attachAdsToItems marked; other rows hide the ad view
			// because it may be recycled.
			if (items.get(position).adResponseAdInfoEntity != null) {
				holder.adView.setVisibility(View.VISIBLE);
				holder.adView.bindAd(items.get(position).adResponseAdInfoEntity, 1);
			} else {
				holder.adView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	// Caches the child views of one row view so getView avoids repeated findViewById calls.
	static class ItemViewHolder {
		ImageView headImage;
		LinearLayout identityLayout;
		TextView nickName;
		ImageView levelIcon;
		TextView levelText;
		ImageView landlordIcon;
		TextView floorText;
		TextView timeText;
		EmojiTextView contentText;
		LinearLayout littleGroupLayout;
		ListView picturesListView;
		LinearLayout picturesLayout;
		LinearLayout referenceLayout;
		TextView referenceUserName;
		TextView referenceTime;
		EmojiTextView referenceContent;
		LinearLayout landlordBottomLayout;
		LinearLayout reportButton;
		TextView sortText;
		ImageView sortIcon;
		ImageView praiseButton;
		LinearLayout replyBottomLayout;
		LinearLayout jubaoButton;
		LinearLayout replyButton;
		TextView reportStatusText;
		TextView reportReportStatusText;

		ImageView operatorLevelIcon;
		ImageView vestIcon;
		LinearLayout recommendLayout;
		LinearLayout recommendRootView;
		LinearLayout recommendMoreView;
		TextView recommendMoreTitle;
		MyGdtAdView adView;
	}

	// Clears loading first, so a tap on the empty view always sends a request even if an earlier
	// one has not returned.
	private void reloadFirstPage() {
		loading = false;
		pageNo = 1;
		loadPosts(false);
		return;
	}

	// Switching the author-only filter always goes back to sort order 0 and page 1. It closes the
	// reading session, restarts the ad count, and reloads.
	private void toggleLandlordOnly() {
		reportReadTime(System.currentTimeMillis() / 1000);
		startReadSession("click");
		sortOrder = 0;
		pageNo = 1;
		if (landlordOnly.equals("true")) {
			landlordButton.setImageResource(R.drawable.land_lord_normal);
			landlordOnly = "false";
		} else {
			landlordOnly = "true";
			landlordButton.setImageResource(R.drawable.all_detail);
		}
		postSessionData = getIntent().getStringExtra("sessionData");
		itemCount = 0;
		StartConfigManager.getNativeAd(-10, 0);
		loadPosts(false);
		return;
	}

	// An image span centred on the text line, used for the floor-1 badges.
	public class CenteredImageSpan extends ImageSpan {

		public CenteredImageSpan(Drawable b) {
			super(b);
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			Drawable d = getDrawable();
			Rect rect = d.getBounds();
			if (fm != null) {
				Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
				int fontHeight = fmPaint.bottom - fmPaint.top;
				int drHeight = rect.bottom - rect.top;
				fm.ascent = 0 - drHeight / 2 - fontHeight / 2;
				fm.top = 0 - drHeight / 2 - fontHeight / 2;
				fm.bottom = drHeight / 2 - fontHeight / 2;
				fm.descent = drHeight / 2 - fontHeight / 2;
			}
			return rect.right;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
			Drawable b = getDrawable();
			canvas.save();
			int transY = 0;
			transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
			canvas.translate(x, transY);
			b.draw(canvas);
			canvas.restore();
		}
	}

	// Fades an image in only the first time its URI completes. The URI list is static and
	// synchronized, so it is shared by all instances and callback threads until onDestroy clears
	// it.
	private static class ImageLoadListener extends SimpleImageLoadingListener {

		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		}
	}

	private List<PageInfo> pageInfos = new ArrayList<PageInfo>();

	// Page number and row count for one end of the loaded range; see pageInfos.
	class PageInfo {
		private int pageNo;
		private int count;

		public PageInfo() {
			super();
		}

		public int getPageNo() {
			return pageNo;
		}

		public void setPageNo(int pageNo) {
			this.pageNo = pageNo;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}

	private boolean firstEntry = true;
	private boolean jumpToFirst;

	// Turns the resize messages into keyboard state. arg1 1 (layout grew) marks the keyboard
	// hidden and removes the overlay only if the emoji panel is also closed. Any other value marks
	// it shown and displays the overlay and bottom bar.
	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.log("------InputHandler-----------", msg.what + "");
			switch (msg.what) {
			case 1:
				if (msg.arg1 == 1) {
					BaseActivity.sKeyboardShown = false;
					if (sendFragment.getPanelVisibility() == View.GONE) {
						findViewById(R.id.hide_view).setVisibility(View.GONE);
						sendFragment.setBottomBarVisibility(View.GONE);
					}
				} else {
					BaseActivity.sKeyboardShown = true;
					findViewById(R.id.hide_view).setVisibility(View.VISIBLE);
					sendFragment.setBottomBarVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	// Sends the reading session as a GET request with its kind, start and end seconds, and the
	// first and last item ids seen. The response is ignored and errors are only logged.
	private void reportReadTime(long endTime) {
		String url = UrlUtil.appendSession(DailyNew.apiHost + "/api/readtimeStats?jcnappid=" + PrefsUtil.get("Member-miei", "") + "&jcnuserid=" + PrefsUtil.get("Member-jcnuserid", "") + "&longitude=" + PrefsUtil.get("Location_Longitude", "") + "&latitude="
				+ PrefsUtil.get("Location_Latitude", "") + "&openType=" + openType + "&startTime=" + startTime + "&endTime=" + endTime + "&startItemId=" + firstItemId + "&endItemId=" + lastItemId, "post", postSessionData);
		HeadersJsonRequest jsonObjectRequest = new HeadersJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleJson(response);
			}

			public void handleJson(JSONObject result) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("---volleyError--", volleyError + "");
			}
		});
		PhotoUploader.addRequest(jsonObjectRequest, context);
	}

	// Restarts the read window. The min and max sentinels make the first observed positions
	// replace them.
	private void startReadSession(String type) {
		startTime = System.currentTimeMillis() / 1000;
		minFirstVisible = Long.MAX_VALUE;
		maxLastVisible = Long.MIN_VALUE;
		this.openType = type;
	}

	private long minFirstVisible = 0;
	private long maxLastVisible = 0;
	private long firstItemId = 0;
	private long lastItemId = 0;

	// Returning from anything except the gallery counts as a new "return" reading session; the
	// gallery flag is cleared in either case.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!returnedFromGallery)
			startReadSession("return");
		returnedFromGallery = false;
	}

	// Closes the reading session unless the gallery was opened. It also saves
	// "postId,pageNo,firstVisible,scrollTop,sortOrder" for this post, on API levels above 11 and
	// only for order 0. recentPostIds must have been loaded by onResume, which always runs
	// earlier.
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.log("-----onPause--", "--");
		if (!returnedFromGallery) {
			reportReadTime(System.currentTimeMillis() / 1000);
		}
		if (Build.VERSION.SDK_INT > 11 && sortOrder != 1) {

			SharedPreferences.Editor editor = getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
			// A position past the first page is made relative to the page. Example: pageNo 3 and
			// position 25 give 25 - 20 = 5. The field itself is overwritten.
			if (firstVisiblePosition > 10)
				firstVisiblePosition = firstVisiblePosition - (pageNo - 1) * 10;
			String tempStr = postId + "," + pageNo + "," + firstVisiblePosition + "," + listScrollTop + "," + sortOrder;
			// Keeps at most 50 entries by dropping one entry in the set's iteration order before
			// adding the new one.
			if (recentPostIds != null && recentPostIds.size() == 50) {
				Iterator<String> iterator = recentPostIds.iterator();
				while (iterator.hasNext()) {
					String objectTemp = iterator.next();
					iterator.remove();
					break;
				}
			}
			recentPostIds.add(tempStr);
			editor.putStringSet("mids", recentPostIds);
			LogUtil.log("onPause-tempStr--->", "" + tempStr);

			// commit writes synchronously, so the state is stored before the activity can be
			// killed after pausing.
			editor.commit();
		}
	}

	private Set<String> recentPostIds = null;

	// Restarts the session clock and reads the saved entries into a new set, because the set
	// returned by getStringSet must not be modified. It then triggers the first load only on first
	// entry, and not after picking pictures or returning from the gallery.
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.log("-----onResume--", "--");
		startTime = System.currentTimeMillis() / 1000;
		if (Build.VERSION.SDK_INT > 11) {
			SharedPreferences sp = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
			recentPostIds = new HashSet<String>(sp.getStringSet("mids", new HashSet<String>()));
			if (recentPostIds != null && !recentPostIds.isEmpty()) {
				for (String tempStr : recentPostIds) {
					String[] values = tempStr.split(",");
					LogUtil.log("onResume-tempStr--->", "" + values[0]);
					// Set for every entry examined, so after the loop it holds either this post's
					// id (on a match) or the last entry's id.
					lastOpenedPostId = values[0];
					if (lastOpenedPostId.equals("" + postId)) {
						postId = Long.parseLong(values[0]);
						pageNo = Integer.parseInt(values[1]);
						firstVisiblePosition = Integer.parseInt(values[2]);
						if (pageNo == 1 && firstVisiblePosition <= 1) {
							jumpToFirst = true;
						}
						listScrollTop = Integer.parseInt(values[3]);
						sortOrder = Integer.parseInt(values[4]);
						// The matched entry is removed here; onPause adds a fresh one for this
						// post.
						recentPostIds.remove(tempStr);
						break;
					}
				}
			} else {
				LogUtil.log("onResume-set.isEmpty()--->", "");
				firstItemId = 0;
			}
			if (!sendFragment.isPicked() && firstEntry && !returnedFromGallery)
				loadPosts(false);
		} else {
			if (!sendFragment.isPicked() && firstEntry && !returnedFromGallery)
				loadPosts(false);
		}

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {

	}

	// Posts the pending reply's text and picture markup. On success it hides the keyboard, shows
	// any coin reward, clears the input and pictures, and reloads the affected page through
	// refreshAfterReply. The progress dialog is dismissed on every outcome.
	public void submitReplyRequest() {

		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", "" + pendingPost.content);
		params.put("picUrl", "" + pendingPost.picUrl);
		PostParamsJsonRequest jsonObjectRequest = new PostParamsJsonRequest("" + pendingPost.postUrl, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleJson(response);
			}

			public void handleJson(final JSONObject result) {
				if (result != null) {
					replyTargetId = "0";
					if (progressDialog != null)
						progressDialog.dismiss();
					try {
						if (result.getString("errMessage").equals("success")) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
							String postText = "回复成功";
							int postIntegral = 0;
							if (result.optJSONObject("data") != null) {
								postIntegral = result.optJSONObject("data").optInt("addCoins");
								// The server reports the reply's page separately for the
								// author-only view and the full view, so the one matching the
								// current filter is used.
								if (landlordOnly.equals("true"))
									newPageNo = result.optJSONObject("data").optInt("newPageMain");
								else
									newPageNo = result.optJSONObject("data").optInt("newPageAll");
							}
							if (postIntegral != 0)
								postText = "回复成功 " + "金币+" + postIntegral;

							ToastUtil.showIconToast(GroupDetailActivity.this, postText, R.drawable.post_success_icon);
							inputEditText.setText("");
							sendFragment.resetPictures();
							sendFragment.setBottomBarVisibility(View.GONE);
							refreshAfterReply();
							try {
								// getJSONObject throws when the reply response has no egg, and the
								// outer catch handles that. When present, the egg is built from
								// the JSON and shown after 1000 ms.
								if (result.getJSONObject("goldenEgg") != null && !result.getJSONObject("goldenEgg").equals("") && result.getJSONObject("goldenEgg").getString("eggId") != null) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											GoldenEgg goldenEgg = new GoldenEgg();
											try {
												goldenEgg.coins = result.getJSONObject("goldenEgg").getString("coins");
												goldenEgg.eggId = result.getJSONObject("goldenEgg").getString("eggId");
												goldenEgg.text = result.getJSONObject("goldenEgg").getString("text");
												goldenEgg.title = result.getJSONObject("goldenEgg").getString("title");
												goldenEggView = new GoldEggView(GroupDetailActivity.this, goldenEgg, goldenEggLayout);
												goldenEggLayout.addView(goldenEggView);
												goldenEggLayout.setVisibility(View.VISIBLE);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}, 1000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							String errMessage = result.optString("errMessage");
							if (errMessage == null || errMessage.equals(""))
								errMessage = "回复失败";
							Toast.makeText(context, "" + errMessage, Toast.LENGTH_SHORT).show();
							if (progressDialog != null)
								progressDialog.dismiss();
						}
					} catch (JSONException e) {
						if (progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					if (progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
			}
		});
		PhotoUploader.addRequest(jsonObjectRequest, context);
	}

	// A reply needs trimmed text or at least one picked picture. replyMode is set here so the
	// reload that follows the reply merges as a reply refresh. With pictures, the images upload
	// first and submitReplyRequest runs when the last upload finishes.
	private void postReply(String url) {
		String inputText = inputEditText.getText().toString().trim();

		if (TextUtils.isEmpty(inputText) && sendFragment.getPicturePaths().isEmpty()) {
			DialogUtil.showToast("请输入内容");
			return;
		}

		List<String> compressUploadImgUrls = sendFragment.getPicturePaths();
		pendingPost = new SnsPostEntity(inputText, compressUploadImgUrls, new ArrayList<String>(), "", url);
		replyMode = true;
		if (compressUploadImgUrls.size() > 0) {
			uploadImages();
		} else {
			submitReplyRequest();
		}
	}

	// upload images
	private SnsPostEntity pendingPost;
	// Uploads run one at a time. Each success adds the first returned URL, and each failure is
	// reported and skipped. After the last one the URLs are wrapped in [img] tags and the reply is
	// submitted. Example: three images with the second failing give two tags.
	AsyncHttpResponseHandler uploadCallback = new AsyncHttpResponseHandler() {

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);
			uploadProgress.setMax(totalSize);
			uploadProgress.setProgress(bytesWritten);
			// Shows the 1-based index of the current image out of the total.
			uploadTip.setText("正在上传(" + (pendingPost.curUploadIndex + 1) + "/" + pendingPost.allUploadSize + ")");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String resultUrlStr = new String(responseBody);
			if (!TextUtils.isEmpty(resultUrlStr)) {
				Gson gson = new Gson();
				UploadSNSEntity uploadSNSEntity = gson.fromJson(resultUrlStr, UploadSNSEntity.class);
				if (uploadSNSEntity != null && uploadSNSEntity.data != null && uploadSNSEntity.data.picList != null && uploadSNSEntity.data.picList.size() > 0) {
					pendingPost.imgListApiReturn.add(uploadSNSEntity.data.picList.get(0));
				}
			}
			pendingPost.curUploadIndex++;
			if (pendingPost.curUploadIndex < pendingPost.allUploadSize) {
				uploadNextImage();
			} else {
				// 传完图片
				String picUrl = "";
				for (int i = 0; i < pendingPost.imgListApiReturn.size(); i++) {
					picUrl += ("[img]" + pendingPost.imgListApiReturn.get(i) + "[/img]");
				}
				pendingPost.picUrl = picUrl;
				submitReplyRequest();
				progressDialog.dismiss();
				uploadLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			DialogUtil.showToast("第" + (pendingPost.curUploadIndex + 1) + "张上传失败");
			pendingPost.curUploadIndex++;
			if (pendingPost.curUploadIndex < pendingPost.allUploadSize) {

				uploadNextImage();
			} else {
				// 传完图片
				String picUrl = "";
				for (int i = 0; i < pendingPost.imgListApiReturn.size(); i++) {
					picUrl += ("[img]" + pendingPost.imgListApiReturn.get(i) + "[/img]");
				}
				pendingPost.picUrl = picUrl;
				submitReplyRequest();
				progressDialog.dismiss();
				uploadLayout.setVisibility(View.GONE);
			}
		}

	};

	// Resets the counters on the pending post and starts the chain; uploadCallback continues it.
	private void uploadImages() {
		uploadLayout.setVisibility(View.VISIBLE);
		pendingPost.allUploadSize = pendingPost.imgListLocal.size();
		pendingPost.curUploadIndex = 0;
		uploadNextImage();
	}

	// curUploadIndex must be below imgListLocal.size(), which the callback checks before calling
	// again.
	public void uploadNextImage() {
		PhotoUploader.uploadPostImage(this, pendingPost.imgListLocal.get(pendingPost.curUploadIndex), uploadCallback);
	}

	protected final String schemeIntentKey = "scheme-intent";

	// When opened from a scheme, postId comes from the postId parameter of the request URI, which
	// must parse as a long, and its is kept for report requests.
	private void parseSchemeIntent() {
		SchemeInfoEntity infoEntity = (SchemeInfoEntity) getIntent().getSerializableExtra(schemeIntentKey);
		if (infoEntity != null) {
			postId = Long.parseLong(getUrlParam(infoEntity.requestUri, "postId"));
			schemeIts = getUrlParam(infoEntity.requestUri, "its");
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("type", "4");
			AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "forum_from_notice", hash);
		}
	}

	// Request code 200 returns through onActivityResult. returnedFromGallery, set by the picture
	// click, keeps the reading session and the list as they were.
	private void openGallery(String[] bigUrls, int index) {
		Intent intent = new Intent(this, GalleryUrlActivity.class);
		intent.putExtra("urls", bigUrls);
		intent.putExtra("item", index);
		startActivityForResult(intent, 200);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	// Builds one button per report reason plus a cancel button. A chosen reason sends the report
	// with the given page and a page size of 10, and the dialog closes at once without waiting for
	// the response.
	private void showReportDialog(final long reportPostId, final long posterId, final String sessionData, final long mainPid, final long reportPage) {
		reportDialog = new BottomButtonDialog(this);
		if (reasons != null && reasons.size() > 0) {
			for (int i = 0; i < reasons.size(); i++) {
				final ReasonListEntity reason = reasons.get(i);
				reportDialog.addButton(R.color.red_button_report_diglog, "" + reason.content, new OnClickListener() {
					@Override
					public void onClick(View v) {
						String reportUrl = DailyNew.apiHost + "/api/addAccused?jcnappid=" + PrefsUtil.get("Member-miei", "") + "&jcnuserid=" + PrefsUtil.get("Member-jcnuserid", "") + "&postId=" + reportPostId + "&posterId=" + posterId + "&mainPid=" + mainPid + "&pageNo="
								+ reportPage + "&pageSize=10&reasonId=" + reason.id + "&sessionData=" + sessionData + "&longitude=" + PrefsUtil.get("Location_Longitude", "") + "&latitude=" + PrefsUtil.get("Location_Latitude", "");
						if (!TextUtils.isEmpty(schemeIts)) {
							reportUrl = reportUrl.concat("&its=").concat(schemeIts);
						}
						HeadersJsonRequest jsonObjectRequest = new HeadersJsonRequest(Request.Method.GET, UrlUtil.appendVersion(reportUrl), null, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								handleJson(response);
							}

							public void handleJson(JSONObject result) {
								if (result != null) {
									replyTargetId = "0";
									// errcode 0 marks the target as reported (-4) so its buttons
									// show the reported state. reportedIndex is read when the
									// response arrives, not when the reason was tapped.
									if (result.optInt("errcode") == 0) {
										Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
										// -10 marks a report of the landlord's post from the top menu
										if (reportedIndex == -10)
											root.status = -4;
										else
											items.get(reportedIndex).status = -4;
										adapter.notifyDataSetChanged();
									} else {
										String errMessage = result.optString("errMessage");
										if (errMessage == null || errMessage.equals(""))
											errMessage = "举报失败";
										Toast.makeText(context, "" + errMessage, Toast.LENGTH_SHORT).show();
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								Toast.makeText(context, "举报失败", Toast.LENGTH_LONG).show();
							}
						});
						PhotoUploader.addRequest(jsonObjectRequest, context);
						reportDialog.dismiss();
					}
				});
			}
		}
		reportDialog.addButton(R.color.grey_button_report_diglog, "取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				replyTargetId = "0";
				reportDialog.dismiss();
			}
		});
		reportDialog.setCanceledOnTouchOutside(true);
		reportDialog.show();
	}

	// Back first collapses an open emoji panel and consumes the key. Otherwise it clears picked
	// pictures and finishes, and the key still passes to the superclass.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.log("=====", "onKeyDown ");
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (sendFragment.getPanelVisibility() == View.VISIBLE) {
					sendFragment.setBottomBarVisibility(View.GONE);
					sendFragment.hidePictures();
					hideView.setVisibility(View.GONE);
					return true;
				}

				sendFragment.resetPictures();
				sendFragment.setBottomBarVisibility(View.GONE);
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);

	}
}
