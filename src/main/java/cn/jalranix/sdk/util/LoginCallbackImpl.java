/*
 * Bridges the Alibc login result to the SDK's ResultCallback, which may be null and is then
 * skipped.
 */
package cn.jalranix.sdk.util;

import cn.jalranix.sdk.view.IUpdateViewManager;

import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

/**
 * 淘宝授权结果：成功时通知 "tb_authorize" 并回调 onResult(1)，失败回调 onResult(-1)
 */
final class LoginCallbackImpl implements AlibcLoginCallback {

    final ResultCallback callback;

    LoginCallbackImpl(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        // On the main thread the tb_authorize view updates before the callback runs; from another
        // thread the update is posted, so the callback may run first.
        IUpdateViewManager.getInstance().notifyIUpdateView("tb_authorize", LoginHelper.getSessionJson());
        if (callback != null) {
            callback.onResult(1);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        // The failure code and message are dropped; callers learn only -1.
        if (callback != null) {
            callback.onResult(-1);
        }
    }
}
