/* Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): settings it keeps
 * nothing of. */
package com.alibaba.baichuan.android.trade;

import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;

public class AlibcTradeSDK {

	public static void setTaokeParams(AlibcTaokeParams taokeParams) {
	}

	public static void destory() {
	}
}
