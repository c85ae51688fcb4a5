/*
 * Wheel adapter for the feedback type dialog, inflating ttg_dialog_item_feedback for each row and
 * writing the row text into R.id.tempValue.
 */
package cn.jalranix.sdk.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.view.dialog.WheelItemContainer;

import java.util.List;

class FeedbackTypeAdapter extends WheelItemContainer {
	final DialogFeedbackFragment fragment;
	List<String> values;

	protected FeedbackTypeAdapter(DialogFeedbackFragment fragment, Context context, List values, int currentId) {
		super(context, R.layout.ttg_dialog_item_feedback, 0, currentId, 16, 14);
		this.fragment = fragment;
		this.values = values;
		setValueViewId(R.id.tempValue);
	}

	@Override
	public int getItemsCount() {
		// The count and getItemText both index values, so wheel positions match positions in that
		// list.
		return values.size();
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		return super.getView(index, view, viewGroup);
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Concatenation converts each element of the raw list to text.
		return "" + values.get(index);
	}
}
