package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.util.DialogCallback;
import cn.jalranix.sdk.util.LoginHelper;
import cn.jalranix.sdk.util.PopupHelper;

/**
 * After confirmation this logs out through LoginHelper and reports the outcome to the fragment's
 * authCallback.
 */
class MineCountdownTask extends DialogCallback {

    final MineFragment mineFragment;

    MineCountdownTask(MineFragment mineFragment, PopupHelper popupHelper) {
        super(popupHelper);
        this.mineFragment = mineFragment;
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
        LoginHelper.logout2(mineFragment.getActivity(), mineFragment.authCallback);
    }
}
