/* Stand-in for the Alibaba auth SDK (not served by any registry): sign-in pages are not opened,
 * so no result waits for it. */
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
