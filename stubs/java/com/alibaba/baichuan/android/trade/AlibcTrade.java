/* Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): a trade page opens
 * the page's web address in the given WebView, with the given clients. */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;

import java.util.Map;

public class AlibcTrade {

	public static void show(Activity activity, WebView webView, WebViewClient webViewClient,
			WebChromeClient webChromeClient, AlibcBasePage page, AlibcShowParams showParams,
			AlibcTaokeParams taokeParams, Map<String, String> exParams, AlibcTradeCallback callback) {
		if (webViewClient != null) {
			webView.setWebViewClient(webViewClient);
		}
		if (webChromeClient != null) {
			webView.setWebChromeClient(webChromeClient);
		}
		webView.loadUrl(page.getUrl());
	}
}
