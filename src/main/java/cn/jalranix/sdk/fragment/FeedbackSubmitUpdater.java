/*
 * Applies the result of a feedback submission. The submit button is re-enabled and the progress
 * dialog dismissed first, whatever the outcome. On code 200 it hides the keyboard, builds a local
 * Feedback from the typed content, the selected type and the server timestamp, puts it at the top
 * of feedbackList, clears both inputs and refreshes the list; any other code toasts the server
 * message, and a null result toasts a generic failure.
 */
package cn.jalranix.sdk.fragment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import cn.jalranix.sdk.adapter.FeedbackAdapter;
import cn.jalranix.sdk.pojo.Feedback;
import cn.jalranix.sdk.pojo.ResultPojo;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.DateUtil;
import cn.jalranix.sdk.util.ToastUtil;
import cn.jalranix.sdk.view.IUpdateView;

import java.util.Locale;

class FeedbackSubmitUpdater implements IUpdateView {
	final FeedbackFragment fragment;

	FeedbackSubmitUpdater(FeedbackFragment fragment) {
		this.fragment = fragment;
	}

	public void onFeedbackSubmitted(ResultPojo resultPojo) {
		fragment.commitText.setEnabled(true);
		fragment.dissmisDialog();
		if (resultPojo != null) {
			if (resultPojo.getCode() == 200) {
				InputMethodManager manager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				CommonUtils.hideKeyboard(fragment.getActivity(), fragment.getView(), manager, fragment.contentEdit);
				Feedback f = new Feedback();
				// The content must be read here, before contentEdit is cleared below, or the new
				// entry would be blank.
				f.setContent(fragment.contentEdit.getText().toString());
				f.setType(fragment.selectedType);
				f.setCreateTime(DateUtil.formatTime(resultPojo.getTimestamp(), Locale.CHINA, null));
				// Index 0 puts the newest entry first in the shown list.
				fragment.feedbackList.add(0, f);
				fragment.contentEdit.setText("");
				fragment.contactEdit.setText("");
				if (fragment.feedbackAdapter == null) {
					fragment.feedbackAdapter = new FeedbackAdapter(fragment.getActivity(), fragment.feedbackList);
					fragment.listView.setAdapter(fragment.feedbackAdapter);
				} else {
					fragment.feedbackAdapter.setItems(fragment.feedbackList);
				}
			} else {
				ToastUtil.showToast(fragment.getActivity(), resultPojo.getMessage());
			}
		} else
			ToastUtil.showToast(fragment.getActivity(), "提交失败");
	}

	@Override
	public void updateView(Object data) {
		this.onFeedbackSubmitted((ResultPojo) data);
	}
}
