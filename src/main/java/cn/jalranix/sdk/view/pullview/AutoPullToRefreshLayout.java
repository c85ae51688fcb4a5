/*
 * Refresh-only pull layout that starts one refresh by itself after its first layout with a
 * listener set. It routes refreshes to its own OnRefreshListener rather than the base class
 * listener. Pull-up is turned off and load-more does nothing.
 */
package cn.jalranix.sdk.view.pullview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只有下拉刷新的 PullToRefreshLayout，第一次显示时自动刷新一次（页面的首次加载由它发起）
 */
public class AutoPullToRefreshLayout extends PullToRefreshLayout {

    private OnRefreshListener refreshListener;
    private boolean autoRefreshed;

    public AutoPullToRefreshLayout(Context context) {
        super(context);
    }

    public AutoPullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag limits this to once per instance; if no listener is set yet, a later layout
        // triggers it instead.
        if (!autoRefreshed && refreshListener != null) {
            autoRefreshed = true;
            // Posted so that autoRefresh changes the translation and header text after the layout
            // pass, not during it.
            post(new Runnable() {
                @Override
                public void run() {
                    autoRefresh();
                }
            });
        }
    }

    @Override
    boolean canPullUp() {
        return false;
    }

    @Override
    void startRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    @Override
    void startLoadMore() {
    }
}
