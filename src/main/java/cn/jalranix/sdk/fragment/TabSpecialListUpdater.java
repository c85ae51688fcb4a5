/*
 * Fills the tab's special list from a main-info result. All header sections start hidden; for
 * category 1 the banner and column grid show when their lists are non-empty, plus a spacer if
 * either is visible. Normal specials replace allSpecials and displayedSpecials, are filtered and
 * ordered, counted into specialCount and displayed through loadNextPage; with none, the bottom
 * view shows instead.
 */
package cn.jalranix.sdk.fragment;

import android.view.View;

import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.MainInfo;
import cn.jalranix.sdk.pojo.Special;

import java.util.List;

class TabSpecialListUpdater implements Runnable {
	final TtgTabFragment fragment;
	final CommPojo pojo;

	TabSpecialListUpdater(TtgTabFragment fragment, CommPojo pojo) {
		this.fragment = fragment;
		this.pojo = pojo;
	}

	@Override
	public void run() {
		MainInfo mainInfo = (MainInfo) pojo.getData();
		fragment.scrollLayout.setVisibility(View.GONE);
		fragment.columnsGrid.setVisibility(View.GONE);
		fragment.spaceView.setVisibility(View.GONE);
		if (fragment.catId == 1) {
			List<Special> bannerSpecialList = mainInfo == null ? null : mainInfo.getBannerSpecialList();
			// isAdded keeps the fragment from filling views while it is not attached to its
			// activity.
			if (bannerSpecialList != null && bannerSpecialList.size() > 0 && fragment.isAdded()) {
				fragment.scrollLayout.setVisibility(View.VISIBLE);
				fragment.showBanner(bannerSpecialList);
			}

			List<Special> cateSpecialList = mainInfo == null ? null : mainInfo.getCateSpecialList();
			if (cateSpecialList != null && cateSpecialList.size() > 0 && fragment.isAdded()) {
				fragment.columnsGrid.setVisibility(View.VISIBLE);
				fragment.showColumns(cateSpecialList);
			}
			if (fragment.scrollLayout.isShown() || fragment.columnsGrid.isShown()) {
				fragment.spaceView.setVisibility(View.VISIBLE);
			}
		}
		fragment.promptLayout.setVisibility(View.GONE);
		List<Special> specialList = mainInfo == null ? null : mainInfo.getNormalSpecialList();
		if (specialList != null && specialList.size() > 0 && fragment.isAdded()) {

			fragment.currentPage = 1;
			if (fragment.allSpecials.size() > 0)
				fragment.allSpecials.clear();
			if (fragment.displayedSpecials.size() > 0)
				fragment.displayedSpecials.clear();
			// Example: catId 3, specialId 12, list [A cate 3 id 5, B cate 2 id 7, C cate 3 id 12]
			// gives allSpecials [C, A] and specialCount 2; for category 1 with specialId 0 the
			// list is copied in order.
			if (fragment.catId == 1 && fragment.specialId == 0) {
				fragment.allSpecials.addAll(specialList);
			} else {
				// the selected special goes first
				for (Special s : specialList) {
					if (fragment.catId != 1 && s.getSpecialCateId() != fragment.catId)
						continue;
					if (s.getId() == fragment.specialId)
						fragment.allSpecials.add(0, s);
					else
						fragment.allSpecials.add(s);
				}
			}
			fragment.specialCount = fragment.allSpecials.size();
			fragment.loadNextPage();
		} else {
			fragment.bottomView.setVisibility(View.VISIBLE);
		}
	}
}
