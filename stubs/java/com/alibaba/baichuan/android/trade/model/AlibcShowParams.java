/* Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): how a trade page opens. */
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

	public AlibcShowParams(OpenType openType, boolean backUrl) {
	}
}
