/*
 * Shows toasts, custom dialogs, a share menu and a camera alert, moving to the main thread where
 * the caller may be on another thread. showShareMenu builds on showCustomDialog, anchors the menu
 * at the bottom and hands the dialog to the click listener through each item's tag. isKeysEqual
 * compares UrlUtil.keys with DeviceUtil.hashes element by element.
 */
package cn.zendador.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;

public class DialogUtil {

	// 分享菜单里的各个渠道
	private static final int[] SHARE_MENU_IDS = { R.id.layout_dialog_wxfriend, R.id.layout_dialog_wxcircle,
			R.id.layout_dialog_qqfriend, R.id.layout_dialog_qqzone, R.id.layout_dialog_sina,
			R.id.dialog_share_menu_friends, R.id.dialog_share_menu_circle };

	public static void showToast(final String msg) {
		// Toasts need a looper thread; from any other thread the call re-posts itself to the main
		// looper and returns.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showToast(msg);
				}
			});
			return;
		}
		// Uses the application context so that the toast does not hold on to an activity.
		Toast.makeText(DailyNew.appContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示自定义内容的对话框
	 * 
	 * @param gravity
	 *            对话框在窗口中的位置
	 * @param animStyle
	 *            进出动画
	 * @param cancelable
	 *            能否点返回键和点外面关闭
	 */
	public static Dialog showCustomDialog(Context context, View contentView, int gravity, int animStyle,
			boolean cancelable) {
		Dialog dialog = new Dialog(context, R.style.DialogType);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		window.setWindowAnimations(animStyle);
		// One flag controls both closing with the back key and closing by touching outside.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
		return dialog;
	}

	/**
	 * 分享菜单：点某个渠道时交给 listener，该 view 的 tag 是对话框，listener 负责关掉它
	 */
	public static void showShareMenu(final Activity activity, final OnClickListener listener) {
		// Inflating and showing must happen on the UI thread, so the call re-runs itself there
		// through runOnUiThread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showShareMenu(activity, listener);
				}
			});
			return;
		}
		View contentView = View.inflate(activity, R.layout.dialog_share_menu, null);
		final Dialog dialog = showCustomDialog(activity, contentView, Gravity.BOTTOM, R.style.BottomDialogAnimation,
				true);
		// Ids missing from the layout are skipped, so the array may list items that a given layout
		// lacks.
		for (int id : SHARE_MENU_IDS) {
			View item = contentView.findViewById(id);
			if (item != null) {
				// Tagging each item with the dialog lets the shared listener close it through
				// v.getTag().
				item.setTag(dialog);
				item.setOnClickListener(listener);
			}
		}
		View cancel = contentView.findViewById(R.id.dialog_share_menu_cancel);
		if (cancel != null) {
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * 打不开相机（多半是没有相机权限）时提示，确定后关闭页面
	 */
	public static void showCameraPermissionDialog(final Activity activity) {
		// A finishing activity can't host a new dialog, so nothing is shown.
		if (activity.isFinishing()) {
			return;
		}
		// The dialog is not cancelable, so only the button closes it, and pressing the button also
		// finishes the activity.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("无法打开相机，请在系统设置中允许本应用使用相机")
				.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				}).show();
	}

	/**
	 * 签名的各段是否和 DeviceUtil.hashes 一一相同
	 */
	public static boolean isKeysEqual() {
		String[] keys = UrlUtil.keys;
		String[] hashes = DeviceUtil.hashes;
		// Null arrays or arrays of different lengths count as unequal; otherwise every index must
		// match under equals.
		if (keys == null || hashes == null || keys.length != hashes.length) {
			return false;
		}
		for (int i = 0; i < keys.length; i++) {
			if (!keys[i].equals(hashes[i])) {
				return false;
			}
		}
		return true;
	}
}
