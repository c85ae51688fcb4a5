/*
 * Reports this device's push registration ids to the app's own API once both push bindings have
 * returned success. checkAndUpload reads the shared PushMsgEntity singleton and calls
 * uploadRegistration only when both bind flags are true. uploadRegistration builds a GET URL from
 * the entity's ids and queues it as a Volley request.
 */
package cn.j.guang.data;

import android.net.Uri;

import cn.j.guang.DailyNew;
import cn.j.guang.entity.push.PushMsgEntity;
import cn.j.guang.net.GsonObjectRequest;
import cn.j.guang.net.PhotoUploader;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.library.util.ScreenUtil;

/**
 * push绑定成功后，需要上报服务器
 */
public class PushUploader {

	/**
	 * 把push注册信息上报到自己的服务器
	 */
	public static void uploadRegistration(PushMsgEntity pushMsgEntity) {
		LogUtil.log("push ", " upload my server");
		// The device id is written into the shared entity itself, so it stays set on the singleton
		// after the upload.
		pushMsgEntity.device_id = ScreenUtil.getDeviceId();
		// The parameters are URL encoded before insertion. A null field appears as the text
		// "null".
		String url = UrlUtil.appendVersion(String.format("%s/?method=imeiRecord&device_id=%s&baidu_channel_id=%s&baidu_user_id=%s&baidu_app_id=%s&xiaomi_reg_id=%s&clientType=Android",
				DailyNew.apiUrl, Uri.encode(pushMsgEntity.device_id), Uri.encode(pushMsgEntity.baidu_channel_id), Uri.encode(pushMsgEntity.baidu_user_id), Uri.encode(pushMsgEntity.baidu_app_id), Uri.encode(pushMsgEntity.xiaomi_reg_id)));

		// A successful response is only logged, and nothing in the entity is updated.
		Response.Listener<JsonObject> listener = new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				LogUtil.log("push ", "" + response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};

		// The error listener does nothing, so a failed upload is neither
		// retried nor reported.
		GsonObjectRequest request = new GsonObjectRequest(Request.Method.GET, url, listener, errorListener);
		// The request is sent asynchronously, so this method returns before any response arrives.
		PhotoUploader.addRequest(request, DailyNew.appContext);
	}

	/***
	 * push绑定的时候，检查一下是否可以上传到应用服务器
	 */
	public static void checkAndUpload() {
		PushMsgEntity mMsgEntity = PushMsgEntity.getInstance();
		LogUtil.log("push ", "" + mMsgEntity.isBDBindReturnSucc + " check upload my server " + mMsgEntity.isXiaomiBindReturnSucc);
		// If either flag is false, the call does nothing. A later call made after the other
		// binding succeeds performs the upload, and every call made after both succeed uploads
		// again.
		if (mMsgEntity.isBDBindReturnSucc && mMsgEntity.isXiaomiBindReturnSucc) {
			PushUploader.uploadRegistration(mMsgEntity);
		}
	}

}
