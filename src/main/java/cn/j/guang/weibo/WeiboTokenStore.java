/*
 * Keeps a Weibo token's uid, access token and expiry time in the SharedPreferences file
 * com_weibo_sdk_android; saveToken, loadToken and clearToken all use that file and the same keys.
 */
package cn.j.guang.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboTokenStore {
	public static void saveToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putLong("expires_in", token.getExpiresTime());
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static Oauth2AccessToken loadToken(Context context) {
		Oauth2AccessToken token;
		// Only a null context gives null; otherwise a token is always returned, with empty strings
		// and expiry 0 when nothing was saved, so callers must check its fields.
		if (context == null) {
			token = null;
		} else {
			token = new Oauth2AccessToken();
			SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
			token.setUid(pref.getString("uid", ""));
			token.setToken(pref.getString("access_token", ""));
			token.setExpiresTime(pref.getLong("expires_in", 0));
		}
		return token;
	}

	public static void clearToken(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
}
