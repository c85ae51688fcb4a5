/*
 * Date helpers on SimpleDateFormat: one measures the gap between two formatted date strings, the
 * other formats a timestamp given in seconds.
 */
package cn.jalranix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static long timeDifference(String startTime, String endTime, String dateFormat) {
		long milliseconds = 0L;
		// Returns 0 when either string is empty, when parsing fails (the exception is only
		// printed), or when both parse to the same instant; a negative result means endTime is
		// earlier.
		if (CommonUtils.isEmpty(startTime) || CommonUtils.isEmpty(endTime)) {
			return 0L;
		}
		if (dateFormat == null) {
			dateFormat = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date startDate, endDate = null;
		try {
			startDate = sdf.parse(startTime);
			endDate = sdf.parse(endTime);
			milliseconds = endDate.getTime() - startDate.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return milliseconds;
	}

    
	public static String formatTime(long time, Locale locale, String dateFormat) {
		if (CommonUtils.isEmpty(dateFormat)) {
			dateFormat = "yyyy-MM-dd HH:mm:ss";
		}
		// time counts seconds since the epoch, hence the factor 1000; the text uses the device's
		// default time zone.
		Date date = new Date(time * 1000);
		SimpleDateFormat dateFormat2 = new SimpleDateFormat(dateFormat, locale);
		return dateFormat2.format(date);
	}
    
}
