/*
 * Applies the main tab info result: it first ends any pull-to-refresh and hides the initial
 * loading view, then on success shows the content, hands the data to postMainInfo and schedules
 * the next refresh from its timestamp. On a null result, the network-error layout shows only if no
 * page has loaded yet; otherwise updateNetState decides.
 */
package cn.jalranix.sdk.fragment;

import android.view.View;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.MainInfo;
import cn.jalranix.sdk.view.IUpdateView;

class TabMainInfoUpdater implements IUpdateView {
	final TtgTabFragment fragment;

	TabMainInfoUpdater(TtgTabFragment fragment) {
		this.fragment = fragment;
	}

	public void onMainInfoLoaded(CommPojo<MainInfo> pojo) {
		if (fragment.isRefreshing) {
			fragment.isRefreshing = false;
			fragment.refreshLayout.refreshFinish(0);
		}
		if (fragment.showLoading) {
			fragment.showLoading = false;
			fragment.mView.findViewById(R.id.ttg_ly_loading).setVisibility(View.GONE);
		}
		if (pojo != null) {

			// Once any result has arrived, later failures no longer replace the content with the
			// error layout.
			fragment.isFirstPage = false;
			fragment.netBadLayout.setVisibility(View.GONE);
			fragment.netLayout.setVisibility(View.GONE);
			fragment.refreshLayout.setVisibility(View.VISIBLE);
			fragment.postMainInfo(pojo);
			fragment.scheduleRefresh(pojo.getTimestamp());

		} else {
			if (fragment.isFirstPage) {
				fragment.netBadLayout.setVisibility(View.VISIBLE);
			} else {
				fragment.updateNetState();
			}
		}

	}

	@Override
	public void updateView(Object data) {
		this.onMainInfoLoaded((CommPojo<MainInfo>) data);
	}
}
