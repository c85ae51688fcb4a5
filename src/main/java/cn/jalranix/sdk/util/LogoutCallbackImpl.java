/*
 * Receives the Baichuan logout result. On success it clears "tb_authorize" for the listening views
 * and then reports -1 to the optional ResultCallback. Failures are ignored.
 */
package cn.jalranix.sdk.util;

import cn.jalranix.sdk.view.IUpdateViewManager;

import com.ali.auth.third.login.callback.LogoutCallback;

final class LogoutCallbackImpl implements LogoutCallback {

    final ResultCallback callback;

    LogoutCallbackImpl(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        IUpdateViewManager.getInstance().notifyIUpdateView("tb_authorize", null);
        if (callback != null) {
            callback.onResult(-1);
        }
    }

    @Override
    public void onFailure(int code, String msg) {

    }
}
