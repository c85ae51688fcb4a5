/*
 * Holds process-wide SDK settings and the application context in static fields. init fills the
 * context and sDeviceid, and both are null before it runs.
 */
package cn.jalranix.sdk.android;

import android.content.Context;

import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.TrackingUtil;

/**
 * SDK 入口：宿主应用启动时调用 init，之后各页面从这里取上下文和来源
 */
public class TtgSDK {

    /** 来源（宿主标识），ApiConstants 和 CertificatePems 加载时读取，所以不能为 null */
    public static String sSource = "TTJX";
    /** 调试模式 */
    public static boolean isDebug = false;
    /** 调试模式下是否用测试服务器 */
    public static boolean isTest = false;
    /** 设备 id，init 时取得 */
    public static String sDeviceid;

    private static Context sContext;

    /**
     * 初始化 SDK，保存应用上下文并记录一次启动
     */
    public static void init(Context context) {
        // The application context is kept rather than the one passed in, so the static field holds
        // no activity.
        sContext = context.getApplicationContext();
        sDeviceid = CommonUtils.getDeviceId(sContext);
        TrackingUtil.trackEvent(sContext, "LAUNCH");
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 设置了系统属性 guang.server（如 http://127.0.0.1:8080，末尾不带 /）时，
     * 把根地址的 scheme://host[:port] 换成它，路径不变；没设置时原样返回
     */
    public static String serverRoot(String root) {
        String server = System.getProperty("guang.server");
        if (server == null || server.length() == 0) {
            return root;
        }
        int pathStart = root.indexOf('/', root.indexOf("://") + 3);
        return server + (pathStart < 0 ? "" : root.substring(pathStart));
    }
}
