/* Stand-in for the Umeng social SDK (not served by any registry): the WeChat sign-in and share handler;
 * WeChat is not reached, sign-in and share answers come from UMSocialService. */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void addToSocialSDK() {
	}

	public void setToCircle(boolean toCircle) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}
}
