/* Stand-in for the Umeng social SDK (not served by any registry): no platform is reached, so
 * sign-in answers cancelled and user info answers not authorised, unless a test's own call to
 * logIn gives the values a platform answers with; a share answers cancelled unless a test's own
 * call to answerShares gives the status. Answers come on the main thread. */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	/** Status of a user-info answer for a platform not signed in. */
	private static final int NOT_AUTHORISED = -101;
	private static final int SUCCESS = 200;
	/** Status of a share the user cancelled. */
	private static final int CANCELLED = 40000;

	private static int shareStatus = CANCELLED;

	private static final Map<SHARE_MEDIA, Bundle> authValues = new HashMap<SHARE_MEDIA, Bundle>();
	private static final Map<SHARE_MEDIA, Map<String, Object>> userInfos = new HashMap<SHARE_MEDIA, Map<String, Object>>();

	/** A test's own call: the platform signs in with these values and answers with this user info. */
	public static void logIn(SHARE_MEDIA platform, Bundle values, Map<String, Object> info) {
		authValues.put(platform, values);
		userInfos.put(platform, info);
	}

	public static boolean isLoggedIn(SHARE_MEDIA platform) {
		return authValues.containsKey(platform);
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				if (isLoggedIn(platform)) {
					listener.onComplete(authValues.get(platform), platform);
				} else {
					listener.onCancel(platform);
				}
			}
		});
	}

	public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final UMDataListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				if (isLoggedIn(platform)) {
					listener.onComplete(SUCCESS, userInfos.get(platform));
				} else {
					listener.onComplete(NOT_AUTHORISED, null);
				}
			}
		});
	}

	/** A test's own call: every share answers with this status (200 is shared). */
	public static void answerShares(int status) {
		shareStatus = status;
	}

	public void setShareContent(String content) {
	}

	public void setShareMedia(UMImage media) {
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, shareStatus, new SocializeEntity());
			}
		});
	}
}
