/*
 * Receives the value that evaluateJavascript returns after TaobaoH5WebViewClient runs the stored
 * script patch, and casts it to a String.
 */
package cn.jalranix.sdk.activity;

import android.webkit.ValueCallback;

class JsPatchCallback implements ValueCallback
{
    final TaobaoH5WebViewClient webViewClient;

    JsPatchCallback(TaobaoH5WebViewClient webViewClient)
    {
        this.webViewClient = webViewClient;
    }

    @Override
    public void onReceiveValue(Object o)
    {
        onJsResult((String) o);
    }

    public void onJsResult(String result)
    {

    }
}
