/*
 * Shows toasts in three forms: plain short text, a centred icon-over-text view built in code, and
 * pull notices. The pull notices are inflated from toast_tip_top and shown full width at the top
 * for the long duration. Both pull variants fill the same layout and hand it to showPullView; one
 * loads a head image and the other hides it.
 */
package cn.zendador.ui.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.sns.PullEntity;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ToastUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 图标在上、文字在下，显示在屏幕中间
	 */
	public static void showIconToast(Context context, String msg, int iconRes) {
		// The icon is added before the text, so the vertical layout puts it on top, and both are
		// centred.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		layout.addView(icon);
		TextView text = new TextView(context);
		text.setText(msg);
		layout.addView(text);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	// 成功提示
	public static void showSuccessToast(Context context, String msg) {
		showIconToast(context, msg, R.drawable.post_success_icon);
	}

	/**
	 * 轮询到的提示：头像加文案（xx 砸出 n 金币）
	 */
	public static void showPullToast(Context context, PullEntity pullEntity) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_tip_top, null);
		ImageView headView = (ImageView) view.findViewById(R.id.img_toast_headview);
		TextView contentView = (TextView) view.findViewById(R.id.tv_toast_content);
		headView.setVisibility(View.VISIBLE);
		// ImageLoader fetches the head picture asynchronously with the shared
		// DailyNew.imageOptions, so the toast can appear before the picture does.
		ImageLoader.getInstance().displayImage(pullEntity.showContent.head_url, headView, DailyNew.imageOptions);
		// A null nick_name or text is concatenated as the word null.
		contentView.setText(pullEntity.showContent.nick_name + " \u7838\u51fa " + pullEntity.showContent.text + " 金币");
		showPullView(context, view);
	}

	/**
	 * 轮询到的提示：纯文案
	 */
	public static void showPullTextToast(Context context, PullEntity pullEntity) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_tip_top, null);
		view.findViewById(R.id.img_toast_headview).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_toast_content)).setText("" + pullEntity.showContent.text);
		showPullView(context, view);
	}

	private static void showPullView(Context context, View view) {
		Toast toast = new Toast(context);
		toast.setView(view);
		// TOP with FILL_HORIZONTAL stretches the toast across the screen width at the top edge.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
