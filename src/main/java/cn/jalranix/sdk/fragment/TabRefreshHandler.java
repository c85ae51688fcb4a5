/*
 * Runs a pull-down refresh of the tab after the listener's delay: with network it marks the tab as
 * refreshing, clears specialId and requests specials again; offline it toasts a warning and ends
 * the refresh indicator.
 */
package cn.jalranix.sdk.fragment;

import android.os.Handler;
import android.os.Message;

import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.ToastUtil;

class TabRefreshHandler extends Handler {
	final TabRefreshListener listener;

	TabRefreshHandler(TabRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		if (CommonUtils.isNetworkAvailable(listener.fragment.getActivity())) {
			listener.fragment.isRefreshing = true;
			// For category 1, a specialId of 0 makes TabSpecialListUpdater keep the server order.
			listener.fragment.specialId = 0;
			listener.fragment.requestSpecials();
		} else {
			ToastUtil.showToast(listener.fragment.getActivity(), "您当前网络不可用");
			listener.fragment.refreshLayout.refreshFinish(0);
		}
	}
}
