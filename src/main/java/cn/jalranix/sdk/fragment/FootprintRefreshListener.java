package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.ToastUtil;
import cn.jalranix.sdk.view.pullview.AutoPullToRefreshLayout;
import cn.jalranix.sdk.view.pullview.OnRefreshListener;

class FootprintRefreshListener implements OnRefreshListener {

    final FootprintFragment fragment;

    FootprintRefreshListener(FootprintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(AutoPullToRefreshLayout pullToRefreshLayout) {
        // Without a network the refresh is closed straight away with a toast, so the pull header
        // does not stay open.
        if (!CommonUtils.isNetworkAvailable(fragment.getActivity())) {
            ToastUtil.showToast(fragment.getActivity(), fragment.getResources().getString(R.string.net_prompt));
            fragment.pullRefreshLayout.refreshFinish(0);
            return;
        }
        // Only -1 means no load is in flight; any other value makes this refresh finish at once
        // instead of starting a second request.
        if (fragment.pageIndex == -1) {
            FootprintReloadHandler delayLoadHandler = new FootprintReloadHandler(this);
            // The reload runs 200 ms later on the thread that created the handler, so a refresh
            // started during an ongoing load is dropped rather than queued.
            delayLoadHandler.sendEmptyMessageDelayed(0, 200);
        } else {
            fragment.pullRefreshLayout.refreshFinish(0);
        }
    }

}
