/*
 * Pull listener for TrackListFragment. A pull-down schedules a refresh 500 ms later through
 * TrackListRefreshHandler; a pull-up is closed at once through TrackListStopHandler and loads
 * nothing.
 */
package cn.jalranix.sdk.fragment;

import android.os.Handler;

import cn.jalranix.sdk.view.pullview.PullRefreshListener;
import cn.jalranix.sdk.view.pullview.PullToRefreshLayout;

final class TrackListRefreshListener implements PullRefreshListener {
    final TrackListFragment fragment;

    TrackListRefreshListener(TrackListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        Handler handler = new TrackListRefreshHandler(this);
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Zero delay ends the load-more state on a later message rather than inside this callback.
        Handler handler = new TrackListStopHandler(this);
        handler.sendEmptyMessageDelayed(0, 0);
    }
}
