/*
 * Starts the SDK's API calls. Each request method gets an ApiService from the shared RetrofitUtil,
 * enqueues the call asynchronously, and gives it a callback that reports to the given
 * IUpdateViewManager under a fixed key, with null standing for failure. enqueueMainInfo instead
 * takes a call the caller already built, along with a caller-chosen key. handleRequestFailure
 * turns a failure into a toast; of the callbacks here, only ItemsCallback and MainInfoCallback
 * call it, and the rest signal failure only through the null result.
 */
package cn.jalranix.sdk.net;

import android.content.Context;

import cn.jalranix.sdk.android.TtgSDK;
import cn.jalranix.sdk.pojo.AppCats;
import cn.jalranix.sdk.pojo.CommListPojo;
import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.FeedbackList;
import cn.jalranix.sdk.pojo.FeedbackType;
import cn.jalranix.sdk.pojo.Image;
import cn.jalranix.sdk.pojo.Item;
import cn.jalranix.sdk.pojo.MainInfo;
import cn.jalranix.sdk.pojo.ResultPojo;
import cn.jalranix.sdk.pojo.UnReadFeedback;
import cn.jalranix.sdk.pojo.service.ApiService;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.LogUtil;
import cn.jalranix.sdk.util.LoginHelper;
import cn.jalranix.sdk.util.ToastUtil;
import cn.jalranix.sdk.view.IUpdateViewManager;

import java.util.LinkedHashMap;

/**
 * api 接口操作流程和UI 回调可复用代码.
 */
public class ApiRequests {
    static final String TAG = ApiRequests.class.getSimpleName();

    //反馈类型
    public static void requestFeedbackType(IUpdateViewManager viewManager) {
        // The first RetrofitUtil.getInstance call also builds the shared OkHttpClient.
        ApiService apiService = RetrofitUtil.getInstance().create(ApiService.class);
        retrofit2.Call<CommListPojo<FeedbackType>> call = apiService.feedbackType();
        // Results arrive under the key "feedbackType", with null on failure.
        call.enqueue(new FeedbackTypeCallback(viewManager));
    }

    //获取回复列表
    public static void requestFeedback(IUpdateViewManager viewManager, int page, String pusher) {
        // page and pusher are passed through unchanged, and results arrive under the key
        // "getFeedback".
        ApiService apiService = RetrofitUtil.getInstance().create(ApiService.class);
        retrofit2.Call<CommPojo<FeedbackList>> call = apiService.getFeedback(page, pusher);
        call.enqueue(new FeedbackListCallback(viewManager));
    }

    //获取主要数据的公共调用方法
    public static void enqueueMainInfo(IUpdateViewManager viewManager, retrofit2.Call<CommPojo<MainInfo>> call, String listKey) {
        // With an empty listKey the callback notifies no one, but failures still produce a toast.
        call.enqueue(new MainInfoCallback(listKey, viewManager));
    }

    //获取专题列表
    public static void requestSpecialItems(IUpdateViewManager viewManager, Integer id, String actionBtn) {
        ApiService apiService = RetrofitUtil.getInstance().create(ApiService.class);
        retrofit2.Call<CommPojo<Item>> call = apiService.getSpecialItems(id, actionBtn);
        // Results arrive under the key "getSpecialItems".
        call.enqueue(new ItemsCallback(viewManager));
    }

    //未读的回复统计
    public static void requestUnreadFeedbackCount(IUpdateViewManager viewManager, String pusher) {
        ApiService apiService = RetrofitUtil.getInstance().create(ApiService.class);
        retrofit2.Call<CommPojo<UnReadFeedback>> call = apiService.countUnreadFeedback(1, pusher);
        call.enqueue(new UnreadCountCallback(viewManager));
    }

