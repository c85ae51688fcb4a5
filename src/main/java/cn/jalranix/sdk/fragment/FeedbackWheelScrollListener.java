/*
 * Same selection and highlight as the scroll-finish listener, but run on every item change so the
 * choice follows the wheel while it moves; it reads the wheel's current item rather than newValue.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.view.dialog.OnWheelChangedListener;
import cn.jalranix.sdk.view.dialog.WheelView;

class FeedbackWheelScrollListener implements OnWheelChangedListener {
	final DialogFeedbackFragment fragment;

	FeedbackWheelScrollListener(DialogFeedbackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		fragment.selectedType = fragment.feedbackTypes.get(wheel.getCurrentItem());
		DialogFeedbackFragment.highlightSelectedText(fragment.getActivity(), fragment.selectedType.getType(), fragment.adapter);
	}
}
