/* Stand-in for the Umeng social SDK (not served by any registry): a platform counts as signed in
 * only when a test's own call to UMSocialService.logIn signed it in. */
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

public class OauthHelper {

	public static boolean isAuthenticatedAndTokenNotExpired(Context context, SHARE_MEDIA platform) {
		return UMSocialService.isLoggedIn(platform);
	}
}
