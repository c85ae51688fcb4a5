/*
 * Polls a server for pull notices and turns each returned entry into a toast, an in-app broadcast
 * or nothing. schedulePull registers a repeating inexact alarm that starts the given service
 * class, and cancelPull rebuilds the same PendingIntent to stop it. requestBroadcasts sends a
 * Volley GET and passes the body, or null on error, to dispatchPullResult. dispatchPullResult
 * filters each entry by the current main tab and by a comparison against a number kept in
 * preferences under "pull_service_local_history_" plus the entry's sysType. That preference is the
 * state shared across polls, so whether an entry shows depends on what earlier responses stored.
 */
package cn.j.guang.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.j.guang.DailyNew;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.entity.sns.PullEntity;
import cn.j.guang.ui.activity.MainTabActivity;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.ToastUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.library.util.PrefsUtil;

public class PullScheduler {
    /**
     * Repeat interval in milliseconds for schedulePull, 60 000 ms (one minute); it is read when
     * the alarm is set, so changing it later does not alter an alarm already registered.
     */
    public static int pollInterval = 60 * 1000;

    /**
     * Uses request code 0, so a second call with the same class updates the existing PendingIntent
     * (FLAG_UPDATE_CURRENT) and its alarm replaces the earlier one rather than adding another.
     */
    public static void schedulePull(Context context, Class<?> cls){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the first run is
        // due immediately, and because the alarm is inexact the system may shift runs to batch
        // them with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), pollInterval, pendingIntent);
    }

