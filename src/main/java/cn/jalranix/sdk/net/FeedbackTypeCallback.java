/*
 * Delivers the list of feedback types to the view manager under the key "feedbackType". It passes
 * null when the request fails and shows no toast.
 */
package cn.jalranix.sdk.net;

import retrofit2.Response;

import cn.jalranix.sdk.pojo.CommListPojo;
import cn.jalranix.sdk.pojo.FeedbackType;
import cn.jalranix.sdk.view.IUpdateViewManager;

final class FeedbackTypeCallback implements retrofit2.Callback<CommListPojo<FeedbackType>> {
    final IUpdateViewManager viewManager;

    FeedbackTypeCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(retrofit2.Call<CommListPojo<FeedbackType>> call, Throwable cause) {
        viewManager.notifyIUpdateView("feedbackType", null);
    }

    @Override
    public void onResponse(retrofit2.Call<CommListPojo<FeedbackType>> call, Response<CommListPojo<FeedbackType>> response) {
        // An HTTP error status also gives null here, because Retrofit only parses a body for
        // successful replies.
        viewManager.notifyIUpdateView("feedbackType", (response != null) ? response.body() : null);
    }
}
