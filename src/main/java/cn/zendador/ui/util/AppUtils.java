/*
 * Reads this app's versionCode and versionName from its own PackageInfo. A failed lookup prints
 * the stack trace and yields 0 or an empty string.
 */
package cn.zendador.ui.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

	// 获取版本号
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 获取版本名
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
