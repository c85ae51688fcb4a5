/* Stand-in for the Alibaba auth SDK (not served by any registry): the answer of a logout. */
package com.ali.auth.third.login.callback;

public interface LogoutCallback {
	void onSuccess();

	void onFailure(int code, String msg);
}
