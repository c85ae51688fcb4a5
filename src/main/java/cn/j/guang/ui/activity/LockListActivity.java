/*
 * Shows a paged list of lockable dressing items in either a single-column ListView or a two-column
 * MultiColumnListView, and both lists share one TimelineAdapter and one itemList. loadItems sends
 * the freshRecord cursor from the previous response, appends pages of up to ten items, and
 * switches the loading, empty, retry and end-of-list views. Scrolling near the end or tapping the
 * footer calls it again with nextOffset. Tapping a locked item records its position and id, shows
 * a share dialog, and stores the unlock context in preferences before sharing. The unlock then
 * finishes either through unlockItem, called from onResume, or through an "cn.j.guang.unlock"
 * broadcast, and both paths update the list in the same way depending on lockType.
 */
package cn.j.guang.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.SchemeInfoEntity;
import cn.j.guang.entity.ShareInfoEntity;
import cn.j.guang.entity.ShiyiListEntity;
import cn.j.guang.entity.ShiyiListItemEntity;
import cn.j.guang.ui.adapter.TimelineAdapter;
import cn.zendador.ui.util.AdClickHandler;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.two_columns.MultiColumnListView;
import com.library.two_columns.PLA_AbsListView;
import com.library.two_columns.PLA_AdapterView;
import com.library.util.DensityUtil;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 锁主题列表
 */
public class LockListActivity extends BaseFooterActivity implements OnClickListener {

	/**
	 * Used whenever columnCount is not 1; showListView keeps exactly one of the two lists visible.
	 */
	private MultiColumnListView twoColumnListView;

	/**
	 * A value of 1 selects listView and any other value selects the two-column list. It comes from
	 * the scheme "column" parameter or from the "columns" extra, which defaults to 2.
	 */
	private int columnCount;
	/**
	 * Set only from the scheme path; it is appended to the list request as "its" only when
	 * non-empty.
	 */
	private String itsValue;
	private String menuId;
	private View listFooterView;
	private View twoColumnFooterView;

	/**
	 * An index into itemList, with the header row already subtracted. It is set when a locked item
	 * is clicked and is read when lockType 2 swaps in the unlocked item.
	 */
	private int unlockPosition;// 要解锁项的position
	/**
	 * Sent as dreId in the unlock request and saved to preferences before sharing.
	 */
	private long unlockItemId;
	/**
	 * Type 1 clears the lock on every loaded item when an unlock succeeds, while type 2 replaces
	 * only the item at unlockPosition. Other values leave the items as they are but still reset
	 * the adapter.
	 */
	private int lockType;

	View headerView;
	View twoColumnHeaderView;
	TextView loadMoreText;
	TextView twoColumnLoadMoreText;
	/**
	 * Wraps the ad view that is added as a list footer when a page comes back empty. The previous
	 * container is always removed before a new one is added, so at most one is attached at a time.
	 */
	RelativeLayout adContainer;
	private TimelineAdapter adapter;
	private ImageView adLargeImage;
	private TextView adDescText;
	private TextView adDownloadButton;
	private ImageView adIconImage;
	private TextView adTitleText;
	private ProgressBar adRatingBar;

	private String unlockPrompt;// 解锁文案
	private RelativeLayout adLayout;
	private RelativeLayout adCenterLayout;

	private final String freshRecordKey = "home-freshRecord";

	private ListView listView = null;
	private ProgressBar loadingProgress = null;
	private RelativeLayout noDataLayout = null;
	private TextView noDataImageText = null;
	private TextView noDataText = null;
	private LinearLayout refreshDateLayout = null;
	private TextView noMoreText = null;

	private LinearLayout twoColumnRefreshDateLayout = null;
	private TextView twoColumnNoMoreText = null;

	/**
	 * Holds every page loaded since the last offset-0 load. The adapter is reset with this same
	 * list after each change.
	 */
	private ArrayList<ShiyiListItemEntity> itemList = new ArrayList<ShiyiListItemEntity>();

	/**
	 * Filled by fillShareInfo when the share button is pressed. While it is non-null, onResume
	 * treats an unlock as pending. It is cleared after an unlock response that carries items, or
	 * after the unlock broadcast.
	 */
	private ShareInfoEntity shareInfo = null;

	private String title = "";
	private String emptyTextB = "";
	private String emptyTextC = "";
	private String emptyTextD = "";

	private String schemeUri = "";

	private boolean refreshing = false;

	/**
	 * Set when a page comes back empty, and it stops scroll-triggered loads. Only an offset-0 load
	 * resets it.
	 */
	private boolean noMoreData = false;

