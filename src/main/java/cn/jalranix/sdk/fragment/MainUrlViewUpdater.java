package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.view.IUpdateView;

class MainUrlViewUpdater implements IUpdateView {
	final TtgMainFragment fragment;

	MainUrlViewUpdater(TtgMainFragment fragment) {
		this.fragment = fragment;
	}

	public void handleUrl(String url) {
		if (fragment.mViewPage != null && fragment.mAppCatsList != null && fragment.mAppCatsList.size() > 0) {
			if (url.contains("ttg://cate")) {  // 类目
				Integer _catsId = CommonUtils.getIntParam(url, "id");
				// mCatsId and mSpecialId are static, so the choice is shared by every
				// TtgMainFragment.
				TtgMainFragment.mCatsId = _catsId == null ? TtgMainFragment.mCatsId : _catsId;
				fragment.getCatsPostion();
			} else {      // 专场
				Integer _specialId = CommonUtils.getIntParam(url, "spId");
				TtgMainFragment.mSpecialId = (_specialId == null) ? 0 : _specialId;
				fragment.setSpecialTop();
			}
		}

	}

	@Override
	public void updateView(Object data) {
		this.handleUrl((String) data);
	}
}
