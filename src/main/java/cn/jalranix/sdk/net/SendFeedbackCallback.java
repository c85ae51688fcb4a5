package cn.jalranix.sdk.net;

import android.util.Log;

import c.ay;

import cn.jalranix.sdk.pojo.ResultPojo;
import cn.jalranix.sdk.view.IUpdateViewManager;

final class SendFeedbackCallback implements c.k<ResultPojo> {

    final IUpdateViewManager viewManager;

    SendFeedbackCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(c.h<ResultPojo> call, Throwable cause) {
        // Failure is only logged here; the user sees no toast.
        Log.e(ApiRequests.TAG, "sendFeedback: " + cause.getMessage(), cause);
        viewManager.notifyIUpdateView("sendFeedback", null);
    }

    @Override
    public void onResponse(c.h<ResultPojo> call, ay<ResultPojo> response) {
        // The view gets null on failure or when the body is missing.
        viewManager.notifyIUpdateView("sendFeedback", (response != null) ? response.b() : null);
    }

}
