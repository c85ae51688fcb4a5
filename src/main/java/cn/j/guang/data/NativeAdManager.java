/*
 * Hands out native ads from the GDT SDK one at a time, by slot position, from a static queue
 * shared by all callers. fetchAd takes the head of the queue, records it in
 * StartConfigManager.nativeAds under the position and broadcasts that position. When the queue is
 * empty it starts a network load and returns null instead. The load listener appends the delivered
 * ads and calls fetchAd again with the same position, so a caller that got null learns of its ad
 * only through the broadcast.
 */
package cn.j.guang.data;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.zendador.ui.util.LogUtil;

import com.qq.e.gdtnativead.GDTNativeAd;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理广点通原声广告
 */
public class NativeAdManager {

	public static GDTNativeAd nativeAd;

	public static ArrayList<TextView> textViews = new ArrayList<TextView>();

	/**
	 * This is a FIFO queue for all positions: loads append at the tail and fetchAd removes from
	 * index 0.
	 */
	public static List<GDTNativeAdDataRef> adCache = new ArrayList<GDTNativeAdDataRef>();

	/**
	 * 或许第position的广告的数据,没有缓存的广告，去广点通获取。
	 * 
	 * @param position
	 *            手动指定获取哪个位置的广告
	 * @return 缓存中的广告，没有缓存时为null
	 */
	public static GDTNativeAdDataRef fetchAd(int position) {
		if (adCache == null || adCache.size() == 0) {
			loadAdFromNet(position);
			return null;
		} else {
			LogUtil.log("getAdFromList ", "----->" + position);
			// The head is registered and broadcast before it is removed, so the returned ad is the
			// one stored for this position. Receivers of the cn.j.guang.gdtad action read the slot
			// from the ad_pos extra.
			GDTNativeAdDataRef adData = adCache.get(0);
			StartConfigManager.nativeAds.put(position, adData);
			Intent i = new Intent();
			i.putExtra("ad_pos", position);
			i.setAction("cn.j.guang.gdtad");
			DailyNew.appContext.sendBroadcast(i);
			adCache.remove(0);
			return adData;
		}
	}

	/**
	 * 去广点通获取广告
	 * 
	 * @param position
	 *            指定第几个广告来应用
	 */
	public static void loadAdFromNet(final int position) {
		LogUtil.log("loadAdFromNet ", "want----->" + position);
		createNativeAd(position);
		try {
			// A thrown exception only shows a toast, and the queue stays empty, so the next
			// fetchAd starts another load.
			nativeAd.loadAd(10);
		} catch (Exception e) {
			Toast.makeText(DailyNew.appContext, "GDTNativeAd load error", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 创建广点通广告对象
	 * 
	 * @param position
	 *            指定第几个广告来应用
	 */
	public static void createNativeAd(final int position) {
		nativeAd = new GDTNativeAd(DailyNew.appContext, "YOUR_GDT_APP_ID", "YOUR_GDT_POSITION_ID",
				new GDTNativeAd.GDTNativeAdListener() {

					/**
					 * 数据加载完毕
					 */
					@Override
					public void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> ads) {
						if (null != ads && ads.size() > 0) {
							adCache.addAll(ads);
							// For example, fetchAd(3) on an empty queue starts a load; if 5 ads
							// arrive, the first is registered for position 3 and broadcast,
							// leaving 4 for later calls.
							fetchAd(position);
						}
					}

					@Override
					public void onGDTNativeAdFail(int retCode) {
					}

					@Override
					public void onGDTNativeAdDataSetChanged(GDTNativeAdDataRef adData) {

					}
				});
	}

	/**
	 * Shows the same start-download toast for app statuses 0, 2, 4 and 16; any other status shows
	 * nothing.
	 */
	public static void toastAppStatus(GDTNativeAdDataRef adData) {
		switch (adData.getAppStatus()) {
		case 0:
			Toast.makeText(DailyNew.appContext, adData.getTitle() + "  开始下载", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(DailyNew.appContext, adData.getTitle() + "  开始下载", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(DailyNew.appContext, adData.getTitle() + "  开始下载", Toast.LENGTH_SHORT).show();
			break;
		case 16:
			Toast.makeText(DailyNew.appContext, adData.getTitle() + "  开始下载", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
