/*
 * Wraps the caller's adapter so that, after the data items, each footer view fills a whole grid
 * row. The wrapper pads the last data row and every footer row with invisible placeholder cells,
 * and it puts the footer's full-width container in the row's first cell. Footers can be added or
 * removed before or after setAdapter, because the wrapper reads the footer list on every call; a
 * change only notifies the wrapper once it exists. The column count falls back to 1 until the grid
 * knows it.
 */
package cn.j.guang.ui.util.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * 可以在末尾加整行 footer（加载更多、广告）的 GridView。footer 占满一行：放在该行第一格并按整个 GridView 的宽度
 * 测量，同一行其余格是不可见的占位。数据最后一行不满时也用占位补齐，footer 总是从新的一行开始。
 */
public class GridViewWithHeaderAndFooter extends GridView {

	/**
	 * Footers in display order; each entry keeps the caller's view and the container it was added
	 * to, so removal can detach it.
	 */
	private ArrayList<FooterInfo> footers = new ArrayList<FooterInfo>();

	private FooterViewGridAdapter wrapperAdapter;

	private static class FooterInfo {
		View view;
		ViewGroup container;
	}

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addFooterView(View v) {
		FooterInfo info = new FooterInfo();
		FullWidthFixedViewLayout container = new FullWidthFixedViewLayout(getContext());
		container.addView(v);
		info.view = v;
		info.container = container;
		footers.add(info);
		if (wrapperAdapter != null) {
			wrapperAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 没有加过的 view 不做处理。
	 */
	public void removeFooterView(View v) {
		for (int i = 0; i < footers.size(); i++) {
			FooterInfo info = footers.get(i);
			if (info.view == v) {
				info.container.removeView(v);
				footers.remove(i);
				if (wrapperAdapter != null) {
					wrapperAdapter.notifyDataSetChanged();
				}
				return;
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter is also wrapped and then counts as zero data items, so footers still
		// show.
		wrapperAdapter = new FooterViewGridAdapter(adapter);
		super.setAdapter(wrapperAdapter);
	}

	private int getColumnCount() {
		// 还没有测量时 auto_fit 的列数是 -1
		int columns = getNumColumns();
		return columns > 0 ? columns : 1;
	}

	/**
	 * footer 的容器：不管分到的格子多宽，都按 GridView 去掉左右 padding 的宽度测量。
	 */
	private class FullWidthFixedViewLayout extends FrameLayout {

		public FullWidthFixedViewLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Ignores the width of the cell it was given. For example, a 720px grid with 16px
			// padding on each side measures the footer at exactly 688px, spreading it across the
			// whole row.
			int targetWidth = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 不可见的占位格。GridView 用一行最后一格的高度决定下一行的位置，所以占位格取同一行中
	 * 已有 view（footer 或该行的数据 view）的高度。
	 */
	private static class PlaceholderView extends View {
		private View source;

		public PlaceholderView(Context context, View source) {
			super(context);
			this.source = source;
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = source == null ? 0 : source.getMeasuredHeight();
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class FooterViewGridAdapter extends BaseAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		// 数据最后一行中最近取到的 view，补齐的占位格按它的高度
		private View lastRowView;

		FooterViewGridAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			if (adapter != null) {
				// Changes in the wrapped adapter are forwarded, so the grid recounts data, padding
				// and footer cells.
				adapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						notifyDataSetChanged();
					}

					@Override
					public void onInvalidated() {
						notifyDataSetInvalidated();
					}
				});
			}
		}

		private int getAdapterCount() {
			return adapter == null ? 0 : adapter.getCount();
		}

		// 数据补齐到整行后的个数
		private int getPaddedCount() {
			int columns = getColumnCount();
			// Rounds the data count up to a multiple of the columns: 5 items in 3 columns give
			// (5+2)/3*3 = 6, which adds one placeholder.
			return (getAdapterCount() + columns - 1) / columns * columns;
		}

		@Override
		public int getCount() {
			// Each footer takes a full row of cells: with 5 items, 3 columns and 2 footers this
			// gives 6 + 2*3 = 12.
			return getPaddedCount() + footers.size() * getColumnCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			if (position < getAdapterCount()) {
				return adapter.isEnabled(position);
			}
			return false;
		}

		@Override
		public Object getItem(int position) {
			if (position < getAdapterCount()) {
				return adapter.getItem(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			if (position < getAdapterCount()) {
				return adapter.getItemId(position);
			}
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return adapter != null && adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter == null ? 1 : adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < getAdapterCount()) {
				return adapter.getItemViewType(position);
			}
			// Padding and footer cells share the header-or-footer type, which the grid does not
			// recycle, so convertView is only passed on for data positions.
			return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int columns = getColumnCount();
			int paddedCount = getPaddedCount();
			if (position < getAdapterCount()) {
				View view = adapter.getView(position, convertView, parent);
				// Positions from paddedCount - columns upward are in the last data row; the last
				// such view fetched sets the height of that row's placeholders.
				if (position >= paddedCount - columns) {
					lastRowView = view;
				}
				return view;
			}
			if (position < paddedCount) {
				return new PlaceholderView(getContext(), lastRowView);
			}
			// Continuing the example, positions 6 to 8 map to footer 0: position 6 returns its
			// container, while 7 and 8 return placeholders sized like it. Positions 9 to 11 do the
			// same for footer 1.
			FooterInfo info = footers.get((position - paddedCount) / columns);
			if ((position - paddedCount) % columns == 0) {
				return info.container;
			}
			return new PlaceholderView(getContext(), info.container);
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}
	}
}
