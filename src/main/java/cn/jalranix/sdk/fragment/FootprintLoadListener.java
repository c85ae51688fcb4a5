/*
 * Decides what a load-more request on the footprint list does: offline, it shows a network message
 * after 200 ms; with pageIndex at -1, it defers 200 ms to a FootprintLoadHandler; otherwise the
 * footer returns to INIT.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.view.pullview.AutoPullableListView;
import cn.jalranix.sdk.view.pullview.OnLoadListener;

/**
 * <p>
 * Description:请求数据
 */
class FootprintLoadListener implements OnLoadListener {
	final FootprintFragment fragment;

	FootprintLoadListener(FootprintFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadMore(AutoPullableListView arg0) {
		if (!CommonUtils.isNetworkAvailable(fragment.getActivity())) {
			// A fresh handler is created per call, bound to the calling thread's looper.
			new FootprintNetworkHandler(this).sendEmptyMessageDelayed(0, 200);
			return;
		}
		if(fragment.pageIndex==-1){
			new FootprintLoadHandler(this).sendEmptyMessageDelayed(0,200);
		}else{
			fragment.footprintList.setLoadState(AutoPullableListView.INIT);
		}

	}
}
