/*
 * Copies each page title that the web view reports into the title text of TaobaoH5Activity,
 * skipping it while titleView is null.
 */
package cn.jalranix.sdk.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class TaobaoH5ChromeClient extends WebChromeClient
{
    final TaobaoH5Activity activity;

    TaobaoH5ChromeClient(TaobaoH5Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        super.onReceivedTitle(view, title);
        if (activity.titleView != null)
        {
            activity.titleView.setText(title);
        }
    }
}
