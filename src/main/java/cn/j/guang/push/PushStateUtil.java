package cn.j.guang.push;

import android.content.Context;
import android.preference.PreferenceManager;

public class PushStateUtil {

	public static String bindFlag = "";

	public static boolean isBound(Context paramActivity) {
		String str = PreferenceManager.getDefaultSharedPreferences(paramActivity).getString("bind_flag", "");
		return ("ok".equalsIgnoreCase(str)) ? true : false;
	}
}
