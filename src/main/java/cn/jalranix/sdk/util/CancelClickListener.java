/*
 * Click handler for a popup's cancel button: it calls the callback's onCancel when a callback was
 * given, then dismisses the popup either way.
 */
package cn.jalranix.sdk.util;

import android.view.View;
import android.widget.PopupWindow;

final class CancelClickListener implements View.OnClickListener {
	final DialogCallback callback;
	final PopupWindow popupWindow;
	CancelClickListener(DialogCallback callback,PopupWindow popupWindow) {
		this.callback = callback;
		this.popupWindow = popupWindow;
	}
	
	@Override
	public void onClick(View v) {
		if(callback != null){
			callback.onCancel();
		}
		popupWindow.dismiss();
	}

}
