/*
 * Handles a click on a native ad: only app-type ads are passed to NativeAdManager.toastAppStatus,
 * and other ads get no response.
 */
package cn.zendador.ui.util;

import android.content.Context;

import cn.j.guang.data.NativeAdManager;

import com.qq.e.gdtnativead.GDTNativeAdDataRef;

/**
 * 广点通原生广告的点击
 */
public class AdClickHandler {

	/**
	 * 应用类广告按下载状态提示（开始下载）
	 */
	public static void handleClick(Context context, GDTNativeAdDataRef ad) {
		if (ad.isApp()) {
			NativeAdManager.toastAppStatus(ad);
		}
	}
}
