/*
 * Click handler for a popup's confirm button: it calls the callback's onConfirm when a callback
 * was given, then dismisses the popup either way.
 */
package cn.jalranix.sdk.util;

import android.view.View;
import android.widget.PopupWindow;

final class OkClickListener implements View.OnClickListener {
	final DialogCallback callback;
	final PopupWindow popupWindow;
	OkClickListener(DialogCallback callback,PopupWindow popupWindow) {
		this.callback = callback;
		this.popupWindow = popupWindow;
	}
	@Override
	public void onClick(View v) {
		if(callback != null){
			callback.onConfirm();
		}
		popupWindow.dismiss();
	}
}
