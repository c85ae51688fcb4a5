/*
 * On any message, calls TtgInterface.ttgClearCache and then has the tab fragment request its
 * specials again; the message content is ignored.
 */
package cn.jalranix.sdk.fragment;

import android.os.Handler;
import android.os.Message;

import cn.jalranix.sdk.android.TtgInterface;

/**
 * 更新首页内容
 */
class TabCacheClearHandler extends Handler {
	final TtgTabFragment fragment;

	TabCacheClearHandler(TtgTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		TtgInterface.ttgClearCache();
		fragment.requestSpecials();
	}
}
