/*
 * Shows a purchase page in a WebView. onCreate reads the URL and options from intent extras.
 * handleOpenType then picks the display mode, reports the item action and calls loadPage. loadPage
 * installs a WebViewClient that hides the spinner when a page finishes and, on pages matching
 * stored URL prefixes, injects a style change. The back, forward and refresh buttons and the back
 * key all drive the same WebView history, and updateNavButtons redraws the buttons after each
 * click.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.R;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.entity.ActionFrom;
import cn.zendador.ui.util.AnalyticsUtil;

import com.library.util.PrefsUtil;

public class BuyActivity extends BaseFooterActivity implements OnClickListener{

	private WebView webView = null;
	
	private ProgressBar loadingBar = null;
	
	private TextView noDataView = null;
	
	private Button upButton = null;
	
	private Button downButton = null;
	
	private Button refreshButton = null;
	
	//购买商品的URL
	private String buyUrl = null;
	
	/**
	 * Display mode from the "buy-openType" extra: "Normal", "AddButton", "OpenBrowser" or
	 * "CheckPage". Null or empty is handled like "Normal".
	 */
	private String openType = null;
	
	/**
	 * Passed along with itemId to StatsReporter when the page is opened.
	 */
	private String bidUrl = null;
	
	private String itemId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		AnalyticsUtil.trackEventWithHash(getApplicationContext(), "goto_taobao_hash", null);
		buyUrl = getIntent().getStringExtra("buy-url");
		openType = getIntent().getStringExtra("buy-openType");
		bidUrl = getIntent().getStringExtra("buy-bidUrl");
		itemId=getIntent().getStringExtra("itemId");
		// Lets the WebView keep cookies across the page loads started here.
		CookieManager.getInstance().setAcceptCookie(true);
		// handleOpenType uses webView, loadingBar and noDataView, so initViews must already have
		// run by this point.
		handleOpenType();
	}

	@Override
	protected void initData() {
		setTitleText("");
		// Swaps the standard left title area for the buy-specific one. Tapping it closes this
		// activity.
		findViewById(R.id.common_title_left_layout_buy).setVisibility(View.VISIBLE);
		findViewById(R.id.common_title_left_layout).setVisibility(View.GONE);
		findViewById(R.id.common_title_left_layout_buy).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initViews() {
		webView = (WebView)findViewById(R.id.activity_webview_view);
		loadingBar = (ProgressBar)findViewById(R.id.activity_buy_loading);
		noDataView = (TextView)findViewById(R.id.activity_buy_nohave_data);
		upButton = (Button)findViewById(R.id.activity_webview_up);
		downButton = (Button)findViewById(R.id.activity_webview_down);
		refreshButton = (Button)findViewById(R.id.activity_webview_refresh);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.2.2; zh-cn; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The "local_obj" bridge is registered only on API 17 (JELLY_BEAN_MR1) and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			webView.addJavascriptInterface(new JsBridge(), "local_obj");
		}

	}

	@Override
	protected void initListeners() {
		upButton.setOnClickListener(this);
		downButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}
	
	/**
	 * The "Normal", "CheckPage" and unrecognised modes add nothing. "AddButton" makes the title
	 * buy button open buyUrl externally. "OpenBrowser" opens it externally and calls finish().
	 * finish() does not return from this method, so the report and loadPage still run in every
	 * mode.
	 */
	private void handleOpenType(){
		//普通显示
		if(TextUtils.isEmpty(openType) || openType.equals("Normal")){
			
		}else if(openType.equals("AddButton")){//添加按钮
			setTitleBuyClick(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openInBrowser();
				}
			});
		}else if(openType.equals("OpenBrowser")){//用浏览器打开
			openInBrowser();
			finish();
		}else if(openType.equals("CheckPage")){//检测页面
			
		}
		StatsReporter.reportItemAction(this, bidUrl,itemId, ActionFrom.Detail);
		loadPage(buyUrl);
	}

	/**
	 * 用浏览器打开
	 */
	private void openInBrowser() {
		// Sends a plain VIEW intent for buyUrl, so the system picks the app that handles that URL.
		Intent intentOrder = new Intent();
		intentOrder.setAction("android.intent.action.VIEW");
		intentOrder.setData(Uri
				.parse(buyUrl));
		startActivity(intentOrder);
	}
	
	
	/**
	 * An empty or null URL shows the no-data text and loads nothing. Otherwise the spinner is
	 * shown and a new WebViewClient replaces any earlier one on each call, including each refresh.
	 */
	private void loadPage(String url){
		if(TextUtils.isEmpty(url)){
			noDataView.setVisibility(View.VISIBLE);
		}else{
            loadingBar.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
			webView.setWebViewClient(new WebViewClient(){

				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Cancelling the handler aborts any page load that hits a certificate error.
					handler.cancel();
			    }
				// Counts the failure in analytics and shows the WebView's error description in a
				// short toast.
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					AnalyticsUtil.trackEvent(BuyActivity.this.getApplicationContext(),
							"Taobao_Detail_Error");
					Toast.makeText(getApplicationContext(), "页面加载失败！"+description, Toast.LENGTH_SHORT).show();
				}
				
				// The prefixes and element names come from PrefsUtil, with built-in defaults, and
				// the first matching prefix wins. For example, a URL starting with the stored
				// "tbPrefix" gets div = the stored "tbTag" (default "smartAd"). After a one-second
				// sleep on this thread, it loads "javascript:smartAd.style.position=\"relative\"".
				// A URL matching neither prefix leaves div empty, so no script is run.
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					String div = "";
					if(url.startsWith(PrefsUtil.getString("tbPrefix", "http://h5.m.taobao.com/"))){
						div = PrefsUtil.getString("tbTag", "smartAd");
						loadingBar.setVisibility(View.GONE);
					}else if(url.startsWith(PrefsUtil.getString("tmallPrefix", "http://a.m.tmall.com/"))){
						div = PrefsUtil.getString("tmallTag", "smartAd");
						loadingBar.setVisibility(View.GONE);
					}
					if(!TextUtils.isEmpty(div)){
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						view.loadUrl("javascript:"+div+".style.position=\"relative\"");
					}
					// The spinner is hidden on every finished page, whether or not a prefix
					// matched.
					loadingBar.setVisibility(View.GONE);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			webView.loadUrl(url);
			// Called as soon as loading starts, not when the page finishes.
			onUrlLoaded(url);
		}
	}
	
	/**
	 * 开始加载页面后调用，供子类覆盖
	 */
	protected void onUrlLoaded(String url){
		
	}
	
	/**
	 * 更新按钮状态
	 */
	private void updateNavButtons(){
		if(webView.canGoBack()){
			upButton.setBackgroundResource(R.drawable.activity_webview_last_up);
		}else{
			upButton.setBackgroundResource(R.drawable.activity_webview_last_down);
		}
		if(webView.canGoForward()){
			downButton.setBackgroundResource(R.drawable.activity_webview_next_up);
		}else{
			downButton.setBackgroundResource(R.drawable.activity_webview_next_down);
		}
	}
	
	final class JsBridge {
	}

	/**
	 * Refresh goes through loadPage, so it shows the spinner again and installs a new client. The
	 * buttons are redrawn after any click.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_webview_up:		//上一页
			webView.goBack();
			break;
		case R.id.activity_webview_down:	//下一页
			webView.goForward();
			break;
		case R.id.activity_webview_refresh:	//刷新
			loadPage(buyUrl);
			break;
		}
		updateNavButtons();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first. The activity's default back handling runs
		// only when there is no earlier page.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			webView.goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	

}
