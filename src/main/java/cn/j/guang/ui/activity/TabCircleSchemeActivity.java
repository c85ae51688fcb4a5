package cn.j.guang.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.entity.GroupDetailEntity;
import cn.j.guang.entity.SchemeInfoEntity;
import cn.j.guang.entity.sns.PullEntity;
import cn.j.guang.net.HeadersJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.service.PullScheduler;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.j.guang.ui.util.view.GoldEggView;
import cn.j.guang.ui.util.view.GroupRecommendView;
import cn.j.guang.ui.util.view.MessageCenterView;
import cn.j.guang.ui.util.view.MyViewPager;
import cn.j.guang.ui.util.view.OnItemPositionListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 从Scheme打开的圈子
 */
public class TabCircleSchemeActivity extends BaseFooterActivity {

	private String logTag = "" + getClass().getName();

	TextView msgNumbersText;
	RelativeLayout redPointLayout;// 新消息红点
	private ArrayList<View> pageViews;
	private MyViewPager viewPager;
	private View messageCenterView;
	private GroupRecommendView circleListView;

	RadioButton msgRadioButton, snsRedPointButton, circleRadioButton;
	private RadioGroup tabRadioGroup;
	private IntentFilter intentFilter = new IntentFilter();
	private GoldEggView goldEggView;
	private LinearLayout goldViewLayout;
	private String schemeIts;
	
	private void readSchemeIntent() {
		SchemeInfoEntity info = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
		if (info != null) {
			schemeIts = getUrlParam(info.requestUri, "its");
		}
	}
	
