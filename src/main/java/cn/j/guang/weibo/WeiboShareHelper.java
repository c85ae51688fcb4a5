/*
 * Runs Sina Weibo single sign-on through one static SsoHandler and, once a valid token arrives,
 * stores it with WeiboTokenStore and resumes the requested action. Each public flow sets
 * authorizing, asks getFreshSsoHandler for a new handler bound to the given activity, and starts
 * authorize with a listener. Cancel does nothing, an SDK error shows a toast, and onComplete
 * clears the handler whether or not the token was valid, so the next flow starts from a new one.
 */
package cn.j.guang.weibo;

import android.app.Activity;
import android.os.Bundle;

import cn.j.guang.R;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.entity.MenuDetialEntity;
import cn.j.guang.entity.ShareInfoEntity;
import cn.j.guang.entity.TakephotoEntity;
import cn.j.guang.ui.activity.WeiboShareActivity;
import cn.zendador.ui.util.DialogUtil;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;

public class WeiboShareHelper {
	/**
	 * Shared across calls and public; reset to null after each onComplete and by clearSsoHandler,
	 * but kept after a cancel or error.
	 */
	public static SsoHandler ssoHandler;
	private static AuthInfo authInfo;
	public static boolean authorizing = false;

	/**
	 * Reuses any existing handler, even one created with a different activity; only a null field
	 * causes a new one.
	 */
	public static SsoHandler getSsoHandler(Activity context) {
		if (ssoHandler == null) {
			authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.dressup.example/",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			ssoHandler = new SsoHandler(context, authInfo);
		}
		return ssoHandler;
	}

	/**
	 * Passing true always replaces the handler and its AuthInfo with ones bound to this activity;
	 * false behaves like getSsoHandler.
	 */
	public static SsoHandler getFreshSsoHandler(Activity context, boolean fresh) {
		if (ssoHandler == null || fresh) {
			authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.dressup.example/",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			ssoHandler = new SsoHandler(context, authInfo);
		}
		return ssoHandler;
	}

	public static void clearSsoHandler() {
		ssoHandler = null;
	}

	/**
	 * 分享info详情
	 */
	public static void shareInfo(final Activity activity, final ShareInfoEntity shareInfo, final int shareFrom, final boolean showResult,
			final int shareMode, final boolean fromMenu, final int source) {
		WeiboShareHelper.authorizing = true;
		WeiboShareHelper.getFreshSsoHandler(activity, true).authorize(new WeiboAuthListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onWeiboException(WeiboException e) {
				// Only a toast; the share is not retried.
				DialogUtil.showToast(activity.getString(R.string.authorizefaild));
			}

			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
				// An invalid token saves nothing and skips the share without any message.
				if (token.isSessionValid()) {
					WeiboTokenStore.saveToken(activity, token);
					// 获取到新的access_token,开始分享
					ShareHelper.share(activity, shareInfo, shareFrom, showResult, shareMode, fromMenu, source);
				}
				ssoHandler = null;
			}
		});
	}

	/**
	 * Same authorization flow as shareInfo, resuming ShareHelper.shareTakephoto with the captured
	 * arguments.
	 */
	public static void shareTakePhoto(final Activity activity, final int shareTp, final File tempImage, final TakephotoEntity tp) {
		WeiboShareHelper.authorizing = true;
		WeiboShareHelper.getFreshSsoHandler(activity, true).authorize(new WeiboAuthListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onWeiboException(WeiboException e) {
				DialogUtil.showToast(activity.getString(R.string.authorizefaild));
			}

			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
				if (token.isSessionValid()) {
					WeiboTokenStore.saveToken(activity, token);
					// 获取到新的access_token,开始分享
					ShareHelper.shareTakephoto(activity, shareTp, tempImage, tp);
				}
				ssoHandler = null;
			}
		});
	}

	/**
	 * Same flow again, resuming ShareHelper.shareMenuDetail.
	 */
	public static void shareMenuDetail(final Activity activity, final int shareMd, final File tempImage, final MenuDetialEntity md) {
		WeiboShareHelper.authorizing = true;
		WeiboShareHelper.getFreshSsoHandler(activity, true).authorize(new WeiboAuthListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onWeiboException(WeiboException e) {
				DialogUtil.showToast(activity.getString(R.string.authorizefaild));
			}

			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
				if (token.isSessionValid()) {
					WeiboTokenStore.saveToken(activity, token);
					// 获取到新的access_token,重新开始分享
					ShareHelper.shareMenuDetail(activity, shareMd, tempImage, md);
				}
				ssoHandler = null;
			}
		});
	}

	/**
	 * 新浪授权
	 */
	public static void authorize(final Activity activity) {
		authorizing = true;
		getFreshSsoHandler(activity, true).authorize(new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
				DialogUtil.showToast(activity.getString(R.string.authorizefaild));
			}

			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
				if (token.isSessionValid()) {
					// Clearing first removes every key in the preference file, not only the three
					// that saveToken rewrites.
					WeiboTokenStore.clearToken(activity);
					WeiboTokenStore.saveToken(activity, token);
					if (activity instanceof WeiboShareActivity) {
						((WeiboShareActivity) activity).loadUserName(token.getUid());
					}
				}
				ssoHandler = null;
			}

			@Override
			public void onCancel() {
			}
		});
	}
}
