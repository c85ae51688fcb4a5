/*
 * Delivers the unread feedback reply count to the view manager under the key "countUnFeedback". It
 * passes null on failure and shows no toast.
 */
package cn.jalranix.sdk.net;

import retrofit2.Response;

import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.UnReadFeedback;
import cn.jalranix.sdk.view.IUpdateViewManager;

final class UnreadCountCallback implements retrofit2.Callback<CommPojo<UnReadFeedback>> {
    final IUpdateViewManager viewManager;

    UnreadCountCallback(IUpdateViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onFailure(retrofit2.Call<CommPojo<UnReadFeedback>> call, Throwable cause) {
        viewManager.notifyIUpdateView("countUnFeedback", null);
    }

    @Override
    public void onResponse(retrofit2.Call<CommPojo<UnReadFeedback>> call, Response<CommPojo<UnReadFeedback>> response) {
        // Non-2xx replies arrive as null too, since Retrofit parses bodies only for successful
        // responses.
        viewManager.notifyIUpdateView("countUnFeedback", (response != null) ? response.body() : null);
    }
}