	/**
	 * Set before a request and cleared in both the response and error callbacks, so the scroll
	 * listeners cannot start overlapping page requests.
	 */
	private boolean loading = false;
	/**
	 * Equals the offset of the last non-empty page plus 10; for example, after the pages at 0 and
	 * 10 load it is 20. The offset is not sent in the URL and only tells a first page (0) apart
	 * from an appended one.
	 */
	private int nextOffset = 0;

	private ActionFrom actionFrom = ActionFrom.Dressing;

	private final int sceneTypeA = 1001;
	private final int sceneTypeB = 1002;
	private final int sceneTypeC = 1003;
	private int currentSceneType = sceneTypeC;

	/**
	 * The paging cursor returned by the server and sent back with the next request. An offset-0
	 * load resets it to empty so the list starts over.
	 */
	private String freshRecord = "";

	private View adView = null;

	/**
	 * Unregisters the receiver that onCreate registered, so the two calls stay paired.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		unregisterReceiver(unlockReceiver);
	}

	/**
	 * The order matters: the receiver is registered first, then the extras are read, then the
	 * first page is loaded. nextOffset is still 0 here, so this first load is a full refresh.
	 * loadItems uses views found in initViews, so those views must already exist.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_catlist);

		// 注册广播接收器
		unlockReceiver = new UnlockResultReceiver();
		IntentFilter filter = new IntentFilter();
		// Must match the action checked in UnlockResultReceiver.onReceive.
		filter.addAction("cn.j.guang.unlock");
		registerReceiver(unlockReceiver, filter);

		// Must run before loadItems, because menuId and itsValue go into the request URL and title
		// goes into the title bar.
		readIntentExtras();

		loadItems(nextOffset);
	}

	/**
	 * Reads the list settings either from a scheme entity, by parsing query parameters of its
	 * requestUri, or from plain intent extras.
	 */
	private void readIntentExtras() {
		SchemeInfoEntity schemeInfo = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
		if (schemeInfo != null) {
			LogUtil.log("scheme ", schemeInfo.requestHost + "--" + schemeInfo.requestUri);
			LogUtil.log("scheme ", schemeInfo.list.toString() + "");
			schemeUri = schemeInfo.requestUri;
			title = getUrlParam(schemeUri, "title");
			menuId = getUrlParam(schemeUri, "menuId");
			// If lockType or column is missing or not numeric, Integer.parseInt throws
			// NumberFormatException.
			lockType = Integer.parseInt(getUrlParam(schemeUri, "lockType"));
			columnCount = Integer.parseInt(getUrlParam(schemeUri, "column"));
			itsValue = getUrlParam(schemeUri, "its");
		} else {
			// On this path itsValue stays null, so no "its" parameter is sent. The defaults are 2
			// columns and lockType 0.
			title = getIntent().getStringExtra("title_name");
			menuId = getIntent().getStringExtra("menu_id");
			columnCount = getIntent().getIntExtra("columns", 2);
			lockType = getIntent().getIntExtra("locktype", 0);
		}
	}

	/**
	 * Always replaces shareInfo with a new object. When item is null, that object is left with its
	 * default fields. Both the share title and the share description take item.shareTitle.
	 */
	public void fillShareInfo(ShiyiListItemEntity item) {
		shareInfo = new ShareInfoEntity();
		if (item != null) {
			shareInfo.typeId = item.typeId;
			shareInfo.itemId = String.valueOf(item.id);
			shareInfo.actionFrom = actionFrom; // 这里分享是解锁的分享
			shareInfo.shareTitle = item.shareTitle;
			shareInfo.shareDesc = item.shareTitle;
			shareInfo.shareImage = item.shareImgUrl;
			shareInfo.shareUrl = item.shareUrl;
			shareInfo.menuId = menuId;
			shareInfo.weiboCopywriter = item.weiboCopywriter;
			shareInfo.otherCopywriter = item.otherCopywriter;
		}
	}

