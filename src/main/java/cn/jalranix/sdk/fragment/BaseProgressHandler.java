package cn.jalranix.sdk.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Shows or dismisses the fragment's progress dialog by message what: 0 dismisses, 1 shows.
 */
class BaseProgressHandler extends Handler {
	final BaseFragment fragment;

	BaseProgressHandler(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 0: // dismiss
				// Dismissal is skipped while the activity is gone or finishing; the dialog is
				// dropped after dismissal so it is not reused.
				if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
					if (fragment.mJZProgressDialog != null && fragment.mJZProgressDialog.isShowing()) {
						fragment.mJZProgressDialog.dismiss();
						fragment.mJZProgressDialog = null;
					}
				}
				break;
			case 1: // show
				if (fragment.mJZProgressDialog != null) {
					fragment.mJZProgressDialog.show();
				}
				break;
		}
	}
}
