/*
 * Shows shopping pages in a WebView. onCreate reads the taobaoType and params extras, sets the
 * taoke pid, and styles the title bar. It then either loads a plain URL for type 6 or opens a
 * trade SDK page through AlibcTrade.show. When the device is offline, a no-network panel appears,
 * and its refresh button calls reload, which repeats the same choice. The chrome client, the web
 * view client and the trade callback share webView, titleView, loadingView and authorized with
 * this activity and update them as pages load.
 */
package cn.jalranix.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.android.TtgConfig;
import cn.jalranix.sdk.android.TtgSDK;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.LoginHelper;
import cn.jalranix.sdk.view.StatusBarTinter;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.HashMap;
import java.util.Map;

public class TaobaoH5Activity extends Activity implements View.OnClickListener
{
    static final String TAG = TaobaoH5Activity.class.getSimpleName();
    WebView webView;
    TextView titleView;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private String mmPid;
    /**
     * For type 6 this holds the URL to load; for types 5, 7 and 8 it is the argument of the page
     * constructors. It is read from the intent only for types 5 to 8 and stays null for the cart
     * and orders pages.
     */
    private String params;
    /**
     * Holds the login state seen in onCreate, so the web view client can detect a login that
     * happens inside the web pages and then flip this to true once.
     */
    public boolean authorized;
    LinearLayout loadingView;
    private int taobaoType; // 2：购物车 3：订单管理 5、8：宝贝详情 6：网页链接 7：淘宝页面

    /**
     * Shows the loading view and hides the no-network panel. It then loads params directly for
     * type 6, or goes through openTaobaoPage for every other type. It does nothing while webView
     * is null.
     */
    private void reload()
    {
        if (webView != null)
        {
            if (loadingView != null)
            {
                loadingView.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.ly_no_net).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if (taobaoType == 6)
            {
                // Type 6 bypasses the trade SDK, so both clients must be attached here; for the
                // other types, openTaobaoPage passes them to AlibcTrade.show instead.
                webView.setWebChromeClient(webChromeClient);
                webView.setWebViewClient(webViewClient);
                webView.loadUrl(params);
            }
            else openTaobaoPage();
        }

    }

    private void openTaobaoPage()
    {
        // Maps taobaoType to a page: 5 and 8 give a detail page built from params, 2 the cart, 3
        // the orders page, and 7 a generic page for params.
        AlibcBasePage alibcPage = null;

        if(taobaoType ==5 || taobaoType ==8)
        {
            alibcPage = new AlibcDetailPage(params);
        }
        else
        {
            if (taobaoType == 2)
            {
                alibcPage = new AlibcMyCartsPage();
            }
            else if (taobaoType == 3)
            {
                alibcPage = new AlibcMyOrdersPage(0, true);
            }
            else if(taobaoType ==7)
            {
                alibcPage = new AlibcPage(params);
            }
        }
        // OpenType.H5 requests the web form of the page, shown in webView with this activity's two
        // clients; TaobaoTradeCallback receives the trade result.
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        Map<String, String> exParams = new HashMap<>();
        AlibcTrade.show(this, webView, webViewClient, webChromeClient, alibcPage, showParams, null, exParams, new TaobaoTradeCallback(this));
    }

    /**
     * Picks a pid prefix by TtgSDK.sSource, appends TtgConfig.sPid and registers the result with
     * AlibcTradeSDK, so this must run before any page opens. For example, with source WNL and an
     * sPid of 123, the pid is the WNL prefix followed by 123. MEIXIN is the only source whose
     * prefix also depends on type 8.
     */
    private void setTaokeParams()
    {
        if ("QLDS".equals(TtgSDK.sSource))
        {
            mmPid = "mm_PID_PLACEHOLDER_QLDS_";
        }
        else if ("AQDS".equals(TtgSDK.sSource))
        {
            mmPid = "mm_PID_PLACEHOLDER_AQDS_";
        }
        else if ("DCYS".equals(TtgSDK.sSource))
        {
            mmPid = "mm_PID_PLACEHOLDER_DCYS_";
        }
        else if ("BROWSER".equals(TtgSDK.sSource))
        {
            mmPid = "mm_PID_PLACEHOLDER_BROWSER_";
        }
        else if ("TTJX".equals(TtgSDK.sSource))
        {
            mmPid = "mm_PID_PLACEHOLDER_TTJX_";
        }
        else if ("WNL".equals(TtgSDK.sSource))
        {
            mmPid = "mm_PID_PLACEHOLDER_WNL_";
        }
        else if ("MEIXIN".equals(TtgSDK.sSource))
        {
            if (taobaoType == 8)
            {
                mmPid = "mm_PID_PLACEHOLDER_MEIXIN_DETAIL_";
            }
            else
            {
                mmPid = "mm_PID_PLACEHOLDER_MEIXIN_";

            }
        }
        else if ("BAISI".equals(TtgSDK.sSource))
        {
            mmPid = "mm_PID_PLACEHOLDER_BAISI_";
        }

        Log.d(TAG,"mPid: "+mmPid+TtgConfig.sPid);
        AlibcTaokeParams params = new AlibcTaokeParams(mmPid.concat(String.valueOf(TtgConfig.sPid)), null, null);
        AlibcTradeSDK.setTaokeParams(params);

    }

