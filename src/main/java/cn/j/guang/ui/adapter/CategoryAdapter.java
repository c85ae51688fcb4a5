/*
 * Feeds an ExpandableListView in which each group is a category header and each child row holds up
 * to three of that category's terms side by side. setData replaces the category list and redraws.
 * getChildrenCount turns a category's term count into a row count, and getChildView maps row r to
 * terms 3r, 3r+1 and 3r+2 through getTermInfo, hiding cells past the end. Group and child views
 * inflate the same layout and show different sections of it. A click on a term cell passes that
 * cell's tagged term to the OnCategoryClickListener given at construction.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.TermCategrayEntity;
import cn.j.guang.entity.TermInfoEntity;

import com.library.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<TermCategrayEntity> categories = new ArrayList<TermCategrayEntity>();
	/**
	 * Number of term cells per child row. getChildrenCount and getChildView both derive positions
	 * from it, so the row layout needs that many text views.
	 */
	private final int childColumns = 3;
	private OnCategoryClickListener listener;
	private boolean isFlagged;

	public CategoryAdapter(Context context, OnCategoryClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Copies the entries into the adapter's own list instead of keeping the caller's list, so
	 * later changes to data are not seen until setData is called again.
	 */
	public void setData(List<TermCategrayEntity> data, boolean isFlagged) {
		this.isFlagged = isFlagged;
		categories.clear();
		categories.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getGroupCount() {
		return categories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<TermInfoEntity> infos = categories.get(groupPosition).tagInfos;
		// Ceiling division of the term count by three. With 7 terms, 7/3 = 2 with remainder 1,
		// giving 3 rows; 6 terms give exactly 2; an empty list gives 0 rows.
		return infos.size() % childColumns == 0 ? (infos.size() / childColumns) : ((infos.size() / childColumns) + 1);
	}

	public TermCategrayEntity getCategory(int groupPosition) {
		// Returns null instead of throwing for positions at or beyond the list size; getGroupView
		// dereferences the result directly.
		return groupPosition >= categories.size() ? null : categories.get(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getCategory(groupPosition);
	}

	/**
	 * Checks both the group index and the term index, returning null when either is past the end.
	 * getChildView relies on this null to hide the cells of a partly filled last row.
	 */
	public TermInfoEntity getTermInfo(int groupPosition, int position) {
		return groupPosition >= categories.size() ? null : position >= categories.get(groupPosition).tagInfos.size() ? null : categories
				.get(groupPosition).tagInfos.get(position);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getTermInfo(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_home_menu_right, null);
		}
		final LinearLayout layout1 = (LinearLayout) convertView.findViewById(R.id.adapter_home_menu_right_title_layout_other);
		final LinearLayout layout2 = (LinearLayout) convertView.findViewById(R.id.adapter_home_menu_right_title_layout_remen);
		// A category with an empty name gets the alternate header showing the stored
		// "customService" preference value, and that header is hidden completely when the value is
		// empty.
		if (TextUtils.isEmpty(getCategory(groupPosition).cateName)) {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			final String qq = PrefsUtil.getString("customService", "");
			if (qq == null || "".equals(qq)) {
				layout2.setVisibility(View.GONE);
			} else {
				TextView qqText = (TextView) layout2.findViewById(R.id.title_qq);
				qqText.setText(qq);
			}
		} else {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			TextView textView = (TextView) convertView.findViewById(R.id.adapter_home_menu_right_title_name);
			textView.setText(getCategory(groupPosition).cateName);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_home_menu_right, null);
		}
		final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.adapter_home_menu_right_item_layout);
		layout.setVisibility(View.VISIBLE);
		final TextView textView1 = (TextView) convertView.findViewById(R.id.adapter_home_menu_right_txt_left);
		TextView textView2 = (TextView) convertView.findViewById(R.id.adapter_home_menu_right_txt_middle);
		TextView textView3 = (TextView) convertView.findViewById(R.id.adapter_home_menu_right_txt_right);

		// Row childPosition covers terms childPosition*3 through childPosition*3+2; row 2, for
		// example, reads indices 6, 7 and 8.
		TermInfoEntity info1 = getTermInfo(groupPosition, childPosition * childColumns);
		if (info1 != null) {
			textView1.setVisibility(View.VISIBLE);
			// A flag of 1 marks the cell selected; any other value clears it, which also resets
			// state left over on a recycled view.
			if (info1.flag == 1) {
				textView1.setSelected(true);
			} else {
				textView1.setSelected(false);
			}
			textView1.setText(info1.tagName);
		} else {
			// INVISIBLE rather than GONE keeps the empty cell's width, so the remaining cells stay
			// in their columns.
			textView1.setVisibility(View.INVISIBLE);
		}

		TermInfoEntity info2 = getTermInfo(groupPosition, childPosition * childColumns + 1);
		if (info2 != null) {
			textView2.setVisibility(View.VISIBLE);
			if (info2.flag == 1) {
				textView2.setSelected(true);
			} else {
				textView2.setSelected(false);
			}
			textView2.setText(info2.tagName);
		} else {
			textView2.setVisibility(View.INVISIBLE);
		}

		TermInfoEntity info3 = getTermInfo(groupPosition, childPosition * childColumns + 2);
		if (info3 != null) {
			textView3.setVisibility(View.VISIBLE);
			if (info3.flag == 1) {
				textView3.setSelected(true);
			} else {
				textView3.setSelected(false);
			}
			textView3.setText(info3.tagName);
		} else {
			textView3.setVisibility(View.INVISIBLE);
		}

		// Each cell stores its term and reads it back when clicked, so a recycled view reports the
		// term it currently shows; an empty cell stores null.
		textView1.setTag(info1);
		textView2.setTag(info2);
		textView3.setTag(info3);

		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TermInfoEntity info = (TermInfoEntity) v.getTag();
				if (listener != null) {
					listener.onTermInfoClick(info);
				}
			}
		});

		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TermInfoEntity info = (TermInfoEntity) v.getTag();
				if (listener != null) {
					listener.onTermInfoClick(info);
				}
			}
		});

		textView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TermInfoEntity info = (TermInfoEntity) v.getTag();
				if (listener != null) {
					listener.onTermInfoClick(info);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable as list items; interaction happens only through the per-cell
		// click listeners.
		return false;
	}

	public static interface OnCategoryClickListener {
		void onTermInfoClick(TermInfoEntity info);
	}
}
