/*
 * Receives the refresh and load-more starts of a PullToRefreshLayout, each with the layout passed
 * in.
 */
package cn.jalranix.sdk.view.pullview;

/**
 * PullToRefreshLayout 的下拉刷新和上拉加载回调
 */
public interface PullRefreshListener {

    void onRefresh(PullToRefreshLayout pullToRefreshLayout);

    void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
}
