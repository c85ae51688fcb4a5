/* Stand-in for the Tencent GDT native ad SDK (not served by any registry): one ad's data. The
 * stand-in makes none; a test gives its own to GDTNativeAd.queueAd. */
package com.qq.e.gdtnativead;

import android.view.View;

public interface GDTNativeAdDataRef {
	boolean isApp();

	String getTitle();

	String getDesc();

	String getIconUrl();

	String getImgUrl();

	int getAppScore();

	int getAppStatus();

	int getProgress();

	void onExposured(View view);
}