	@Override
	protected void initData() {
		setTitleLeftClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectBottomTab(MainTabActivity.currentTab);

		setTitleRefreshClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 成功调用接口才会有广告的展示和添加
				if (adContainer != null) {
					// The ad footer was added to the list that matches columnCount, so it is
					// removed from that same list.
					if (columnCount == 1) {
						listView.removeFooterView(adContainer);
					} else {
						twoColumnListView.removeFooterView(adContainer);
					}
				}

				// Clears the visible rows at once; itemList itself is cleared inside loadItems(0).
				adapter.resetShiyiItems(new ArrayList<ShiyiListItemEntity>());
				loadItems(0);
			}
		});
	}

	/**
	 * Builds both lists, each with its own header and footer inflated from the same layouts, and
	 * attaches the shared adapter and the click and scroll listeners to each.
	 */
	@Override
	protected void initViews() {
		(findViewById(R.id.activity_home_timeline_listview)).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.timeline_list_no_update);
		loadingProgress = (ProgressBar) this.findViewById(R.id.activity_home_timeline_loading);
		noDataLayout = (RelativeLayout) this.findViewById(R.id.activity_home_timeline_nohave);
		noDataImageText = (TextView) this.findViewById(R.id.activity_home_timeline_nohave_image);
		noDataText = (TextView) this.findViewById(R.id.activity_home_timeline_nohave_text);

		listView.setVisibility(View.GONE);
		// The footer contains the loading row (layout_refresh_date), the no-more text and a
		// tap-to-retry text, which loadItems and its callbacks switch on and off.
		listFooterView = View.inflate(this.getApplicationContext(), R.layout.common_footer, null);
		headerView = View.inflate(this.getApplicationContext(), R.layout.common_header, null);
		refreshDateLayout = (LinearLayout) listFooterView.findViewById(R.id.layout_refresh_date);
		noMoreText = (TextView) listFooterView.findViewById(R.id.layout_refresh_no_more);
		noMoreText.setText("");
		loadMoreText = (TextView) listFooterView.findViewById(R.id.layout_refresh_click_to_add_more);
		loadMoreText.setVisibility(View.GONE);
		// The retry text becomes visible after a failed or offline page load, and it reloads the
		// same nextOffset.
		loadMoreText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadItems(nextOffset);
			}
		});
		listView.addHeaderView(headerView);
		listView.addFooterView(listFooterView);

		twoColumnListView = (MultiColumnListView) findViewById(R.id.activity_home_timeline_two_columns);
		twoColumnFooterView = View.inflate(this.getApplicationContext(), R.layout.common_footer, null);
		twoColumnHeaderView = View.inflate(this.getApplicationContext(), R.layout.common_header, null);
		twoColumnRefreshDateLayout = (LinearLayout) twoColumnFooterView.findViewById(R.id.layout_refresh_date);
		twoColumnNoMoreText = (TextView) twoColumnFooterView.findViewById(R.id.layout_refresh_no_more);
		twoColumnNoMoreText.setText("");
		twoColumnLoadMoreText = (TextView) twoColumnFooterView.findViewById(R.id.layout_refresh_click_to_add_more);
		twoColumnLoadMoreText.setVisibility(View.GONE);
		twoColumnLoadMoreText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadItems(nextOffset);
			}
		});
		twoColumnListView.addHeaderView(twoColumnHeaderView);
		twoColumnListView.addFooterView(twoColumnFooterView);
		twoColumnListView.setVisibility(View.GONE);

		// A single adapter serves both lists. adapter.setColumns is applied when a first page
		// arrives.
		adapter = new TimelineAdapter(this, true);
		adapter.setShowDate(false);
		listView.setAdapter(adapter);
		twoColumnListView.setAdapter(adapter);

		// The header occupies position 0, so the data index is position - 1; for example, tapping
		// position 3 opens itemList entry 2. openType "Schema" opens contentUrl with ACTION_VIEW
		// and "Webview" opens WebViewActivity. Otherwise a locked item shows the unlock dialog and
		// an unlocked item opens TakePhotoActivity. openType is checked before lock.
		twoColumnListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// 由于多了个HeaderView 这个position跟ListView的position保持一致
				if (position != 0) {
					int dataPos = position - 1;
					// 实际的data的位置
					ShiyiListItemEntity item = (ShiyiListItemEntity) adapter.getItem(dataPos);
					if (item != null) {
						if (!TextUtils.isEmpty(item.openType) && item.openType.equals("Schema")) {
							final String uri = item.contentUrl;
							final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
							StatsReporter.reportClick(item.typeId, item.itemId, actionFrom);
							startActivity(intent);
						} else if (!TextUtils.isEmpty(item.openType) && item.openType.equals("Webview")) {
							final Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
							intent.putExtra("webview-intent", item);
							StatsReporter.reportClick(item.typeId, item.itemId, actionFrom);
							startActivity(intent);
						} else if (item.lock == 1) {// 如果锁住了，点击整个item都是弹出解锁框

							unlockPosition = dataPos;
							unlockItemId = item.id;

							// The dialog image is two-thirds of the screen width, and its height
							// is scaled to the item's aspect ratio. For example, a 1080px screen
							// gives 720, and a 600x900 item gives 900*720/600 = 1080. The
							// multiplication runs before the integer division.
							int imgWidth = DailyNew.displayMetrics.widthPixels * 2 / 3;
							int imgHeight = item.imgHeight * imgWidth / item.imgWidth;
							LayoutParams params = new LayoutParams(imgWidth, imgHeight);

							StatsReporter.reportAction("dressing", menuId, item.typeId, String
									.valueOf(item.id), "itemclick" + "_" + menuId + "_"
									+ item.id, actionFrom);
							showUnlockDialog(item, params);
						} else {
							Intent intent = null;
							intent = new Intent();
							intent.setClass(DailyNew.appContext, TakePhotoActivity.class);
							intent.putExtra("dressing_id", item.id);
							StatsReporter.reportAction("dressing", menuId, item.typeId, String
									.valueOf(item.id), "enter" + "_" + menuId + "_" + item.id,
									actionFrom);
							startActivity(intent);
						}
					}
				}
			}
		});

		// Same dispatch as the two-column listener, so a change to one should be made to the
		// other.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View view, int position, long id) {
				// 由于多了个HeaderView 这个position跟ListView的position保持一致
				if (position != 0) {
					int dataPos = position - 1;
					// 实际的data的位置
					ShiyiListItemEntity item = (ShiyiListItemEntity) adapter.getItem(dataPos);
					if (item != null) {
						if (!TextUtils.isEmpty(item.openType) && item.openType.equals("Schema")) {
							final String uri = item.contentUrl;
							final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
							StatsReporter.reportClick(item.typeId, item.itemId, actionFrom);
							startActivity(intent);
						} else if (!TextUtils.isEmpty(item.openType) && item.openType.equals("Webview")) {
							final Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
							intent.putExtra("webview-intent", item);

							StatsReporter.reportClick(item.typeId, item.itemId, actionFrom);
							startActivity(intent);
						} else if (item.lock == 1) {// 如果锁住了，点击整个item都是弹出解锁框

							unlockPosition = dataPos;
							unlockItemId = item.id;

							int imgWidth = DailyNew.displayMetrics.widthPixels * 2 / 3;
							int imgHeight = item.imgHeight * imgWidth / item.imgWidth;
							LayoutParams params = new LayoutParams(imgWidth, imgHeight);

							StatsReporter.reportAction("dressing", menuId, item.typeId, String
									.valueOf(item.id), "itemclick" + "_" + menuId + "_"
									+ item.id, actionFrom);
							showUnlockDialog(item, params);
						} else {
							Intent intent = null;
							intent = new Intent();
							intent.setClass(DailyNew.appContext, TakePhotoActivity.class);
							intent.putExtra("dressing_id", item.id);
							StatsReporter.reportAction("dressing", menuId, item.typeId, String
									.valueOf(item.id), "enter" + "_" + menuId + "_" + item.id,
									actionFrom);
							startActivity(intent);
						}
					}
				}
			}
		});

		// Loads the next page when exactly 3 or 4 entries remain past the visible range, counting
		// the header and footer. For example, with 14 entries, first 5 and 6 visible, 5+6+3 = 14
		// triggers.
		twoColumnListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 由于有个addFooter 这个地方需要判断
				if (((firstVisibleItem + visibleItemCount + 4 == totalItemCount) && totalItemCount > 0)
						|| ((firstVisibleItem + visibleItemCount + 3 == totalItemCount) && totalItemCount > 0)) {
					// The load starts only when the end has not been reached, no request is in
					// flight, and at least one item has already loaded. The first page therefore
					// comes only from explicit calls.
					if (!noMoreData && !loading && itemList.size() > 0) {
						refreshing = false;
						loadItems(nextOffset);
					}
				}
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// The single-column list triggers only when exactly 4 entries remain. onScroll
				// fires repeatedly, and the loading flag limits that to one request.
				if ((firstVisibleItem + visibleItemCount + 4 == totalItemCount) && totalItemCount > 0) {
					if (!noMoreData && !loading && itemList.size() > 0) {
						refreshing = false;
						loadItems(nextOffset);
					}
				}
			}
		});
	}

	@Override
	protected void initListeners() {
		// Tapping the empty-state layout retries from offset 0.
		noDataLayout.setOnClickListener(this);
	}

	/**
	 * If the view carries a Dialog as its tag, that dialog is cancelled before the id-based
	 * handling runs.
	 */
	@Override
	public void onClick(View v) {
		// 首先判断是否有dialog的正常消失问题
		Object tag = v.getTag();
		if (tag != null) {
			if (tag instanceof Dialog) {
				((Dialog) tag).cancel();
			}
		}
		switch (v.getId()) {
		case R.id.activity_home_timeline_nohave:
			loadItems(0);
			break;
		}

	}

	/**
	 * Runs the unlock when the preference "unlock_nomatter_sharesucc" is 1 and a share is pending.
	 * This method does not reset the preference; clearing shareInfo after a successful unlock is
	 * what stops a repeat.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (PrefsUtil.get("unlock_nomatter_sharesucc", 0) == 1) {// 这表示已经分享了
			// 执行解锁操作
			if (shareInfo != null) {
				unlockItem();
			}
		}
	}

	/**
	 * Shows the unlock prompt from the latest list response together with the item image sized by
	 * params. The close button only dismisses the dialog, while the share button starts the unlock
	 * flow.
	 */
	private void showUnlockDialog(final ShiyiListItemEntity item, LayoutParams params) {

		final View content = View.inflate(this, R.layout.dialog_share_lock, null);
		final Dialog dialog = DialogUtil.showCustomDialog(this, content, Gravity.CENTER,
				R.style.BottomDialogAnimation, true);

		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		((TextView) content.findViewById(R.id.txt_dialog_unlock)).setText(unlockPrompt);
		final ImageView imageView = (ImageView) content.findViewById(R.id.dialog_share_shiyi_img);
		// 关闭按钮
		final ImageView closeButton = (ImageView) content.findViewById(R.id.dialog_close_btn);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		imageView.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(item.imgUrl, imageView, DailyNew.imageOptions);
		View shareButton = content.findViewById(R.id.dialog_share_shiyi_share);
		shareButton.setTag(dialog);

		// Dismisses the dialog, builds the share data and logs the click. It then saves the item
		// id, lockType, menuId, typeId and itemId in preferences before ShareHelper.share starts
		// sharing.
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 分享 之前需要数据的填充
				fillShareInfo(item);
				if (shareInfo != null) {
					StatsReporter.reportAction("dressing", menuId, shareInfo.typeId + "",
							shareInfo.itemId, "unlock" + "_" + menuId + "_" + shareInfo.itemId + "_click",
							actionFrom);
					// 放置分享前的设置的条件
					PrefsUtil.put("key-trynew-unlock-id", String.valueOf(unlockItemId));
					PrefsUtil.put("key-trynew-unlock-lockType", lockType);
					PrefsUtil.put("key-trynew-unlock-MenuId", menuId);
					PrefsUtil.put("key-trynew-unlock-typeId", shareInfo.typeId);
					PrefsUtil.put("key-trynew-unlock-itemId", shareInfo.itemId);
					ShareHelper.share(LockListActivity.this, shareInfo, 2, false, 0, false, 2);
				}
			}

		});
	}

	/**
	 * Shows exactly one list, chosen by the same columnCount == 1 test used everywhere else.
	 */
	public void showListView() {
		if (columnCount == 1) {
			listView.setVisibility(View.VISIBLE);
			twoColumnListView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			twoColumnListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The single-column list only needs setSelection(0), while the two-column list gets both
	 * scrollToPosition(0) and setSelection(0).
	 */
	public void scrollToTop() {
		if (columnCount == 1) {
			listView.setSelection(0);
		}
		else {
			twoColumnListView.scrollToPosition(0);
			twoColumnListView.setSelection(0);
		}
	}

	/**
	 * An offset of 0 starts over: it resets the end flag, the items and the cursor and shows the
	 * spinner. Any other offset keeps the items and shows the footer loading row. In both cases
	 * the stale footer and empty-state views are hidden first, and the title is reapplied.
	 */
	private void loadItems(final int offset) {

		loadMoreText.setVisibility(View.GONE);
		twoColumnLoadMoreText.setVisibility(View.GONE);
		noDataText.setText("赞无数据");
		noDataLayout.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);
		noMoreText.setVisibility(View.GONE);
		twoColumnNoMoreText.setVisibility(View.GONE);
		reloadByTitle();

		if (offset == 0) {
			refreshing = true;
			noMoreData = false;
			itemList.clear();
			freshRecord = "";
			loadingProgress.setVisibility(View.VISIBLE);
		} else {
			refreshDateLayout.setVisibility(View.VISIBLE);
			twoColumnRefreshDateLayout.setVisibility(View.VISIBLE);
		}
		loading = true;

		// Saves the request start time under the same key that both callbacks pass to
		// reportHttpPerformance.
		PrefsUtil.put("listv3_time", new Date().getTime());
		// Each request asks for 10 items for the member id stored in preferences, the current
		// freshRecord cursor and menuId. On the first page freshRecord is empty.
		String url = String.format("%s/?method=dressingListv3&count=10&uid=%s&freshRecord=%s&menuId=%s", DailyNew.apiHost,
				PrefsUtil.get("Member-miei", ""), freshRecord, menuId);

		if (!TextUtils.isEmpty(itsValue)) {
			url += "&its=" + itsValue;
		}
		url = UrlUtil.appendVersion(url);

		// 下面对无网络的情况做单独处理
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			// 如果是刷新 那么就显示无数据的界面
			if (offset == 0) {
				adapter.resetShiyiItems(new ArrayList<ShiyiListItemEntity>());
				listView.setVisibility(View.GONE);
				loadingProgress.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			} else {
				showListView();
				loadMoreText.setVisibility(View.VISIBLE);
				twoColumnLoadMoreText.setVisibility(View.VISIBLE);
				noMoreText.setVisibility(View.GONE);
				twoColumnNoMoreText.setVisibility(View.GONE);
				refreshDateLayout.setVisibility(View.GONE);
				twoColumnRefreshDateLayout.setVisibility(View.GONE);
			}
		} else {
			PhotoUploader.addRequest(new GsonRequest<ShiyiListEntity>(url, ShiyiListEntity.class, new Response.Listener<ShiyiListEntity>() {

				@Override
				public void onResponse(final ShiyiListEntity entity) {

					// Every response hides all loading indicators and clears the loading flag
					// before its content is checked.
					BaseActivity.reportHttpPerformance("listv3_time", null);
					loadingProgress.setVisibility(View.GONE);
					refreshDateLayout.setVisibility(View.GONE);
					twoColumnRefreshDateLayout.setVisibility(View.GONE);
					loading = false;

					// A null entity is handled exactly like a network error.
					if (entity == null) {
						if (offset == 0) {
							listView.setVisibility(View.GONE);
							twoColumnListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						} else {
							showListView();
							loadMoreText.setVisibility(View.VISIBLE);
							twoColumnLoadMoreText.setVisibility(View.VISIBLE);
							noMoreText.setVisibility(View.GONE);
							twoColumnNoMoreText.setVisibility(View.GONE);
							refreshDateLayout.setVisibility(View.GONE);
							twoColumnRefreshDateLayout.setVisibility(View.GONE);
						}
					} else {// entity不为空,检测list是否为空

						if (entity != null) {
							// 确定是不是布局两列或者是一列
							if (offset == 0) {// 先给adapter设置下是一列还是两列的
								adapter.setColumns(columnCount);
							}

							showListView();
							// Each response overwrites both the cursor for the next request and
							// the dialog prompt.
							freshRecord = entity.freshRecord;
							unlockPrompt = entity.unlockPrompt;
							if (entity.itemList != null && entity.itemList.size() != 0) {
								// 如果offset为0，并且itemList为空 那么就显示暂无数据
								if (offset == 0 && (entity.itemList == null || entity.itemList.size() == 0)) {
									adapter.resetShiyiItems(new ArrayList<ShiyiListItemEntity>());
									noDataText.setVisibility(View.VISIBLE);
								} else {
									// For example, a page loaded at offset 10 sets nextOffset to
									// 20, and its items are appended after the 10 already held.
									nextOffset = offset + 10;
									itemList.addAll(entity.itemList);
									adapter.resetShiyiItems(itemList);
									// Only a first page scrolls back to the top, so that appended
									// pages do not move the user's position.
									if (offset == 0) {
										scrollToTop();
									}
								}
							} else {
								// An empty page marks the end of the list: loading stops and the
								// list footer is swapped for an ad container.
								noMoreText.setVisibility(View.VISIBLE);
								twoColumnNoMoreText.setVisibility(View.VISIBLE);
								// 已经到底了
								noMoreData = true;
								if (adContainer != null) {
									if (columnCount == 1) {
										listView.removeFooterView(adContainer);
									} else {
										twoColumnListView.removeFooterView(adContainer);
									}
								}

								adView = View.inflate(LockListActivity.this.getApplicationContext(),
										R.layout.ad_gdt_old, null);
								adLargeImage = (ImageView) adView.findViewById(R.id.ad_largeImg);
								adDescText = (TextView) adView.findViewById(R.id.ad_desc);
								adDownloadButton = (TextView) adView.findViewById(R.id.ad_downbt);
								adIconImage = (ImageView) adView.findViewById(R.id.ad_icon);
								adTitleText = (TextView) adView.findViewById(R.id.ad_title);
								adRatingBar = (RatingBar) adView.findViewById(R.id.ad_ratingBar);
								adLayout = (RelativeLayout) adView.findViewById(R.id.ad_layout_ad_all);
								adCenterLayout = (RelativeLayout) adView.findViewById(R.id.ad_center);
								// The container keeps its descendants from taking focus and holds
								// the inflated ad layout.
								adContainer = new RelativeLayout(LockListActivity.this);
								adContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
								adContainer.addView(adView);

								// The regular footer is removed before the ad container is added,
								// on whichever list columnCount selects.
								if (columnCount == 1) {
									if (listFooterView != null) {
										listView.removeFooterView(listFooterView);
									}
									listView.addFooterView(adContainer);
								} else {// 除了一列的都按两列显示
									if (twoColumnFooterView != null) {
										twoColumnListView.removeFooterView(twoColumnFooterView);
									}
									twoColumnListView.addFooterView(adContainer);
								}

								// A null result means no ad is available, and the else branch
								// below handles that case.
								GDTNativeAdDataRef adItem = StartConfigManager.getNativeAd(-1, 1);
								if (adItem != null) {
									adLayout.setVisibility(View.VISIBLE);
									// The large image height is (screen width - 40dp) * 0.56. For
									// example, with a 1080px width and density 3, (1080 - 120) *
									// 560 / 1000 = 537.6 before DensityUtil.round.
									adLargeImage.getLayoutParams().height = DensityUtil.round(
											(DailyNew.displayMetrics.widthPixels - 40.0F * DailyNew.density) * 560.0F / 1000.0F);
									// App ads show an icon, a title, a score out of 10 and a
									// button whose text depends on the status; other ads hide the
									// center layout.
									if (adItem.isApp()) {
										adCenterLayout.setVisibility(View.VISIBLE);
										ImageLoader.getInstance().displayImage(adItem.getIconUrl(), adIconImage, DailyNew.adImageOptions);
										adTitleText.setText(adItem.getTitle() + "");
										adRatingBar.setMax(10);
										adRatingBar.setProgress(adItem.getAppScore());
										// 根据下载状态显示相应文案
										switch (adItem.getAppStatus()) {
										case 0:
											adDownloadButton.setText("下载");
											break;
										case 1:
											adDownloadButton.setText("启动");
											break;
										case 2:
											adDownloadButton.setText("更新");
											break;
										case 4:
											adDownloadButton.setText(adItem.getProgress() + "%");
											break;
										case 8:
											adDownloadButton.setText("安装");
											break;
										case 16:
											adDownloadButton.setText("下载失败，重新下载");
											break;
										default:
											adDownloadButton.setText("浏览");
											break;
										}
									} else {
										adCenterLayout.setVisibility(View.GONE);
									}
									ImageLoader.getInstance().displayImage(adItem.getImgUrl(), adLargeImage, DailyNew.adImageOptions);
									adDescText.setText(adItem.getDesc() + "");
									// Each time the ad is shown, an exposure is reported on the ad
									// layout and an analytics event is logged.
									adItem.onExposured(adLayout);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("type", "GDT_AD_Showed");
									AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "GDT_AD", map);

									// 放入点击跳转的Tag
									adLayout.setTag(adItem);
									adLayout.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// 通过tag取出广告数据
											GDTNativeAdDataRef adData = (GDTNativeAdDataRef) v.getTag();
											AdClickHandler.handleClick(LockListActivity.this, adData);
										}
									});

								} else {
									// With no ad, both branches remove the regular footer and hide
									// the ad layout, but the ad container stays attached.
									if (columnCount == 1) {
										if (listFooterView != null) {
											listView.removeFooterView(listFooterView);
										}
										adLayout.setVisibility(View.GONE);

									} else {
										if (twoColumnFooterView != null) {
											twoColumnListView.removeFooterView(twoColumnFooterView);
										}
										adLayout.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				}
			}, new Response.ErrorListener() {
				// Mirrors the null-entity handling: a first page shows the empty layout, and a
				// later page shows the retry text.
				@Override
				public void onErrorResponse(VolleyError error) {
					BaseActivity.reportHttpPerformance("listv3_time", error);
					loadingProgress.setVisibility(View.GONE);
					refreshDateLayout.setVisibility(View.GONE);
					twoColumnRefreshDateLayout.setVisibility(View.GONE);
					loading = false;
					if (offset == 0) {
						listView.setVisibility(View.GONE);
						twoColumnListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					} else {
						showListView();
						loadMoreText.setVisibility(View.VISIBLE);
						twoColumnLoadMoreText.setVisibility(View.VISIBLE);
						noMoreText.setVisibility(View.GONE);
						twoColumnNoMoreText.setVisibility(View.GONE);
						refreshDateLayout.setVisibility(View.GONE);
						twoColumnRefreshDateLayout.setVisibility(View.GONE);
					}
				}
			}), this);
		}
	}

	/**
	 * Asks the server to unlock unlockItemId for the current member, and the long is formatted as
	 * its decimal value. A null response shows a failure toast and logs a failure stat. A response
	 * with items updates the list, logs success and clears shareInfo. A response with an empty
	 * list changes nothing.
	 */
	public void unlockItem() {
		String url = String.format("%s/?method=unlockDressingItem&uid=%s&dreId=%s", DailyNew.apiHost,
				PrefsUtil.get("Member-miei", ""), unlockItemId);

		url = UrlUtil.appendVersion(url);
		PhotoUploader.addRequest(new GsonRequest<ShiyiListEntity>(url, ShiyiListEntity.class,
				new Response.Listener<ShiyiListEntity>() {
					@Override
					public void onResponse(final ShiyiListEntity entity) {

						if (entity == null) {
							Toast.makeText(LockListActivity.this.getApplicationContext(), "解锁失败", Toast.LENGTH_SHORT)
									.show();

							if (shareInfo != null) {
								if (lockType != 1) {
									StatsReporter.reportAction("dressing", menuId, shareInfo.typeId
											+ "", shareInfo.itemId, "unlock" + "_" + menuId + "_"
											+ shareInfo.itemId + "_fail", actionFrom);
								} else {
									StatsReporter.reportAction("dressing", menuId, shareInfo.typeId
											+ "", shareInfo.itemId, "unlock" + "_" + menuId + "_"
											+ shareInfo.itemId + "_fail", actionFrom);
								}
							}
						} else {
							// 这里需要判断下entity，这里只返回一个itemList
							if (entity != null && entity.itemList != null && entity.itemList.size() != 0) {
								// Only the first returned item is used.
								ShiyiListItemEntity itemUnlock = entity.itemList.get(0);
								if (itemUnlock != null) {
									// With lockType 1, every loaded item becomes unlocked. With
									// lockType 2, the entry at unlockPosition is replaced by the
									// returned item; for example, position 4 is removed and the
									// new item is inserted at 4, so the list keeps its size and
									// order.
									if (lockType == 1) {
										for (ShiyiListItemEntity currItem : itemList) {
											currItem.lock = 0;
										}
									} else if (lockType == 2) {
										itemList.remove(unlockPosition);
										itemList.add(unlockPosition, itemUnlock);
									}
									adapter.resetShiyiItems(itemList);
									if (shareInfo != null) {
										if (lockType == 1) {
											StatsReporter.reportAction("dressing", menuId,
													shareInfo.typeId + "", shareInfo.itemId, "unlock"
															+ "_" + menuId + "_" + shareInfo.itemId + "_success",
													actionFrom);
										} else {
											StatsReporter.reportAction("dressing", menuId,
													shareInfo.typeId + "", shareInfo.itemId, "unlock"
															+ "_" + menuId + "_" + shareInfo.itemId + "_success",
													actionFrom);
										}
									}

									Toast.makeText(LockListActivity.this.getApplicationContext(), "解锁成功",
											Toast.LENGTH_SHORT).show();
								}
								// Clearing shareInfo stops onResume from sending the unlock again.
								shareInfo = null;
							}
						}
					}
				}, new Response.ErrorListener() {
					// On a network error, a toast is shown and a failure stat is logged. shareInfo
					// is kept, so a later onResume can retry.
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LockListActivity.this.getApplicationContext(), "解锁失败", Toast.LENGTH_SHORT)
								.show();
						if (shareInfo != null) {
							if (lockType != 1) {
								// 解锁失败的统计
								StatsReporter.reportAction("dressing", menuId, shareInfo.typeId
										+ "", shareInfo.itemId, "unlock" + "_" + menuId + "_"
										+ shareInfo.itemId + "_fail", actionFrom);
							} else {
								StatsReporter.reportAction("dressing", menuId, shareInfo.typeId
										+ "", shareInfo.itemId, "unlock" + "_" + menuId + "_"
										+ shareInfo.itemId + "_fail", actionFrom);
							}
						}
					}
				}), this);

	}

	/**
	 * Reapplies the title at the start of every load.
	 */
	private void reloadByTitle() {
		setTitleText(title);
	}

	// 注册个广播接收器 在解锁后续的内容中接受
	private BroadcastReceiver unlockReceiver = null;

	/**
	 * Receives the unlock result as a serialized ShiyiListEntity under "unlock_return_bean" and
	 * applies the same lockType-based update as unlockItem. Unlike unlockItem, it clears shareInfo
	 * even when the first item is null.
	 */
	private class UnlockResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.j.guang.unlock")) {
				// 获取的entity就是那个itemList
				LogUtil.log("--------------------------", "unlock");
				ShiyiListEntity entity = (ShiyiListEntity) intent
						.getSerializableExtra("unlock_return_bean");
				final ShiyiListItemEntity itemUnlock = entity.itemList.get(0);
				// 这里需要判断下entity，这里只返回一个itemList
				if (itemUnlock != null) {

					if (lockType == 1) {
						for (ShiyiListItemEntity currItem : itemList) {
							currItem.lock = 0;
						}
					} else if (lockType == 2) {
						itemList.remove(unlockPosition);
						itemList.add(unlockPosition, itemUnlock);
					}
					adapter.resetShiyiItems(itemList);
					if (shareInfo != null) {
						if (lockType == 1) {
							StatsReporter
									.reportAction("dressing", menuId, shareInfo.typeId + "",
											shareInfo.itemId, "unlock" + "_" + menuId + "_"
													+ shareInfo.itemId + "_success", actionFrom);
						} else {
							StatsReporter
									.reportAction("dressing", menuId, shareInfo.typeId + "",
											shareInfo.itemId, "unlock" + "_" + menuId + "_"
													+ shareInfo.itemId + "_success", actionFrom);
						}
					}

					Toast.makeText(LockListActivity.this.getApplicationContext(), "解锁成功", Toast.LENGTH_SHORT).show();

				}
				shareInfo = null;
			}
		}

	}
}
