/* Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): the orders page. */
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {

	public AlibcMyOrdersPage(int status, boolean allOrder) {
		super("https://h5.m.taobao.com/mlapp/olist.html");
	}
}
