/*
 * Handles a category being selected: records the position on TtgMainFragment, sets the shared
 * static category id and sends a "CATE" tracking event.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.pojo.AppCats;
import cn.jalranix.sdk.util.ResultCallback;
import cn.jalranix.sdk.util.TrackingUtil;

final class CategorySelectListener extends ResultCallback {
    final TtgMainFragment fragment;

    CategorySelectListener(TtgMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStatus(int position) {
        super.onStatus(position);
        fragment.mPosition = position;
        // With an empty list only the position is stored; otherwise position must be a valid index
        // into mAppCatsList.
        if (fragment.mAppCatsList.size() > 0) {
            AppCats appCat = fragment.mAppCatsList.get(position);
            TtgMainFragment.mCatsId = appCat.getId(); // 设置分类的 id 值
            TrackingUtil.trackEvent(fragment.getActivity(), "CATE", appCat.getId());
        }
    }
}
