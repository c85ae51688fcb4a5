/* Working replacement for com.http.upload.client.UploadClient (not served by any registry): posts
 * UploadParams as multipart with android-async-http, with a settable timeout; the uploads a
 * context started can be cancelled by that context. */
package com.http.upload.client;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

public class UploadClient {

	private final AsyncHttpClient client = new AsyncHttpClient();

	/** Connect and socket timeout in milliseconds. */
	public void setTimeout(int timeout) {
		client.setTimeout(timeout);
	}

	public void post(Context context, String url, UploadParams params, ResponseHandlerInterface handler) {
		client.post(context, url, params, handler);
	}

	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		client.cancelRequests(context, mayInterruptIfRunning);
	}
}
