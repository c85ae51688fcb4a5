/*
 * Relays the main-ad image request to the view manager under the key "noticeImage" and passes null
 * when the call fails.
 */
package cn.jalranix.sdk.net;

import retrofit2.Response;

import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.Image;
import cn.jalranix.sdk.view.IUpdateViewManager;

/**
 * Ad
 */
final class AdCallback implements retrofit2.Callback<CommPojo<Image>> {

    final IUpdateViewManager viewManager;

    AdCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(retrofit2.Call<CommPojo<Image>> call, Throwable cause) {
        viewManager.notifyIUpdateView("noticeImage", null);
    }

    @Override
    public void onResponse(retrofit2.Call<CommPojo<Image>> call, Response<CommPojo<Image>> response) {
        // Retrofit's body() is null for non-2xx replies, so an HTTP error also reaches the view as
        // null.
        viewManager.notifyIUpdateView("noticeImage", (response != null) ? response.body() : null);
    }
}
