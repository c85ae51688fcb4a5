/*
 * Abstract base for the app's screens that carries shared lifecycle work. onCreate installs the
 * crash handler, registers with AppActivityManager and reads request extras. onResume and onPause
 * report to MobclickAgent and register and unregister pullReceiver, which shows a top toast for
 * pushed beans unless sKeyboardShown is set. setContentView runs the subclass hooks and caches the
 * title bar, and further helpers cover the title bar, bottom tabs that broadcast tab actions,
 * WebView cookie syncing, push registration and result dialogs. The static fields are shared by
 * every instance in the process.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.entity.SchemeInfoEntity;
import cn.j.guang.entity.sns.PullEntity;
import cn.j.guang.net.RequestManager;
import cn.j.guang.push.PushStateUtil;
import cn.j.guang.push.XiaoMiPushMessageReceiver;
import cn.j.guang.weibo.WeiboShareHelper;
import cn.zendador.ui.util.ActivityUtil;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.TopToastUtil;
import cn.zendador.ui.util.UrlUtil;

import com.baidu.android.pushservice.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;
import com.library.ui.manager.AppActivityManager;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Shared by all screens; reset in onCreate and onDestroy, and while it is true pullReceiver
	 * suppresses top toasts.
	 */
	public static boolean sKeyboardShown = false;
	/**
	 * Created at most once per process by registerXiaomiPush and then reused.
	 */
	private static XiaoMiPushMessageReceiver.PushRegistrar pushRegistrar = null;

	protected abstract void initData();

	protected abstract void initViews();

	protected abstract void initListeners();

	protected final String SCHEME_INTENT_KEY = "scheme-intent";
	protected final String SCHEME_URL_KEY = "scheme-activity-main-url";
	protected LinearLayout titleLayout;
	private boolean isResumed = false;
	private float touchStartX = 0;
	private float touchStartY = 0;
	public String requestFrom = "";
	public String sessionData = "";
	public String schemeUrl = "";
	public boolean needsReload;

	/**
	 * Gets its single action, action_pull_service, in onCreate and is used by the register and
	 * unregister pair in onResume and onPause.
	 */
	private IntentFilter pullFilter = new IntentFilter();
	private final String TAG = "BASEACTIVITY";
	
	//管理activity
	private static List<Activity> activityStack = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every onCreate and replaces the process-wide default uncaught-exception handler
		// with the app's crash handler.
		Thread.setDefaultUncaughtExceptionHandler(DailyNew.crashHandler);
		ShareHelper.shareStatus = 0;
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
		AppActivityManager.getInstance().addActivity(this);
		pullFilter.addAction("action_pull_service");
		sKeyboardShown = false;
		
		// Both fields become null when the extras are absent, which replaces their empty-string
		// defaults.
		requestFrom = getIntent().getStringExtra("request_from");
		sessionData = getIntent().getStringExtra("sessionData");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// titleLayout stays null until setContentView finds common_title_layout; when it is
		// present, the title bar plays its top animation on every resume.
		if (titleLayout != null) {
			isResumed = false;
			ActivityUtil.playTopAnimation(titleLayout, R.anim.push_top_out, R.anim.push_top_in, true);
		}
		PrefsUtil.putBoolean("apptoback", false);
		// Registered here and unregistered in onPause, so the receiver fires only while the screen
		// is in the foreground; the pair must stay balanced, because unregistering a receiver that
		// is not registered throws.
		registerReceiver(pullReceiver, pullFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending network requests and uploads for this activity through RequestManager so
		// that their callbacks do not reach a destroyed screen.
		RequestManager.cancelRequests(this);
		RequestManager.cancelUploads(this);
		// 从管理类里删除
		AppActivityManager.getInstance().removeActivity(this);
		sKeyboardShown = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Applies the reverse slide, mirroring the transition set in onCreate.
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
		MobclickAgent.onPause(this);
		unregisterReceiver(pullReceiver);
	}

	/**
	 * 在子类setContentView中调用
	 * 
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The hooks run right after inflation, so subclasses can find views in initViews;
		// titleLayout is looked up only after them and is still unset while they run.
		super.setContentView(layoutResID);
		initViews();
		initData();
		initListeners();

		titleLayout = (LinearLayout) findViewById(R.id.common_title_layout);
	}

	/**
	 * 统计网络性能: 失败或耗时超过3秒/10秒时上报
	 * 
	 * @param key 保存请求开始时间的key
	 */
	public static void reportHttpPerformance(String key, Exception e) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("network_types", NetworkUtil.getNetworkType(DailyNew.appContext));
		if (e != null) {
			AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "CheckHttpPerformance_failed", paras);
		} else {
			// Elapsed time is now minus the start stored under key. For example, 4500 ms goes to
			// the 3_10 event, 12000 ms goes to the 10 event, and 2000 ms is not reported. A
			// missing key gives a start of 0, so the elapsed value is huge and lands in the
			// 10-second event.
			long endTime = new Date().getTime();
			long startTime = PrefsUtil.getLong(key, 0L);

			if (endTime - startTime >= 3000 && endTime - startTime < 10000) {
				AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "CheckHttpPerformance_3_10", paras);
			}
			if (endTime - startTime >= 10000) {
				AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "CheckHttpPerformance_10", paras);
			}
		}
	}

	protected void initTitleLayout() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.common_title_layout);
	}

	/**
	 * The title helpers look up fixed ids in the current layout, so they assume the layout
	 * includes the common title bar; each one makes its view visible only when called.
	 */
	protected void setTitleText(String title) {
		TextView titleText = (TextView) findViewById(R.id.common_title_txt);
		titleText.setText(title);
	}

	protected void setTitleLeftClick(final View.OnClickListener click) {
		LinearLayout titleBtn = (LinearLayout) findViewById(R.id.common_title_left_layout);
		titleBtn.setVisibility(View.VISIBLE);
		titleBtn.setOnClickListener(click);
	}

	protected void setTitleBackClick(final View.OnClickListener click) {
		View backBtn = findViewById(R.id.common_title_btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(click);
	}

	// icon:刷新按钮
	protected void setTitleRefreshClick(final View.OnClickListener click) {
		// The icon and its container are both made visible, but the listener goes on the
		// container, so the whole area responds to clicks.
		View rightButton = findViewById(R.id.common_right_button);
		rightButton.setBackgroundResource(R.drawable.common_refresh);
		rightButton.setVisibility(View.VISIBLE);
		LinearLayout rightBtn = (LinearLayout) findViewById(R.id.common_title_right_layout);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(click);
	}

	// text:编辑
	protected void setTitleRightText(final View.OnClickListener click, String text) {
		// 设置右边按钮文字
		TextView tv = (TextView) findViewById(R.id.common_right_text);
		tv.setText(text);
		LinearLayout rightTextBtn = (LinearLayout) findViewById(R.id.common_title_right_layout_text);
		rightTextBtn.setVisibility(View.VISIBLE);
		rightTextBtn.setOnClickListener(click);
	}

	protected void setTitleBuyClick(final View.OnClickListener click) {
		View chatBtn = findViewById(R.id.common_right_buy_layout_button);
		chatBtn.setVisibility(View.VISIBLE);
		chatBtn.setOnClickListener(click);
	}

	protected void openInBrowser(String url) {
		// FLAG_ACTIVITY_CLEAR_TOP is added before the URL is handed to whatever app handles
		// ACTION_VIEW.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	protected SchemeInfoEntity getSchemeInfo(String type, String url) {
		// 去除url后的/
		if (url.lastIndexOf("/") == url.length() - 1) {
			url = url.substring(0, url.lastIndexOf("/"));
		}
		String referer = "outside_open";
		// Every scheme lookup logs an outside_open event before parsing.
		AnalyticsUtil.trackEvent(getApplicationContext(), referer);

		SchemeInfoEntity entity = UrlUtil.parseScheme(type, url);
		return entity;
	}
	
	protected String getUrlParam(String params,String key){
		String param="";
		// Splits on "&" and splits each pair only at its first "=", so values may contain "=". The
		// value is URL-decoded as UTF-8. If the key repeats, the last match wins; a missing key,
		// or a pair with no "=", yields "".
		String[] ps = params.split("&");
		for(int i=0;i<ps.length;i++){
			String[] pair = ps[i].split("=", 2);
			if(pair.length==2 && pair[0].equals(key)){
				try {
					param=URLDecoder.decode(pair[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return param;
	}
	/**
	 * 同步cookie
	 * 
	 * @param needCheckTime
	 * @param webView
	 */
	protected void syncCookieWithPage(boolean needCheckTime, final WebView webView) {
		// checkCKtime 作为刷新周期
		long timeInterval = PrefsUtil.getInt("checkCKtime", 0);
		// checkCKtime is in seconds. A value of 0 or less, or of 31536000 (one year) or more,
		// falls back to 300000 ms (5 minutes); for example, 60 becomes 60000 ms.
		if (timeInterval <= 0 || timeInterval >= 31536000L) {
			timeInterval = 300000L;
		} else {
			timeInterval = timeInterval * 1000;
		}
		// 手动:不做时间间隔的判断
		if (!needCheckTime || (new Date().getTime() - PrefsUtil.getLong("cookie-time", 0L) >= timeInterval)) {
			// With needCheckTime false the sync always runs; otherwise it runs once cookie-time,
			// which onPageFinished writes, is older than the interval. runOnUiThread lets this
			// method be called from a worker thread, since the WebView must be driven on the UI
			// thread.
			StartConfigManager.requestStartConfig();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					initWebView(PrefsUtil.getString("cookiePage", "http://caipiao.m.taobao.com/"), webView);
				}
			});

		}
	}

	protected void initWebView(String url, final WebView webView) {
		// Enables JavaScript and DOM storage, sets a fixed mobile user agent and disables caching.
		// It clears all cookies when clearCK is 1, then loads url; each finished page refreshes
		// the cookie-time that syncCookieWithPage compares against.
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// js的localstorage
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString(
				"Mozilla/5.0 (Linux; U; Android 4.2.2; zh-cn; Nexus One Build/FRF91) AppleWebKit/533.1 "
						+ "(KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		// 设置缓存模式
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		final CookieManager cookieManager = CookieManager.getInstance();

		if (PrefsUtil.getInt("clearCK", 0) == 1) {
			cookieManager.removeAllCookie();
		}
		cookieManager.setAcceptCookie(true);
		webView.setWebViewClient( new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every navigation inside this WebView instead of leaving for an external
				// browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				PrefsUtil.putLong("cookie-time", new Date().getTime());
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Pages with certificate errors are not loaded; cancel aborts the request.
				handler.cancel();
			}
		});
		webView.loadUrl(url);
	}
	
	// 选择底部按钮
		public void selectBottomTab(int tabIndex){
			// Highlights tab tabIndex (0 new, 1 search, 2 shiyi, 3 sns, 4 my). The chosen icon
			// gets alpha 255 and white text, and the other four get alpha 150 and white_50; any
			// other index leaves every tab unchecked. It then swaps in red-dot variants when
			// StartConfigManager reports them and attaches click handlers that broadcast the tab's
			// action and call clearAllActivities.
			RadioGroup rapRadioGroup = (RadioGroup) findViewById(R.id.rap_tab_radiogroup);
			RadioGroup rg = (RadioGroup) findViewById(R.id.rap_tab_radiogroup);
			
			RadioButton btnTabNew = (RadioButton) findViewById(R.id.rdo_tab_new);
			RadioButton btnTabSearch = (RadioButton) findViewById(R.id.rdo_tab_search);
			RadioButton btnTabShiyi = (RadioButton) findViewById(R.id.rdo_tab_shiyi);
			RadioButton btnTabMy = (RadioButton) findViewById(R.id.rdo_tab_my);
			RadioButton btnTabSns = (RadioButton) findViewById(R.id.rdo_tab_sns);
			//先设为所有都没被选
			rg.clearCheck();
			btnTabSns.setVisibility(View.VISIBLE);
			switch (tabIndex) {
			case 0:
				rg.check(R.id.rdo_tab_new);
				btnTabNew.getCompoundDrawables()[1].setAlpha(255);
				btnTabNew.setTextColor(getResources().getColor(R.color.white));
				btnTabSearch.getCompoundDrawables()[1].setAlpha(150);
				btnTabSearch.setTextColor(getResources().getColor(R.color.white_50));
				btnTabShiyi.getCompoundDrawables()[1].setAlpha(150);
				btnTabShiyi.setTextColor(getResources().getColor(R.color.white_50));
				btnTabSns.getCompoundDrawables()[1].setAlpha(150);
				btnTabSns.setTextColor(getResources().getColor(R.color.white_50));
				btnTabMy.getCompoundDrawables()[1].setAlpha(150);
				btnTabMy.setTextColor(getResources().getColor(R.color.white_50));
				break;
			case 1:
				rg.check(R.id.rdo_tab_search);
				btnTabNew.getCompoundDrawables()[1].setAlpha(150);
				btnTabNew.setTextColor(getResources().getColor(R.color.white_50));
				btnTabSearch.getCompoundDrawables()[1].setAlpha(255);
				btnTabSearch.setTextColor(getResources().getColor(R.color.white));
				btnTabShiyi.getCompoundDrawables()[1].setAlpha(150);
				btnTabShiyi.setTextColor(getResources().getColor(R.color.white_50));
				btnTabSns.getCompoundDrawables()[1].setAlpha(150);
				btnTabSns.setTextColor(getResources().getColor(R.color.white_50));
				btnTabMy.getCompoundDrawables()[1].setAlpha(150);
				btnTabMy.setTextColor(getResources().getColor(R.color.white_50));
				break;
			case 2:
				rg.check(R.id.rdo_tab_shiyi);
				btnTabNew.getCompoundDrawables()[1].setAlpha(150);
				btnTabNew.setTextColor(getResources().getColor(R.color.white_50));
				btnTabSearch.getCompoundDrawables()[1].setAlpha(150);
				btnTabSearch.setTextColor(getResources().getColor(R.color.white_50));
				btnTabShiyi.getCompoundDrawables()[1].setAlpha(255);
				btnTabShiyi.setTextColor(getResources().getColor(R.color.white));
				btnTabSns.getCompoundDrawables()[1].setAlpha(150);
				btnTabSns.setTextColor(getResources().getColor(R.color.white_50));
				btnTabMy.getCompoundDrawables()[1].setAlpha(150);
				btnTabMy.setTextColor(getResources().getColor(R.color.white_50));
				break;
			case 3:
				rg.check(R.id.rdo_tab_sns);
				btnTabNew.getCompoundDrawables()[1].setAlpha(150);
				btnTabNew.setTextColor(getResources().getColor(R.color.white_50));
				btnTabSearch.getCompoundDrawables()[1].setAlpha(150);
				btnTabSearch.setTextColor(getResources().getColor(R.color.white_50));
				btnTabShiyi.getCompoundDrawables()[1].setAlpha(150);
				btnTabShiyi.setTextColor(getResources().getColor(R.color.white_50));
				btnTabSns.getCompoundDrawables()[1].setAlpha(255);
				btnTabSns.setTextColor(getResources().getColor(R.color.white));
				btnTabMy.getCompoundDrawables()[1].setAlpha(150);
				btnTabMy.setTextColor(getResources().getColor(R.color.white_50));
				break;
			case 4:
				rg.check(R.id.rdo_tab_my);
				btnTabNew.getCompoundDrawables()[1].setAlpha(150);
				btnTabNew.setTextColor(getResources().getColor(R.color.white_50));
				btnTabSearch.getCompoundDrawables()[1].setAlpha(150);
				btnTabSearch.setTextColor(getResources().getColor(R.color.white_50));
				btnTabShiyi.getCompoundDrawables()[1].setAlpha(150);
				btnTabShiyi.setTextColor(getResources().getColor(R.color.white_50));
				btnTabSns.getCompoundDrawables()[1].setAlpha(150);
				btnTabSns.setTextColor(getResources().getColor(R.color.white_50));
				btnTabMy.getCompoundDrawables()[1].setAlpha(255);
				btnTabMy.setTextColor(getResources().getColor(R.color.white));
				break;
			default:
				break;
			}
			// 最新找搭配红点
			RelativeLayout layout_common_tab_shiyiredpoint = (RelativeLayout) findViewById(R.id.layout_common_tab_shiyiredpoint);
			layout_common_tab_shiyiredpoint.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtil.log("--------------", "-=====================");
					if (DailyNew.appContext != null) {
						Intent intent = new Intent();
						intent.setAction("cn.j.guang.tabshiyi");
						DailyNew.appContext.sendBroadcast(intent);
						clearAllActivities();
					}
				}
			});
			// A red corner replaces the plain button with its red-dot layout, whose click sends
			// the same tabshiyi broadcast.
			if (StartConfigManager.hasRedCorner("Dressing")) {
				layout_common_tab_shiyiredpoint.setVisibility(View.VISIBLE);
				btnTabShiyi.setVisibility(View.GONE);
			}
			if (StartConfigManager.hasRedCorner("Bbs")) {
				findViewById(R.id.rdo_tab_sns_redpoint).setVisibility(View.VISIBLE);
				btnTabSns.setVisibility(View.GONE);
			}
			
			btnTabNew.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DailyNew.appContext != null) {
						Intent intent = new Intent();
						intent.setAction("cn.j.guang.tabnew");
						DailyNew.appContext.sendBroadcast(intent);
						clearAllActivities();
					}
				}
			});

			btnTabSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DailyNew.appContext != null) {
						Intent intent = new Intent();
						intent.setAction("cn.j.guang.tabsearch");
						DailyNew.appContext.sendBroadcast(intent);
						clearAllActivities();
					}
				}
			});

			btnTabShiyi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DailyNew.appContext != null) {
						Intent intent = new Intent();
						intent.setAction("cn.j.guang.tabshiyi");
						DailyNew.appContext.sendBroadcast(intent);
						clearAllActivities();
					}
				}
			});

			// Delegates to the SNS button; performClick runs whichever listener is attached when
			// the click happens, so assigning it below still takes effect.
			findViewById(R.id.rdo_tab_sns_redpoint).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					btnTabSns.performClick();
				}
			});

			btnTabSns.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DailyNew.appContext != null) {
						Intent intent = new Intent();
						intent.setAction("cn.j.guang.tabsns");
						DailyNew.appContext.sendBroadcast(intent);
						clearAllActivities();
					}
				}
			});
			
			btnTabMy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DailyNew.appContext != null) {
						Intent intent = new Intent();
						intent.setAction("cn.j.guang.tabmy");
						DailyNew.appContext.sendBroadcast(intent);
						clearAllActivities();
					}
				}
			});
		}
	/**
	 * pull notification
	 */
	private BroadcastReceiver pullReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.log("BASEACTIVITY", "onReceive base");
			try{
				// An extra that is not a PullEntity ends in the catch and is only logged, and a
				// null bean is ignored.
				PullEntity pe = (PullEntity)intent.getSerializableExtra("bean");
				if(null!=pe){
					if(!sKeyboardShown){
						TopToastUtil.showTopToast(BaseActivity.this, pe);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/************************************************************************
	 * 便于管理Activity
	 * */
		public void addActivity(Activity activity){
			LogUtil.log("BASEACTIVITY", "ADD----------"+activity.getLocalClassName());
			activityStack.add(activity);
		}
		
		public void removeActivity(Activity activity){
			LogUtil.log("BASEACTIVITY", "clear each----------"+activity.getLocalClassName());
			activityStack.remove(activity); 
		}
		
		/**
		 * Acts only on the static activityStack filled by addActivity, which is separate from the
		 * AppActivityManager registry used in onCreate and onDestroy. After finishing each listed
		 * activity, it empties the list and clears ImageLoader's memory cache.
		 */
		public void clearAllActivities(){
			for(Activity a:activityStack){
				LogUtil.log("BASEACTIVITY", "clear all "+activityStack.size()+"----------"+a.getLocalClassName());
				a.finish();
			}
			activityStack.clear(); 
			ImageLoader.getInstance().clearMemoryCache();
		}
	//微博授权回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The result goes to the SSO handler only while authorization is in progress; the
			// handler is cleared after every result, and exceptions are logged rather than
			// propagated.
			if (WeiboShareHelper.authorizing) {
				WeiboShareHelper.getSsoHandler(this).authorizeCallBack(requestCode, resultCode,
						data);
			}
			WeiboShareHelper.clearSsoHandler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 注册push。
	 */
	public void registerPushIfNeeded() {
		// Stops the PushManager service when PushStateUtil reports it bound, then always registers
		// MiPush.
		if (PushStateUtil.isBound(getApplicationContext())) {
			PushManager.stopWork(getApplicationContext());
		}
		registerXiaomiPush();
	}
	/**
	 * 注册小米推送
	 */
	public void registerXiaomiPush() {
		// Selects the official MiPush environment before registering; the registrar is created
		// only when the static field is still null.
		Constants.useOfficial();
		if(pushRegistrar==null)	{//单例
			pushRegistrar = new XiaoMiPushMessageReceiver.PushRegistrar(this.getApplicationContext());
		}
		MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
	}
	/**
	 * 检测包名+key
	 */
	public static void checkPushAndNetwork(Context context) {
		// An empty signature skips the check. Otherwise the keys are split and compared, and a
		// mismatch shows a long toast, clears app_running and exits the app through
		// AppActivityManager.
		String isEqualOne = AnalyticsUtil.getSignature(context);
		if (!TextUtils.isEmpty(isEqualOne)) {
			UrlUtil.splitKeys(isEqualOne);
			if (!DialogUtil.isKeysEqual()) {// 包名+key
				Toast.makeText(context,
						context.getString(R.string.bdkey) + context.getString(R.string.bdkey1) + context.getString(R.string.bdkey3)
								+ context.getString(R.string.bdkey4), Toast.LENGTH_LONG).show();
				PrefsUtil.putBoolean("app_running", false);
				AppActivityManager.getInstance().exitApp();
			}
		}
	}
	/**
	 * 成功提示框
	 * @param context
	 */
	  public void showSuccessDialog(Context context){
		// context must be an Activity, as the cast requires. Nothing is shown once it is
		// finishing, because a dialog cannot be attached to a finishing window.
		if (!((Activity) context).isFinishing()) {
			View contentView = View.inflate(context, R.layout.dialog_do_ok, null);
			final Dialog dialog = DialogUtil.showCustomDialog(context, contentView, Gravity.CENTER,
					R.style.BottomDialogAnimation, true);
			TextView cancel = (TextView) contentView.findViewById(R.id.dialog_do_ok_ok);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	  }

	  /**
	   * 失败提示框
	   * @param context
	   */
	  public void showFailDialog(Context context){
		  if (!((Activity) context).isFinishing()) {
				View contentView = View.inflate(context, R.layout.dialog_do_fail, null);
				final Dialog dialog = DialogUtil.showCustomDialog(context, contentView, Gravity.CENTER,
						R.style.BottomDialogAnimation, true);
				// Uses the same button id, dialog_do_ok_ok, as the success layout; clicking it
				// only dismisses the dialog.
				TextView cancel = (TextView) contentView.findViewById(R.id.dialog_do_ok_ok);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
		  }
	  }
}
