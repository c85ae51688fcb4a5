/*
 * Shows a group's posts in two CommentPageView pages held in a pager that only the two top radio
 * tabs can switch, and reports how long the user read each page. onCreate reads the group id and
 * session data from the intent, lets a scheme intent override the group id and its, builds both
 * pages and opens a read session. Tab changes, onPause and onActivityResult close a session with
 * reportReadTime and open the next with startReadSession, so each report describes the page shown
 * during that session. A broadcast receiver, registered only between onResume and onPause, shows
 * an unread message count, and the message button opens the message screen directly or after
 * login.
 */
package cn.j.guang.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.net.HeadersJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.entity.SchemeInfoEntity;
import cn.j.guang.entity.sns.PullEntity;
import cn.j.guang.service.PullScheduler;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.j.guang.ui.util.view.CommentPageView;
import cn.j.guang.ui.util.view.MyViewPager;
import cn.j.guang.ui.util.view.OnItemPositionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.store.KeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class CircleListActivity extends BaseFooterActivity implements RadioGroup.OnCheckedChangeListener {
	public static String groupIdKey = "group_id";
	public static String sessionDataKey = "sessionData";
	public static String littleGroupIdKey = "little_group_id";
	/**
	 * Static, so it is shared by every instance; the message button sets it to "1" once the
	 * message screen is opened, and the login callback sets it back to "0" when login ends with
	 * any result other than 1.
	 */
	public static String msgState = "0";// 0:未读,1:已读(默认是0)

	private MyViewPager pager;
	/**
	 * Indexed by pager position: element 0 backs the first tab and element 1 the second, and the
	 * adapter and every session method look pages up by pager.getCurrentItem().
	 */
	private ArrayList<CommentPageView> pages;
	private RadioGroup tabGroup;
	RadioButton firstTab;
	RadioButton secondTab;
	RelativeLayout msgRedPointLayout;
	TextView msgNumbers;

	private CommentPageView firstPage;
	private CommentPageView secondPage;

	private String TAG = "----CircleListActivity----";
	/**
	 * Overwritten in onCreate by the intent extra, even when that extra is absent, and again by
	 * parseSchemeIntent when a scheme intent is present.
	 */
	private String groupId = "2";

	private String requestUri = "";
	/**
	 * Milliseconds of the last reload of the second page; starting at 0 means the first switch to
	 * the second tab always reloads it.
	 */
	private long lastTabSwitchTime = 0;

	@Override
	protected void initViews() {
		findViewById(R.id.common_left_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});

	};

	@Override
	protected void initListeners() {
	}

	private IntentFilter filter = new IntentFilter();

	/**
	 * Handles the "action_pull_msg" broadcast; a missing bean or a zero count leaves the badge
	 * exactly as it was, so it only ever appears or changes here and is hidden again by the
	 * message button.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			LogUtil.log(TAG, "onReceive ");
			PullEntity bean = (PullEntity) arg1.getSerializableExtra("bean");

			if (bean != null && bean.showCondition.conditonValue != 0) {
				msgNumbers.setText(bean.showCondition.conditonValue + "");
				msgNumbers.setVisibility(View.VISIBLE);
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the badge only updates while the screen
		// is in front; the filter already has its action from onCreate.
		registerReceiver(receiver, filter);

		PullScheduler.requestBroadcasts(0);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from another screen opens a new session marked "return" rather than "click".
		startReadSession("return");
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		// Closes the running session with the current time in seconds, matching the seconds stored
		// by startReadSession.
		reportReadTime(System.currentTimeMillis() / 1000);
	}

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_list);
		Log.e(TAG, "onCreate");

		Intent intent = getIntent();
		groupId = intent.getStringExtra(groupIdKey);
		String sessionData = intent.getStringExtra(sessionDataKey);
		// Must run before the pages are built, because it can replace groupId and its, which both
		// page constructors take.
		parseSchemeIntent();

		tabGroup = (RadioGroup) findViewById(R.id.main_radio);
		tabGroup.setOnCheckedChangeListener(this);
		firstTab = (RadioButton) findViewById(R.id.radio_button0);
		secondTab = (RadioButton) findViewById(R.id.radio_button1);
		secondTab.setTextColor(getResources().getColor(R.color.white_normal));

		pages = new ArrayList<CommentPageView>();

		firstPage = new CommentPageView(this, groupId, 0, sessionData, its, requestFrom);
		// Only the first page loads now; the second loads on its first tab switch.
		firstPage.reload();
		pages.add(firstPage);

		secondPage = new CommentPageView(this, groupId, 1, sessionData, its, requestFrom);
		pages.add(secondPage);

		pager = (MyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new CirclePagerAdapter());
		// Returning true consumes every touch, so the pager cannot be swiped and pages change only
		// through onCheckedChanged.
		pager.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		// Has to come after the pager and pages exist, since startReadSession reads the current
		// page from them.
		startReadSession("click");

		msgNumbers = (TextView) findViewById(R.id.msg_numbers);
		msgNumbers.setVisibility(View.GONE);
		msgRedPointLayout = (RelativeLayout) findViewById(R.id.layout_rdb_msg_redpoint);
		msgRedPointLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {

				if (UserAccountStore.isLoggedIn()) {
					msgNumbers.setVisibility(View.GONE);
					msgState = "1";
					Intent intent = new Intent(CircleListActivity.this, TabCircleSchemeActivity.class);
					intent.putExtra("ismsg", true);
					startActivity(intent);
				} else {
					// Not logged in: a static listener is left on MyLoginActivity, and only an
					// identify of 1 opens the message screen after login.
					MyLoginActivity.positionListener = new OnItemPositionListener() {
						public void onPositionChanged(int identify) {
							if (identify == 1) {
								Intent intent = new Intent(CircleListActivity.this, TabCircleSchemeActivity.class);
								intent.putExtra("ismsg", true);
								startActivity(intent);
								msgState = "1";
							} else {
								msgState = "0";
							}
						}
					};
					Intent intent = new Intent(CircleListActivity.this, MyLoginActivity.class);
					startActivity(intent);
				}

			}
		});

		// Added here, before onResume registers the receiver with this filter.
		filter.addAction("action_pull_msg");

	}

	private String openType = "return";// click
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Passed to both page constructors; it stays empty unless a scheme intent supplies it.
	 */
	private String its = "";

	/**
	 * Records the start time in seconds and the open type used by the next report, and sets the
	 * current page's start and end positions to Long.MAX_VALUE and Long.MIN_VALUE.
	 */
	public void startReadSession(String openType) {
		startTime = System.currentTimeMillis() / 1000;
		pages.get(pager.getCurrentItem()).setStartPos(Long.MAX_VALUE);
		pages.get(pager.getCurrentItem()).setEndPos(Long.MIN_VALUE);
		this.openType = openType;
	}

	/**
	 * Sends one GET with stored account and location values plus the session's open type, start
	 * and end seconds and the current page's start and end item ids; the response and any error
	 * are only logged, and nothing resets after sending.
	 */
	public void reportReadTime(long endTime) {
		// openType 打开方式，click为点击tab进入，return为用户从单帖返回评论主页
		// startTime 打开时间戳
		// endTime 退出时间戳
		// startItemId 打开的item
		// endItemId 退出的item

		String url = UrlUtil.appendSession(DailyNew.serverHost + "/api/readtimeStats?" + "jcnappid=" + KeyValueStore.get("Member-miei", "") + "&jcnuserid="
				+ KeyValueStore.get("Member-jcnuserid", "") + "&longitude=" + KeyValueStore.get("Location_Longitude", "") + "&latitude="
				+ KeyValueStore.get("Location_Latitude", "") + "&openType=" + openType + "&startTime=" + startTime + "&endTime=" + endTime + "&startItemId="
				+ pages.get(pager.getCurrentItem()).getStartItemId() + "&endItemId=" + pages.get(pager.getCurrentItem()).getEndItemId(), "group",
				requestFrom);

		Log.e("---SERVER_SNS_URL--", "" + url);
		// 0: GET
		HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.GET, url, null, new Response.Listener() {

			@Override
			public void onResponse(Object arg0) {
				onReadTimeStatsResponse((JSONObject) arg0);
			}

			public void onReadTimeStatsResponse(final JSONObject result) {
				if (result != null) {
					Log.e("-readtimeStats--", "" + result);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.e("---volleyError--", "" + arg0);
			}
		});
		PhotoUploader.addRequest(request, this);
	}

	@Override
	public void onCheckedChanged(final RadioGroup arg0, final int arg1) {
		switch (arg1) {
			case R.id.radio_button0:
				firstTab.setTextColor(getResources().getColor(R.color.black_normal1));
				secondTab.setTextColor(getResources().getColor(R.color.white_normal));
				tabGroup.setBackgroundResource(R.drawable.circle_top_bar_left);
				reportReadTime(System.currentTimeMillis() / 1000);
				pager.setCurrentItem(0, false);
				startReadSession("click");
				break;
			case R.id.radio_button1:
				secondTab.setTextColor(getResources().getColor(R.color.black_normal1));
				firstTab.setTextColor(getResources().getColor(R.color.white_normal));
				tabGroup.setBackgroundResource(R.drawable.circle_top_bar_right);
				// Reloads the second page at most once per 60 seconds: after a reload at 0 s, a
				// switch at 30 s skips it and one at 70 s reloads and restarts the clock.
				if ((System.currentTimeMillis() - lastTabSwitchTime) > 60 * 1000) {
					secondPage.reload();
					lastTabSwitchTime = System.currentTimeMillis();
				}
				reportReadTime(System.currentTimeMillis() / 1000);
				pager.setCurrentItem(1, false);
				startReadSession("click");
				break;
		}
	}

	private class CirclePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size() == 0 ? 2 : pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The pages are the views themselves, so identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, and restoreState ignores what it gets.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	@Override
	protected void initData() {
	}

	/**
	 * 解析Uri的Intent
	 */
	private void parseSchemeIntent() {
		// Only a "scheme-intent" extra triggers this; without one groupId and its keep their
		// intent values.
		SchemeInfoEntity schemeInfoEntity = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
		if (schemeInfoEntity != null) {
			LogUtil.log(TAG, schemeInfoEntity.requestUri + "--" + requestUri);
			// When the URI lacks a parameter, getUrlParam's result still replaces groupId and its.
			groupId = getUrlParam(schemeInfoEntity.requestUri, "groupId");
			its = getUrlParam(schemeInfoEntity.requestUri, "its");
			Map<String, String> schemeMap = new HashMap<String, String>();
			schemeMap.put("type", "3");
			// Each scheme launch logs one analytics event with type "3".
			AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "forum_from_notice", schemeMap);
		}
	}

}
