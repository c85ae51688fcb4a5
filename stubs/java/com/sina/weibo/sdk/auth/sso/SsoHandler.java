/* Stand-in for the Sina Weibo SDK (not served by any registry): Weibo is not reached, so a
 * sign-in answers cancelled, unless a test's own call to authorizeNext gave the values the next
 * sign-in completes with. Answers come on the main thread. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private static Bundle nextValues;

	/** A test's own call: the next sign-in completes with these values (uid, access_token, expires_in). */
	public static void authorizeNext(Bundle values) {
		nextValues = values;
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = nextValues;
		nextValues = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (values != null) {
					listener.onComplete(values);
				} else {
					listener.onCancel();
				}
			}
		});
	}

	/**
	 * Empty here; in the SDK this passes the sign-in activity result on to the listener.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
