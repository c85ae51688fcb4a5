/*
 * Logs the user in through QQ, Weibo or WeChat and hands back a JSON profile built from keys such
 * as id, nickname, headurl, token and platform. When a WebView is given, the result goes to it as
 * a call of the named JavaScript function, with the JSON quoted as a string argument. Otherwise it
 * goes to the Handler as a message whose what is 0 for QQ and 2 for Weibo. QQ and WeChat use the
 * shared Umeng service: an OAuth step, then a platform-info request. Weibo authorizes through
 * WeiboShareHelper's SSO handler, stores the token in WeiboTokenStore, then calls the users/show
 * API.
 */
package cn.j.guang.data;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.zendador.ui.util.DialogUtil;
import cn.j.guang.weibo.WeiboShareHelper;
import cn.j.guang.weibo.WeiboTokenStore;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录第三方的逻辑
 */
public class SocialLoginHelper {

	/**
	 * One Umeng social service is shared by every QQ and WeChat login method in this class.
	 */
	static UMSocialService umService = UMServiceFactory.getUMSocialService("com.umeng.login");;
	private static UMQQSsoHandler qqSsoHandler = null;

	/**
	 * 获取qq登录的代表
	 */
	public static UMQQSsoHandler getQqSsoHandler(Activity activity) {
		// The handler is created and added to the SDK on the first call only; later calls return
		// the same handler whatever activity they pass.
		if (qqSsoHandler == null) {
			qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.addToSocialSDK();
		}
		return qqSsoHandler;
	}

	/**
	 * 开始登陆动作
	 * 
	 * @param activity
	 * @param webView
	 *            直接加载js
	 * @param callbackName
	 *            js的方法名
	 * @param handler
	 *            异步加载
	 */
	public static void login(final Activity activity, final WebView webView, final String callbackName, Handler handler) {
		// With a Handler, the QQ flow always re-authorizes; without one, a still-valid stored QQ
		// token skips straight to the profile request. At least one of webView and handler must be
		// non-null, because fetchQqInfo sends its result to handler when webView is null.
		if (handler != null) {
			authQq(activity, webView, callbackName, handler);
		} else {
			// 没有handler进入这个分支
			if (OauthHelper.isAuthenticatedAndTokenNotExpired(activity, SHARE_MEDIA.QQ)) {
				fetchQqInfo(activity, webView, callbackName, handler);
			} else {
				authQq(activity, webView, callbackName, handler);
			}
		}
	}

	// 做授权

