/*
 * Static calls a host app uses to open SDK screens and clear the SDK's request cache; each one
 * passes straight to a helper with a fixed page code.
 */
package cn.jalranix.sdk.android;

import android.app.Activity;
import android.content.Context;

import cn.jalranix.sdk.net.RetrofitUtil;
import cn.jalranix.sdk.util.NavigationHelper;

/**
 * 暴露给宿主应用的静态入口
 */
public class TtgInterface {

    /**
     * 用指定的 pid 打开淘宝商品详情
     */
    public static void openTsqItem(Activity activity, String numId, int pid) {
        // The pid is stored in the shared config field before navigating, and it is also passed to
        // the page as text.
        TtgConfig.sPid = pid;
        NavigationHelper.openTaobaoH5WithTitle(activity, numId, 5, String.valueOf(pid));
    }

    /** 购物车 */
    public static void openBcCarts(Context context) {
        NavigationHelper.openTaobaoH5Plain(context, null, 2);
    }

    /** 订单 */
    public static void openBcOrders(Context context) {
        NavigationHelper.openTaobaoH5Plain(context, null, 3);
    }

    /** 购物反馈 */
    public static void openTtgFeedBack(Context context) {
        NavigationHelper.openFeedback(context);
    }

    /** 清除接口数据的缓存 */
    public static void ttgClearCache() {
        RetrofitUtil.clearCache();
    }
}
