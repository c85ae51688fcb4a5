/*
 * Handles a tapped link in post content. Each tap first logs a "forum_detail_link" analytics
 * event. URLs containing "http" then open in the in-app web view, and every other URI goes to the
 * system as ACTION_VIEW.
 */
package cn.zendador.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import cn.j.guang.DailyNew;
import cn.j.guang.entity.ad.AdDownloadLinkEntity;
import cn.j.guang.ui.activity.WebViewActivity;

import java.util.HashMap;

/**
 * 帖子详情内容中链接的点击处理。
 */
public class LinkClickSpan extends URLSpan {
	/**
	 * 调用父类
	 * 
	 * @param url
	 */
	public LinkClickSpan(String url) {
		super(url);
	}

	/**
	 * 重写点击事件
	 */
	@Override
	public void onClick(View widget) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "click");
		AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "forum_detail_link", map);
		Uri uri = Uri.parse(getURL());
		Context context = widget.getContext();
		// 链接中含有http时直接打开webview，否则交给ACTION_VIEW处理
		if (uri.toString().indexOf("http") != -1) {
			Intent intent = new Intent(context, WebViewActivity.class);
			AdDownloadLinkEntity entity = new AdDownloadLinkEntity();
			// The web view receives the URL through the entity's html field under the
			// "webview-intent" key.
			entity.html = getURL();
			intent.putExtra("webview-intent", entity);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra("request_from", "post_content_link");
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 没有可处理该链接的应用时忽略点击
			}

		}
	}

}
