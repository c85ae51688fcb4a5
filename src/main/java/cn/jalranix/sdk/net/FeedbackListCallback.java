package cn.jalranix.sdk.net;

import c.ay;

import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.FeedbackList;
import cn.jalranix.sdk.view.IUpdateViewManager;

/**
 * Reports the reply list under "getFeedback"; failure sends null with no toast.
 */
final class FeedbackListCallback implements c.k<CommPojo<FeedbackList>> {
    final IUpdateViewManager viewManager;

    FeedbackListCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(c.h<CommPojo<FeedbackList>> call, Throwable cause) {
        viewManager.notifyIUpdateView("getFeedback", null);
    }

    @Override
    public void onResponse(c.h<CommPojo<FeedbackList>> call, ay<CommPojo<FeedbackList>> response) {
        // A null response is passed on as null.
        viewManager.notifyIUpdateView("getFeedback", (response != null) ? response.b() : null);
    }
}
