/*
 * Dialog pinned to the bottom of the screen at full width, holding a vertical stack of 48dp text
 * buttons.
 */
package cn.j.guang.ui.util.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;

/**
 * 从屏幕底部弹出的按钮菜单（举报理由、回复/查看话题/取消等），按钮按 addButton 的先后从上到下排列。
 */
public class BottomButtonDialog extends Dialog {

	private LinearLayout buttonLayout;

	public BottomButtonDialog(Context context) {
		super(context, R.style.BottomDialog);
		buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		// This gray shows through the 1px top margins between the white buttons and forms the
		// dividers.
		buttonLayout.setBackgroundColor(Color.rgb(230, 230, 230));
		setContentView(buttonLayout);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Width fills the screen, and height follows the number of buttons added.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.BottomDialogAnimation);
	}

	/**
	 * @param colorRes 按钮文字颜色的资源id
	 * @param text 按钮文字
	 * @param listener 点击事件，是否关闭对话框由调用方决定
	 */
	public void addButton(int colorRes, String text, View.OnClickListener listener) {
		float density = getContext().getResources().getDisplayMetrics().density;
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextSize(16);
		button.setTextColor(getContext().getResources().getColor(colorRes));
		button.setGravity(Gravity.CENTER);
		button.setBackgroundColor(Color.WHITE);
		button.setOnClickListener(listener);
		// The height is 48dp converted to pixels, e.g. 144px at density 3; the first button gets
		// no top margin, so no divider appears above it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (48 * density));
		// 按钮之间留1px的分隔线
		if (buttonLayout.getChildCount() > 0) {
			params.topMargin = 1;
		}
		buttonLayout.addView(button, params);
	}
}
