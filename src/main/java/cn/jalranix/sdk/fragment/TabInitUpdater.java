/*
 * On notification, builds the tab's views and loads its data, but only while loadState is still -1
 * and the root view exists.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.view.IUpdateView;

class TabInitUpdater implements IUpdateView {
	final TtgTabFragment fragment;

	TabInitUpdater(TtgTabFragment fragment) {
		this.fragment = fragment;
	}

	public void onTabReady(Boolean isReady) {
		if (fragment.loadState == -1 && fragment.mView != null) {
			fragment.initViews(fragment.mView);
			fragment.loadData();
		}
	}

	@Override
	public void updateView(Object data) {
		this.onTabReady((Boolean) data);
	}
}
