/* Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): the cart page. */
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {

	public AlibcMyCartsPage() {
		super("https://h5.m.taobao.com/mlapp/cart.html");
	}
}
