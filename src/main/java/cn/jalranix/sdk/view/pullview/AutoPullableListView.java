/*
 * ListView with a text footer that asks for the next page by itself once the footer row scrolls
 * into view. checkLoad runs after each layout pass, after each scroll and whenever the listener or
 * load flag changes. When loading is enabled, the state is INIT and the last row is visible, it
 * switches to LOADING and posts onLoadMore. The caller ends the cycle with loadMoreFinish or
 * setLoadState, which also update the footer text; canPullDown tells an enclosing
 * PullToRefreshLayout when the list is at its top.
 */
package cn.jalranix.sdk.view.pullview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalranix.sdk.R;

/**
 * 滑到底部（底部提示条露出）时自动加载更多的 ListView；放在 AutoPullToRefreshLayout 里时
 * 在顶部可下拉刷新。
 * 加载状态：0 可加载，1 加载中，2 已结束（显示结束文字，不再自动加载）。
 */
public class AutoPullableListView extends ListView {

    public static final int INIT = 0;
    public static final int LOADING = 1;
    public static final int FINISH = 2;

    private OnLoadListener onLoadListener;
    /** 是否自动加载更多 */
    private boolean mIsLoadFlag;
    /** 是否允许下拉 */
    private boolean pullDownFlag = true;
    private int loadState = INIT;
    private String finishText;
    private final TextView footView;

    public AutoPullableListView(Context context) {
        this(context, null);
    }

    public AutoPullableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public AutoPullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        footView = new TextView(context);
        footView.setGravity(Gravity.CENTER);
        footView.setTextColor(Color.GRAY);
        // Gives 12dp of vertical padding; for example, density 2 gives 24px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footView.setPadding(0, padding, 0, padding);
        footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // The footer is not selectable, and it counts as the last row, which is the row checkLoad
        // watches for.
        addFooterView(footView, null, false);
        showState();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
        checkLoad();
    }

    /**
     * Auto-loading is off by default; enabling it runs a check at once, so a list already at the
     * bottom starts loading.
     */
    public void setmIsLoadFlag(boolean flag) {
        this.mIsLoadFlag = flag;
        checkLoad();
    }

    public void setPullDownFlag(boolean flag) {
        this.pullDownFlag = flag;
    }

    public void setFinshText(String text) {
        this.finishText = text;
        showState();
    }

    public void setLoadState(int state) {
        this.loadState = state;
        showState();
    }

    /**
     * 加载结束：0 可以继续加载，2 没有更多
     */
    public void loadMoreFinish(int result) {
        // Any result other than FINISH reopens loading; for example, passing 1 goes back to INIT.
        setLoadState(result == FINISH ? FINISH : INIT);
    }

    boolean canPullDown() {
        if (!pullDownFlag) {
            return false;
        }
        // An empty list counts as being at its top.
        if (getChildCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
    }

    private void showState() {
        if (loadState == LOADING) {
            footView.setText(R.string.loading);
        } else if (loadState == FINISH) {
            if (finishText != null) {
                footView.setText(finishText);
            } else {
                footView.setText(R.string.no_more);
            }
        } else {
            footView.setText(R.string.more);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        checkLoad();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkLoad();
    }

    /**
     * 底部提示条露出、允许加载且没有在加载时，转为加载中并回调；还没有数据（没有 adapter）时直接加载第一页
     */
    private void checkLoad() {
        // A set adapter with no laid-out rows is skipped because its visible positions don't mean
        // anything yet.
        if (onLoadListener == null || !mIsLoadFlag || loadState != INIT
                || (getChildCount() == 0 && getAdapter() != null)) {
            return;
        }
        if (getLastVisiblePosition() == getCount() - 1) {
            // LOADING is set before the post so that the many layout and scroll calls can't fire
            // onLoadMore again until the caller finishes the load.
            loadState = LOADING;
            showState();
            // Posted so that the listener runs after the current layout or scroll pass rather than
            // inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    onLoadListener.onLoadMore(AutoPullableListView.this);
                }
            });
        }
    }
}
