package cn.jalranix.sdk.net;

import c.ay;

import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.Image;
import cn.jalranix.sdk.view.IUpdateViewManager;

/**
 * Ad
 */
final class AdCallback implements c.k<CommPojo<Image>> {

    final IUpdateViewManager viewManager;

    AdCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(c.h<CommPojo<Image>> call, Throwable cause) {
        // Failure and success both report under "noticeImage"; a null body signals failure.
        viewManager.notifyIUpdateView("noticeImage", null);
    }

    @Override
    public void onResponse(c.h<CommPojo<Image>> call, ay<CommPojo<Image>> response) {
        viewManager.notifyIUpdateView("noticeImage", (response != null) ? response.b() : null);
    }
}
