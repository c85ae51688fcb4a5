/* Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): a trade page, by its
 * web address. */
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {

	private final String url;

	AlibcBasePage(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
