/*
 * Builds a single-choice list from TermTagsEntity's fixed set of tags, highlights one selected row
 * and reports new selections to an OnTagSelectListener. Rows are recycled, so getView records in
 * three parallel arrays which live views show which position. selectTag walks those arrays and
 * sets the selected state and text colour on those views directly. Every bind calls selectTag with
 * the stored position, so setSelectedPosition takes effect on the next redraw.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.TermTagsEntity;

import java.util.ArrayList;
import java.util.List;

public class TermTagAdapter extends BaseAdapter {
	private Context context;
	private List<TermTagsEntity> tags = new ArrayList<TermTagsEntity>();
	/**
	 * Indexed by list position; an entry is null while no live view shows that position.
	 */
	private LinearLayout[] leftLayouts;
	private ImageView[] iconViews;
	private TextView[] nameViews;
	private OnTagSelectListener listener;
	private int selectedPosition;

	public TermTagAdapter(Context context, OnTagSelectListener listener) {
		this.context = context;
		this.listener = listener;
		this.tags = TermTagsEntity.getTermTagsEntitys();
		leftLayouts = new LinearLayout[tags.size()];
		iconViews = new ImageView[tags.size()];
		nameViews = new TextView[tags.size()];
	}

	/**
	 * Only stores the index; the views change on the next getView, whose selectTag call may then
	 * notify the listener.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Visits each position that has a live view. The target row is marked, and the listener
	 * notified, only when it was not already selected, so repeating the call for the same row does
	 * nothing. Every other row is cleared. Selected text uses 0xff33ccff and unselected text
	 * opaque white.
	 */
	public void selectTag(int position) {
		for (int i = 0; i < leftLayouts.length; i++) {
			if (leftLayouts[i] == null)
				continue;
			if (i == position) {
				if (!leftLayouts[i].isSelected()) {
					if (listener != null) {
						listener.onTagSelected(position);
					}
					selectedPosition = position;
					leftLayouts[i].setSelected(true);
					iconViews[i].setSelected(true);
					nameViews[i].setTextColor(0xff33ccff);
				}
			} else {
				leftLayouts[i].setSelected(false);
				iconViews[i].setSelected(false);
				nameViews[i].setTextColor(0xffffffff);
			}
		}
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return getTagAt(position);
	}

	/**
	 * 获取标签，位置超出范围时返回null
	 */
	public TermTagsEntity getTagAt(int position) {
		return position >= tags.size() ? null : tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_home_menu_left, null);
		}
		final LinearLayout allLayout = (LinearLayout) convertView.findViewById(R.id.adapter_home_menu_left_all_layout);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.adapter_home_menu_left_icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.adapter_home_menu_left_name);

		// A recycled view may still be registered under the position it showed before. Clearing
		// that entry keeps selectTag from styling one view for two positions.
		for (int i = 0; i < leftLayouts.length; i++) {
			if (i != position && leftLayouts[i] == allLayout) {
				leftLayouts[i] = null;
				iconViews[i] = null;
				nameViews[i] = null;
			}
		}
		leftLayouts[position] = allLayout;
		iconViews[position] = iconView;
		nameViews[position] = nameView;

		TermTagsEntity tag = getTagAt(position);
		iconView.setImageResource(tag.tagsIcon);
		nameView.setText(tag.termName);
		// Reapplies the selection on every bind so a recycled view gets the right highlight. The
		// first bind of the selected position, while its view is still unselected, fires the
		// listener.
		selectTag(selectedPosition);
		allLayout.setTag(position);
		allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the view's tag rather than the captured parameter, so it
				// follows the view's latest binding.
				int position = Integer.parseInt(v.getTag().toString());
				selectTag(position);
			}
		});
		return convertView;
	}

	public static interface OnTagSelectListener {
		void onTagSelected(int position);
	}
}
