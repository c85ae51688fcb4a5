/*
 * Sends analytics events through MobclickAgent, optionally with string key/value attributes. It
 * also computes a lowercase hex MD5 of the app's first signing certificate.
 */
package cn.zendador.ui.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 友盟统计事件
 */
public class AnalyticsUtil {

	public static void trackEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void trackEventWithHash(Context context, String eventId, Map<String, String> map) {
		MobclickAgent.onEvent(context, eventId, map);
	}

	/**
	 * 本应用签名证书的 MD5（小写十六进制），取不到签名时返回空串
	 */
	public static String getSignature(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			// A missing or empty signature list returns an empty string, as does a package lookup
			// failure or a missing MD5 provider.
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0–255 so that %02x prints exactly
				// two digits; for example, -1 becomes ff, and a 16-byte digest gives 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
