/*
 * Shows a full-screen confirm/cancel popup over an activity: it inflates a caller-supplied layout,
 * fills the title, message and both button labels, and wires the buttons to OkClickListener and
 * CancelClickListener, each of which calls the DialogCallback and then dismisses the popup.
 */
package cn.jalranix.sdk.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalranix.sdk.R;

public class PopupHelper {
	
	private static boolean enabled=true;
    /**
     * 
     * @param activity
     * @param layoutRes 布局id
     * @param titleStr 对话框标题
     * @param contentStr 对话框提示消息
     * @param confirmButtonStr 确定按钮的名称
     * @param cancelButtonStr 取消按钮的名称
     * @param callback 点击确定或取消后的回调方法
     */
	public static void show(Activity activity, int layoutRes, String titleStr, String contentStr,
			String confirmButtonStr, String cancelButtonStr, final DialogCallback callback) {
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		View contentView = inflater.inflate(layoutRes, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable and outside-touchable with a background set, so a back press or a tap outside
		// closes the popup without calling either callback method.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.black_transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		// The layout must hold TextViews with ids tv_dialgo_title, tv_dialog_content, btn_ok and
		// btn_cancel, or these lookups fail with a null or cast error.
		TextView titleTextView = (TextView) contentView.findViewById(R.id.tv_dialgo_title);
		TextView contentTextView = (TextView) contentView.findViewById(R.id.tv_dialog_content);
		titleTextView.setText(titleStr);
		contentTextView.setText(contentStr);
		TextView confirmButton = (TextView) contentView.findViewById(R.id.btn_ok);
		confirmButton.setText(confirmButtonStr);
		TextView cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);
		cancelButton.setText(cancelButtonStr);
		confirmButton.setOnClickListener(new OkClickListener(callback,popupWindow));
		cancelButton.setOnClickListener(new CancelClickListener(callback,popupWindow));
	}
}
