/*
 * Thin static entry that forwards a Volley request, tagged by the given context, to
 * RequestManager.
 */
package cn.j.guang.net;

import android.content.Context;

import com.android.volley.Request;

/**
 * 统计等后台请求的入口，请求以 context 为 tag 进入公共请求队列
 */
public class WebContentController {

	public static void addRequest(Request<?> request, Context context) {
		RequestManager.addRequest(request, context);
	}
}
