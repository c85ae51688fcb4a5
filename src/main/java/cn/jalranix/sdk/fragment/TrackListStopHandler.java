/*
 * Closes the pull-up load-more state of the owner's TrackListFragment when its message is handled.
 */
package cn.jalranix.sdk.fragment;

import android.os.Handler;
import android.os.Message;

final class TrackListStopHandler extends Handler {
    final TrackListRefreshListener owner;

    TrackListStopHandler(TrackListRefreshListener owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.fragment.refreshLayout.loadMoreFinish(0);
    }
}
