package cn.jalranix.sdk.net;

import c.ay;

import cn.jalranix.sdk.pojo.CommListPojo;
import cn.jalranix.sdk.pojo.FeedbackType;
import cn.jalranix.sdk.view.IUpdateViewManager;

/**
 * Reports feedback types under "feedbackType"; failure reports null with no toast.
 */
final class FeedbackTypeCallback implements c.k<CommListPojo<FeedbackType>> {
    final IUpdateViewManager viewManager;

    FeedbackTypeCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(c.h<CommListPojo<FeedbackType>> call, Throwable cause) {
        viewManager.notifyIUpdateView("feedbackType", null);
    }

    @Override
    public void onResponse(c.h<CommListPojo<FeedbackType>> call, ay<CommListPojo<FeedbackType>> response) {
        // A null response is passed on as null.
        viewManager.notifyIUpdateView("feedbackType", (response != null) ? response.b() : null);
    }
}
