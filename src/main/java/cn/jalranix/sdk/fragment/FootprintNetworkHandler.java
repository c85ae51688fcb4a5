/*
 * Ends the footprint list's loading footer when there is no network: on any message it shows a
 * notice that the network is off and sets the FINISH state.
 */
package cn.jalranix.sdk.fragment;

import android.os.Handler;
import android.os.Message;

import cn.jalranix.sdk.view.pullview.AutoPullableListView;

/**
 * <p>
 * Description:网络错误
 */
class FootprintNetworkHandler extends Handler {
	final FootprintLoadListener listener;

	FootprintNetworkHandler(FootprintLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.fragment.footprintList.setFinshText("断网了请设置网络");// 设置结束文字
		listener.fragment.footprintList.setLoadState(AutoPullableListView.FINISH);
	}
}
