/* Stand-in for the Baidu push SDK (not served by any registry): the push service is not reached,
 * so there is no work to stop. */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void stopWork(Context context) {
	}
}
