/*
 * Reports push as bound when bind_flag in the default SharedPreferences equals ok in any letter
 * case; a missing value reads as empty.
 */
package cn.j.guang.push;

import android.content.Context;
import android.preference.PreferenceManager;

public class PushStateUtil {

	public static String bindFlag = "";

	public static boolean isBound(Context context) {
		String str = PreferenceManager.getDefaultSharedPreferences(context).getString("bind_flag", "");
		return ("ok".equalsIgnoreCase(str)) ? true : false;
	}
}
