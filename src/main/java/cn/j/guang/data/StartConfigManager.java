/*
 * Fetches the startConfig payload from the server before the splash ad shows and spreads it across
 * preferences, push tags, red-dot rows and a cached splash image. requestStartConfig builds the
 * GET URL and queues it, and the response handler copies single keys into PrefsUtil, updates the
 * push-tag queues, and saves the feed-ad settings that getNativeAd and preloadNativeAds read back.
 * It then preloads the first ten feed positions and may start a background thread that downloads
 * the splash image into external storage. The static startup-image fields are written by the
 * handler and read by that thread. getVersionUpdate later re-parses the raw response cached under
 * key_lvjing_fliters.
 */
package cn.j.guang.data;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.j.guang.DailyNew;
import cn.j.guang.entity.StartConfigEntity;
import cn.j.guang.entity.StartConfigRedCornerEntity;
import cn.j.guang.entity.ad.AdResponseAdInfoEntity;
import cn.j.guang.net.GsonObjectRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.push.XiaoMiPushMessageReceiver;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.util.view.VersionUpdateDialog;
import cn.zendador.ui.util.AppUtils;
import cn.zendador.ui.util.FileUtils;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.library.util.PrefsUtil;
import com.library.util.ScreenUtil;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在开屏广告页面之前，做一系列的请求，保证看到广告前，所有准备工作就绪
 */
public class StartConfigManager
{

    public static Map<Integer, GDTNativeAdDataRef> nativeAds = new HashMap<Integer, GDTNativeAdDataRef>();
    public static Map<Long, AdResponseAdInfoEntity> adInfos = new HashMap<>();

    /**
     * Replaced on every successful startConfig response, and null when that response has no feedAD
     * object.
     */
    public static StartConfigEntity.FeedAd feedAd;

