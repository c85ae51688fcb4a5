/*
 * Update callback that takes the category list response and applies it to TtgMainFragment. A
 * non-empty list is also cached as JSON in PrefsStore under "AppCats".
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.pojo.AppCats;
import cn.jalranix.sdk.pojo.CommListPojo;
import cn.jalranix.sdk.storage.PrefsStore;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.view.IUpdateView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

final class AppCatsUpdateView implements IUpdateView {
    final TtgMainFragment fragment;

    AppCatsUpdateView(TtgMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void updateView(Object o) {
        // Unchecked cast: any object that is not a CommListPojo throws ClassCastException here.
        applyAppCats((CommListPojo<AppCats>) o);
    }

    public void applyAppCats(CommListPojo<AppCats> pojo) {
        if ((pojo != null) && (pojo.getData() != null) && (pojo.getData().size() > 0)) { // 更新app上面分类所需的数据
            fragment.setAppCats(pojo.getData());
            PrefsStore.putString2("AppCats", new Gson().toJson(pojo.getData()));
        } else {
            // On an empty or failed response, the one-item fallback category is applied only when
            // no cached list exists. When a cache is present, the fragment's categories are left
            // unchanged.
            if (CommonUtils.isEmpty(PrefsStore.getString2("AppCats"))) { // 添加“精选”的分类
                List<AppCats> appCatsArrayList = new ArrayList<AppCats>();
                AppCats data = new AppCats();
                data.setId(1);
                data.setName("精选");
                appCatsArrayList.add(data);
                fragment.setAppCats(appCatsArrayList);
            }
        }
    }
}
