/* Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): a page by its web address. */
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {

	public AlibcPage(String url) {
		super(url);
	}
}
