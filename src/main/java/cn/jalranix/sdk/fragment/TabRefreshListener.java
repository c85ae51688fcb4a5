/*
 * Pull-to-refresh listener for the tab: each pull-down starts a new TabRefreshHandler that acts
 * after 600 ms; only the pull-down refresh is acted on here.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.view.pullview.PullRefreshListener;
import cn.jalranix.sdk.view.pullview.PullToRefreshLayout;

class TabRefreshListener implements PullRefreshListener {
	final TtgTabFragment fragment;

	TabRefreshListener(TtgTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new TabRefreshHandler(this).sendEmptyMessageDelayed(0, 600L);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}
}
