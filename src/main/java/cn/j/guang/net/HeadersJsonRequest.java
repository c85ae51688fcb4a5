/*
 * JsonObjectRequest that sends headers from a map created empty in the constructor, and reports
 * NORMAL priority while its priority field is unset.
 */
package cn.j.guang.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeadersJsonRequest extends JsonObjectRequest {

	private Priority priority;
	private Map<String, String> headers;

	public HeadersJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		headers = new HashMap<String, String>();
		priority = null;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Returns the same map each time; entries added to it are sent, and Volley's default
		// headers are not merged in.
		return headers;
	}

	@Override
	public Priority getPriority() {
		return priority != null ? priority : Priority.NORMAL;
	}
}
