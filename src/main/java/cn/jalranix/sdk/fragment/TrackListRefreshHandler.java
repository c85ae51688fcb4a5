/*
 * Runs a pull-to-refresh when the delayed message arrives. With network it marks the fragment
 * refreshing and requests the track list; otherwise it shows a network-unavailable toast.
 */
package cn.jalranix.sdk.fragment;

import android.os.Handler;
import android.os.Message;

import cn.jalranix.sdk.util.CommonUtils;

final class TrackListRefreshHandler extends Handler {
    final TrackListRefreshListener owner;

    TrackListRefreshHandler(TrackListRefreshListener owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (CommonUtils.isNetworkAvailable(owner.fragment.getActivity())) {
            owner.fragment.refreshing = true;
            owner.fragment.requestTrackList();
        } else {
            owner.fragment.mToastUtil.showToast(owner.fragment.getActivity(), "您当前网络不可用");
            // No request is sent on this branch, so the pull state is closed here.
            owner.fragment.refreshLayout.refreshFinish(0);
        }
    }
}
