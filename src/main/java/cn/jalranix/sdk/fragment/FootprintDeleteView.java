package cn.jalranix.sdk.fragment;

import android.view.View;

import cn.jalranix.sdk.pojo.ResultPojo;
import cn.jalranix.sdk.util.ToastUtil;
import cn.jalranix.sdk.view.IUpdateView;

class FootprintDeleteView implements IUpdateView {

    final FootprintFragment fragment;

    FootprintDeleteView(FootprintFragment fragment) {
        this.fragment = fragment;
    }

    public void onResultReceived(ResultPojo result) {
        if (result != null) {
            // getCode is boxed, so the null check must run before comparing with 200.
            if (result.getCode() != null && result.getCode() == 200) {
                // The cursor and adapter are cleared, so a later successful load builds a new
                // adapter from the first page.
                fragment.keyword = null;
                fragment.adapter = null;
                fragment.pullRefreshLayout.setVisibility(View.GONE);
                fragment.noDataLayout.setVisibility(View.VISIBLE);
            }
            // The server message is shown whatever the code is.
            ToastUtil.showToast(fragment.getActivity(), result.getMessage());
        }
    }

    @Override
    public void updateView(Object o) {
        onResultReceived((ResultPojo) o);
    }
}
