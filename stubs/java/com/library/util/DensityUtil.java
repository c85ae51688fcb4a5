/* Working replacement for com.library.util.DensityUtil of the in-house com.library module (not
 * served by any registry): pixel sizes as ints. */
package com.library.util;

public class DensityUtil {

	/** dp to whole pixels, rounded. */
	public static int dpToPx(float dp) {
		return ScreenUtil.dpToPx(dp);
	}

	/** A pixel size rounded to the nearest whole pixel. */
	public static int round(float px) {
		return Math.round(px);
	}

	public static int roundPx(float px) {
		return round(px);
	}

	/** A pixel size cut to whole pixels. */
	public static int toInt(float px) {
		return (int) px;
	}

	/** A size already in whole pixels, as it is. */
	public static int toPixels(int px) {
		return px;
	}
}
