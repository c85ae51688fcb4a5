/*
 * ListView that tells PullToRefreshLayout whether it is scrolled fully to its top or bottom edge,
 * which gates pull-down and pull-up. Pull-up can also be switched off with setCanPullUp.
 */
package cn.jalranix.sdk.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 放在 PullToRefreshLayout 里的 ListView：在顶部时可下拉，在底部且允许上拉时可上拉
 */
public class PullableListView extends ListView {

    private boolean canPullUp = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        // The top row must be position 0 and must not be scrolled up under the top padding.
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
    }

    boolean canPullUp() {
        if (!canPullUp) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        View last = getChildAt(getChildCount() - 1);
        // The last row must be visible and its bottom must not extend past the bottom padding.
        return getLastVisiblePosition() == getCount() - 1 && last != null
                && last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
