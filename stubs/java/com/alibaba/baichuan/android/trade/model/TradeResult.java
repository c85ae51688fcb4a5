/* Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): a finished trade. */
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {
}
