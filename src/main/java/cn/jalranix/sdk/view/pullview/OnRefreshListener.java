/*
 * Called when an AutoPullToRefreshLayout starts a refresh, whether from a pull or automatically.
 */
package cn.jalranix.sdk.view.pullview;

/**
 * AutoPullToRefreshLayout 的下拉刷新回调
 */
public interface OnRefreshListener {

    void onRefresh(AutoPullToRefreshLayout pullToRefreshLayout);
}
