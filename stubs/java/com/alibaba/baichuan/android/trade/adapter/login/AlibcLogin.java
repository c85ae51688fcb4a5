/* Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): Taobao sign-in is not
 * reached, so the user is not logged in and showLogin answers failure, until a test's own call
 * to logIn gives a session. Answers come on the main thread. */
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;

public class AlibcLogin {

	private static final int NOT_LOGGED_IN = -1;

	private static final AlibcLogin instance = new AlibcLogin();

	private Session session;

	public static AlibcLogin getInstance() {
		return instance;
	}

	/** A test's own call: the user is logged in with this session. */
	public void logIn(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	public void showLogin(Activity activity, final AlibcLoginCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session != null) {
					callback.onSuccess();
				} else {
					callback.onFailure(NOT_LOGGED_IN, "not logged in");
				}
			}
		});
	}

	public void logout(Activity activity, final LogoutCallback callback) {
		session = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}
}
