/*
 * When a category count arrives, asks ApiRequests to load the app categories again through the
 * fragment's update manager, but only while mAppCatsList holds one entry or none.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.net.ApiRequests;
import cn.jalranix.sdk.view.IUpdateView;

class MainCatsCountUpdater implements IUpdateView {
	final TtgMainFragment fragment;

	MainCatsCountUpdater(TtgMainFragment fragment) {
		this.fragment = fragment;
	}

	public void onCatsCountChanged(Integer catsCount) {
		if (fragment.mAppCatsList.size() <= 1)
			ApiRequests.requestAppCats(fragment.mIUpdateViewManager);
	}

	@Override
	public void updateView(Object data) {
		this.onCatsCountChanged((Integer) data);
	}
}
