/*
 * Delivers the item list fetched by requestSpecialItems under the key "getSpecialItems". Unlike
 * most of the other callbacks, it also shows an error toast on failure.
 */
package cn.jalranix.sdk.net;

import retrofit2.Response;

import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.Item;
import cn.jalranix.sdk.view.IUpdateViewManager;

final class ItemsCallback implements retrofit2.Callback<CommPojo<Item>> {

    final IUpdateViewManager viewManager;

    ItemsCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(retrofit2.Call<CommPojo<Item>> call, Throwable cause) {
        // The toast is raised before the view learns of the failure through a null result.
        ApiRequests.handleRequestFailure(cause);
        viewManager.notifyIUpdateView("getSpecialItems", null); //error
    }

    @Override
    public void onResponse(retrofit2.Call<CommPojo<Item>> call, Response<CommPojo<Item>> response) {
        viewManager.notifyIUpdateView("getSpecialItems", (response != null) ? response.body() : null);
    }
}
