/* Stand-in for the iFlytek speech SDK (not served by any registry): the engine start listener. */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
