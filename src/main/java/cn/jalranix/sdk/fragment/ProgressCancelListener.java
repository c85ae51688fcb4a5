/*
 * Cancelling the fragment's progress dialog dismisses it and finishes the host activity.
 */
package cn.jalranix.sdk.fragment;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final BaseFragment fragment;

    ProgressCancelListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Skipped when there is no dialog, or the activity is gone or already finishing.
        if (fragment.mProgressDialog != null
                && fragment.getActivity() != null
                && !fragment.getActivity().isFinishing()) {
            fragment.mProgressDialog.dismiss();
            fragment.getActivity().finish();
        }
    }
}
