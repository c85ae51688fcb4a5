/*
 * Reports the result of clearing the footprint history to the view manager under the key
 * "deletefootprint", with null on failure and no error toast.
 */
package cn.jalranix.sdk.net;

import retrofit2.Response;

import cn.jalranix.sdk.pojo.ResultPojo;
import cn.jalranix.sdk.view.IUpdateViewManager;

final class DeleteFootprintCallback implements retrofit2.Callback<ResultPojo> {

    final IUpdateViewManager viewManager;

    DeleteFootprintCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(retrofit2.Call<ResultPojo> call, Throwable cause) {
        viewManager.notifyIUpdateView("deletefootprint", null);
    }

    @Override
    public void onResponse(retrofit2.Call<ResultPojo> call, Response<ResultPojo> response) {
        // Non-2xx replies also arrive as null, since Retrofit gives them no body.
        viewManager.notifyIUpdateView("deletefootprint", (response != null) ? response.body() : null);
    }
}
