package cn.jalranix.sdk.net;

import c.ay;

import cn.jalranix.sdk.pojo.CommListPojo;
import cn.jalranix.sdk.pojo.Item;
import cn.jalranix.sdk.view.IUpdateViewManager;

/**
 * Reports the footprint list under "footprint"; failure sends null with no toast.
 */
final class FootprintCallback implements c.k<CommListPojo<Item>> {
    final IUpdateViewManager viewManager;

    FootprintCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(c.h<CommListPojo<Item>> call, Throwable cause) {
        viewManager.notifyIUpdateView("footprint", null);
    }

    @Override
    public void onResponse(c.h<CommListPojo<Item>> call, ay<CommListPojo<Item>> response) {
        // A null response is passed on as null.
        viewManager.notifyIUpdateView("footprint", (response != null) ? response.b() : null);
    }
}
