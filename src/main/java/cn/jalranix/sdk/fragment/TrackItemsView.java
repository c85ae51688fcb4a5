package cn.jalranix.sdk.fragment;

import android.view.View;

import cn.jalranix.sdk.adapter.ItemPairAdapter;
import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.Item;
import cn.jalranix.sdk.pojo.Special;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.view.IUpdateView;

import java.util.List;

class TrackItemsView implements IUpdateView {

    final TrackListFragment trackFragment;

    TrackItemsView(TrackListFragment fragment) {
        trackFragment = fragment;
    }

    public void onItemsLoaded(CommPojo<Item> commPojo) {
        // The dialog and the refresh header are closed before the null check, so a failed request
        // clears them too.
        trackFragment.dissmisDialog();
        if (trackFragment.refreshing) {
            trackFragment.refreshing = false;
            trackFragment.refreshLayout.refreshFinish(0);
        }
        if (commPojo != null) {
            trackFragment.loadingView.setVisibility(View.GONE);
            trackFragment.showLoading = false;
            // getCode is not null-checked here, so a response without a code throws at this line.
            if (!commPojo.getCode().equals("200")) {
                trackFragment.mToastUtil.showToast(trackFragment.getActivity(), commPojo.getMessage());
            } else if (commPojo.getData() != null) {
                List<Item> items = commPojo.getData().getItems();
                if (commPojo.getData().getSpecial() != null) {
                    Special special = commPojo.getData().getSpecial();
                    // Only an exact "Y" starts the countdown, which runs from the server time to
                    // the offline time, not the device clock.
                    if (!CommonUtils.isEmpty(special.getIsCountDown())
                            && special.getIsCountDown().equals("Y")) {
                        trackFragment.countdownLayout.setVisibility(View.VISIBLE);
                        trackFragment.priceLayout.setVisibility(View.GONE);
                        trackFragment.countdownRunning = true;
                        trackFragment.startCountdown(special.getServerTime(), special.getOfflineTime());
                    } else {
                        trackFragment.priceLayout.setVisibility(View.VISIBLE);
                        trackFragment.countdownLayout.setVisibility(View.GONE);
                    }
                } else {
                    trackFragment.countdownLayout.setVisibility(View.GONE);
                }
                if (trackFragment.adapter == null) {
                    // When the intent has no "cateid" extra, cateId defaults to 0.
                    int cateId = trackFragment.getActivity().getIntent().getIntExtra("cateid", 0);
                    trackFragment.adapter = new ItemPairAdapter(trackFragment.getActivity(),
                            trackFragment.sessionId, cateId, items, trackFragment);
                    trackFragment.listView.setAdapter(trackFragment.adapter);
                } else {
                    // An existing adapter gets the whole item list replaced; no paging is applied
                    // here.
                    trackFragment.adapter.setItems(items);
                }
            }
        } else {
            // On failure the loading view reappears only when no data has been shown yet.
            if (trackFragment.showLoading) {
                trackFragment.loadingView.setVisibility(View.VISIBLE);
            }
            trackFragment.countdownLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateView(Object o) {
        onItemsLoaded((CommPojo<Item>) o);
    }

}
