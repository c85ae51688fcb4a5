/*
 * Volley POST that sends its map as form parameters and parses the reply into an org.json
 * JSONObject for the listener. Every instance gets the same lazily built retry policy: a 30 second
 * timeout and no retries. Charset errors and bodies that are not a JSON object become a
 * ParseError.
 */
package cn.j.guang.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostParamsJsonRequest extends Request<JSONObject> {
	private Response.Listener<JSONObject> listener;
	private Map<String, String> params;
	/**
	 * One instance shared by all these requests; built on first use.
	 */
	private static DefaultRetryPolicy retryPolicy;

	public PostParamsJsonRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
		// Set in the constructor so callers need not configure it; calling setRetryPolicy later
		// replaces it for that request.
		setRetryPolicy(getDefaultRetryPolicy());
	}

	public static DefaultRetryPolicy getDefaultRetryPolicy() {
		if (retryPolicy == null) {
			// 30秒超时，不重试
			retryPolicy = new DefaultRetryPolicy(30 * 1000, 0, 1.0F);
		}
		return retryPolicy;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Throws JSONException, turned into a ParseError below, for empty or non-object
			// bodies.
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}

}
