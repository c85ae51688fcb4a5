package cn.jalranix.sdk.net;

import c.ay;

import cn.jalranix.sdk.pojo.ResultPojo;
import cn.jalranix.sdk.view.IUpdateViewManager;

/**
 * Reports deletion results under "deletefootprint"; null means failure.
 */
final class DeleteFootprintCallback implements c.k<ResultPojo> {

    final IUpdateViewManager viewManager;

    DeleteFootprintCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(c.h<ResultPojo> call, Throwable cause) {
        viewManager.notifyIUpdateView("deletefootprint", null);
    }

    @Override
    public void onResponse(c.h<ResultPojo> call, ay<ResultPojo> response) {
        // A null response is passed on as null.
        viewManager.notifyIUpdateView("deletefootprint", (response != null) ? response.b() : null);
    }
}
