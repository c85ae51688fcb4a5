/*
 * Wraps a list child and lets the user drag it down to refresh or up to load more, with a text bar
 * above and below that slides in with the drag. dispatchTouchEvent turns finger movement into
 * pullDownY or pullUpY and a state, and applyOffset translates the list and both bars from those
 * two distances. Releasing past barHeight enters REFRESHING or LOADING and calls the listener, and
 * the bar stays visible until refreshFinish or loadMoreFinish resets the distance. The bars and
 * content view are set up only in onFinishInflate, so the layout must be inflated from XML.
 */
package cn.jalranix.sdk.view.pullview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalranix.sdk.R;

/**
 * 下拉刷新、上拉加载的布局。内容是其中的 PullableListView（或 AutoPullableListView）；
 * 顶部提示条和底部提示条由本布局自己加上。拉过提示条高度后松手即开始刷新/加载，
 * 直到调用 refreshFinish / loadMoreFinish。
 */
public class PullToRefreshLayout extends RelativeLayout {

    /** 结果：成功 */
    public static final int SUCCEED = 0;
    /** 结果：失败 */
    public static final int FAIL = 1;

    /**
     * These are the gesture states; refresh and load never overlap, because each pull branch
     * refuses to start while the other one is running.
     */
    static final int INIT = 0;
    static final int RELEASE_TO_REFRESH = 1;
    static final int REFRESHING = 2;
    static final int RELEASE_TO_LOAD = 3;
    static final int LOADING = 4;

    int state = INIT;
    private PullRefreshListener listener;

    TextView headView;
    private TextView footView;
    private View contentView;
    /** 提示条高度，也是触发刷新/加载的距离 */
    private final int barHeight;

