/* Stand-in for the Sina Weibo SDK (not served by any registry): the Weibo API is not reached, so
 * every request answers with an error (its cause the unknown host), on the main thread. */
package com.sina.weibo.sdk.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.net.UnknownHostException;

public class AsyncWeiboRunner {

	public static void request(final String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("Weibo API not reached",
						new UnknownHostException(Uri.parse(url).getHost())));
			}
		});
	}
}
