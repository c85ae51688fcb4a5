package cn.jalranix.sdk.activity;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalranix.sdk.android.TtgConfig;
import cn.jalranix.sdk.storage.PrefsStore;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.LoginHelper;
import cn.jalranix.sdk.util.NavigationHelper;
import cn.jalranix.sdk.view.IUpdateViewManager;

class TaobaoH5WebViewClient extends WebViewClient
{

    final TaobaoH5Activity activity;

    TaobaoH5WebViewClient(TaobaoH5Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        boolean logedIn = LoginHelper.isLoggedIn();
        // authorized starts as the login state from onCreate, so the session is broadcast once, on
        // the first finished page after the user logs in.
        if (!activity.authorized && logedIn)
        {
            activity.authorized = true;
            IUpdateViewManager.getInstance().notifyIUpdateView("tb_authorize", LoginHelper.getSessionJson());
        }
        if (activity.loadingView != null)
        {
            activity.loadingView.setVisibility(View.GONE);
        }

        String js = PrefsStore.getString2("js_patch");
        if (!CommonUtils.isEmpty(js) && activity.webView != null)
        {
            // evaluateJavascript exists from API 19; older devices run the script through a
            // javascript: URL, and no result comes back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                activity.webView.evaluateJavascript(js, new JsPatchCallback(this));
            }
            else
            {
                activity.webView.loadUrl("javascript:" + js);
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        super.shouldOverrideUrlLoading(view, url);
        boolean isOpenTtgUrl = false;
        if (!CommonUtils.isEmpty(url) && url.contains("ttg://"))
        {
            isOpenTtgUrl = true;
            NavigationHelper.openUrlDefault(activity, url, TtgConfig.sPid);
        }
        // Returning true stops the web view from loading the ttg link itself; any other URL loads
        // normally.
        return isOpenTtgUrl;
    }
}
