/*
 * Applies a chosen feedback type to FeedbackFragment, showing its name in typeText and keeping it
 * in selectedType, which FeedbackSubmitUpdater puts on the submitted entry; null is ignored.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.pojo.FeedbackType;

class FeedbackTypeSelectListener implements FeedbackTypeListener {
	final FeedbackFragment fragment;

	FeedbackTypeSelectListener(FeedbackFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onFeedbackTypeSelected(FeedbackType type) {
		if (type != null) {
			fragment.typeText.setText(type.getType());
			fragment.selectedType = type;
		}
	}
}
