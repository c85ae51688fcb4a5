/* Stand-in for the Sina Weibo SDK (not served by any registry): the parameters of an API request,
 * which AsyncWeiboRunner never sends. */
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

public class WeiboParameters {

	public void put(String key, String value) {
	}

	public void put(String key, long value) {
	}

	public void put(String key, Bitmap value) {
	}
}
