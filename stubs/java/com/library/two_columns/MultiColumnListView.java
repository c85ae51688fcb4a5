/* Working replacement for the in-house com.library two-column list module (not served by any
 * registry): a list whose items go into columns side by side, each next item under the shortest
 * column, with full-width header views above and footer views below. The number of columns is the
 * layout attribute plaColumnNumber (plaLandscapeColumnNumber in landscape), 2 when not given;
 * plaColumnPaddingLeft/Right keep space beside the columns. Only the items on screen have views. */
package com.library.two_columns;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class MultiColumnListView extends PLA_AbsListView {

	private final ArrayList<View> headerViews = new ArrayList<View>();
	private final ArrayList<View> footerViews = new ArrayList<View>();
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Item heights are kept: they place the items above the screen until those are seen again.
			int count = adapter.getCount();
			for (int i = itemHeights.size() - 1; i >= 0; i--) {
				if (itemHeights.keyAt(i) >= count) {
					itemHeights.removeAt(i);
				}
			}
			detachAll();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			itemHeights.clear();
			detachAll();
			requestLayout();
		}
	};

	private int columnCount = 2;
	private int columnPaddingLeft, columnPaddingRight;

	/** How far the content is scrolled up, in pixels. */
	private int offset;
	/** Position to bring to the top at the next layout, or -1. */
	private int pendingPosition = -1;

	/** Measured height of each adapter item. */
	private final SparseIntArray itemHeights = new SparseIntArray();
	/** Views on screen, by position (headers, then items, then footers). */
	private final SparseArray<View> attached = new SparseArray<View>();

	/** Place of every position up to knownCount, from the last layout. */
	private int[] tops = new int[0], heights = new int[0], lefts = new int[0], widths = new int[0];
	private int knownCount;
	private boolean allKnown;
	private int contentBottom;
	private int firstVisible, visibleCount;

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			int number = readAttr(context, attrs, "plaColumnNumber", false, 0);
			int landscape = readAttr(context, attrs, "plaLandscapeColumnNumber", false, 0);
			if (number > 0) {
				columnCount = number;
			}
			if (landscape > 0 && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				columnCount = landscape;
			}
			columnPaddingLeft = readAttr(context, attrs, "plaColumnPaddingLeft", true, 0);
			columnPaddingRight = readAttr(context, attrs, "plaColumnPaddingRight", true, 0);
		}
	}

	/** An attribute of the app's resources, looked up by name since this module has no R of its own. */
	private static int readAttr(Context context, AttributeSet attrs, String name, boolean dimension, int defValue) {
		int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
		if (id == 0) {
			return defValue;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { id });
		try {
			return dimension ? a.getDimensionPixelSize(0, defValue) : a.getInt(0, defValue);
		} finally {
			a.recycle();
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		detachAll();
		clearScrap();
		itemHeights.clear();
		offset = 0;
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		requestLayout();
	}

	public void addHeaderView(View view) {
		detachAll();
		headerViews.add(view);
		requestLayout();
	}

	public void addFooterView(View view) {
		detachAll();
		footerViews.add(view);
		requestLayout();
	}

	public boolean removeFooterView(View view) {
		detachAll();
		boolean removed = footerViews.remove(view);
		requestLayout();
		return removed;
	}

	/** Shows position (headers counted first) at the top. */
	public void setSelection(int position) {
		scrollToPosition(position);
	}

	/** Stops any fling and shows position (headers counted first) at the top. */
	public void scrollToPosition(int position) {
		stopScroll();
		pendingPosition = position;
		requestLayout();
	}

	private int itemCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected int getTotalCount() {
		return headerViews.size() + itemCount() + footerViews.size();
	}

	@Override
	protected int getFirstVisiblePosition() {
		return firstVisible;
	}

	@Override
	protected int getVisibleCount() {
		return visibleCount;
	}

	/** The header or footer at position, or null for an adapter item. */
	private View fixedView(int position) {
		int headers = headerViews.size();
		if (position < headers) {
			return headerViews.get(position);
		}
		int footer = position - headers - itemCount();
		return footer >= 0 ? footerViews.get(footer) : null;
	}

	@Override
	protected View getViewAtPosition(int position) {
		return attached.get(position);
	}

	@Override
	protected long getIdAtPosition(int position) {
		int item = position - headerViews.size();
		return fixedView(position) == null ? adapter.getItemId(item) : -1;
	}

	@Override
	protected int pointToPosition(float x, float y) {
		for (int i = 0; i < attached.size(); i++) {
			View v = attached.valueAt(i);
			if (v.getVisibility() == VISIBLE && x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom()) {
				return attached.keyAt(i);
			}
		}
		return -1;
	}

	/** Takes every view off the screen; item views are kept for reuse. */
	private void detachAll() {
		for (int i = 0; i < attached.size(); i++) {
			detach(attached.keyAt(i), attached.valueAt(i));
		}
		attached.clear();
	}

	private void detach(int position, View view) {
		removeViewInLayout(view);
		if (!headerViews.contains(view) && !footerViews.contains(view)) {
			recycleView(view);
		}
	}

	private static int measure(View view, int width) {
		if (view.getVisibility() == GONE) {
			return 0;
		}
		LayoutParams lp = view.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		return view.getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	@Override
	protected int scrollContentBy(int dy) {
		int before = offset;
		offset += dy;
		layoutChildren();
		invalidate();
		return offset - before;
	}

	/**
	 * Places every position down to the bottom of the screen (further for a pending position),
	 * measuring the items not measured yet; then puts the views of the positions on screen in place
	 * and takes the others away.
	 */
	private void layoutChildren() {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		int total = getTotalCount();
		if (tops.length < total) {
			int size = Math.max(total, tops.length * 2);
			tops = new int[size];
			heights = new int[size];
			lefts = new int[size];
			widths = new int[size];
		}
		int fullWidth = width - getPaddingLeft() - getPaddingRight();
		int columnWidth = (fullWidth - columnPaddingLeft - columnPaddingRight) / columnCount;
		int[] columnBottoms = new int[columnCount];
		for (int c = 0; c < columnCount; c++) {
			columnBottoms[c] = getPaddingTop();
		}
		int headers = headerViews.size();
		SparseArray<View> measured = new SparseArray<View>();
		if (pendingPosition >= 0) {
			offset = 0;
		}
		int p = 0;
		for (; p < total; p++) {
			View fixed = fixedView(p);
			if (fixed != null) {
				int top = max(columnBottoms);
				int h = measure(fixed, fullWidth);
				tops[p] = top;
				heights[p] = h;
				lefts[p] = getPaddingLeft();
				widths[p] = fullWidth;
				for (int c = 0; c < columnCount; c++) {
					columnBottoms[c] = top + h;
				}
				continue;
			}
			int item = p - headers;
			int column = 0;
			for (int c = 1; c < columnCount; c++) {
				if (columnBottoms[c] < columnBottoms[column]) {
					column = c;
				}
			}
			int top = columnBottoms[column];
			int h = itemHeights.get(item, -1);
			View view = attached.get(p);
			if (view != null) {
				h = measure(view, columnWidth);
				itemHeights.put(item, h);
			} else if (h < 0) {
				if (top > offset + height && p > pendingPosition) {
					break;
				}
				view = obtainView(adapter, item);
				h = measure(view, columnWidth);
				itemHeights.put(item, h);
				if (pendingPosition < 0 && top - offset < height && top + h - offset > 0) {
					measured.put(p, view);
				} else {
					recycleView(view);
				}
			}
			tops[p] = top;
			heights[p] = h;
			lefts[p] = getPaddingLeft() + columnPaddingLeft + column * columnWidth;
			widths[p] = columnWidth;
			columnBottoms[column] = top + h;
		}
		knownCount = p;
		allKnown = p == total;
		contentBottom = max(columnBottoms) + getPaddingBottom();

		if (pendingPosition >= 0) {
			offset = pendingPosition < knownCount ? tops[pendingPosition] - getPaddingTop() : 0;
			pendingPosition = -1;
		}
		if (allKnown) {
			offset = Math.min(offset, Math.max(0, contentBottom - height));
		}
		offset = Math.max(0, offset);

		// Item views that left the screen go; those that came on it are added. Headers and footers
		// stay, so that a change of their visibility lays the list out again.
		for (int i = attached.size() - 1; i >= 0; i--) {
			int position = attached.keyAt(i);
			if (position >= knownCount || (fixedView(position) == null && !onScreen(position, height))) {
				detach(position, attached.valueAt(i));
				attached.removeAt(i);
			}
		}
		firstVisible = -1;
		int lastVisible = -1;
		for (int position = 0; position < knownCount; position++) {
			View fixed = fixedView(position);
			boolean shown = onScreen(position, height);
			View view = attached.get(position);
			if (fixed == null && !shown) {
				View unused = measured.get(position);
				if (unused != null) {
					recycleView(unused);
				}
				continue;
			}
			if (view == null) {
				view = fixed != null ? fixed : measured.get(position);
				if (view == null) {
					view = obtainView(adapter, position - headers);
					measure(view, widths[position]);
				}
				addViewInLayout(view, -1, view.getLayoutParams() != null ? view.getLayoutParams() : generateDefaultLayoutParams(), true);
				attached.put(position, view);
			}
			int top = tops[position] - offset;
			view.layout(lefts[position], top, lefts[position] + widths[position], top + heights[position]);
			if (shown) {
				if (firstVisible < 0) {
					firstVisible = position;
				}
				lastVisible = position;
			}
		}
		if (firstVisible < 0) {
			firstVisible = 0;
		}
		visibleCount = lastVisible < 0 ? 0 : lastVisible - firstVisible + 1;
		reportScroll();
	}

	private boolean onScreen(int position, int height) {
		int top = tops[position] - offset;
		return top < height && top + heights[position] > 0;
	}

	private static int max(int[] values) {
		int m = values[0];
		for (int v : values) {
			m = Math.max(m, v);
		}
		return m;
	}
}
