/* Stand-in for the Umeng update SDK (not served by any registry): the update service is not
 * reached, so a check finds nothing and the listener hears nothing. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateListener(UmengUpdateListener listener) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void setDeltaUpdate(boolean deltaUpdate) {
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean updateAutoPopup) {
	}

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
	}
}
