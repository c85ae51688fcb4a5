package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.util.ResultCallback;

class MineAuthStateListener extends ResultCallback {

    final MineFragment mineFragment;

    MineAuthStateListener(MineFragment mineFragment) {
        this.mineFragment = mineFragment;
    }

    @Override
    public void onResult(int result) {
        super.onResult(result);
        if (result == 1) {
            mineFragment.taobaoAccountText.setText("淘宝账号已授权");
            mineFragment.loginMarkText.setText("取消授权");
            // The unread feedback count is fetched only once authorisation is confirmed.
            mineFragment.loadUnFeedbackCount();
        } else {
            mineFragment.taobaoAccountText.setText("淘宝账号未授权");
            mineFragment.loginMarkText.setText("去授权");
            // The badge is hidden after logout, so an old count does not stay visible.
            if (mineFragment.msgBadge.isShown()) {
                mineFragment.msgBadge.hide();
            }
        }
    }

}
