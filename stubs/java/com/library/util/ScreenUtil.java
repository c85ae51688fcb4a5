/* Working replacement for com.library.util.ScreenUtil of the in-house com.library module (not
 * served by any registry): screen size, density and dp conversion of the running application,
 * and the device id. */
package com.library.util;

import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

public class ScreenUtil {

	private static DisplayMetrics metrics() {
		return LibraryContext.get().getResources().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getWidth() {
		return getScreenWidth();
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	public static int getHeight() {
		return getScreenHeight();
	}

	public static float getDensity() {
		return metrics().density;
	}

	public static int getDensityDpi() {
		return metrics().densityDpi;
	}

	/** dp to whole pixels, rounded. */
	public static int dpToPx(float dp) {
		return Math.round(dp * getDensity());
	}

	public static int dip2px(float dp) {
		return dpToPx(dp);
	}

	public static int dp2px(float dp) {
		return dpToPx(dp);
	}

	/** dp to pixels, unrounded. */
	public static float scale(float dp) {
		return dp * getDensity();
	}

	/**
	 * True when the screen is turned upside down from its natural orientation (rotation 180 or
	 * 270), where the front camera's picture turns the other way.
	 */
	public static boolean isReversed() {
		WindowManager wm = (WindowManager) LibraryContext.get().getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		return rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
	}

	public static boolean isFrontRotationPositive() {
		return isReversed();
	}

	/** The device's Android id; the same value as NetworkUtil.getDeviceId(Activity). */
	public static String getDeviceId() {
		return Settings.Secure.getString(LibraryContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
