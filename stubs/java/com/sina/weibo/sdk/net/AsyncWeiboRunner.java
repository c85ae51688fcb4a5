/* Stand-in for the Sina Weibo SDK (not served by any registry): the Weibo API is not reached, so
 * each request takes the next response body that a test's own call to answerNext queued, or else
 * answers with an error (its cause the unknown host). Answers come on the main thread. */
package com.sina.weibo.sdk.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.net.UnknownHostException;
import java.util.ArrayDeque;

public class AsyncWeiboRunner {

	private static final ArrayDeque<String> answers = new ArrayDeque<String>();

	/** A test's own call: the next request completes with this response body. */
	public static synchronized void answerNext(String response) {
		answers.add(response);
	}

	public static void request(final String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
		final String response;
		synchronized (AsyncWeiboRunner.class) {
			response = answers.poll();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (response != null) {
					listener.onComplete(response);
				} else {
					listener.onWeiboException(new WeiboException("Weibo API not reached",
							new UnknownHostException(Uri.parse(url).getHost())));
				}
			}
		});
	}
}