    //提交反馈
    public static void sendFeedback2(IUpdateViewManager viewManager, LinkedHashMap<String, Object> map) {
        ApiService apiService = RetrofitUtil.getInstance().create(ApiService.class);
        retrofit2.Call<ResultPojo> call = apiService.sendFeedback(map);
        call.enqueue(new SendFeedbackCallback(viewManager));
    }

    //我的足迹
    public static void requestMyPath(IUpdateViewManager viewManager, String deviceId, String lastTime, int pageSize) {
        // The logged-in user's open id is sent along with the device id, both here and for the
        // deletion below.
        String openId = LoginHelper.getOpenId();
        ApiService apiService = RetrofitUtil.getInstance().create(ApiService.class);
        retrofit2.Call<CommListPojo<Item>> call = apiService.getMyPath(deviceId, lastTime, pageSize, openId);
        call.enqueue(new FootprintCallback(viewManager));
    }

    //删除足迹
    public static void requestFlushMyPath(IUpdateViewManager viewManager, String deviceId) {
        String openId = LoginHelper.getOpenId();
        ApiService apiService = RetrofitUtil.getInstance().create(ApiService.class);
        retrofit2.Call<ResultPojo> call = apiService.flushMyPath(deviceId, openId);
        call.enqueue(new DeleteFootprintCallback(viewManager));
    }

    //应用分类
    public static void requestAppCats(IUpdateViewManager viewManager) {
        ApiService apiService = RetrofitUtil.getInstance().create(ApiService.class);
        retrofit2.Call<CommListPojo<AppCats>> call = apiService.getAppCats();
        // Results arrive under the key "appCats".
        call.enqueue(new AppCatsCallback(viewManager));
    }

    /**
     * api请求出错.
     */
    static void handleRequestFailure(Throwable cause) {
        // The checks below run in order and the first match wins; for example, a message
        // containing "timeout" shows 连接超时 and stops there.
        LogUtil.getInstance().log(TAG, "onFrailure " + cause);
        String message = cause.getMessage();
        // Without an SDK context there is nothing to show a toast on, so the failure is only
        // logged.
        Context context = TtgSDK.getContext();
        if (context == null) {
            return;
        }

        // IllegalStateException text, OkHttp-internal text, host-resolution failures and any
        // message containing "jalranix" are all reported as a server connection problem.
        if (!CommonUtils.isEmpty(message) && (message.contains("java.lang.IllegalStateException")
                || message.contains("okhttp3")
                || message.contains("No address associated with hostname")
                || message.contains("jalranix"))) {
            ToastUtil.showToast(TtgSDK.getContext(), "连接服务器异常");
            return;
        }

        if (!CommonUtils.isEmpty(message) && message.contains("Permission denied")) {
            ToastUtil.showToast(TtgSDK.getContext(), "没有网络权限，请设置网络权限");
            return;
        }

        if (!CommonUtils.isEmpty(message) && message.contains("timeout")) {
            ToastUtil.showToast(TtgSDK.getContext(), "连接超时");
            return;
        }

        if (!CommonUtils.isEmpty(message) && message.contains("Unexpected exception")) {
            ToastUtil.showToast(TtgSDK.getContext(), "连接网络错误，请重试");
            return;
        }

        // Cancelled or closed-socket failures, such as calls stopped by RetrofitUtil.cancelAll,
        // end silently. Every other remaining message, including one that CommonUtils.isEmpty
        // treats as empty, gets the generic network toast.
        if (CommonUtils.isEmpty(message)
                || (!message.contains("Canceled")
                && !message.contains("Socket is closed")
                && !message.contains("Socket closed"))) {
            ToastUtil.showToast(TtgSDK.getContext(), "网络好像不太好哦");
        }
    }

    public static void requestMainAd(IUpdateViewManager viewManager) {
        ApiService apiService = RetrofitUtil.getInstance().create(ApiService.class);
        retrofit2.Call<CommPojo<Image>> call = apiService.getMainAd();
        call.enqueue(new AdCallback(viewManager));
    }

}