	/**
	 * 进行授权
	 */
	public static void authQq(final Activity activity, final WebView webView, final String callbackName, final Handler handler) {
		// Ensures the QQ SSO handler exists and has been added to the SDK before authorization
		// starts.
		getQqSsoHandler(activity);
		umService.doOauthVerify(activity, SHARE_MEDIA.QQ, new UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(activity, "授权开始", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(activity, "授权错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				Toast.makeText(activity, "授权完成", Toast.LENGTH_SHORT).show();
				// Only a completed authorization goes on to the profile request. Errors and
				// cancellations show a toast and end the flow, so the JavaScript callback or
				// handler is not reached.
				fetchQqInfo(activity, webView, callbackName, handler);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 获取腾讯的用户信息

	/**
	 * 获取用户信息
	 */
	private static void fetchQqInfo(final Activity activity, final WebView webView, final String callbackName, final Handler handler) {
		umService.getPlatformInfo(activity, SHARE_MEDIA.QQ, new UMDataListener() {

			@Override
			public void onStart() {
				Toast.makeText(activity, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if (status == 200 && info != null) {
					// Builds JSON text by hand from the info map: each value is turned into text
					// with toString and wrapped in quotes, then the trailing comma is removed. For
					// example, {uid=1, screen_name=a} gives {"uid":"1","screen_name":"a"}. An
					// empty map leaves "{", whose last char is not a comma, so the result is {}.
					StringBuilder sb = new StringBuilder();
					Set<String> keys = info.keySet();
					sb.append("{");
					for (String key : keys) {
						sb.append("\"" + key + "\":\"" + info.get(key).toString() + "\",");
					}
					if (",".equals(String.valueOf(sb.charAt(sb.length() - 1)))) {
						sb.deleteCharAt(sb.length() - 1);
					}
					sb.append("}");
					String qqInfo = sb.toString();
					try {
						JSONObject data = new JSONObject(qqInfo);
						JSONObject userInfo = new JSONObject();
						// Maps the Umeng keys to the profile's field names. Absent keys are left
						// out, while platform is always set.
						if (data.has("uid")) {
							userInfo.put("id", data.get("uid"));
						}
						if (data.has("screen_name")) {
							userInfo.put("nickname", data.get("screen_name"));
						}
						if (data.has("profile_image_url")) {
							userInfo.put("headurl", data.get("profile_image_url"));
						}
						if (data.has("access_token")) {
							userInfo.put("token", data.get("access_token"));
						}
						userInfo.put("platform", "qq");
						if (webView != null) {
							// 作为转义后的js字符串传入，避免昵称中的引号破坏脚本
							webView.loadUrl("javascript:" + callbackName + "(" + JSONObject.quote(userInfo.toString()) + ")");
						} else {
							// Without a WebView, the JSON string goes to the handler with what 0,
							// marking a QQ result; the Weibo path uses 2.
							Message msg = new Message();
							msg.what = 0;
							msg.obj = userInfo.toString();
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DialogUtil.showToast("数据解析出错");
					}

				} else {
					// A non-200 status or null info is only logged, and the caller gets no result.
					Log.d("TestData", "发生错误：" + status);
				}
			}
		});
	}

	/**
	 * Works like login but for Weibo: a Handler forces fresh authorization, and otherwise a valid
	 * stored token goes straight to the profile request. Authorization is posted to the UI thread
	 * with runOnUiThread, while the profile fetch is started from the calling thread.
	 */
	public static void loginWeibo(final Activity activity, final WebView webView, final String callbackName, final Handler handler) {
		if (handler != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					authWeibo(activity, webView, callbackName, handler);
				}
			});
		} else {
			com.sina.weibo.sdk.auth.Oauth2AccessToken weiboToken = WeiboTokenStore.loadToken(activity);
			// 本地有登陆信息
			if (weiboToken.isSessionValid()) {
				fetchWeiboInfo(weiboToken, webView, callbackName, handler);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						authWeibo(activity, webView, callbackName, handler);
					}
				});
			}
		}
	}

	/**
	 * 获取微博用户信息
	 * 
	 * @param weiboToken
	 * @param callbackName
	 * @param webView
	 * @param handler
	 */
	public static void fetchWeiboInfo(final com.sina.weibo.sdk.auth.Oauth2AccessToken weiboToken, final WebView webView, final String callbackName, final Handler handler) {
		DialogUtil.showToast("获取平台数据开始...");
		com.sina.weibo.sdk.net.WeiboParameters para = new com.sina.weibo.sdk.net.WeiboParameters();
		// The uid and token come from the stored or freshly parsed token. AsyncWeiboRunner sends
		// the request, and the response arrives later in onComplete.
		para.put("uid", weiboToken.getUid());
		para.put("access_token", weiboToken.getToken());
		com.sina.weibo.sdk.net.AsyncWeiboRunner.request("https://api.weibo.com/2/users/show.json", para, "GET", new com.sina.weibo.sdk.net.RequestListener() {
			@Override
			public void onComplete(String response) {
				try {
					JSONObject data = new JSONObject(response);
					JSONObject userInfo = new JSONObject();

					// idstr is used as the id, and the token is copied from weiboToken rather than
					// from the response.
					if (data.has("idstr")) {
						userInfo.put("id", data.get("idstr"));
					}
					if (data.has("name")) {
						userInfo.put("nickname", data.get("name"));
					}
					if (data.has("profile_image_url")) {
						userInfo.put("headurl", data.get("profile_image_url"));
					}
					userInfo.put("token", weiboToken.getToken());
					userInfo.put("platform", "weibo");
					if (webView != null) {
						webView.loadUrl("javascript:" + callbackName + "(" + JSONObject.quote(userInfo.toString()) + ")");
					} else {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = userInfo.toString();
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A parse failure is only printed: unlike the QQ path, no toast is shown and
					// no result is delivered.
					e.printStackTrace();
				}

			}

			@Override
			public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException error) {
				DialogUtil.showToast("获取信息失败");
			}
		});
	}

