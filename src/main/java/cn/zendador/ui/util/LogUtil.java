/*
 * Wraps Android Log for debug and error output; a null message is logged as the text null.
 */
package cn.zendador.ui.util;

import android.util.Log;

public class LogUtil {

	// 调试日志
	public static void log(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	// 错误日志
	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}
}
