package cn.jalranix.sdk.fragment;

import android.view.View;

import cn.jalranix.sdk.adapter.SessionAdapter;
import cn.jalranix.sdk.pojo.CommListPojo;
import cn.jalranix.sdk.pojo.Item;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.view.IUpdateView;
import cn.jalranix.sdk.view.pullview.AutoPullableListView;
import cn.jalranix.sdk.view.pullview.PullToRefreshLayout;

import java.util.List;

class FootprintDataView implements IUpdateView {

    final FootprintFragment fragment;

    FootprintDataView(FootprintFragment fragment) {
        this.fragment = fragment;
    }

    public void onListLoaded(CommListPojo<Item> commPojo) {
        // The loading dialog is dismissed on every result, including null, so a failed request
        // never leaves it on screen.
        if (fragment.showLoading) {
            fragment.showLoading = false;
            fragment.dissmisDialog();
        }
        if (commPojo == null) {
            if (fragment.pageIndex == 0) {
                fragment.pullRefreshLayout.refreshFinish(0);
            } else if (fragment.pageIndex == 1) {
                fragment.footprintList.loadMoreFinish(AutoPullableListView.INIT);
            }
            fragment.pageIndex = -1;
            // The error layouts show only when nothing is listed yet, so a failed page load keeps
            // the rows that are already visible.
            if (fragment.adapter == null || fragment.adapter.getCount() == 0) {
                if (CommonUtils.isNetworkAvailable(fragment.getActivity())) {
                    fragment.netBadLayout.setVisibility(View.VISIBLE);
                } else {
                    fragment.noNetLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            fragment.netBadLayout.setVisibility(View.GONE);
            fragment.noNetLayout.setVisibility(View.GONE);
            // Code "201" with no keyword means the first page is empty, so the empty layout shows.
            // The return leaves pageIndex unchanged, which blocks later refreshes until another
            // load resets it.
            if (!CommonUtils.isEmpty(commPojo.getCode()) && commPojo.getCode().equals("201")) {
                if(CommonUtils.isEmpty(fragment.keyword)) {
                    fragment.noDataLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
            if (commPojo.getData() != null && commPojo.getData().size() > 0) {
                List<Item> items = commPojo.getData();
                if (fragment.pageIndex == 0) {
                    fragment.pullRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    fragment.footprintList.setmIsLoadFlag(true);
                }else if(fragment.pageIndex == 1){
                    fragment.footprintList.loadMoreFinish(AutoPullableListView.INIT);
                }
                // The access time of the last item becomes the cursor for the next page, so pages
                // have to arrive oldest-last.
                Item item = items.get(items.size() - 1);
                fragment.keyword = item.getAccessTime();
                if (fragment.adapter == null) {
                    fragment.adapter = new SessionAdapter(fragment.getActivity(), items, fragment);
                    fragment.footprintList.setAdapter(fragment.adapter);
                } else {
                    // pageIndex 0 or 1 tells the adapter whether to replace the list or append to
                    // it.
                    fragment.adapter.replaceOrAppendItems(fragment.pageIndex, items);
                }
            } else {
                // An empty page with a cursor set means the end of the list, so further load-more
                // is turned off.
                if(!CommonUtils.isEmpty(fragment.keyword)){
                    fragment.footprintList.setFinshText("没有更多了!");
                    fragment.footprintList.loadMoreFinish(AutoPullableListView.FINISH);
                    fragment.footprintList.setmIsLoadFlag(false);
                }
            }
            // pageIndex returns to -1 after a response, null or not, which lets the next refresh
            // through.
            fragment.pageIndex = -1;
        }
    }

    @Override
    public void updateView(Object o) {
        onListLoaded((CommListPojo<Item>) o);
    }
}
