/*
 * Sends usage statistics: each report method builds a GET URL against DailyNew.baseUrl carrying
 * the member id stored under "Member-miei", passes it through UrlUtil.appendVersion, and queues it
 * on WebContentController with listeners that ignore both response and error.
 * reportHttpPerformance sends no request and instead records analytics events from a start time
 * the caller stored earlier in prefs.
 */
package cn.j.guang.data;

import android.content.Context;
import android.text.TextUtils;

import cn.j.guang.DailyNew;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.ShareInfoEntity;
import cn.j.guang.net.HeadersJsonRequest;
import cn.j.guang.net.WebContentController;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class StatsReporter {

	public static void reportShare(ShareInfoEntity entity, boolean isSend, int shareType) {
		if (entity != null) {
			String shareUrl = "";
			// Only a sent share carries the extra mid parameter; otherwise the URL is identical.
			if (isSend) {
				shareUrl = String.format(
						"%s/?method=commonStats&action=share&typeId=%s&itemId=%s&uid=%s&actionFrom=%s&mid=%s",
						DailyNew.baseUrl, entity.typeId, entity.itemId, PrefsUtil.getString("Member-miei", ""),
						entity.actionFrom.toString(), DailyNew.mid);
			} else {
				shareUrl = String.format("%s/?method=commonStats&action=share&typeId=%s&itemId=%s&uid=%s&actionFrom=%s",
						DailyNew.baseUrl, entity.typeId, entity.itemId, PrefsUtil.getString("Member-miei", ""),
						entity.actionFrom.toString());
			}
			// Maps the share platform code 1–5 to a t value; any other code adds no t parameter at
			// all.
			switch (shareType) {
			case 1:
				shareUrl += "&t=friend";
				break;
			case 2:
				shareUrl += "&t=circle";
				break;
			case 3:
				shareUrl += "&t=qq";
				break;
			case 4:
				shareUrl += "&t=qzone";
				break;
			case 5:
				shareUrl += "&t=weibo";
				break;
			default:
				break;
			}
			// Runs after the platform tag is added, so appendVersion receives the full URL
			// including t.
			shareUrl = UrlUtil.appendVersion(shareUrl);
			LogUtil.log("recordShare", shareUrl);

			// Fire-and-forget: the listeners do nothing, so a failed report is dropped without
			// retry or logging.
			WebContentController.addRequest(
					new HeadersJsonRequest(Request.Method.GET, shareUrl, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							handleResponse(response);
						}

						public void handleResponse(JSONObject response) {

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}), DailyNew.appContext);
		}
	}

	public static void reportItemAction(Context context, String type, String id, ActionFrom from) {
		// Both type and id must be non-empty; from has no null check and is dereferenced below.
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
			// No '?' is added here; the query begins with '&' and is joined straight after "/" +
			// type, so any '?' must already be in type.
			String des = "&uid=%s&itemID=%s&actionFrom=%s";
			String url = "";
			url = String.format(des, PrefsUtil.getString("Member-miei", ""), id, from.toString());
			String query = UrlUtil.appendVersion(url);
			WebContentController.addRequest(new HeadersJsonRequest(Request.Method.GET, DailyNew.baseUrl + "/" + type + query,
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							handleResponse(response);
						}

						public void handleResponse(JSONObject response) {

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}), context);
		}
	}

	/**
	 * Nothing is checked here, so a null string argument is formatted as "null", while a null
	 * actionFrom throws on toString.
	 */
	public static void reportAction(String action, String menuId, String typeId, String itemId, String flag,
			ActionFrom actionFrom) {
		String url = UrlUtil.appendVersion(String
				.format("%s/?method=commonStats&action=%s&menuId=%s&typeId=%s&itemId=%s&flag=%s&uid=%s&actionFrom=%s",
						DailyNew.baseUrl, action, menuId, typeId, itemId, flag, PrefsUtil.getString("Member-miei", ""),
						actionFrom.toString()));
		WebContentController.addRequest(
				new HeadersJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handleResponse(response);
					}

					public void handleResponse(JSONObject response) {

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}), DailyNew.appContext);
	}

	public static void reportClick(String typeId, String itemId, ActionFrom actionFrom) {
		// Only null is rejected; empty typeId or itemId still produce a request, unlike
		// reportItemAction.
		if (typeId != null && itemId != null) {
			String url = UrlUtil.appendVersion(String.format(
					"%s/?method=commonStats&action=click&typeId=%s&itemId=%s&uid=%s&actionFrom=%s", DailyNew.baseUrl, typeId,
					itemId, PrefsUtil.getString("Member-miei", ""), actionFrom.toString()));
			WebContentController.addRequest(
					new HeadersJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							handleResponse(response);
						}

						public void handleResponse(JSONObject response) {

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}), DailyNew.appContext);
		}
	}

	/*
	 * 请求性能统计：失败时上报，成功时按耗时区间上报
	 */
	public static void reportHttpPerformance(String source, Exception e) {
		// Every event, failure or slow, carries the current network type.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("network_types", NetworkUtil.getNetworkType(DailyNew.appContext));
		// A failure is reported by itself and skips the timing check.
		if (e != null) {
			AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "CheckHttpPerformance_failed", params);
			return;
		}
		long current = new Date().getTime();
		// With no stored start the default 0 makes the elapsed time huge, so the 10-second bucket
		// is reported.
		long start = PrefsUtil.getLong(source, 0L);
		// Elapsed milliseconds are bucketed; e.g. start 1000 and now 5500 gives 4500, reported as
		// 3_10, while anything under 3000 reports nothing.
		if (current - start >= 3000L && current - start < 10000L) {
			AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "CheckHttpPerformance_3_10", params);
		}
		// The ranges do not overlap, so at most one timing event is sent per call.
		if (current - start >= 10000L) {
			AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "CheckHttpPerformance_10", params);
		}
	}

}
