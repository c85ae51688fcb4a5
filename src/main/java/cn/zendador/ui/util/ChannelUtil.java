/*
 * Reads the distribution channel from DailyNew.channel. It checks the channel case-insensitively
 * against "anzhi" and passes it, with an app key, to MobclickAgent's startup configuration.
 */
package cn.zendador.ui.util;

import cn.j.guang.DailyNew;

import com.umeng.analytics.MobclickAgent;

/**
 * 渠道：DailyNew.channel（AndroidManifest 的 UMENG_CHANNEL）
 */
public class ChannelUtil {

	// 安智市场
	public static boolean isAnzhiChannel() {
		return "anzhi".equalsIgnoreCase(DailyNew.channel);
	}

	// 把渠道号交给友盟统计
	public static void registerChannel() {
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(DailyNew.appContext,
				"YOUR_UMENG_APP_KEY", DailyNew.channel));
	}
}