    /**
     * Turns on JavaScript, DOM storage and an app cache in a private directory. Zoom support is on
     * while the built-in zoom controls are off, and file access and password saving are disabled.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings()
    {
        WebSettings webSettings = webView.getSettings();

        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(webView.getContext().getDir("cache", Context.MODE_PRIVATE).getPath());

        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSavePassword(false);
        webSettings.setUseWideViewPort(true);

        webSettings.setJavaScriptEnabled(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwards every result to the auth library's CallbackContext; super is not called, so
        // nothing else handles results here.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Back walks the web view history first and leaves the activity only when no earlier page
        // remains.
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        // The title bar back button acts like the Back key but calls finish directly, while the
        // close button always finishes.
        if (v.getId() == R.id.ttg_tv_backup)
        {
            if (webView != null && webView.canGoBack())
            {
                webView.goBack();
            }
            else
            {
                finish();
            }
        }
        else if (v.getId() == R.id.ttg_tv_close)
        {
            finish();
        }
        else if (v.getId() == R.id.tv_fush)
        {
            // Refresh in the no-network panel retries only when a network is available; otherwise
            // the panel stays as it is.
            if (CommonUtils.isNetworkAvailable(this))
            {
                reload();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttg_fragment_taobaosdk_webview);
        webView = (WebView) findViewById(R.id.ttg_taobao_webview);
        RelativeLayout titleBg = (RelativeLayout) findViewById(R.id.rl_title_bg);
        titleBg.setBackgroundColor(TtgConfig.sTitleColor);
        authorized = LoginHelper.isLoggedIn();
        // A height of 0 keeps the layout's own title height; any other value is passed through
        // CommonUtils.dpToPx.
        if (TtgConfig.sTitleHeight != 0)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBg.getLayoutParams();
            params.height = CommonUtils.dpToPx(this, TtgConfig.sTitleHeight);
            titleBg.setLayoutParams(params);

        }

        // A missing extra gives 0, which takes the cart title branch below.
        taobaoType = getIntent().getIntExtra("taobaoType", 0);
        // Must come after taobaoType is read, because the MEIXIN prefix depends on it.
        setTaokeParams();
        initWebSettings();
        titleView = (TextView) findViewById(R.id.ttg_tv_title);
        if (TtgConfig.sTitleType != null)
        {
            titleView.setTypeface(TtgConfig.sTitleType);
        }
        if (TtgConfig.sTitleSize != 0)
        {
            titleView.setTextSize(TtgConfig.sTitleSize);
        }

        findViewById(R.id.ttg_tv_backup).setOnClickListener(this);
        findViewById(R.id.ttg_tv_close).setOnClickListener(this);
        StatusBarTinter.setStatusBarColor(this, TtgConfig.sTitleColor);
        loadingView = (LinearLayout) findViewById(R.id.ttg_ly_loading);
        webChromeClient = new TaobaoH5ChromeClient(this);
        webViewClient = new TaobaoH5WebViewClient(this);

        if (taobaoType == 5 || taobaoType == 8 || taobaoType == 6 || taobaoType == 7)
        {
            params = this.getIntent().getStringExtra("params");
            // Detail types get a fixed title, and types 6 and 7 start with TtgConfig.sTitle; the
            // chrome client later replaces either with the page title.
            String title = taobaoType == 5 || taobaoType == 8 ? "宝贝详情" : TtgConfig.sTitle;
            titleView.setText(title);
        }
        else
        {
            String title = taobaoType == 3 ? "订单管理" : "购物车";
            titleView.setText(title);
        }


        if (CommonUtils.isNetworkAvailable(this))
        {
            if (taobaoType == 6)
            {
                webView.setWebChromeClient(webChromeClient);
                webView.setWebViewClient(webViewClient);
                webView.loadUrl(this.params);
            }
            else
            {
                reload();
            }

        }
        else
        {
            // On an offline start only the no-network panel is visible, and the refresh listener
            // is attached only in this branch.
            findViewById(R.id.ttg_ly_loading).setVisibility(View.GONE);
            findViewById(R.id.ly_no_net).setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            findViewById(R.id.tv_fush).setOnClickListener(this);


        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AlibcTradeSDK.destory();
        if (webViewClient != null)
        {
            webViewClient = null;
        }
        if (webChromeClient != null)
        {
            webChromeClient = null;
        }
        if (webView != null)
        {
            // The web view is removed from its parent and emptied before destroy, so no layout
            // still holds it while it is torn down.
            ViewParent parent = webView.getParent();
            if (parent != null)
            {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();

        }
    }

    @Override
    protected void onPause()
    {
        // Pauses the web view along with the activity; onResume undoes this and also restarts the
        // JavaScript timers, which are shared by all web views.
        if (webView != null)
        {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        if (webView != null)
        {
            webView.onResume();
            webView.resumeTimers();
        }
        super.onResume();
    }
}