	// 获取Handler，处理金蛋view
	private Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.log("--------------->", "handleMessage ");
			if (msg != null) {
				GroupDetailEntity.GoldenEgg goldenEgg = (GroupDetailEntity.GoldenEgg) msg.obj;
				goldEggView = new GoldEggView(TabCircleSchemeActivity.this,
						goldenEgg, goldViewLayout);
				goldViewLayout.addView(goldEggView);
				goldViewLayout.setVisibility(View.VISIBLE);
			}

		}

	};

	private BroadcastReceiver pullReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PullEntity bean = (PullEntity) intent.getSerializableExtra("bean");
			if (bean!=null) {
				LogUtil.log(logTag, "onReceive msg "+bean.showCondition.conditonValue);
				if (bean.showCondition.conditonValue == 0) {
					return;
				}
				if (!msgRadioButton.isChecked()) {
					msgNumbersText.setText(bean.showCondition.conditonValue + "");
					msgRadioButton.setVisibility(View.GONE);
					snsRedPointButton.setChecked(msgRadioButton.isChecked());
					redPointLayout.setVisibility(View.VISIBLE);
				}
			}
			
		}
	};

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		readSchemeIntent();
		
		goldViewLayout = (LinearLayout) findViewById(R.id.gold_view_layout);
		pageViews = new ArrayList<View>();
		viewPager = (MyViewPager) findViewById(R.id.pager);
		circleListView = new GroupRecommendView(this, schemeIts);
		messageCenterView = new MessageCenterView(this, messageHandler,
				getSupportFragmentManager(), schemeIts);
		pageViews.add(circleListView);
		pageViews.add(messageCenterView);
		viewPager.setAdapter(new SchemeTabPagerAdapter());

		msgNumbersText = (TextView) findViewById(R.id.msg_numbers);
		redPointLayout = (RelativeLayout) findViewById(R.id.layout_rdb_msg_redpoint);
		redPointLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redPointLayout.setVisibility(View.GONE);
				msgRadioButton.setVisibility(View.VISIBLE);
				tabRadioGroup.check(R.id.rdb_msg);
			}
		});

		tabRadioGroup = (RadioGroup) findViewById(R.id.rdp_sns);
		msgRadioButton = (RadioButton) findViewById(R.id.rdb_msg);
		snsRedPointButton = (RadioButton) findViewById(R.id.rdo_tab_sns_redpoint);
		circleRadioButton = (RadioButton) findViewById(R.id.rdb_quanzi);
		tabRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						LogUtil.log("--->", "onCheckedChanged");
						switch (checkedId) {
						case R.id.rdb_quanzi:
							LogUtil.log("--->", "quznzi");
							viewPager.setCurrentItem(0, false);
							tabRadioGroup
									.setBackgroundResource(R.drawable.circle_top_bar_left);
							redPointLayout.setVisibility(View.GONE);
							msgRadioButton.setVisibility(View.VISIBLE);
							((MessageCenterView) messageCenterView).hideInput();
							break;
						case R.id.rdb_msg:
							selectMsgTab(true);
							LogUtil.log("--->", "rdb_msg");
							break;
						}
					}
				});

		intentFilter.addAction("action_pull_msg");
		
		SchemeInfoEntity info = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
		boolean isMsgBtnClicked = getIntent().getBooleanExtra("ismsg", false);
		if (info != null) {
			if (isMsgBtnClicked) {
				tabRadioGroup.check(R.id.rdb_msg);
				
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "2");
					AnalyticsUtil.trackEventWithHash(DailyNew.appContext,
							"forum_from_notice", map);
			} else {
				tabRadioGroup.check(R.id.rdb_quanzi);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "1");
					AnalyticsUtil.trackEventWithHash(DailyNew.appContext,
							"forum_from_notice", map);
			}
			
		}else{
			if (isMsgBtnClicked) {
				tabRadioGroup.check(R.id.rdb_msg);
			} else {
				tabRadioGroup.check(R.id.rdb_quanzi);
			}
		}

		ImageButton backImgbtn = (ImageButton) findViewById(R.id.common_left_button);
		backImgbtn.setVisibility(View.VISIBLE);
		backImgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		startTracking("click");
	}

	private void selectMsgTab(boolean refreshMessages) {
		((MessageCenterView) messageCenterView).hideInput();
		if (UserAccountStore.isLoggedIn()) {
			tabRadioGroup
					.setBackgroundResource(R.drawable.circle_top_bar_right);
			tabRadioGroup.check(R.id.rdb_msg);
			viewPager.setCurrentItem(1, false);
			if (refreshMessages) {
				((MessageCenterView) messageCenterView).refresh();
			}
		} else {
			tabRadioGroup.check(R.id.rdb_quanzi);
			MyLoginActivity.positionListener = new OnItemPositionListener() {

				@Override
				public void onPositionChanged(int cur) {
					if (cur == 0) {
						LogUtil.log("--rdb_msg---->", cur + "---");
					} else {
						LogUtil.log("--rdb_msg---->", cur + "---");
						tabRadioGroup.check(R.id.rdb_msg);
						tabRadioGroup
								.setBackgroundResource(R.drawable.circle_top_bar_right);
						viewPager.setCurrentItem(1, false);
						((MessageCenterView) messageCenterView).refresh();
					}
				}
			};

			startActivity(new Intent(TabCircleSchemeActivity.this,
					MyLoginActivity.class));
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
	}

	

	@Override
	protected void onDestroy() {
		Log.e(logTag + "-", "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.log("onKeyDown", "--->" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean hideInput = ((MessageCenterView) messageCenterView)
					.hideInputIfShown();
			if (hideInput) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(pullReceiver, intentFilter);
		PullScheduler.requestBroadcasts(0);
		
		circleListView.reload();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(pullReceiver);
		reportReadTime(System.currentTimeMillis() / 1000);
	}

	private class SchemeTabPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private String openType;// 打开方式
	private long startTime = 0;// 起始的时间戳
	private String sessionData = "";
	private String placeholderC = "";


	public void startTracking(String openType) {
		startTime = System.currentTimeMillis() / 1000;
		circleListView.setStartPos(Long.MAX_VALUE);
		circleListView.setEndPos(Long.MIN_VALUE);
		this.openType = openType;
	}

	public void reportReadTime(long endtime) {
		String url = DailyNew.serverUrl + "/api/readtimeStats";
		url += "?jcnappid=" + PrefsUtil.get("Member-miei", "")
				+ "&jcnuserid=" + PrefsUtil.get("Member-jcnuserid", "")
				+ "&longitude=" + PrefsUtil.get("Location_Longitude", "")
				+ "&latitude=" + PrefsUtil.get("Location_Latitude", "")
				+ "&openType=" + openType + "&startTime="
				+ startTime + "&endTime=" + endtime;
		url += "&startItemId=" + circleListView.getStartItemId()
				+ "&endItemId=" + circleListView.getEndItemId();
		url = UrlUtil.appendSession(url, "groups", sessionData);
		Log.e("---SERVER_SNS_URL--", url + "");

		HeadersJsonRequest jsonReq = new HeadersJsonRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handleStats(response);
					}

					public void handleStats(JSONObject json) {
						if (json != null) {
							Log.e("-readtimeStats--", json + "");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("---volleyError--", arg0 + "");
					}
				});

		PhotoUploader.addRequest(jsonReq, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/**
		 * 圈子消息页面，删除一条系统消息，为刷新页面时作判断
		 */
		if (resultCode == RESULT_OK && requestCode == 100) {
			int pos = data.getIntExtra("pos", -1);
			((MessageCenterView) messageCenterView).removeSysMessage(pos);
		}

		if (requestCode == 200) {
			if (CircleListActivity.msgState.equals("1")) {
				tabRadioGroup.check(R.id.rdb_msg);
				CircleListActivity.msgState = "0";
				tabRadioGroup
						.setBackgroundResource(R.drawable.circle_top_bar_right);
				viewPager.setCurrentItem(1, false);
				((MessageCenterView) messageCenterView).refresh();
				startTracking("return");
			}
		}
		LogUtil.log("-TabCircleActivity-->", "onActivityResult");
	}

}
