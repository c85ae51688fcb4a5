package cn.jalranix.sdk.net;

import c.ay;

import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.Item;
import cn.jalranix.sdk.view.IUpdateViewManager;

final class ItemsCallback implements c.k<CommPojo<Item>> {

    final IUpdateViewManager viewManager;

    ItemsCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(c.h<CommPojo<Item>> call, Throwable cause) {
        // Shows a toast first, then tells the view with a null body.
        ApiRequests.handleRequestFailure(cause);
        viewManager.notifyIUpdateView("getSpecialItems", null); //error
    }

    @Override
    public void onResponse(c.h<CommPojo<Item>> call, ay<CommPojo<Item>> response) {
        // A null body means failure or an empty response.
        viewManager.notifyIUpdateView("getSpecialItems", (response != null) ? response.b() : null);
    }
}
