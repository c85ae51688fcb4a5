/*
 * Delivers a page of feedback replies to the view manager under the key "getFeedback". A failed
 * call sends null and shows no toast, so the view must handle null itself.
 */
package cn.jalranix.sdk.net;

import retrofit2.Response;

import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.FeedbackList;
import cn.jalranix.sdk.view.IUpdateViewManager;

final class FeedbackListCallback implements retrofit2.Callback<CommPojo<FeedbackList>> {
    final IUpdateViewManager viewManager;

    FeedbackListCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(retrofit2.Call<CommPojo<FeedbackList>> call, Throwable cause) {
        viewManager.notifyIUpdateView("getFeedback", null);
    }

    @Override
    public void onResponse(retrofit2.Call<CommPojo<FeedbackList>> call, Response<CommPojo<FeedbackList>> response) {
        // Retrofit leaves body() null for non-2xx replies, so HTTP errors also arrive as null.
        viewManager.notifyIUpdateView("getFeedback", (response != null) ? response.body() : null);
    }
}
