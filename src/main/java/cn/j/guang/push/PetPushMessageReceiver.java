/*
 * Receives Baidu push broadcasts and dispatches them by action: messages go to PushNotifyUtil for
 * display, service replies are parsed to store appid, channel_id and user_id and to confirm tag
 * changes, and notification clicks open a screen. On a successful bind the ids are copied into the
 * shared PushMsgEntity singleton and PushUploader.checkAndUpload runs, the same path the Xiaomi
 * receiver takes after registration. Tag confirmations go back to StartConfigManager. Click
 * handling reads the app_running preference to choose between routing directly and handing the
 * payload to StartActivity.
 */
package cn.j.guang.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.j.guang.data.PushUploader;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.NotifyEntity;
import cn.j.guang.entity.push.PushMsgEntity;
import cn.j.guang.ui.activity.DetailActivity;
import cn.j.guang.ui.activity.MainTabActivity;
import cn.j.guang.ui.activity.StartActivity;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.PushNotifyUtil;

import com.google.gson.Gson;
import com.library.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetPushMessageReceiver extends BroadcastReceiver {

	/**
	 * Actions other than the three below are logged and otherwise ignored.
	 */
	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		LogUtil.log("PetPushMessageReceiver",
				"onreceive " + paramIntent.getAction());
		if (paramIntent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			handleMessage(paramContext, paramIntent);
		} else if (paramIntent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			handleResponse(paramContext, paramIntent);
		}else if (paramIntent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {
			handleNotifyClick(paramContext, paramIntent);
		}
	}

	/**
	 * Parses the JSON body of a push service reply. Ids present in response_params are saved to
	 * preferences whatever the method, while bind handling and tag confirmation apply only to
	 * their matching method names. A JSONException from malformed content is printed and the rest
	 * is skipped.
	 */
	private void handleResponse(Context context, Intent intent) {
		String method = intent.getStringExtra("method");
		// The result code is read from the error_msg extra; a missing extra yields 0, which the
		// bind check below treats as success.
		int errorCode = intent.getIntExtra("error_msg", 0);
		String content = new String(intent.getByteArrayExtra("content"));
		Log.e("PetPushMessageReceiver", "onMessage: method : " + method);
		Log.e("PetPushMessageReceiver", "onMessage: result : " + errorCode);
		Log.e("PetPushMessageReceiver", "onMessage: content : " + content);

		try {
			JSONObject jsonContent = new JSONObject(content);
			if (jsonContent == null) {
				Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
			} else {

				JSONObject responseParams = jsonContent
						.optJSONObject("response_params");
				if (responseParams != null) {
					// responseParams -> 分别保存jaon字段对应值
					if (!responseParams.isNull("appid")) {
						PrefsUtil.put("appid", responseParams.optString("appid"));
					}
					if (!responseParams.isNull("channel_id")) {
						PrefsUtil.put("channel_id",
								responseParams.optString("channel_id"));

					}
					if (!responseParams.isNull("user_id")) {
						PrefsUtil.put("user_id",
								responseParams.optString("user_id"));

					}

					// Only a bind with result 0 fills the singleton and triggers the upload; for a
					// failed bind any ids present were still saved above.
					if (METHOD_BIND.equals(method) && errorCode == 0) {
						LogUtil.log("push" , "bd bind success");
						PushMsgEntity.getInstance().baidu_app_id = responseParams
								.optString("appid");
						PushMsgEntity.getInstance().baidu_channel_id = responseParams
								.optString("channel_id");
						PushMsgEntity.getInstance().baidu_user_id = responseParams
								.optString("user_id");
						// Both bind flags are set, matching the Xiaomi register path, before
						// PushUploader checks and uploads.
						PushMsgEntity.getInstance().isBDBindReturnSucc = true;
						PushMsgEntity.getInstance().isXiaomiBindReturnSucc = true;
						
						PushUploader.checkAndUpload();
					}

					// 解析details数组
					if (!responseParams.isNull("details")) {
						// If details is not an array, optJSONArray returns null and the method
						// returns.
						JSONArray details = responseParams
								.optJSONArray("details");
						if (details == null) {
							return;
						}

						if (METHOD_SET_TAGS.equals(method)) { // 设置标签
							JSONObject detailObject = null;
							for (int i = 0; i < details.length(); i++) {
								detailObject = details.optJSONObject(i);
								if (detailObject == null) {
									continue;
								}
								// ignore error detail
								if (detailObject.optInt("result") == 0) {
									StartConfigManager
											.removeAddedTag(detailObject
													.optString("tag"));
								}

							}

						} else if (METHOD_DEL_TAGS.equals(method)) { // 删除标签
							// Same filtering as above, confirming deletions instead of additions.
							JSONObject detailObject = null;
							for (int i = 0; i < details.length(); i++) {
								detailObject = details.optJSONObject(i);
								if (detailObject == null) {
									continue;
								}
								// ignore error detail
								if (detailObject.optInt("result") == 0) {
									StartConfigManager
											.removeDeletedTag(detailObject
													.optString("tag"));
								}

							}

						}

					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void handleNotifyClick(Context context, Intent intent) {
		dealNotifyClick(context, intent);
	}

	private void handleMessage(Context context, Intent intent) {
		PushNotifyUtil.showBaiduPush(context, intent);
	}

	/**
	 * Values compared against the method extra of a push service reply.
	 */
	private static final String METHOD_BIND = "method_bind";// 开启推送
	private static final String METHOD_SET_TAGS = "method_set_tags";// 设置标签
	private static final String METHOD_DEL_TAGS = "method_del_tags";// 删除标签

	/**
	 * Routes a click using the JSON in extra_extra_custom_content. If the app is running, an empty
	 * payload reopens MainTabActivity and sets home-reset, while a payload parsed into
	 * NotifyEntity is reported to StatsReporter and then opens DetailActivity for OP Detail or a
	 * VIEW intent on SC for OP Scheme; other OP values start nothing. If the app is not running,
	 * StartActivity gets the raw payload as notify-intent.
	 */
	private void dealNotifyClick(Context context, Intent intent) {

		String bdpushInfoStr = intent.getExtras().getString("extra_extra_custom_content");
		LogUtil.log("push", "noti click "+bdpushInfoStr);
		if (PrefsUtil.get("app_running", false)) {
			LogUtil.log("baidu push", "app alealdy start ");
			if (bdpushInfoStr == null || "".equals(bdpushInfoStr)) {
				PrefsUtil.put("home-reset", true);
				// The received intent itself is retargeted, so its extras travel along; CLEAR_TOP
				// with SINGLE_TOP brings back an existing MainTabActivity instead of stacking
				// another.
				intent.setClass(context, MainTabActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.getApplicationContext().startActivity(intent);

			} else {
				Gson gson = new Gson();
				NotifyEntity notify = gson.fromJson(bdpushInfoStr,
						NotifyEntity.class);
				if (notify != null) {
					StatsReporter.reportClick(notify.TP, notify.ID,
							ActionFrom.Notice);
					if ("Detail".equals(notify.OP)) {
						intent.setClass(context, DetailActivity.class);
						intent.putExtra("detail-intent",
								notify.ID);
						// NEW_TASK is needed because the activity is started from the application
						// context, not from an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(
								intent);
					} else if ("Scheme".equals(notify.OP)) {
						String sc = notify.SC;
						Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(sc));
						in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(in);

					}
				}

			}

		} else {
			// bdpushInfoStr may be null or empty here and is passed on unchanged.
			LogUtil.log("baidu push ", "app not start ");
			intent.setClass(context, StartActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("notify-intent",
					bdpushInfoStr);
			context.getApplicationContext().startActivity(
					intent);
		}
	}
}
