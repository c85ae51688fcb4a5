/*
 * Turns incoming push messages from two providers into system notifications. showBaiduPush parses
 * a JSON payload with Gson, then builds either a standard notification or one using the
 * push_layout custom view, depending on notification_builder_id. showMiPush builds a standard
 * notification from an SDK message. In every path an open-type value chooses what a tap does:
 * launch StartActivity, view a URL, or broadcast the message back. Any exception while building is
 * logged, and nothing is posted.
 */
package cn.zendador.ui.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.j.guang.R;
import cn.j.guang.entity.push.PushBDMsgEntity;
import cn.j.guang.ui.activity.StartActivity;

import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class PushNotifyUtil {

	/**
	 * 百度推送
	 */
	@SuppressWarnings("deprecation")
	public static void showBaiduPush(Context context, Intent intent) {
		// Parsing happens before the try blocks, so a missing extra or bad JSON reaches the caller
		// as an exception.
		String message = intent.getExtras().getString("message_string");
		LogUtil.log("push", "msg-->" + message);
		PushBDMsgEntity pushMsgEntity = new Gson().fromJson(message, PushBDMsgEntity.class);
		if (pushMsgEntity.notification_builder_id == 0) {
			try {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification();
				notification.icon = R.drawable.ic_luancher_notify;
				notification.tickerText = pushMsgEntity.title;
				// Sound and vibration use system defaults, audioStreamType -1 is
				// Notification.STREAM_DEFAULT, and FLAG_AUTO_CANCEL removes the notification once
				// it is tapped.
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				notification.audioStreamType = -1;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				PendingIntent contentIntent = null;
				if (pushMsgEntity.open_type == 0) {
					// 打开每日上新首页
					 contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, StartActivity.class),
							PendingIntent.FLAG_UPDATE_CURRENT);

				} else if (pushMsgEntity.open_type == 1) {
					// 打开网页
					Uri uri = null;
					uri = Uri.parse(pushMsgEntity.url);
					 contentIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, uri),
							PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					// For any other open_type the received intent itself is reused. Its action is
					// changed to the click action and the custom content is attached as JSON, so a
					// tap broadcasts it back.
					String custom_cotent = new Gson().toJson(pushMsgEntity.custom_content);
					LogUtil.log("push", "" + custom_cotent);
					intent.setAction("com.baidu.android.pushservice.action.notification.CLICK");
					intent.putExtra("extra_extra_custom_content", custom_cotent);
					 // msg_key must parse as an int, because it serves as both the broadcast
					 // request code and the notification id. A repeated key replaces the earlier
					 // notification. A non-numeric key throws, is caught below, and nothing is
					 // posted.
					 contentIntent = PendingIntent.getBroadcast(context, Integer.parseInt(pushMsgEntity.msg_key), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}

				notification.setLatestEventInfo(context, pushMsgEntity.title, pushMsgEntity.description, contentIntent);
				// Notification就会被放到系统的Notification中去处理
				nm.notify(Integer.parseInt(pushMsgEntity.msg_key), notification);
			} catch (Exception e) {
				LogUtil.log("push", "addAppNotify excep " + e.toString());
				e.printStackTrace();
			}
		} else {
			// A nonzero builder id selects the custom layout, whose title, text and launcher image
			// are filled in before the layout becomes the contentView.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.push_layout);
			views.setTextViewText(R.id.push_title, pushMsgEntity.title);
			views.setTextViewText(R.id.push_text, pushMsgEntity.description);
			views.setImageViewResource(R.id.push_image, R.drawable.ic_launcher);

			try {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification();
				notification.contentView = views;
				notification.icon = R.drawable.ic_luancher_notify;
				notification.tickerText = pushMsgEntity.title;
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				notification.audioStreamType = -1;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				PendingIntent contentIntent = null;
				if (pushMsgEntity.open_type == 0) {
					// 打开每日上新首页

					contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, StartActivity.class),
							PendingIntent.FLAG_UPDATE_CURRENT);

				} else if (pushMsgEntity.open_type == 1) {
					// 打开网页
					Uri uri = null;
					uri = Uri.parse(pushMsgEntity.url);
					contentIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, uri),
							PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					String custom_cotent = new Gson().toJson(pushMsgEntity.custom_content);
					LogUtil.log("push", "" + custom_cotent);
					intent.setAction("com.baidu.android.pushservice.action.notification.CLICK");
					intent.putExtra("extra_extra_custom_content", custom_cotent);
					contentIntent = PendingIntent.getBroadcast(context, Integer.parseInt(pushMsgEntity.msg_key), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}
				// With a custom contentView, the tap action is assigned to the field directly
				// rather than through setLatestEventInfo.
				notification.contentIntent = contentIntent;
				nm.notify(Integer.parseInt(pushMsgEntity.msg_key), notification);
			} catch (Exception e) {
				LogUtil.log("push", "addAppNotify excep " + e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 小米推送
	 */
	@SuppressWarnings("deprecation")
	public static void showMiPush(Context context, MiPushMessage message) {
		LogUtil.log("push", "msg-->" + message);
		try {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_luancher_notify;
			notification.tickerText = message.getTitle();
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			notification.audioStreamType = -1;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			PendingIntent contentIntent = null;
			// The numbering here differs from the payload above. An empty or absent notify_effect
			// means 2, 1 opens StartActivity, 3 opens web_uri, and any other value takes the
			// broadcast path. A non-numeric value throws, and nothing is posted.
			int open_type = 2;
			if (TextUtils.isEmpty((String) message.getExtra().get("notify_effect"))) {
				open_type = 2;
			} else {
				open_type = Integer.parseInt((String) message.getExtra().get("notify_effect"));
			}
			LogUtil.log("----open_type", "" + open_type);
			if (open_type == 1) {
				// 打开每日上新首页
				contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, StartActivity.class),
						PendingIntent.FLAG_UPDATE_CURRENT);

			} else if (open_type == 3) {
				// 打开网页
				String url = (String) message.getExtra().get("web_uri");
				LogUtil.log("----url", "" + url);
				Uri uri = Uri.parse(url);
				contentIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, uri),
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				// The message is marked as notified and wrapped in a RECEIVE_MESSAGE broadcast
				// with message_type 2. Its notifyId serves as both the request code and the
				// notification id.
				message.setNotified(true);
				LogUtil.log("push", "" + message.toString());
				Intent messageIntent = new Intent();
				messageIntent.setAction("com.xiaomi.mipush.RECEIVE_MESSAGE");
				messageIntent.putExtra("message_type", 2);
				messageIntent.putExtra("key_message", message);
				contentIntent = PendingIntent.getBroadcast(context, message.getNotifyId(), messageIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			notification.setLatestEventInfo(context, message.getTitle(), message.getDescription(), contentIntent);
			// Notification就会被放到系统的Notification中去处理
			nm.notify(message.getNotifyId(), notification);
		} catch (Exception e) {
			LogUtil.log("push", "addAppNotify excep " + e.toString());
			e.printStackTrace();
		}
	}
}
