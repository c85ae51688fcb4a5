/*
 * Hosts five child screens in a TabHost and drives them from a radio-button bar instead of the
 * usual tab indicators. Tabs can be selected in two ways: the radio listener reacts to taps, and
 * TabSwitchReceiver reacts to broadcasts from elsewhere in the app. Both paths write the static
 * currentTab, call tabHost.setCurrentTab, and then call updateTabStyles, which restyles the bar,
 * clears pending red corners and logs a nav_click event. onCreate also decides whether to offer an
 * app update, forwards link and notification launches, tracks foreground and background changes,
 * and reschedules the SNS pull. A double back press within two seconds closes every stacked
 * activity.
 */
package cn.j.guang.ui.activity;

import android.app.DownloadManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.data.StatsReporter;
import cn.zendador.download.DownLoadReceiver;
import cn.zendador.download.DownloadHelper;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.NotifyEntity;
import cn.j.guang.entity.StartConfigEntity;
import cn.j.guang.push.PetPushMessageReceiver;
import cn.j.guang.service.PullScheduler;
import cn.j.guang.service.SnsPullService;
import cn.zendador.ui.util.ForegroundMonitor;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.DeviceUtil;
import cn.zendador.ui.util.PointHolder;
import cn.zendador.ui.util.ChannelUtil;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.jalranix.sdk.android.TtgConfig;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.library.ui.manager.ActivityStack;
import com.library.util.PrefsUtil;
import com.library.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity {

	/**
	 * Index into the TabHost in addTab order: 0 new, 1 search, 2 shiyi, 3 sns, 4 my. Being static,
	 * it outlives this instance, but initTabs resets it to 0 on every create.
	 */
	public static int currentTab = 0;
	public static boolean isTabVisible = false;
	public static boolean exitPending = false;
	/**
	 * Broadcast intents whose actions match the filter built in initIntentsAndReceiver. Sending
	 * one, as onNewIntent does with newTabIntent, switches this activity to that tab. Those
	 * assigned there stay null until onCreate runs.
	 */
	public static Intent newTabIntent = null;
	public static Intent searchTabIntent = null;
	public static Intent shiyiTabIntent = null;
	public static Intent snsTabIntent = null;
	public static Intent myTabIntent = null;
	public static Intent hiddenTabIntent = null;

	RadioGroup tabRadioGroup = null;
	RadioButton newTabButton = null;
	RadioButton searchTabButton = null;
	RadioButton shiyiTabButton = null;
	RadioButton myTabButton = null;
	RadioButton snsTabButton = null;
	TabHost tabHost = null;
	/**
	 * The two red-point views stand in for the shiyi and sns buttons while the start config
	 * reports a pending red corner for that tab.
	 */
	private RelativeLayout shiyiRedPoint = null;
	private View bbsRedPoint = null;
	/**
	 * Stays true for 2000 ms after the first back press; a second press inside that window exits
	 * the app.
	 */
	boolean backPressed = false;
	private BroadcastReceiver tabSwitchReceiver = null;

	private ForegroundMonitor foregroundMonitor;
	private long lastBackPressTime = 0;
	private ConnectivityManager connectivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Installed before the rest of setup, so exceptions from later steps on threads without
		// their own handler reach it.
		Thread.setDefaultUncaughtExceptionHandler(DailyNew.crashHandler);
		LogUtil.log("MainTabActivity", "oncreate");
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
		DeviceUtil.initHashes();
		// The receiver is registered before the views exist. This works because broadcasts are
		// delivered on the main thread, so onReceive cannot run until onCreate has returned and
		// initTabs has looked up the buttons.
		initIntentsAndReceiver();
		LogUtil.log("---dev---", ScreenUtil.getScreenWidth() + "--" + ScreenUtil.getScreenHeight() + "--"
				+ ScreenUtil.getDensity() + "---" + ScreenUtil.getDensityDpi());

		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		setContentView(View.inflate(this, R.layout.activity_maintab, null));
		// initTabs must run before bindListeners, which attaches listeners to tabRadioGroup and
		// shiyiRedPoint found here.
		initTabs();
		bindListeners();

		StartConfigEntity.VersionUpadte updateInfo = StartConfigManager
				.getVersionUpdate();
		// The start-config dialog is shown unless shouldStartUpdate finds an earlier update
		// download still running.
		if (shouldStartUpdate(updateInfo)) {
			StartConfigManager.showVersionUpdateDialog(this, updateInfo);
		}
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				LogUtil.log("updateumeng", updateStatus + "---" + updateInfo);
				// Only status 0 with a non-null response sets the app-wide hasUmengUpdate flag;
				// every other status is ignored.
				switch (updateStatus) {
				case 0: // has update
					if (updateInfo == null)
						return;
					DailyNew.hasUmengUpdate = true;
					break;
				}
			}
		});
		UmengUpdateAgent.setDeltaUpdate(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		// The key includes the running version name, so a force flag applies to one version only.
		// The value 1 forces the update, and anything else, including the default 0, runs the
		// normal update check.
		int forceUpdateVersion = PrefsUtil.getInt("force_update_version_"
				+ DailyNew.versionName, 0);
		LogUtil.log("forceUpdateVersion", "-->" + forceUpdateVersion);
		if (forceUpdateVersion == 1) {
			UmengUpdateAgent.forceUpdate(this);
			UmengUpdateAgent
					.setDialogListener(new UmengDialogButtonListener() {

						@Override
						public void onClick(int action) {
							// Any button other than action 5 finishes this activity and every
							// stacked activity, so the app cannot be used without taking the
							// forced update.
							switch (action) {
							case 5: // update chosen, keep the app open
								break;
							default:
								MainTabActivity.this.finish();
								ActivityStack.getInstance().finishAll();
								break;
							}
						}
					});
		} else {
			UmengUpdateAgent.update(this);
		}

		tabHost.setCurrentTab(currentTab);
		updateTabStyles();
		// Only launches that carry a non-empty scheme, such as those from a link, are forwarded to
		// handleSchemeIntent.
		if (getIntent().getScheme() != null
				&& !"".equals(getIntent().getScheme())) {
			handleSchemeIntent(getIntent());
		}
		handleNotifyClick();
		// 监听前后台切换
		foregroundMonitor = new ForegroundMonitor(this);
		foregroundMonitor.setListener(new ForegroundMonitor.Listener() {
			@Override
			public void onBackground() {
				PrefsUtil.putBoolean("apptoback", true);
				// 第一次启动且安装类型为0时切到后台
				if (PrefsUtil.getInt("app_start_times", Integer.valueOf(0)) == 1
						&& PrefsUtil.getInt("adinstallType", Integer.valueOf(-1)) == 0)
					DownLoadReceiver.showInstallDialog();
			}

			@Override
			public void onForeground() {
				PrefsUtil.putBoolean("apptoback", true);
			}
		});
		foregroundMonitor.startMonitoring();
		// Any earlier schedule for SnsPullService is cancelled before a new one is set; onDestroy
		// cancels it again.
		PullScheduler.cancelPull(this, SnsPullService.class);
		PullScheduler.schedulePull(this, SnsPullService.class);

	}

	/**
	 * Returns false in one case only: the in-progress flag is set, the saved download is
	 * STATUS_RUNNING, and updateType is not 2 (a null updateInfo also counts). Example: flag true,
	 * status running, updateType 1 gives false. Status <= 0, updateType 2, or any other status
	 * clears the flag and returns true. With the flag unset, the result is true.
	 */
	private boolean shouldStartUpdate(StartConfigEntity.VersionUpadte updateInfo) {
		boolean shouldUpdate = true;
		if (PrefsUtil.getBoolean("sp_versionupdate_notice_isupdating", false)) {
			int status = DownloadHelper.queryDownloadStatus(this, PrefsUtil
					.getLong("sp_versionupdate_notice_id", Long.valueOf(-1)));
			if (status <= 0) {
				PrefsUtil.putBoolean("sp_versionupdate_notice_isupdating", false);
				shouldUpdate = true;
			} else {
				if (updateInfo != null
						&& updateInfo.updateType == 2) {
					PrefsUtil.putBoolean("sp_versionupdate_notice_isupdating", false);
					shouldUpdate = true;
				} else {
					if (DownloadManager.STATUS_RUNNING == status) {
						shouldUpdate = false;
					} else {
						PrefsUtil.putBoolean("sp_versionupdate_notice_isupdating", false);
						shouldUpdate = true;
					}
				}
			}
		} else {
			shouldUpdate = true;
		}
		return shouldUpdate;
	}

	/**
	 * Reads the JSON payload under "notify-intent" and reports the click. OP "Detail" opens
	 * DetailActivity with the ID, and OP "Scheme" views the SC URI. Any other OP is only reported.
	 * Malformed JSON is logged and sent to analytics without opening anything.
	 */
	public void handleNotifyClick() {
		String gsonStr = getIntent().getStringExtra("notify-intent");
		if (gsonStr != null && !"".equals(gsonStr)) {
			try {
				Gson gson = new Gson();
				NotifyEntity entity = gson.fromJson(gsonStr, NotifyEntity.class);
				if (entity != null) {
					StatsReporter.reportClick(entity.TP, entity.ID,
							ActionFrom.Notice);
					if ("Detail".equals(entity.OP)) {
						Intent intent = new Intent();
						intent.setClass(this, DetailActivity.class);
						intent.putExtra("detail-intent", entity.ID);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if ("Scheme".equals(entity.OP)) {
						String urlStr = entity.SC;
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(urlStr));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				MobclickAgent.reportError(this,
						"dealNotifyClick and Message is : " + gsonStr);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.log("MainTabActivity", "onNewIntent");
		// When the home-reset preference is set, re-entering through a new intent broadcasts
		// newTabIntent, which returns the bar to tab 0 through TabSwitchReceiver.
		if (PrefsUtil.getBoolean("home-reset", false) && DailyNew.appContext != null) {
			DailyNew.appContext.sendBroadcast(newTabIntent);
		}
	}

	@Override
	protected void onResume() {
		LogUtil.log("MainTabActivity", "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pending transition is applied only when both animation ids are non-zero, and it is
		// reset afterwards so it is used once.
		if (PointHolder.enterAnim != 0 && PointHolder.exitAnim != 0) {
			overridePendingTransition(PointHolder.enterAnim, PointHolder.exitAnim);
			PointHolder.reset();
		}
	}

	/**
	 * 处理从Scheme启动的Intent
	 */
	public void handleSchemeIntent(Intent intent) {
		String scheme = intent.getScheme();
		String strUri = intent.getDataString();
		if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(strUri)) {
			// The incoming intent is retargeted to TimelineListActivity while keeping its scheme
			// and data. This changes the very Intent object passed in, which onCreate takes from
			// getIntent().
			intent.setClass(getApplicationContext(),
					TimelineListActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Type 1 and type 2 each select their own pid; every other value, including 0, selects the
	 * default pid.
	 */
	private void changeTtgPid(int type) {
		LogUtil.log("changeTTGPid", type + "");
		// type=0默认的pid
		if (type == 1) {
			TtgConfig.sPid = 67694921;
		} else if (type == 2) {
			TtgConfig.sPid = 67714292;
		} else {
			TtgConfig.sPid = 67692856;
		}
	}

	public void initTabs() {
		tabHost = getTabHost();
		LogUtil.log("-----------------s>",
				"" + new Intent(DailyNew.appContext, PetPushMessageReceiver.class).toURI());

		// Indicators are empty because the radio bar acts as the tab strip. The addTab order below
		// fixes the index each currentTab value refers to.
		TabSpec spec1 = tabHost.newTabSpec("tab new").setIndicator("")
				.setContent(new Intent(this, TabDailyNewActivity.class));
		TabSpec spec2 = tabHost.newTabSpec("tab search").setIndicator("")
				.setContent(new Intent(this, TTGActivity.class));
		TabSpec spec3 = tabHost.newTabSpec("tab shiyi").setIndicator("")
				.setContent(new Intent(this, TabShiyiActivity.class));
		TabSpec spec4 = tabHost.newTabSpec("tab sns").setIndicator("")
				.setContent(new Intent(this, TabCircleActivity.class));
		TabSpec spec5 = tabHost.newTabSpec("tab my").setIndicator("")
				.setContent(new Intent(this, TabMyActivity.class));

		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		tabHost.addTab(spec3);
		tabHost.addTab(spec4);
		tabHost.addTab(spec5);

		tabRadioGroup = (RadioGroup) findViewById(R.id.rap_tab_radiogroup);
		newTabButton = (RadioButton) findViewById(R.id.rdo_tab_new);
		searchTabButton = (RadioButton) findViewById(R.id.rdo_tab_search);
		shiyiTabButton = (RadioButton) findViewById(R.id.rdo_tab_shiyi);
		myTabButton = (RadioButton) findViewById(R.id.rdo_tab_my);
		snsTabButton = (RadioButton) findViewById(R.id.rdo_tab_sns);
		snsTabButton.setVisibility(View.VISIBLE);
		shiyiRedPoint = (RelativeLayout) findViewById(R.id.layout_common_tab_shiyiredpoint);
		bbsRedPoint = findViewById(R.id.rdo_tab_sns_redpoint);
		// Starts at tab 0 whatever currentTab held before.
		currentTab = 0;
		tabHost.setCurrentTab(currentTab);
		// The checked-change listener is not attached yet, so no callback fires here;
		// updateTabStyles is therefore called explicitly.
		tabRadioGroup.clearCheck();
		newTabButton.setChecked(true);
		updateTabStyles();

		ChannelUtil.registerChannel();
		// A pending red corner hides the real button behind its red point. Tapping the point, or
		// entering the tab in updateTabStyles, restores the button.
		if (StartConfigManager.hasRedCorner("Dressing")) {
			shiyiRedPoint.setVisibility(View.VISIBLE);
			shiyiTabButton.setVisibility(View.GONE);
		}
		if (StartConfigManager.hasRedCorner("Bbs")) {
			bbsRedPoint.setVisibility(View.VISIBLE);
			snsTabButton.setVisibility(View.GONE);
		}
	}

	public void bindListeners() {
		tabRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Checking the sns red-point id also selects tab 3.
						switch (checkedId) {
						case R.id.rdo_tab_new:
							currentTab = 0;
							break;
						case R.id.rdo_tab_shiyi:
							currentTab = 2;
							break;
						case R.id.rdo_tab_search:
							currentTab = 1;

							// Choosing search by hand always resets the pid to the default one.
							changeTtgPid(0);
							break;
						case R.id.rdo_tab_sns:
						case R.id.rdo_tab_sns_redpoint:
							currentTab = 3;

							break;
						case R.id.rdo_tab_my:
							currentTab = 4;
							break;
						// clearCheck reports id -1 and lands here, which leaves currentTab
						// unchanged. Example: on tab 4, clearCheck re-selects tab 4 and restyles
						// before the new button is checked.
						default:
							break;
						}

						tabHost.setCurrentTab(currentTab);
						updateTabStyles();
					}
				});

		// Swaps the red point back to the real shiyi button and checks it; the listener then
		// selects tab 2, where updateTabStyles marks the red corner clicked.
		shiyiRedPoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.log("--------------", "-=====================");
				shiyiRedPoint.setVisibility(View.GONE);
				shiyiTabButton.setVisibility(View.VISIBLE);
				tabRadioGroup.check(R.id.rdo_tab_shiyi);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.log("back", "-----------");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.log("back", "-----------");
			// The first press shows the toast and consumes the key. A background thread clears the
			// flag after 2000 ms, so a second press counts only inside that window.
			if (!backPressed) {
				Toast.makeText(getApplicationContext(),
						"再按一次退出" + getString(R.string.app_name),
						Toast.LENGTH_SHORT).show();
				backPressed = true;
				new Thread() {
					public void run() {
						try {
							sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						backPressed = false;
					}
				}.start();
				return true;
			} else {
				PrefsUtil.putBoolean("app_running", false);
				if (foregroundMonitor != null) {
					foregroundMonitor.stopMonitoring();
				}
				// 第一次启动且安装类型为0时退出
				if (PrefsUtil.getInt("app_start_times", Integer.valueOf(0)) == 1
						&& PrefsUtil.getInt("adinstallType", Integer.valueOf(-1)) == 0)
					DownLoadReceiver.showInstallDialog();
				// After every stacked activity is finished, the key still falls through to the
				// default back handling below.
				ActivityStack.getInstance().finishAll();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Because super is not called, view and tab state are not saved; a recreated activity starts
	 * again from tab 0 in initTabs.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Intentionally saves no instance state
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PullScheduler.cancelPull(this, SnsPullService.class);
		// Matches the registerReceiver call in initIntentsAndReceiver made during onCreate.
		unregisterReceiver(tabSwitchReceiver);
		ActivityStack.getInstance().removeActivity(this);

	}

	/**
	 * Builds one broadcast intent per tab and registers a receiver for those five actions, plus
	 * maintabhidden, which only toggles the bar.
	 */
	public void initIntentsAndReceiver() {
		newTabIntent = new Intent();
		newTabIntent.setAction("cn.j.guang.tabnew");
		searchTabIntent = new Intent();
		searchTabIntent.setAction("cn.j.guang.tabsearch");
		shiyiTabIntent = new Intent();
		shiyiTabIntent.setAction("cn.j.guang.tabshiyi");
		snsTabIntent = new Intent();
		snsTabIntent.setAction("cn.j.guang.tabsns");
		myTabIntent = new Intent();
		myTabIntent.setAction("cn.j.guang.tabmy");
		tabSwitchReceiver = new TabSwitchReceiver();
		IntentFilter tabFilter = new IntentFilter();
		tabFilter.addAction("cn.j.guang.tabnew");
		tabFilter.addAction("cn.j.guang.tabsearch");
		tabFilter.addAction("cn.j.guang.tabshiyi");
		tabFilter.addAction("cn.j.guang.tabmy");
		tabFilter.addAction("cn.j.guang.tabsns");
		tabFilter.addAction("cn.j.guang.maintabhidden");
		registerReceiver(tabSwitchReceiver, tabFilter);
	}

	/**
	 * The current tab is drawn at alpha 255 in white and the others at alpha 150 in white_50.
	 * Index 1 of getCompoundDrawables is the top drawable, so each button needs a drawableTop or
	 * these calls throw. A currentTab outside 0 to 4 restyles nothing and logs an empty map.
	 */
	public void updateTabStyles() {
		HashMap<String, String> map = new HashMap<String, String>();
		switch (currentTab) {
		case 0:
			newTabButton.getCompoundDrawables()[1].setAlpha(255);
			newTabButton.setTextColor(getResources().getColor(R.color.white));
			searchTabButton.getCompoundDrawables()[1].setAlpha(150);
			searchTabButton.setTextColor(getResources().getColor(
					R.color.white_50));
			shiyiTabButton.getCompoundDrawables()[1].setAlpha(150);
			shiyiTabButton.setTextColor(getResources().getColor(
					R.color.white_50));
			snsTabButton.getCompoundDrawables()[1].setAlpha(150);
			snsTabButton.setTextColor(getResources().getColor(R.color.white_50));
			myTabButton.getCompoundDrawables()[1].setAlpha(150);
			myTabButton.setTextColor(getResources().getColor(R.color.white_50));
			map.put("type", "New");
			break;
		case 1:
			newTabButton.getCompoundDrawables()[1].setAlpha(150);
			newTabButton.setTextColor(getResources().getColor(
					R.color.white_50));
			searchTabButton.getCompoundDrawables()[1].setAlpha(255);
			searchTabButton.setTextColor(getResources().getColor(R.color.white));
			shiyiTabButton.getCompoundDrawables()[1].setAlpha(150);
			shiyiTabButton.setTextColor(getResources().getColor(
					R.color.white_50));
			snsTabButton.getCompoundDrawables()[1].setAlpha(150);
			snsTabButton.setTextColor(getResources().getColor(R.color.white_50));
			myTabButton.getCompoundDrawables()[1].setAlpha(150);
			myTabButton.setTextColor(getResources().getColor(R.color.white_50));
			map.put("type", "Search");
			break;
		case 2:
			newTabButton.getCompoundDrawables()[1].setAlpha(150);
			newTabButton.setTextColor(getResources().getColor(
					R.color.white_50));
			searchTabButton.getCompoundDrawables()[1].setAlpha(150);
			searchTabButton.setTextColor(getResources().getColor(
					R.color.white_50));
			shiyiTabButton.getCompoundDrawables()[1].setAlpha(255);
			shiyiTabButton
					.setTextColor(getResources().getColor(R.color.white));
			snsTabButton.getCompoundDrawables()[1].setAlpha(150);
			snsTabButton.setTextColor(getResources().getColor(R.color.white_50));
			myTabButton.getCompoundDrawables()[1].setAlpha(150);
			myTabButton.setTextColor(getResources().getColor(R.color.white_50));
			map.put("type", "Dressing");
			// The Dressing red corner is marked clicked only once: the next visit finds none, and
			// the real button stays visible.
			if (StartConfigManager
					.hasRedCorner("Dressing")) {
				LogUtil.log("----hongdian ", "--dismiss redpoint");
				StartConfigManager
						.markRedCornerClicked("Dressing");
				shiyiRedPoint.setVisibility(View.GONE);
				shiyiTabButton.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			newTabButton.getCompoundDrawables()[1].setAlpha(150);
			newTabButton.setTextColor(getResources().getColor(
					R.color.white_50));
			searchTabButton.getCompoundDrawables()[1].setAlpha(150);
			searchTabButton.setTextColor(getResources().getColor(
					R.color.white_50));
			shiyiTabButton.getCompoundDrawables()[1].setAlpha(150);
			shiyiTabButton.setTextColor(getResources().getColor(
					R.color.white_50));
			snsTabButton.getCompoundDrawables()[1].setAlpha(255);
			snsTabButton.setTextColor(getResources().getColor(R.color.white));
			myTabButton.getCompoundDrawables()[1].setAlpha(150);
			myTabButton.setTextColor(getResources().getColor(R.color.white_50));
			map.put("type", "Bbs");
			// Same one-time clearing as tab 2, applied to the Bbs red corner and the sns button.
			if (StartConfigManager.hasRedCorner("Bbs")) {
				LogUtil.log("----hongdian ", "--dismiss redpoint");
				StartConfigManager.markRedCornerClicked("Bbs");
				bbsRedPoint.setVisibility(View.GONE);
				snsTabButton.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			newTabButton.getCompoundDrawables()[1].setAlpha(150);
			newTabButton.setTextColor(getResources().getColor(
					R.color.white_50));
			searchTabButton.getCompoundDrawables()[1].setAlpha(150);
			searchTabButton.setTextColor(getResources().getColor(
					R.color.white_50));
			shiyiTabButton.getCompoundDrawables()[1].setAlpha(150);
			shiyiTabButton.setTextColor(getResources().getColor(
					R.color.white_50));
			snsTabButton.getCompoundDrawables()[1].setAlpha(150);
			snsTabButton.setTextColor(getResources().getColor(R.color.white_50));
			myTabButton.getCompoundDrawables()[1].setAlpha(255);
			myTabButton.setTextColor(getResources().getColor(R.color.white));
			map.put("type", "My");
			break;
		default:
			break;
		}
		// Every call logs a nav_click, including repeated calls for the same tab, tagged with the
		// type chosen above.
		AnalyticsUtil.trackEventWithHash(getApplicationContext(), "nav_click",
				map);

	}

	private class TabSwitchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A hide or show broadcast only changes the bar's visibility; a missing extra means
			// visible. It returns without touching the tab.
			if (intent.getAction()
					.equals("cn.j.guang.maintabhidden")) {
				LogUtil.log(
						"onReceive",
						"ActionGoBroadcast ACTION_HIDDEN_MAINTAB "
								+ intent.getBooleanExtra("maintabvisible", true));
				if (intent.getBooleanExtra("maintabvisible", true)) {
					tabRadioGroup.setVisibility(View.VISIBLE);
				} else {
					tabRadioGroup.setVisibility(View.GONE);
				}
				return;
			}
			// Clearing first makes sure setChecked changes state even when that button is already
			// checked, so the listener fires. Any tab broadcast also makes a hidden bar visible
			// again.
			tabRadioGroup.clearCheck();
			tabRadioGroup.setVisibility(View.VISIBLE);
			if (intent.getAction().equals("cn.j.guang.tabnew")) {
				LogUtil.log("--------------------------", "tab1");
				currentTab = 0;
				newTabButton.setChecked(true);
			} else if (intent.getAction().equals("cn.j.guang.tabsearch")) {
				LogUtil.log("--------------------------", "tab2");
				currentTab = 1;
				searchTabButton.setChecked(true);
				String type = intent.getStringExtra("type");
				if (!TextUtils.isEmpty(type)) {
					// The type extra must be a numeric string, since parseInt throws
					// NumberFormatException otherwise; "1" selects the type-1 pid.
					changeTtgPid(Integer.parseInt(type));
				}
			} else if (intent.getAction().equals("cn.j.guang.tabshiyi")) {
				LogUtil.log("--------------------------", "tab3");
				currentTab = 2;
				shiyiTabButton.setChecked(true);
			} else if (intent.getAction().equals("cn.j.guang.tabsns")) {
				LogUtil.log("--------------------------", "tab4");
				currentTab = 3;
				snsTabButton.setChecked(true);
			} else if (intent.getAction().equals("cn.j.guang.tabmy")) {
				LogUtil.log("--------------------------", "tab5");
				currentTab = 4;
				myTabButton.setChecked(true);
			}

			// The broadcast path selects and restyles directly, in addition to whatever the
			// listener did on setChecked.
			tabHost.setCurrentTab(currentTab);
			updateTabStyles();
		}

	}

}
