package cn.jalranix.sdk.pojo.service;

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

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * SDK 的接口定义；路径相对于 ApiConstants 的根地址（userActivity 走 ApiClient 的日志地址）
 */
public interface ApiService {

    /** 应用分类 */
    @GET("getAppCats")
    Call<CommListPojo<AppCats>> getAppCats();

    /** 首页公告图 */
    @GET("getMainAd")
    Call<CommPojo<Image>> getMainAd();

    /** 分类页的专辑数据 */
    @GET("getCatSpecials")
    Call<CommPojo<MainInfo>> getCatSpecials(@Query("catId") int catId, @Query("deviceId") String deviceId);

    /** 专辑的商品列表 */
    @GET("getSpecialItems")
    Call<CommPojo<Item>> getSpecialItems(@Query("id") Integer id, @Query("actionBtn") String actionBtn);

    /** 反馈类型 */
    @GET("feedbackType")
    Call<CommListPojo<FeedbackType>> feedbackType();

    /** 反馈及回复列表 */
    @GET("getFeedback")
    Call<CommPojo<FeedbackList>> getFeedback(@Query("page") int page, @Query("pusher") String pusher);

    /** 未读的回复数 */
    @GET("countUnreadFeedback")
    Call<CommPojo<UnReadFeedback>> countUnreadFeedback(@Query("type") int type, @Query("pusher") String pusher);

    /** 提交反馈：content、pusher、type、model、contact */
    @POST("sendFeedback")
    Call<ResultPojo> sendFeedback(@Body LinkedHashMap<String, Object> params);

    /** 回复全部标为已读：pusher */
    @POST("readAll")
    Call<ResponseBody> readAll(@Body LinkedHashMap<String, Object> params);

    /** 我的足迹，lastTime 为上一页最后一条的访问时间 */
    @GET("getMyPath")
    Call<CommListPojo<Item>> getMyPath(@Query("deviceId") String deviceId, @Query("lastTime") String lastTime,
                                       @Query("pageSize") int pageSize, @Query("openId") String openId);

    /** 清空足迹 */
    @POST("flushMyPath")
    Call<ResultPojo> flushMyPath(@Query("deviceId") String deviceId, @Query("openId") String openId);

    /** 记录一条足迹 */
    @POST("newMyPath")
    Call<ResponseBody> newMyPath(@Query("deviceId") String deviceId, @Query("tbId") String tbId,
                                 @Query("openId") String openId);

    /** 用户行为统计（日志地址） */
    @POST("userActivity")
    Call<ResponseBody> userActivity(@Body Map<String, Object> params);

    /** 广告位配置 */
    @GET("apConfig")
    Call<JsonObject> apConfig();

    /** 系统配置：data 为键值表 */
    @GET("otherInformation")
    Call<JsonObject> otherInformation();
}
