/* Stand-in for the Umeng social SDK (not served by any registry): hands out the social service. */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
