/* Working replacement for com.http.upload.client.UploadParams (not served by any registry): the
 * fields and files of a multipart upload; android-async-http's RequestParams holds them and
 * builds the multipart body. */
package com.http.upload.client;

import com.loopj.android.http.RequestParams;

public class UploadParams extends RequestParams {
}
