/*
 * Holds the app's two network clients: a Volley queue, built when the class loads, for requests
 * that can be cancelled by tag, and a lazily made AsyncHttpClient with a 120 second timeout for
 * large uploads.
 */
package cn.j.guang.net;

import android.content.Context;

import cn.j.guang.DailyNew;
import cn.zendador.ui.util.LogUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RequestManager {
	/**
	 * Built at class load, so DailyNew.appContext must be set before RequestManager is first used.
	 */
	public static RequestQueue requestQueue = Volley
			.newRequestQueue(DailyNew.appContext);

	public RequestManager() {

	}

	public static void addRequest(Request<?> request, Object tag) {
		// A null tag leaves the request untagged, so cancelRequests cannot reach it.
		if (tag != null) {
			request.setTag(tag);
		}
		LogUtil.log("request manager ", tag + " add request " + request.getUrl());
		requestQueue.add(request);
	}

	public static void cancelRequests(Object tag) {
		requestQueue.cancelAll(tag);
	}

	/* **********处理需要设置超时的大文件上传***************** */
	private static AsyncHttpClient uploadClient;

	public static AsyncHttpClient getUploadClient() {
		if (uploadClient == null) {
			uploadClient = new AsyncHttpClient();
			// Timeout in milliseconds: 120000 is two minutes.
			uploadClient.setTimeout(120000);
		}
		return uploadClient;
	}

	public static void upload(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		getUploadClient().post(context, url, params, handler);
	}

	public static void cancelUploads(Context context) {
		// Cancels uploads started with this context; true is passed on to AsyncHttpClient unchanged.
		getUploadClient().cancelRequests(context, true);
	}
}
