/*
 * Relays the app-category list request to the view manager under the key "appCats". It sends null
 * when the call fails and the response body otherwise.
 */
package cn.jalranix.sdk.net;

import retrofit2.Response;

import cn.jalranix.sdk.pojo.AppCats;
import cn.jalranix.sdk.pojo.CommListPojo;
import cn.jalranix.sdk.view.IUpdateViewManager;

final class AppCatsCallback implements retrofit2.Callback<CommListPojo<AppCats>> {

    final IUpdateViewManager viewManager;

    AppCatsCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(retrofit2.Call<CommListPojo<AppCats>> call, Throwable cause) {
        viewManager.notifyIUpdateView("appCats", null);
    }

    @Override
    public void onResponse(retrofit2.Call<CommListPojo<AppCats>> call, Response<CommListPojo<AppCats>> response) {
        // A non-2xx reply has a null body in Retrofit, so it reaches the view just like a failure.
        viewManager.notifyIUpdateView("appCats", (response != null) ? response.body() : null);
    }
}
