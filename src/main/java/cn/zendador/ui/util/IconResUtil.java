/*
 * Maps numeric message types and user levels to drawable resource ids. Each method starts from a
 * fallback id, and its switch overwrites that id for the codes it knows.
 */
package cn.zendador.ui.util;

import cn.j.guang.R;

public class IconResUtil {

	public static int getMsgIcon(int messageType) {
		int iconId = R.drawable.ic_sns_msg_delete;
		// Types 2 and 3 share the delete icon, and any code not listed, such as 0, 5 or 12, gets
		// the system-message icon.
		switch (messageType) {
		case 2:
		case 3:
			iconId = R.drawable.ic_sns_msg_delete;
			break;
		case 4:
			// 加精
			iconId = R.drawable.ic_sns_msg_jiajing;
			break;
		case 6:
			iconId = R.drawable.ic_sns_msg_zhuanyi;
			break;
		case 7:
			// 置顶
			iconId = R.drawable.ic_sns_msg_zhiding;
			break;
		case 11:
			iconId = R.drawable.ic_sns_msg_letter;
			break;

		default:
			// 系统消息
			iconId = R.drawable.ic_sns_msg_sys;
			break;
		}
		return iconId;
	}

	public static int getLevelIcon(int usernumlevel) {
		int resId = R.drawable.level_0;
		// There is no default branch, so levels outside 0–10, such as -1 or 11, keep level_0.
		switch (usernumlevel) {
		case 0:
			resId = R.drawable.level_0;
			break;
		case 1:
			resId = R.drawable.level_1;
			break;
		case 2:
			resId = R.drawable.level_2;
			break;
		case 3:
			resId = R.drawable.level_3;
			break;
		case 4:
			resId = R.drawable.level_4;
			break;
		case 5:
			resId = R.drawable.level_5;
			break;
		case 6:
			resId = R.drawable.level_6;
			break;
		case 7:
			resId = R.drawable.level_7;
			break;
		case 8:
			resId = R.drawable.level_8;
			break;

		case 9:
			resId = R.drawable.level_9;
			break;
		case 10:
			resId = R.drawable.level_10;
			break;
		}
		return resId;
	}
}
