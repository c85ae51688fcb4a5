/* Working replacement for the in-house com.library two-column list module (not served by any
 * registry): a scrolling list over an adapter. It scrolls and flings with the finger, reuses the
 * item views that leave the screen, turns taps into item clicks, and reports scrolling to an
 * OnScrollListener. Where the items go is up to the subclass. */
package com.library.two_columns;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	/** Scrolling of the list; positions and counts include headers and footers. */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private OnScrollListener onScrollListener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private float downX, downY, lastY;
	private boolean beingDragged;
	private int lastFlingY;

	/** Item views that left the screen, by view type, for the adapter to fill again. */
	private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();

	public PLA_AbsListView(Context context) {
		this(context, null);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
		minFlingVelocity = conf.getScaledMinimumFlingVelocity();
		maxFlingVelocity = conf.getScaledMaximumFlingVelocity();
		scroller = new OverScroller(context);
		setWillNotDraw(false);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
		reportScroll();
	}

	/** Moves the content up by dy pixels (down for dy < 0) within its bounds; returns how far it moved. */
	protected abstract int scrollContentBy(int dy);

	/** The position whose view lies at x, y, or -1. */
	protected abstract int pointToPosition(float x, float y);

	protected abstract View getViewAtPosition(int position);

	protected abstract long getIdAtPosition(int position);

	protected abstract int getFirstVisiblePosition();

	protected abstract int getVisibleCount();

	protected abstract int getTotalCount();

	/** Tells the scroll listener which positions show now. */
	protected void reportScroll() {
		if (onScrollListener != null) {
			onScrollListener.onScroll(this, getFirstVisiblePosition(), getVisibleCount(), getTotalCount());
		}
	}

	private void reportScrollState(int state) {
		if (state != scrollState) {
			scrollState = state;
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	/** The adapter's view for item position, made from a view of its type that left the screen when there is one. */
	protected View obtainView(Adapter adapter, int position) {
		int type = adapter.getItemViewType(position);
		ArrayList<View> scrap = type >= 0 ? scrapViews.get(type) : null;
		View convertView = scrap != null && !scrap.isEmpty() ? scrap.remove(scrap.size() - 1) : null;
		View view = adapter.getView(position, convertView, this);
		if (convertView != null && view != convertView) {
			scrap.add(convertView);
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		ItemLayoutParams itemLp = lp == null ? generateDefaultLayoutParams()
				: lp instanceof ItemLayoutParams ? (ItemLayoutParams) lp : new ItemLayoutParams(lp);
		itemLp.viewType = type;
		view.setLayoutParams(itemLp);
		return view;
	}

	/** Keeps an item view made by obtainView for reuse. */
	protected void recycleView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		int type = lp instanceof ItemLayoutParams ? ((ItemLayoutParams) lp).viewType : -1;
		if (type < 0) {
			return;
		}
		ArrayList<View> scrap = scrapViews.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			scrapViews.put(type, scrap);
		}
		scrap.add(view);
	}

	protected void clearScrap() {
		scrapViews.clear();
	}

	/** Stops a fling in progress. */
	protected void stopScroll() {
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
			removeCallbacks(flingRunnable);
			reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected ItemLayoutParams generateDefaultLayoutParams() {
		return new ItemLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ItemLayoutParams generateLayoutParams(AttributeSet attrs) {
		return new ItemLayoutParams(getContext(), attrs);
	}

	@Override
	protected ItemLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new ItemLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof ItemLayoutParams;
	}

	/** Layout params of the list's children; they remember the view type of an adapter's view. */
	public static class ItemLayoutParams extends ViewGroup.LayoutParams {
		int viewType = -1;

		public ItemLayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ItemLayoutParams(int width, int height) {
			super(width, height);
		}

		public ItemLayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private void startDrag() {
		beingDragged = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = lastY = event.getY();
			beingDragged = false;
			if (!scroller.isFinished()) {
				// A touch during a fling stops it and takes over the scrolling.
				scroller.forceFinished(true);
				removeCallbacks(flingRunnable);
				startDrag();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged && Math.abs(event.getY() - downY) > touchSlop
					&& Math.abs(event.getY() - downY) > Math.abs(event.getX() - downX)) {
				lastY = event.getY();
				startDrag();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		if (beingDragged) {
			trackVelocity(event);
		}
		return beingDragged;
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void endTouch() {
		beingDragged = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		trackVelocity(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = lastY = event.getY();
			stopScroll();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged && Math.abs(event.getY() - downY) > touchSlop) {
				lastY = event.getY();
				startDrag();
			}
			if (beingDragged) {
				int dy = Math.round(lastY - event.getY());
				if (dy != 0) {
					scrollContentBy(dy);
					lastY -= dy;
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (beingDragged) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					lastFlingY = 0;
					scroller.fling(0, 0, 0, -velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
					reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
					postOnAnimation(flingRunnable);
				} else {
					reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				int position = pointToPosition(event.getX(), event.getY());
				if (position >= 0) {
					performItemClick(getViewAtPosition(position), position, getIdAtPosition(position));
				}
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
			endTouch();
			return true;
		}
		return true;
	}

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (!scroller.computeScrollOffset()) {
				reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				return;
			}
			int dy = scroller.getCurrY() - lastFlingY;
			lastFlingY = scroller.getCurrY();
			if (dy != 0 && scrollContentBy(dy) != dy) {
				// Reached the start or the end.
				scroller.forceFinished(true);
				reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				return;
			}
			postOnAnimation(this);
		}
	};
}
