package cn.jalranix.sdk.net;

import c.ay;

import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.UnReadFeedback;
import cn.jalranix.sdk.view.IUpdateViewManager;

/**
 * Reports the unread count under "countUnFeedback"; failure sends null with no toast.
 */
final class UnreadCountCallback implements c.k<CommPojo<UnReadFeedback>> {
    final IUpdateViewManager viewManager;

    UnreadCountCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(c.h<CommPojo<UnReadFeedback>> call, Throwable cause) {
        viewManager.notifyIUpdateView("countUnFeedback", null);
    }

    @Override
    public void onResponse(c.h<CommPojo<UnReadFeedback>> call, ay<CommPojo<UnReadFeedback>> response) {
        // A null response is passed on as null.
        viewManager.notifyIUpdateView("countUnFeedback", (response != null) ? response.b() : null);
    }
}
