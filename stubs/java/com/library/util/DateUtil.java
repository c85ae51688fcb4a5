/* Working replacement for com.library.util.DateUtil of the in-house com.library module (not served
 * by any registry): day and time formatting in the device's time zone. */
package com.library.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** The day, like 2015-03-08. */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** Day and time, like 2015-03-08 14:05. */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	public static boolean isSameDay(long millis1, long millis2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(millis1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(millis2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isToday(long millis) {
		return isSameDay(millis, System.currentTimeMillis());
	}
}
