/* Stand-in for the Tencent GDT native ad SDK (not served by any registry): the ad service is not
 * reached, so a load delivers no ad, unless a test's own call to queueAd gave ads; those are
 * delivered (up to the count asked for) on the main thread. */
package com.qq.e.gdtnativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GDTNativeAd {

	private static final List<GDTNativeAdDataRef> queued = new ArrayList<GDTNativeAdDataRef>();

	private final GDTNativeAdListener listener;

	public interface GDTNativeAdListener {
		void onGDTNativeAdLoaded(List<GDTNativeAdDataRef> ads);

		void onGDTNativeAdFail(int retCode);

		void onGDTNativeAdDataSetChanged(GDTNativeAdDataRef adData);
	}

	/** A test's own call: the next load delivers this ad. */
	public static void queueAd(GDTNativeAdDataRef ad) {
		queued.add(ad);
	}

	public GDTNativeAd(Context context, String appId, String positionId, GDTNativeAdListener listener) {
		this.listener = listener;
	}

	/**
	 * With no ads queued, no callback runs at all, where the SDK would call onGDTNativeAdFail.
	 */
	public void loadAd(int count) {
		if (queued.isEmpty()) {
			return;
		}
		final List<GDTNativeAdDataRef> ads = new ArrayList<GDTNativeAdDataRef>();
		while (!queued.isEmpty() && ads.size() < count) {
			ads.add(queued.remove(0));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGDTNativeAdLoaded(ads);
			}
		});
	}
}
