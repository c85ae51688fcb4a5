/*
 * Shows or dismisses the fragment's progress dialog on the handler's thread, selected by message
 * code; other codes are ignored.
 */
package cn.jalranix.sdk.fragment;

import android.os.Handler;
import android.os.Message;

class BaseProgressHandler extends Handler {
	final BaseFragment fragment;

	BaseProgressHandler(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case BaseFragment.F_DISSMIS_DIALOG:
				// Dismissal is skipped when the activity is gone or finishing, and the field is
				// cleared afterwards, so a later show message finds null and does nothing until a
				// new dialog is assigned.
				if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
					if (fragment.mProgressDialog != null && fragment.mProgressDialog.isShowing()) {
						fragment.mProgressDialog.dismiss();
						fragment.mProgressDialog = null;
					}
				}
				break;
			case BaseFragment.F_SHOW_DIALOG:
				if (fragment.mProgressDialog != null) {
					fragment.mProgressDialog.show();
				}
				break;
		}
	}
}
