package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.net.ApiRequests;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.DialogCallback;
import cn.jalranix.sdk.util.PopupHelper;

/**
 * This is the confirm action of the dialog; onConfirm also runs the base DialogCallback handling.
 */
class FootprintSyncTask extends DialogCallback {

    final FootprintFragment fragment;

    FootprintSyncTask(FootprintFragment fragment, PopupHelper popupHelper) {
        super(popupHelper);
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
        // The result goes to the fragment's update-view manager, which receives the delete
        // response.
        ApiRequests.requestFlushMyPath(fragment.mIUpdateViewManager, CommonUtils.getSessionId(fragment.getActivity()));
    }
}
