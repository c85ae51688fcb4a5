/*
 * Called when an AutoPullableListView reaches its bottom and wants the next page.
 */
package cn.jalranix.sdk.view.pullview;

/**
 * AutoPullableListView 滑到底部时加载更多的回调
 */
public interface OnLoadListener {

    void onLoadMore(AutoPullableListView listView);
}
