/* Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): an item's page, given
 * the item id or the item's web address. */
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage extends AlibcBasePage {

	public AlibcDetailPage(String itemId) {
		super(itemId.startsWith("http") ? itemId : "https://item.taobao.com/item.htm?id=" + itemId);
	}
}