	public static void authWeibo(final Activity activity, final WebView webView, final String callbackName, final Handler handler) {
		// Sets the shared authorizing flag before authorize runs; none of the listener methods
		// here reset it.
		WeiboShareHelper.authorizing = true;
		Toast.makeText(activity, "授权开始", Toast.LENGTH_SHORT).show();
		WeiboShareHelper.getFreshSsoHandler(activity, true).authorize(new com.sina.weibo.sdk.auth.WeiboAuthListener() {
			@Override
			public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException error) {
				DialogUtil.showToast(activity.getString(R.string.authorizefaild));
			}

			@Override
			public void onComplete(Bundle values) {
				com.sina.weibo.sdk.auth.Oauth2AccessToken weiboToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(values);
				if (weiboToken.isSessionValid()) {
					// The stored token is cleared and then replaced only when the new token passes
					// isSessionValid(). Otherwise the old stored token stays as it was.
					WeiboTokenStore.clearToken(activity);
					WeiboTokenStore.saveToken(activity, weiboToken);
					fetchWeiboInfo(weiboToken, webView, callbackName, handler);
				}
				// Cleared on every completed authorization, whether or not the token was valid;
				// onCancel and onWeiboException leave it set.
				WeiboShareHelper.ssoHandler = null;
			}

			@Override
			public void onCancel() {
			}

		});
	}

	/************************* 微信登陆 *****************************************/
	public static void loginWeixin(final Activity activity, final WebView webView, final String callbackName) {
		// A new WeChat handler is created and added to the SDK on every call, unlike the cached QQ
		// handler.
		UMWXHandler wxHandler = new UMWXHandler(DailyNew.appContext, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		// 第一次先给授权
		umService.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
			@Override
			public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
				Toast.makeText(activity, "授权完成", Toast.LENGTH_SHORT).show();
				// 然后获取用户信息

				umService.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMDataListener() {
					@Override
					public void onStart() {
						Toast.makeText(activity, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if (status == 200 && info != null) {
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							sb.append("{");
							for (String key : keys) {
								sb.append("\"" + key + "\":\"" + info.get(key).toString() + "\",");
							}
							if (",".equals(String.valueOf(sb.charAt(sb.length() - 1)))) {
								sb.deleteCharAt(sb.length() - 1);
							}
							sb.append("}");
							Log.d("TestData", sb.toString());
							String weixinInfo = sb.toString();
							try {
								JSONObject data = new JSONObject(weixinInfo);
								JSONObject userInfo = new JSONObject();
								// Uses the same key mapping as QQ, except that no token is copied.
								if (data.has("uid")) {
									userInfo.put("id", data.get("uid"));
								}
								if (data.has("screen_name")) {
									userInfo.put("nickname", data.get("screen_name"));
								}
								if (data.has("profile_image_url")) {
									userInfo.put("headurl", data.get("profile_image_url"));
								}
								userInfo.put("platform", "weixin");
								// Only a WebView receives the WeChat result, since this method
								// takes no Handler; with a null webView the parsed profile is
								// discarded.
								if (webView != null) {
									webView.loadUrl("javascript:" + callbackName + "(" + JSONObject.quote(userInfo.toString()) + ")");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.showToast("数据解析出错");
							}
						} else {
							Log.d("TestData", "发生错误：" + status);
						}
					}
				});
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(activity, "授权错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart(SHARE_MEDIA platform) {
				Toast.makeText(activity, "授权开始", Toast.LENGTH_SHORT).show();

			}
		});
	}
}
