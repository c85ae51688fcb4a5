/*
 * Broadcasts an install-shortcut request named after the app, with the launcher drawable as icon
 * and a MAIN/LAUNCHER intent as target.
 */
package cn.zendador.ui.util;

import android.app.Activity;
import android.content.Intent;

import cn.j.guang.R;

public class ShortcutUtil {

	/**
	 * 在桌面创建本应用的快捷方式，点它从启动页进入
	 */
	public static void createShortcut(Activity activity) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The target class is activity.getClass(), so the shortcut opens whichever activity made
		// the call.
		launchIntent.setClass(activity.getApplicationContext(), activity.getClass());

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
		activity.sendBroadcast(shortcut);
	}
}
