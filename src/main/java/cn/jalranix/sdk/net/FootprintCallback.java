/*
 * Delivers the footprint item list fetched by requestMyPath to the view manager under the key
 * "footprint". It sends null on failure without a toast.
 */
package cn.jalranix.sdk.net;

import retrofit2.Response;

import cn.jalranix.sdk.pojo.CommListPojo;
import cn.jalranix.sdk.pojo.Item;
import cn.jalranix.sdk.view.IUpdateViewManager;

final class FootprintCallback implements retrofit2.Callback<CommListPojo<Item>> {
    final IUpdateViewManager viewManager;

    FootprintCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(retrofit2.Call<CommListPojo<Item>> call, Throwable cause) {
        viewManager.notifyIUpdateView("footprint", null);
    }

    @Override
    public void onResponse(retrofit2.Call<CommListPojo<Item>> call, Response<CommListPojo<Item>> response) {
        // Non-2xx replies carry a null body in Retrofit, so they also arrive as null.
        viewManager.notifyIUpdateView("footprint", (response != null) ? response.body() : null);
    }
}
