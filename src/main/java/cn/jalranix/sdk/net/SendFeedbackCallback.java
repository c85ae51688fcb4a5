/*
 * Reports the outcome of a feedback submission under the key "sendFeedback". Failures are logged
 * with their stack trace, but the user sees them only through the null result.
 */
package cn.jalranix.sdk.net;

import android.util.Log;

import retrofit2.Response;

import cn.jalranix.sdk.pojo.ResultPojo;
import cn.jalranix.sdk.view.IUpdateViewManager;

final class SendFeedbackCallback implements retrofit2.Callback<ResultPojo> {

    final IUpdateViewManager viewManager;

    SendFeedbackCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(retrofit2.Call<ResultPojo> call, Throwable cause) {
        Log.e(ApiRequests.TAG, "sendFeedback: " + cause.getMessage(), cause);
        viewManager.notifyIUpdateView("sendFeedback", null);
    }

    @Override
    public void onResponse(retrofit2.Call<ResultPojo> call, Response<ResultPojo> response) {
        // Retrofit leaves the body null on non-2xx replies, so these also arrive as null.
        viewManager.notifyIUpdateView("sendFeedback", (response != null) ? response.body() : null);
    }

}
