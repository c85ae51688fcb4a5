/*
 * Volley request that decodes the body with the charset named in the response headers and parses
 * it with Gson's JsonParser into a JsonObject, passing cache headers on so Volley can cache it.
 * parseNetworkResponse stores the status code that deliverResponse later logs, so Volley's
 * parse-then-deliver order matters. Unsupported charsets and malformed JSON become a ParseError
 * for the error listener.
 */
package cn.j.guang.net;

import cn.zendador.ui.util.LogUtil;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * 将响应解析为 Gson 的 JsonObject
 */
public class GsonObjectRequest extends Request<JsonObject> {
	/**
	 * Written during parsing and only read for logging at delivery.
	 */
	private int responseCode;
	private final JsonParser parser = new JsonParser();
	private Response.Listener<JsonObject> listener;

	public GsonObjectRequest(int method, String url, Response.Listener<JsonObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
		this.responseCode = response.statusCode;
		LogUtil.log("----->,", "response code -->" + response.statusCode);
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success((JsonObject) parser.parse(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JsonObject response) {
		LogUtil.log("----->,", "deliverResponse  -->" + responseCode);
		listener.onResponse(response);
	}
}
