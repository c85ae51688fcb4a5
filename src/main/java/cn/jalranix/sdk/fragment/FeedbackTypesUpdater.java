/*
 * Receives the list of feedback types from the server: a non-empty list is cached in PrefsStore as
 * JSON under the key feedback and replaces the fragment's feedbackTypes, while null or empty
 * results leave the old list in place. The progress dialog is dismissed in every case.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.pojo.CommListPojo;
import cn.jalranix.sdk.pojo.FeedbackType;
import cn.jalranix.sdk.storage.PrefsStore;
import cn.jalranix.sdk.view.IUpdateView;

import com.google.gson.Gson;

import java.util.List;

class FeedbackTypesUpdater implements IUpdateView {
	final FeedbackFragment fragment;

	FeedbackTypesUpdater(FeedbackFragment fragment) {
		this.fragment = fragment;
	}

	public void onFeedbackTypesLoaded(CommListPojo<FeedbackType> pojo) {
		fragment.dissmisDialog();
		if (pojo != null) {
			List<FeedbackType> types = pojo.getData();
			if (types != null && types.size() > 0) {
				PrefsStore.putString2("feedback", new Gson().toJson(types));
				if (fragment.feedbackTypes.size() > 0)
					fragment.feedbackTypes.clear();
				fragment.feedbackTypes.addAll(types);
				// A type click that arrived before the list was loaded is replayed once here by
				// opening the dialog, and the flag is cleared so it does not repeat.
				if (fragment.pendingTypeClick && fragment.feedbackTypes.size() > 0) {
					fragment.pendingTypeClick = false;
					fragment.showTypeDialog();
				}
			}
		}
	}

	@Override
	public void updateView(Object data) {
		this.onFeedbackTypesLoaded((CommListPojo<FeedbackType>) data);
	}
}