    /**
     * Cancelling only finds the alarm if this PendingIntent matches the one from schedulePull,
     * which needs the same target class and request code 0; that is why the intent is built the
     * same way here.
     */
    public static void cancelPull(Context context, Class<?> cls){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * onlySys is sent as the only_sys query value in decimal; the app and user ids come from
     * preferences and are empty strings when nothing was stored.
     */
    public static void requestBroadcasts(final int onlySys) {
        String url = String.format("%s/api/broadcast?jcnappid=%s&jcnuserid=%s&only_sys=%d",
                DailyNew.apiHost, PrefsUtil.getString("Member-miei", ""),
                PrefsUtil.getString("Member-jcnuserid", ""), onlySys);
        url = UrlUtil.appendVersion(url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                // On success the raw body string reaches dispatchPullResult through the local
                // dispatch helper.
                dispatch(arg0);
            }

            public void dispatch(String result) {
                dispatchPullResult(result);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network or HTTP error is passed on as null, which dispatchPullResult treats as
                // nothing to show.
                dispatchPullResult(null);
            }
        });
        // The request is only queued here; the listeners above run later, when Volley delivers the
        // result.
        PhotoUploader.addRequest(request, DailyNew.appContext);
    }

    /**
     * Expects a JSON array of PullEntity objects and handles them in order. One catch surrounds
     * the whole loop, so an exception ends it: a body that is not an array makes the cast fail,
     * and an entry without showCondition throws. Entries after the failing one are skipped, while
     * earlier ones keep their effects.
     */
    public static void dispatchPullResult(String response) {
        try {
            JsonParser parser = new JsonParser();
            if(null != response) {
                JsonArray array = (JsonArray) parser.parse(response.trim());
                for (int i = 0; i < array.size(); i++) {
                    JsonElement e = array.get(i);
                    PullEntity bean = new Gson().fromJson(e, PullEntity.class);
                    // cueWay picks the channel: 1 shows a toast, 2 sends action_pull_service, 4
                    // sends action_pull_msg, and any other value is ignored.
                    switch (bean.cueWay) {
                        case 1: // toast提示
                            if (isShownOnCurrentTab(bean)) {
                                long loop_id = bean.sysType;
                                // -1 marks that nothing is stored yet for this sysType; otherwise
                                // the value is the conditonValue last recorded for it.
                                long local_pull_num = PrefsUtil.getLong("pull_service_local_history_" + loop_id, (long)-1);
                                if(local_pull_num == -1){ // sp中没有该条目下最新的条件数
                                    // With initCompare 0 the first sighting only records a
                                    // baseline without showing anything, so the entry can show on
                                    // later polls. Example: a first value 10 stores 10, then a
                                    // later value 12 with condition ">" shows the toast.
                                    if(bean.showCondition.initCompare == 0){ // 0不显示
                                        // 保存最新的条件数
                                        if(bean.showCondition.isLocalCache == 1) {
                                            // Stored only when isLocalCache is 1; otherwise the
                                            // stored number stays unchanged and the same entry can
                                            // show again on every poll.
                                            PrefsUtil.putLong("pull_service_local_history_" + loop_id, bean.showCondition.conditonValue);
                                        }
                                    } else if(bean.showCondition.initCompare == 1){ // 1进行比较
                                        // With initCompare 1 the entry is compared against the -1
                                        // placeholder, so ">" with any value of 0 or more shows at
                                        // once, while "=" needs conditonValue -1.
                                        boolean isAchieveCondition = isAchieveShowCondition(bean, local_pull_num);
                                        if(isAchieveCondition){
                                            // showStye 1 uses the image toast and 2 the text
                                            // toast; any other style shows nothing and leaves the
                                            // stored number unchanged.
                                            if(bean.showStye == 1){
                                                ToastUtil.showPullToast(DailyNew.appContext, bean);
                                                // 保存最新的条件数
                                                if(bean.showCondition.isLocalCache == 1) {
                                                    PrefsUtil.putLong("pull_service_local_history_" + loop_id, bean.showCondition.conditonValue);
                                                }
                                            } else if(bean.showStye == 2){
                                                ToastUtil.showPullTextToast(DailyNew.appContext, bean);
                                                // 保存最新的条件数
                                                if(bean.showCondition.isLocalCache == 1) {
                                                    PrefsUtil.putLong("pull_service_local_history_" + loop_id, bean.showCondition.conditonValue);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // A number is stored, so the entry shows only if conditonValue
                                    // compares true against it: ">" with stored 10 is false for
                                    // value 10 and true for 11.
                                    boolean isAchieveCondition = isAchieveShowCondition(bean, local_pull_num);
                                    if(isAchieveCondition){
                                        if(bean.showStye == 1){
                                            ToastUtil.showPullToast(DailyNew.appContext, bean);
                                            // 保存最新的条件数
                                            if(bean.showCondition.isLocalCache == 1) {
                                                PrefsUtil.putLong("pull_service_local_history_" + loop_id, bean.showCondition.conditonValue);
                                            }
                                        } else if(bean.showStye == 2){
                                            ToastUtil.showPullTextToast(DailyNew.appContext, bean);
                                            // 保存最新的条件数
                                            if(bean.showCondition.isLocalCache == 1) {
                                                PrefsUtil.putLong("pull_service_local_history_" + loop_id, bean.showCondition.conditonValue);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 2: // 广播通知
                            if (isShownOnCurrentTab(bean)) {
                                long loop_id = bean.sysType;
                                // Unlike cueWay 1, absence is marked by 0 here, so a stored value
                                // of 0 counts as no stored value and goes through the initCompare
                                // branch again.
                                long local_pull_num = PrefsUtil.getLong("pull_service_local_history_" + loop_id, (long)0);
                                LogUtil.log("--------->", "pull " + local_pull_num);
                                if(local_pull_num == 0){ // sp中没有该条目下最新的条件数
                                    if(bean.showCondition.initCompare == 0){
                                        // 保存最新的条件数
                                        if(bean.showCondition.isLocalCache == 1) {
                                            PrefsUtil.putLong("pull_service_local_history_" + loop_id, bean.showCondition.conditonValue);
                                        }
                                    } else if(bean.showCondition.initCompare == 1){
                                        // The comparison is against 0 here, so ">" needs a
                                        // positive conditonValue.
                                        boolean isAchieveCondition = isAchieveShowCondition(bean, local_pull_num);
                                        if(isAchieveCondition){
                                            // Styles 1 and 2 send identical broadcasts that carry
                                            // the whole bean; other styles send nothing and store
                                            // nothing.
                                            if(bean.showStye == 1){
                                                Intent pull = new Intent();
                                                pull.setAction("action_pull_service");
                                                pull.putExtra("bean", bean);
                                                DailyNew.appContext.sendBroadcast(pull);
                                                // 保存最新的条件数
                                                if(bean.showCondition.isLocalCache == 1) {
                                                    PrefsUtil.putLong("pull_service_local_history_" + loop_id, bean.showCondition.conditonValue);
                                                }
                                            } else if(bean.showStye == 2){
                                                Intent pull = new Intent();
                                                pull.setAction("action_pull_service");
                                                pull.putExtra("bean", bean);
                                                DailyNew.appContext.sendBroadcast(pull);
                                                // 保存最新的条件数
                                                if(bean.showCondition.isLocalCache == 1) {
                                                    PrefsUtil.putLong("pull_service_local_history_" + loop_id, bean.showCondition.conditonValue);
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    LogUtil.log("--------->", bean.showCondition.conditonValue + "----- " + (bean.showCondition.conditonValue > local_pull_num));
                                    // Same comparison as in cueWay 1, against the number stored
                                    // for this sysType.
                                    boolean isAchieveCondition = isAchieveShowCondition(bean, local_pull_num);
                                    if(isAchieveCondition){
                                        if(bean.showStye == 1){
                                            Intent pull = new Intent();
                                            pull.setAction("action_pull_service");
                                            pull.putExtra("bean", bean);
                                            DailyNew.appContext.sendBroadcast(pull);
                                            // 保存最新的条件数
                                            if(bean.showCondition.isLocalCache == 1) {
                                                PrefsUtil.putLong("pull_service_local_history_" + loop_id, bean.showCondition.conditonValue);
                                            }
                                        } else if(bean.showStye == 2){
                                            Intent pull = new Intent();
                                            pull.setAction("action_pull_service");
                                            pull.putExtra("bean", bean);
                                            DailyNew.appContext.sendBroadcast(pull);
                                            // 保存最新的条件数
                                            if(bean.showCondition.isLocalCache == 1) {
                                                PrefsUtil.putLong("pull_service_local_history_" + loop_id, bean.showCondition.conditonValue);
                                            }
                                        }
                                    }
                                }

                            }
                            break;
                        case 4: // 广播消息
                        {
                            // cueWay 4 skips the tab check and the condition and stores nothing,
                            // so it broadcasts every occurrence in every response.
                            Intent pull = new Intent();
                            pull.setAction("action_pull_msg");
                            pull.putExtra("bean", bean);
                            DailyNew.appContext.sendBroadcast(pull);
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showScope is a bit mask in which bit n allows tab n: showScope 5 (binary 101) shows on tabs
     * 0 and 2. Only tabs 0 to 4 are mapped, and any other currentTab value gives false.
     */
    public static boolean isShownOnCurrentTab(PullEntity bean) {
        boolean result = false;
        switch (MainTabActivity.currentTab) {
            case 0:
                result = (bean.showScope & 1) != 0;
                break;
            case 1:
                result = (bean.showScope & 2) != 0;
                break;
            case 2:
                result = (bean.showScope & 4) != 0;
                break;
            case 3:
                result = (bean.showScope & 8) != 0;
                break;
            case 4:
                result = (bean.showScope & 0x10) != 0;
                break;
        }
        LogUtil.log("checkTabShow", MainTabActivity.currentTab + "--->" + result);
        return result;
    }

    /**
     * 判断轮询条件是否符合
     *
     * @param local_pull_num 本地以前保存的条件数
     */
    private static boolean isAchieveShowCondition(PullEntity bean, long local_pull_num){
        // Evaluates conditonValue <op> local_pull_num, with op taken from showCondition.condition.
        // Only ">", "<" and "=" are recognised; any other string or null gives false, since
        // equalsIgnoreCase returns false for null. Example: "<" with value 3 and stored 7 gives
        // true.
        boolean isAchieveCondition = false;
        // 比较
        if (">".equalsIgnoreCase(bean.showCondition.condition)) {
            if (bean.showCondition.conditonValue > local_pull_num) {
                isAchieveCondition = true;
            }
        } else if ("<".equalsIgnoreCase(bean.showCondition.condition)) {
            if (bean.showCondition.conditonValue < local_pull_num) {
                isAchieveCondition = true;
            }
        } else if ("=".equalsIgnoreCase(bean.showCondition.condition)) {
            if (bean.showCondition.conditonValue == local_pull_num) {
                isAchieveCondition = true;
            }
        }
        return isAchieveCondition;
    }
}
