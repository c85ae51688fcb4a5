/* Stand-in for the Umeng social SDK (not served by any registry): the QZone share handler; QZone
 * is not reached, share answers come from UMSocialService. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void setTargetUrl(String url) {
	}

	public void addToSocialSDK() {
	}
}
