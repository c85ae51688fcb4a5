package cn.jalranix.sdk.net;

import c.ay;

import cn.jalranix.sdk.pojo.AppCats;
import cn.jalranix.sdk.pojo.CommListPojo;
import cn.jalranix.sdk.view.IUpdateViewManager;

/**
 * Reports app categories under "appCats"; failure sends null quietly.
 */
final class AppCatsCallback implements c.k<CommListPojo<AppCats>> {

    final IUpdateViewManager viewManager;

    AppCatsCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(c.h<CommListPojo<AppCats>> call, Throwable cause) {
        viewManager.notifyIUpdateView("appCats", null);
    }

    @Override
    public void onResponse(c.h<CommListPojo<AppCats>> call, ay<CommListPojo<AppCats>> response) {
        // A null response is passed on as null.
        viewManager.notifyIUpdateView("appCats", (response != null) ? response.b() : null);
    }
}
