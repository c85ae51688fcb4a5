/*
 * When the feedback type wheel stops scrolling, takes the type at the wheel's current position as
 * selectedType and highlights its text through the adapter; the wheel position indexes
 * feedbackTypes directly, so the two lists must share their order.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.view.dialog.OnWheelScrollListener;
import cn.jalranix.sdk.view.dialog.WheelView;

class FeedbackWheelChangeListener implements OnWheelScrollListener {
	final DialogFeedbackFragment fragment;

	FeedbackWheelChangeListener(DialogFeedbackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		fragment.selectedType = fragment.feedbackTypes.get(wheel.getCurrentItem());
		DialogFeedbackFragment.highlightSelectedText(fragment.getActivity(), fragment.selectedType.getType(), fragment.adapter);
	}
}
