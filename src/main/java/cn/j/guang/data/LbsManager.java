/*
 * Picks the newest last-known fix across the enabled location providers and stores its longitude,
 * latitude and the current time in preferences; it never requests a fresh fix.
 */
package cn.j.guang.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.j.guang.DailyNew;
import cn.zendador.ui.util.LogUtil;

import com.library.util.PrefsUtil;

import java.util.Date;

/**
 * 位置信息：取系统最近一次定位，存为请求里带的经纬度（Location_Longitude / Location_Latitude）
 */
public class LbsManager {

	public static void refresh() {
		LocationManager locationManager = (LocationManager) DailyNew.appContext
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			// getProviders(true) lists enabled providers only, and the fix with the largest
			// timestamp wins. A SecurityException keeps any fix found before it was thrown.
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		} catch (SecurityException e) {
			// 没有定位权限
			e.printStackTrace();
		}
		if (location == null) {
			// 没有位置时不记时间，下次回到首页再取
			return;
		}
		LogUtil.log("lbs", location.getLongitude() + "," + location.getLatitude());
		PrefsUtil.put("Location_Longitude", String.valueOf(location.getLongitude()));
		PrefsUtil.put("Location_Latitude", String.valueOf(location.getLatitude()));
		// Stores milliseconds since the epoch at the moment of saving, not the fix's own time.
		PrefsUtil.put("Member-lbs-time", new Date().getTime());
	}
}