    public static void requestStartConfig() {
        String userId = PrefsUtil.get("Member-jcnuserid", "");
        int width = (int)ScreenUtil.getScreenWidth();
        int height = (int)ScreenUtil.getScreenHeight();
        // This sign is written back to preferences only after a splash image downloads fully, so
        // the server sees the sign of the image already on disk.
        startupImagePicSign = PrefsUtil.get("startupImagePicSign", "");
        String url = "";
        // With no stored user id the URL gains i=1; in both branches uid carries the Member-miei
        // value, not the user id.
        if (TextUtils.isEmpty(userId)) {
            url = String.format("%s/?method=startConfig&uid=%s&i=1&picSign=%s&width=%d&height=%d&verCode=%d",
                    DailyNew.baseUrl, PrefsUtil.get("Member-miei", ""), ""+startupImagePicSign,width,height,AppUtils.getVersionCode(DailyNew.appContext));
        } else {
            url = String.format("%s/?method=startConfig&uid=%s&picSign=%s&width=%d&height=%d&verCode=%d",
                    DailyNew.baseUrl, PrefsUtil.get("Member-miei", ""), ""+startupImagePicSign,width,height,AppUtils.getVersionCode(DailyNew.appContext));
        }
        url = UrlUtil.appendVersion(url);
        // The request start time goes under the same key that both listeners later pass to
        // reportHttpPerformance.
        PrefsUtil.put("startConfig_time", new Date().getTime());
        PhotoUploader.addRequest(new GsonObjectRequest(Request.Method.GET, url, new Response.Listener<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject response) {
                        handleConfigResponse(response);
                    }

                    private void handleConfigResponse(JsonObject response) {
                        // Runs before the null check, so the performance report is sent even for a
                        // null body.
                        BaseActivity.reportHttpPerformance("startConfig_time", null);
                        if (response != null) {
                            putStringConfig("cookiePage", response);
                            putStringConfig("tmallPrefix", response);
                            putStringConfig("tmallTag", response);
                            putStringConfig("tbPrefix", response);
                            putStringConfig("tbTag", response);
                            // putStringConfig skips missing or empty values, so an earlier stored
                            // value survives a response that leaves the key out.
                            putStringConfig("customService", response);

                            //清除标记
                            putIntConfig("clearCK", response);
                            //什么时候需要检查ck
                            putIntConfig("checkCKtime", response);
                            //处理自定义tag
                            syncTagConfig("userTags", response);
                            putJsonConfig("partnerConfig", response);
                            // The whole response is also deserialized into the typed entity, and
                            // the fields below are read from it.
                            StartConfigEntity config = new Gson().fromJson(response, StartConfigEntity.class);

                            /**
                             * 版本更新信息
                             */
                            PrefsUtil.put("force_update_version_" + DailyNew.versionName, config.forceUpdate);

                            //更新小红点提示信息
                            syncRedCorners(config.redTipsList);
                            // The server's user id overwrites the stored one only when it is
                            // non-empty; an empty value keeps the local id.
                            if (!TextUtils.isEmpty(config.jcnuserid)) {
                                PrefsUtil.put("Member-jcnuserid", config.jcnuserid); //后台下发的userid
                            }
                            PrefsUtil.put("unlock_nomatter_sharesucc", config.isClickUnlock);
                            // The raw response text is cached here; getVersionUpdate parses it
                            // again later to find verUpdate.
                            PrefsUtil.put("key_lvjing_fliters", response.toString());

                            feedAd = config.feedAD;
                            if (feedAd != null) {
                                PrefsUtil.put("gdt_ad_config_androidshow", feedAd.isFeedADAndroid);
                                // Stored one lower than sent, so a server posFirst of 3 becomes 2,
                                // which preloadNativeAds then compares with loop indices.
                                PrefsUtil.put("gdt_ad_config_posFirst", feedAd.posFirst - 1);
                                PrefsUtil.put("gdt_ad_config_posInterval", feedAd.posInterval);
                            }

                            //预加载首屏广告
                            getNativeAd(-10, 0);

                            //开屏图片下载
                            try {
                                // Any failure here is ignored; the parent directory is created
                                // again below if it is still missing.
                                FileUtils.prepareDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dailynew/startimage");
                            } catch (Exception e) {
                            }
                            startupImageJson = response.getAsJsonObject("startupImage");
                            if (startupImageJson != null && startupImageJson.get("picUrl") != null) {
                                startupImageUrl = startupImageJson.get("picUrl").getAsString();
                            } else {
                                // With no picUrl in the response, the last downloaded URL is used,
                                // so the cached file is still checked and downloaded again if it
                                // is gone.
                                startupImageUrl = PrefsUtil.get("startupImagepicUrl", "");
                            }
                            if (startupImageUrl.length() > 0) {
                                // The extension is the text after the last dot, e.g. "…/a/b.png"
                                // gives "png"; with no dot, lastIndexOf returns -1 and the whole
                                // URL becomes the extension.
                                String imageType = startupImageUrl.substring(startupImageUrl.lastIndexOf(".") + 1, startupImageUrl.length());
                                startupImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dailynew/startimage/splash." + imageType;
                                File file = new File(startupImagePath);
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }

                                // A download starts when the file is missing or the URL differs
                                // from the last one fully saved.
                                if (!file.exists() || !startupImageUrl.equals(PrefsUtil.get("startupImagepicUrl", ""))) {
                                    new Thread() {

                                        public void run() {
                                            InputStream inputStream = null;
                                            try {
                                                // The download thread waits 30 seconds before it
                                                // connects.
                                                sleep(30 * 1000);
                                                URL url = new URL(startupImageUrl);
                                                /**
                                                 * HttpURLConnection 帮助记载一个指向URL的链接
                                                 */
                                                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                                                /**
                                                 * 设置连接超时为6秒
                                                 */
                                                httpURLConnection.setConnectTimeout(6000);
                                                /**
                                                 * 如果连接成功,返回的状态码为200
                                                 */
                                                if (httpURLConnection.getResponseCode() == 200) {
                                                    inputStream = httpURLConnection.getInputStream();
                                                } else {
                                                    // Any status other than 200 is thrown here, caught
                                                    // below, and the thread ends without touching the
                                                    // file.
                                                    throw new RuntimeException("请求url失败");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Returning here keeps the copy step from running
                                                // without an open stream.
                                                return;
                                            }
                                            try {
                                                // Overwrites splash.<ext> in place, so a newer image
                                                // replaces the old one at the same path.
                                                FileOutputStream out = new FileOutputStream(new File(startupImagePath));
                                                byte[] buffer = new byte[1024];
                                                int len = 0;
                                                while ((len = inputStream.read(buffer)) != -1) {
                                                    out.write(buffer, 0, len);
                                                }
                                                out.close();
                                                inputStream.close();
                                                // URL and sign are saved only after the full copy,
                                                // so an exception during the copy leaves the old
                                                // values, and a changed URL is retried next time.
                                                PrefsUtil.put("startupImagepicUrl", startupImageUrl);
                                                PrefsUtil.put("startupImagePicSign", ""+startupImageJson.get("picSign").getAsString());

                                            } catch (Exception e) {
                                            }
                                        }

                                        ;
                                    }.start();
                                }
                            }

                        }
                    }
                }, new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseActivity.reportHttpPerformance("startConfig_time", error);
                    }
                }), DailyNew.appContext);
    }

    /**
     * Shared between the response handler and the download thread, which reads these fields after
     * its 30-second wait.
     */
    private static String startupImageUrl;


    private static String startupImagePicSign;


    private static String startupImagePath;


    private static JsonObject startupImageJson;

    /**
     * 获取版本更新数据
     *
     * @return
     */
    public static StartConfigEntity.VersionUpadte getVersionUpdate() {
        // Reads the full response cached by the startConfig handler; returns null when nothing is
        // cached, the text does not parse, or verUpdate is absent.
        String config = PrefsUtil.get("key_lvjing_fliters", "");
        if (TextUtils.isEmpty(config))
            return null;
        StartConfigEntity entity = null;
        try {
            entity = new Gson().fromJson(config, StartConfigEntity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
        if (entity != null)
            return entity.verUpdate;
        return null;
    }

    /**
     * Type 0 never shows the dialog. Type 1 is skipped once the per-version-name notice flag
     * equals 1. Any other type shows it every time unless an update is already running.
     */
    public static void showVersionUpdateDialog(Context context, final StartConfigEntity.VersionUpadte verUpdate) {
        if (verUpdate == null)
            return;
        if (verUpdate.updateType == 0)
            return;
        if (verUpdate.updateType == 1) {
            boolean hasShow = PrefsUtil.get("sp_versionupdate_notice_" + AppUtils.getVersionName(context), 0) == 1;
            if (hasShow)
                return;
        }
        // This flag is checked after the type-1 check, so an update in progress suppresses the
        // dialog for every nonzero type.
        boolean isUpdating = PrefsUtil.get("sp_versionupdate_notice_isupdating", false);
        if (isUpdating)
            return;

        new VersionUpdateDialog(context, verUpdate).show();
    }

    /**
     * adType为0时预加载广告，为1时获取指定位置的广告
     *
     * @param position
     * @return
     */
    public static GDTNativeAdDataRef getNativeAd(int position, int adType) {
        LogUtil.log("------------------------>", "pos " + position);
        // Every call returns null until a response has stored a nonzero gdt_ad_config_androidshow.
        if (PrefsUtil.get("gdt_ad_config_androidshow", 0) == 0) {
            return null;
        }
        int posFirst = PrefsUtil.get("gdt_ad_config_posFirst", 0);
        int posInterval = PrefsUtil.get("gdt_ad_config_posInterval", 0);

        // Type 0 only preloads and returns null; type 1 returns the ad for that position; any
        // other type returns null.
        if (adType == 0) {
            preloadNativeAds(position, posFirst, posInterval);
        } else if (adType == 1) {
            return NativeAdManager.fetchAd(position);
        }
        return null;
    }

    /**
     * 预加载下一屏（10个位置）中的广告
     *
     * @param position
     * @param posFirst
     * @param posInterval
     */
    public static void preloadNativeAds(int position, int posFirst, int posInterval) {
        //保证减少重复请求，要 +1
        position = position/10;
        int endpos = (position + 2) * 10;
        // Covers the next block of ten, e.g. position 25 gives i from 30 to 39. With posFirst 2
        // and posInterval 5, only 32 and 37 match.
        for (int i = (position + 1) * 10; i < endpos; i++) {
            // An interval of 0 preloads nothing, as the modulo would throw an ArithmeticException.
            // A negative i - first can give a zero remainder, so i >= first is needed too.
            if (posInterval != 0 && ((i - posFirst) % posInterval) == 0 && i >= posFirst) {
                NativeAdManager.fetchAd(i);
            }
        }


    }

    private static void putIntConfig(String key, JsonObject response) {
        if (response.get(key)!=null){
            // getAsString on a JSON number or string gives its text, e.g. 3 becomes "3".
            String temp = response.get(key).getAsString();

            if(!TextUtils.isEmpty(temp)){
                // A non-numeric value throws NumberFormatException here, which skips the rest of
                // the response handler.
                PrefsUtil.put(key, Integer.parseInt(temp));
            }
        }
    }

    private static void putStringConfig(String key, JsonObject response) {
        if (response.get(key)!=null){
            String temp = response.get(key).getAsString();
            if(!TextUtils.isEmpty(temp))
                PrefsUtil.put(key, temp);
        }
    }

    private static void putJsonConfig(String key, JsonObject response) {
        if (response.get(key)!=null){
            // toString keeps the element as JSON text, so objects and arrays are stored whole
            // rather than as a single string.
            String temp = response.get(key).toString();
            if(!TextUtils.isEmpty(temp))
                PrefsUtil.put(key, temp);
        }
    }

    private static void syncTagConfig(String key, JsonObject response) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>()
        {
        }.getType();
        String oldstr = PrefsUtil.get(key, "");
        // The stored list, the incoming list and both queues are parsed as JSON string arrays; an
        // empty preference parses to null and becomes an empty list.
        List<String> oldarray = gson.fromJson(oldstr, type);
        if (oldarray == null) {
            oldarray = new ArrayList<String>();
        }
        LogUtil.log("getConfigArray ", "oldstr:" + oldstr);
        JsonElement jsonnew = response.get(key);
        LogUtil.log("getConfigArray ", "jsonnew:" + jsonnew);

        String dellistStr = PrefsUtil.get("push_key_tag_del", "");
        String addlistStr = PrefsUtil.get("push_key_tag_add", "");
        List<String> addlist = gson.fromJson(addlistStr, type);
        if (addlist == null) {
            addlist = new ArrayList<String>();
        }
        List<String> dellist = gson.fromJson(dellistStr, type);
        if (dellist == null) {
            dellist = new ArrayList<String>();
        }

        if (jsonnew != null && !"".equals(jsonnew.toString())) {
            List<String> newarray = gson.fromJson(jsonnew, type);
            //如果配置有变化
            if (oldstr.equals(jsonnew.toString())) {
                LogUtil.log("getConfigArray ", "same :");
            } else {
                LogUtil.log("getConfigArray ", "not same :" + addlist + "----" + dellist + "----" + oldarray + "---" + newarray);

                //如果old 有而new没有，记入del
                dellist.addAll(oldarray);
                //如果new 有而old没有，记入add
                addlist.addAll(newarray);

                LogUtil.log("getConfigArray ", "not same after:" + addlist + "----" + dellist + "----" + oldarray + "---" + newarray);

                PrefsUtil.put("push_key_tag_del", dellist.toString());
                PrefsUtil.put(key, jsonnew.toString());
                PrefsUtil.put("push_key_tag_add", addlist.toString());
            }
        } else {//config不存在
            // When the config omits the key, every stored tag is queued for deletion and the
            // stored list is cleared.
            if (oldstr != null && !"".equals(oldstr)) {
                dellist.addAll(oldarray);
                PrefsUtil.put("push_key_tag_del", dellist.toString());
                //把老配置置空
                PrefsUtil.put(key, "");
            }
        }

        // Runs on every sync, even with no change, so tags still queued from earlier syncs are
        // submitted again.
        removeCommonTags();
        applyPushTags();
    }

    /**
     * 把add和del中相同的元素清除
     */
    public static void removeCommonTags() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>()
        {
        }.getType();
        String dellistStr = PrefsUtil.get("push_key_tag_del", "");
        String addlistStr = PrefsUtil.get("push_key_tag_add", "");
        List<String> addlist = gson.fromJson(addlistStr, type);
        List<String> dellist = gson.fromJson(dellistStr, type);
        List<String> commonlist = gson.fromJson(addlistStr, type);
        // If either queue preference is empty its parse is null, and both queues stay as they are.
        if (addlist != null && dellist != null && commonlist != null) {
            addlist.removeAll(dellist);
            // Removing the original add list, not the trimmed one, drops every shared tag from
            // both queues.
            dellist.removeAll(commonlist);
            PrefsUtil.put("push_key_tag_del", dellist.toString());
            PrefsUtil.put("push_key_tag_add", addlist.toString());
        }
    }

    /**
     * 把待删除和待添加的tag提交给推送
     */
    public static void applyPushTags() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>()
        {
        }.getType();
        String dellistStr = PrefsUtil.get("push_key_tag_del", "");
        String addlistStr = PrefsUtil.get("push_key_tag_add", "");
        // An empty queue preference parses to null, and that null is passed on to the push calls
        // unchanged.
        List<String> addlist = gson.fromJson(addlistStr, type);
        List<String> dellist = gson.fromJson(dellistStr, type);
        LogUtil.log("getConfigArray ", "prepare deal tags add " + addlistStr);
        LogUtil.log("getConfigArray ", "prepare deal tags del " + dellistStr);
        XiaoMiPushMessageReceiver.deleteTags(dellist);
        XiaoMiPushMessageReceiver.setTags(addlist);
    }

    /**
     * 操作成功后要移除队列
     *
     * @param id
     */
    public static void removeAddedTag(String id) {
        if (id == null || "".equals(id))
            return;
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>()
        {
        }.getType();

        LogUtil.log("delTagLocalFromAddlist", "add tag succ:" + id);
        String addlistStr = PrefsUtil.get("push_key_tag_add", "");
        LogUtil.log("delTagLocalFromAddlist", "tag queue before:" + addlistStr);
        List<String> addlist = gson.fromJson(addlistStr, type);
        if (addlist != null) {
            // List.remove(Object) drops only the first match, so a tag queued twice stays once.
            if (addlist.contains(id))
                addlist.remove(id);
            // The queue is written back even when the id was not in it.
            PrefsUtil.put("push_key_tag_add", addlist.toString());
        }
        LogUtil.log("delTagLocalFromAddlist", " tag queue after:" + PrefsUtil.get("push_key_tag_add", ""));

    }

    public static void removeDeletedTag(String id) {
        if (id == null || "".equals(id))
            return;
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>()
        {
        }.getType();

        LogUtil.log("delTagLocalFromDelList", "del tag succ:" + id);
        String dellistStr = PrefsUtil.get("push_key_tag_del", "");
        LogUtil.log("delTagLocalFromDelList", "tag queue before:" + dellistStr);
        List<String> dellist = gson.fromJson(dellistStr, type);
        if (dellist != null) {
            // As with the add queue, only the first occurrence of the id is removed.
            if (dellist.contains(id))
                dellist.remove(id);
            PrefsUtil.put("push_key_tag_del", dellist.toString());
        }
        LogUtil.log("delTagLocalFromDelList", "del tag queue after:" + PrefsUtil.get("push_key_tag_del", ""));

    }

    /**
     * 判断是否有此位置的红点
     *
     * @return
     */
    public static boolean hasRedCorner(String location) {
        // Shows a red dot for a stored entry at the location that has not been clicked yet.
        List<StartConfigRedCornerEntity> entities = CollectionDao.queryRedCorners();
        // Any one matching unclicked row is enough, even when several rows share the location.
        for (StartConfigRedCornerEntity entity : entities) {
            if (location.equals(entity.location) && !entity.isClicked) {
                return true;
            }
        }
        return false;
    }

    /**
     * 标记该位置的红点已经被点击过了
     */
    public static void markRedCornerClicked(String location) {
        List<StartConfigRedCornerEntity> entities = CollectionDao.queryByField("location",location,StartConfigRedCornerEntity.class);
        LogUtil.log("----update--", " " + entities.size());
        // Every stored row with this location is marked, so rows saved later under new ids start
        // unclicked again.
        for (StartConfigRedCornerEntity entity : entities) {
            LogUtil.log("----update--", " " + entity.id);
            entity.isClicked = true;
            CollectionDao.update(entity);
        }
    }

    public static void syncRedCorners(List<StartConfigRedCornerEntity> redTipsList) {
        // A null list from the server leaves the stored rows unchanged.
        if (redTipsList != null) {
            long currentTimeMill = System.currentTimeMillis();
            // Queried before any insert, so the expiry pass below checks only rows that were
            // stored before this call.
            List<StartConfigRedCornerEntity> list = CollectionDao.queryRedCorners();
            if (list != null) {
                for (StartConfigRedCornerEntity apiEntityLocal : redTipsList) {
                    // Only ids not yet stored are saved, so a row the server sends again keeps its
                    // local isClicked flag.
                    List<StartConfigRedCornerEntity> queryEntity = CollectionDao.queryByField("id",apiEntityLocal.id,StartConfigRedCornerEntity.class);
                    if (null == queryEntity || queryEntity.size() == 0) {
                        LogUtil.log("query", "query  null");
                        CollectionDao.save(apiEntityLocal, StartConfigRedCornerEntity.class);
                    } else {
                        LogUtil.log("query", "find ");

                    }
                }
                for (StartConfigRedCornerEntity entity : list) {
                    boolean isexistapi = false;
                    for (StartConfigRedCornerEntity apientity : redTipsList) {
                        if (entity.id == apientity.id) {
                            isexistapi = true;
                            break;
                        }
                    }
                    LogUtil.log("query exist ", entity.id + " isexistapi " + isexistapi);
                    // A stored row is deleted only when the server no longer lists it and its
                    // expiretTime is in the past; an unlisted row that has not expired stays.
                    if (!isexistapi && entity.expiretTime < currentTimeMill) {
                        LogUtil.log("delete", " guoqi " + entity.id);
                        CollectionDao.delete(entity);
                    }
                }
            }
        }
    }
}
