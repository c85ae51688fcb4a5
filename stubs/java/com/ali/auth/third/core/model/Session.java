/* Stand-in for the Alibaba auth SDK (not served by any registry): a signed-in Taobao user. */
package com.ali.auth.third.core.model;

public class Session {
	public String openId;
}