    /**
     * Holds the finger Y from the previous event, so each MOVE adds only its own delta.
     */
    private float lastY;
    /** 下拉距离（≥0） */
    private float pullDownY;
    /** 上拉距离（≤0） */
    private float pullUpY;
    /**
     * Records whether the latest MOVE was taken as a pull; this decides whether the UP is
     * swallowed.
     */
    private boolean pulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // For example, density 3 gives 180px, and with the halved drag below, the finger must
        // travel 360px to trigger.
        barHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headView = newBar(context);
        footView = newBar(context);
    }

    private TextView newBar(Context context) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.GRAY);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first list of either supported type becomes the content; other children are
        // never translated.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PullableListView || getChildAt(i) instanceof AutoPullableListView) {
                contentView = getChildAt(i);
                break;
            }
        }
        LayoutParams head = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        head.addRule(ALIGN_PARENT_TOP);
        // The bars are inserted at index 0 so they draw before, and therefore beneath, the
        // content; the foot ends up first and the head second.
        addView(headView, 0, head);
        LayoutParams foot = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        foot.addRule(ALIGN_PARENT_BOTTOM);
        addView(footView, 0, foot);
        // Hides both bars at once: with no pull, the head sits barHeight above the top and the
        // foot sits barHeight below the bottom.
        applyOffset();
    }

    public void setOnRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新结束，收起顶部提示条
     *
     * @param result SUCCEED 或 FAIL
     */
    public void refreshFinish(int result) {
        headView.setText(result == SUCCEED ? R.string.refresh_succeed : R.string.refresh_fail);
        // Only a refresh-related state is reset, so finishing a refresh never cancels a load in
        // progress; the header snaps back without animation.
        if (state == REFRESHING || state == RELEASE_TO_REFRESH) {
            state = INIT;
        }
        pullDownY = 0;
        applyOffset();
    }

    /**
     * 加载结束，收起底部提示条
     *
     * @param result SUCCEED 或 FAIL
     */
    public void loadMoreFinish(int result) {
        footView.setText(result == SUCCEED ? R.string.load_succeed : R.string.load_fail);
        // Mirrors refreshFinish: a running refresh is left alone and the footer snaps back at
        // once.
        if (state == LOADING || state == RELEASE_TO_LOAD) {
            state = INIT;
        }
        pullUpY = 0;
        applyOffset();
    }

    boolean canPullDown() {
        if (contentView instanceof PullableListView) {
            return ((PullableListView) contentView).canPullDown();
        }
        if (contentView instanceof AutoPullableListView) {
            return ((AutoPullableListView) contentView).canPullDown();
        }
        // Without a recognised list child, no pull-down is allowed.
        return false;
    }

    boolean canPullUp() {
        // An AutoPullableListView never allows pull-up here; only PullableListView can.
        return contentView instanceof PullableListView && ((PullableListView) contentView).canPullUp();
    }

    /** 开始刷新 */
    void startRefresh() {
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** 开始加载 */
    void startLoadMore() {
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /** 不经手势直接进入刷新状态并回调 */
    void autoRefresh() {
        // Reaches the same end state as releasing past the threshold, with the header held fully
        // visible at barHeight.
        state = REFRESHING;
        pullDownY = barHeight;
        headView.setText(R.string.refreshing);
        applyOffset();
        startRefresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before inflation finishes, or when there is no list child, events pass through
        // untouched.
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on each new gesture so that a pull never carries over from the previous
                // one.
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Halving the finger delta makes the pull resist; for example, a 100px drag moves
                // the content 50px.
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // Once a pull is under way it keeps tracking even when the finger moves back up. A
                // new pull needs a downward move, no pull-up in progress, no load running and the
                // list at its top.
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && state != LOADING && canPullDown())) {
                    // Clamped at 0 so that pushing back past the start ends the pull instead of
                    // going negative.
                    pullDownY = Math.max(0, pullDownY + dy);
                    // During a refresh, dragging only moves the bar and the threshold test is
                    // skipped.
                    if (state != REFRESHING) {
                        // With barHeight 180, a pullDownY of 179 gives INIT and a pullDownY of 180
                        // gives RELEASE_TO_REFRESH.
                        state = pullDownY >= barHeight ? RELEASE_TO_REFRESH : INIT;
                        headView.setText(state == RELEASE_TO_REFRESH ? R.string.release_to_refresh : R.string.pull_to_refresh);
                    }
                    pulling = true;
                } else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && canPullUp())) {
                    // Mirrors pull-down with negative distances, clamped at 0 from above.
                    pullUpY = Math.min(0, pullUpY + dy);
                    if (state != LOADING) {
                        // Negating pullUpY turns it into a length for the threshold test.
                        state = -pullUpY >= barHeight ? RELEASE_TO_LOAD : INIT;
                        footView.setText(state == RELEASE_TO_LOAD ? R.string.release_to_load : R.string.pullup_to_load);
                    }
                    pulling = true;
                } else {
                    pulling = false;
                }
                if (pulling) {
                    applyOffset();
                    // 拉动时不让列表自己滚动
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so an interrupted gesture past the threshold still
                // starts the refresh or load.
                if (state == RELEASE_TO_REFRESH) {
                    state = REFRESHING;
                    // The header is parked at exactly one bar height, fully visible, until
                    // refreshFinish is called.
                    pullDownY = barHeight;
                    headView.setText(R.string.refreshing);
                    applyOffset();
                    startRefresh();
                } else if (state == RELEASE_TO_LOAD) {
                    state = LOADING;
                    pullUpY = -barHeight;
                    footView.setText(R.string.loading);
                    applyOffset();
                    startLoadMore();
                } else {
                    // Below the threshold the pull snaps back, but a running refresh or load keeps
                    // its bar on screen.
                    if (state != REFRESHING) {
                        pullDownY = 0;
                    }
                    if (state != LOADING) {
                        pullUpY = 0;
                    }
                    applyOffset();
                }
                // The children already received a CANCEL during the pull, so the UP is swallowed
                // rather than delivered as a click.
                if (pulling) {
                    pulling = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 按拉动距离移动内容和提示条 */
    private void applyOffset() {
        if (contentView != null) {
            // Normally only one of the two distances is nonzero, so the sum moves the list down
            // for a pull-down and up for a pull-up.
            contentView.setTranslationY(pullDownY + pullUpY);
        }
        // A pullDownY of 0 puts the header at -barHeight, just off the top; at barHeight it lies
        // flush with the top edge.
        headView.setTranslationY(pullDownY - barHeight);
        // The footer mirrors the header: it sits barHeight below its bottom-aligned slot at rest
        // and lies flush when pullUpY is -barHeight.
        footView.setTranslationY(barHeight + pullUpY);
    }
}
