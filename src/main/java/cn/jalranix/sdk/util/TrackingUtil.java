/*
 * Sends analytics events and config requests. Every trackEvent overload funnels into the
 * eleven-argument version, which checks the stored "openburied" switch. That version builds an
 * ordered parameter map whose fields depend on the event, then posts it through ApiClient with
 * UserActivityCallback. fetchApConfig, fetchOtherInformation and reportMyPath go through
 * RetrofitUtil with their own callbacks. fetchOtherInformation is what stores the switch that
 * trackEvent reads.
 */
package cn.jalranix.sdk.util;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import cn.jalranix.sdk.android.TtgCallback;
import cn.jalranix.sdk.android.TtgSDK;
import cn.jalranix.sdk.net.ApiClient;
import cn.jalranix.sdk.net.RetrofitUtil;
import cn.jalranix.sdk.pojo.service.ApiService;
import cn.jalranix.sdk.storage.PrefsStore;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackingUtil {

    static final String TAG = TrackingUtil.class.getSimpleName();

    public static void fetchOtherInformation() {
        // With a null callback, the response only updates TtgConfig and the preferences.
        fetchOtherInformation((ResultCallback) null);
    }

    public static void trackEvent(Context context, String event) {
        trackEvent(context, event, null, null, 0, 0, 0, 0, null);
    }

    /**
     * Only "CATE" and "SP" use id, as appCat and spId respectively. For example, trackEvent(ctx,
     * "SP", 7) sends spId 7, while any other event name sends nothing at all.
     */
    public static void trackEvent(Context context, String event, int id) {
        if ("CATE".equals(event)) {
            trackEvent(context, event, null, null, 0, id, 0, 0, null);
        } else if ("SP".equals(event)) {
            trackEvent(context, event, null, null, id, 0, 0, 0, null);
        }
    }

    public static void trackEvent(Context context, String event, String tbId, String gId, int spId,
                                  int appCat, int gCat, int gSubCat, String from) {
        trackEvent(context, event, tbId, gId, spId, appCat, gCat, gSubCat, from, false, null);
    }

    public static void trackEvent(Context context, String event, String tbId, String gId, int spId,
                                  int appCat, int gCat, int gSubCat, String from, boolean isTTg,
                                  String ttgFrom) {
        // Events are sent when the switch is unset or exactly "TRUE". Any other stored value, such
        // as "FALSE" or "true", turns tracking off.
        final String isOwnStatOn = PrefsStore.getString2("openburied");
        if (CommonUtils.isEmpty(isOwnStatOn) || (!CommonUtils.isEmpty(isOwnStatOn) && isOwnStatOn.equals("TRUE"))) {
            // LinkedHashMap keeps the fields in insertion order: the five common ones first, then
            // the event-specific ones.
            final Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("source", TtgSDK.sSource);
            m.put("event", event);
            m.put("deviceId", CommonUtils.getDeviceId(context));
            m.put("appVersion", "2.4.0");
            m.put("apiVersion", "v2");
            // ITEM sends every item field even when it is null or zero. Event names not listed
            // below send only the five common fields.
            if ("ITEM".equals(event)) {
                m.put("tbId", tbId);
                m.put("gId", gId);
                m.put("spId", spId);
                m.put("appCat", appCat);
                m.put("gCat", gCat);
                m.put("gSubCat", gSubCat);
                m.put("from", from);
            } else if ("CATE".equals(event)) {
                m.put("appCat", appCat);
            } else if ("SP".equals(event)) {
                m.put("spId", spId);
            } else if ("LAUNCH".equals(event)) {
                m.put("pType", Build.MODEL);
                m.put("platform", "ANDROID");
                // For example, API level 30 with release "11" yields "SDK版本:30,系统版本:11".
                m.put("sysInfo", "SDK版本:" + Build.VERSION.SDK_INT + ",系统版本:" + Build.VERSION.RELEASE);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // Width first, then height, joined by an underscore, for example "1080_1920".
                m.put("screenSize", wm.getDefaultDisplay().getWidth() + "_" + wm
                        .getDefaultDisplay().getHeight());
                JsonObject extra = new JsonObject();
                extra.addProperty("appVersion", CommonUtils.getAppVersion(context));
                m.put("extra", extra);
            } else if ("TTG".equals(event)) {
                // TTG adds "from" only when isTTg is true.
                if (isTTg) {
                    m.put("from", ttgFrom);
                }
            }
            // This call uses ApiClient, while the fetch and path requests below use RetrofitUtil.
            // The request is enqueued, so it runs asynchronously.
            ApiClient.getInstance().create(ApiService.class).userActivity(m).enqueue(new UserActivityCallback());
        }
    }

    public static void trackEvent(Context context, String event, boolean isTTg, String ttgFrom) {
        trackEvent(context, event, null, null, 0, 0, 0, 0, null, isTTg, ttgFrom);
    }

    public static void fetchApConfig(TtgCallback callback) {
        RetrofitUtil.getInstance().create(ApiService.class).apConfig().enqueue(new ApConfigCallback(callback));
    }

    public static void fetchOtherInformation(ResultCallback callback) {
        RetrofitUtil.getInstance().create(ApiService.class).otherInformation().enqueue(new OtherInfoCallback(callback));
    }

    /**
     * memberId is null when no one is logged in, following LoginHelper.getOpenId.
     */
    public static void reportMyPath(Context context, String tbId) {
        final String memberId = LoginHelper.getOpenId();
        RetrofitUtil.getInstance().create(ApiService.class).newMyPath(CommonUtils.getDeviceId(context), tbId,
                memberId).enqueue(new MyPathCallback());
    }
}
