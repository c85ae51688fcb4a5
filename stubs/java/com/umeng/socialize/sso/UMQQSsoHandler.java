/* Stand-in for the Umeng social SDK (not served by any registry): the QQ sign-in and share handler; QQ
 * is not reached, sign-in and share answers come from UMSocialService. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}
}
