/*
 * Reports a main-info response under a key chosen by the caller of ApiRequests.enqueueMainInfo, so
 * one callback type can serve several lists. Failures go to the shared toast handler first.
 */
package cn.jalranix.sdk.net;

import retrofit2.Response;

import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.MainInfo;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.view.IUpdateViewManager;

final class MainInfoCallback implements retrofit2.Callback<CommPojo<MainInfo>> {
    final String key;
    final IUpdateViewManager viewManager;

    MainInfoCallback(String key, IUpdateViewManager viewManager) {
        this.key = key;
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(retrofit2.Call<CommPojo<MainInfo>> call, Throwable cause) {
        ApiRequests.handleRequestFailure(cause);
        // An empty key suppresses only the notification; the toast above still appears.
        if (!CommonUtils.isEmpty(key)) {
            viewManager.notifyIUpdateView(key, null);
        }
    }

    @Override
    public void onResponse(retrofit2.Call<CommPojo<MainInfo>> call, Response<CommPojo<MainInfo>> response) {
        if (!CommonUtils.isEmpty(key)) {
            // As with the other callbacks, a non-2xx reply reaches the view as a null body.
            viewManager.notifyIUpdateView(key, (response != null) ? response.body() : null);
        }
    }
}
