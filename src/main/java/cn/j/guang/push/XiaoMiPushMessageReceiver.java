/*
 * Receives Xiaomi push callbacks: pass-through messages are shown through PushNotifyUtil, notified
 * messages are routed like Baidu notification clicks, and command results finish registration and
 * confirm alias and topic changes. After a register result it applies stored push tags, sets the
 * ALL alias, stores the reg id in the PushMsgEntity singleton with both bind flags, and calls
 * PushUploader.checkAndUpload. The static setAlias, setTags and deleteTags methods issue
 * MiPushClient calls on the app context, and their outcomes return through onCommandResult, where
 * successful topic changes are passed to StartConfigManager.
 */
package cn.j.guang.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.j.guang.DailyNew;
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
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaoMiPushMessageReceiver extends PushMessageReceiver {

	private final String TAG = "XiaoMiPushMessageReceiver";
	/**
	 * These fields hold values from the latest message or command result this instance handled.
	 */
	private String mRegId;
	private String mMessage;

	/**
	 * Alias set after every register result handled below.
	 */
	public static final String ALIAS = "ALL";

	private String mTopic;
	private String mAlias;
	private String mStartTime;
	private String mEndTime;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;

	/**
	 * Handler that only logs each message; obj must be a String or the cast throws.
	 */
	public static class PushRegistrar extends Handler {
		private Context context;

		public PushRegistrar(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message paramMessage) {
			LogUtil.log("mi push ", "handler " + ((String) paramMessage.obj).toString());
		}

	}

	/**
	 * Messages with isNotified set take the click routing in dealNotifyClick; all others go to
	 * PushNotifyUtil.showMiPush.
	 */
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		LogUtil.log(TAG,"onReceiveMessage " + message.toString() );
		boolean isNotifiy = message.isNotified();
		if (isNotifiy) {
			dealNotifyClick(context, message);
		} else {
			PushNotifyUtil.showMiPush(context, message);
		}

	}

	/**
	 * Same routing as the Baidu click handler, but it builds fresh intents and reads the payload
	 * from the message content. Topic is recorded in preference to alias; if both are empty the
	 * fields keep whatever this instance last held.
	 */
	public void dealNotifyClick(Context context, MiPushMessage message) {
		mMessage = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		LogUtil.log(TAG,"push receive:" + mTopic + "---" + mAlias);

		if (PrefsUtil.get("app_running", false)) {

			LogUtil.log("xiaomi push ", "app alealdy start ");

			if (mMessage == null || "".equals(mMessage)) {

				PrefsUtil.put("home-reset", true);
				Intent itBack = new Intent();
				itBack.setClass(context, MainTabActivity.class);
				itBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				context.getApplicationContext().startActivity(itBack);

			} else {
				Gson gson = new Gson();
				NotifyEntity notify = gson.fromJson(mMessage,
						NotifyEntity.class);
				if (notify != null) {
					// The click is reported before routing; OP values other than Detail and Scheme
					// are reported but open nothing.
					StatsReporter.reportClick(notify.TP, notify.ID,
							ActionFrom.Notice);
					if ("Detail".equals(notify.OP)) {
						Intent itBack = new Intent();
						itBack.setClass(context, DetailActivity.class);
						itBack.putExtra("detail-intent", notify.ID);
						itBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(
								itBack);
					} else if ("Scheme".equals(notify.OP)) {
						String sc = notify.SC;
						Intent it = new Intent(Intent.ACTION_VIEW,
								Uri.parse(sc));
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(it);

					}
				}

			}

		} else {
			LogUtil.log("xiaomi push ", "app not start ");
			Intent itBack = new Intent();
			itBack.setClass(context, StartActivity.class);
			itBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The raw content, possibly null or empty, is passed unchanged as notify-intent.
			itBack.putExtra("notify-intent",
					mMessage);
			context.getApplicationContext().startActivity(itBack);
		}

	}

	/**
	 * Handles register, alias, topic and accept-time results by command name, each only when the
	 * argument count matches; result code and reason are recorded for every command, even when
	 * arguments are null.
	 */
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		long resultCode = message.getResultCode();
		LogUtil.log(TAG, resultCode + " onCommandResult  " + message.toString());

		List<String> arguments = message.getCommandArguments();
		if (arguments != null) {
			// Tags are applied and the alias set only once a reg id exists, then the singleton is
			// filled and the upload check runs. A register result with other than one argument is
			// ignored, and resultCode is not checked here.
			if ("register".equals(command) && arguments.size() == 1) {
				LogUtil.log("push" , "xm bind suc");
				mRegId = arguments.get(0);
				LogUtil.log(TAG,"mRegId:" + mRegId);
				StartConfigManager.applyPushTags();
				setAlias(ALIAS);
				PushMsgEntity.getInstance().xiaomi_reg_id = mRegId;
				PushMsgEntity.getInstance().isXiaomiBindReturnSucc = true;
				PushMsgEntity.getInstance().isBDBindReturnSucc = true;
				PushUploader.checkAndUpload();

			} else if ("set-alias".equals(command)
					|| "unset-alias".equals(command)) {
				if (arguments.size() == 1) {
					mAlias = arguments.get(0);
					LogUtil.log(TAG,"mAlias:" + mAlias);
				}

			} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)
					|| MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
				if (arguments.size() == 1) {
					mTopic = arguments.get(0);
					LogUtil.log(TAG,"mTopic:" + mTopic);

					if (mTopic == null) {
						return;
					}

					// A topic change is passed to StartConfigManager only when resultCode is 0; a
					// subscribe returning code 1, for example, is not passed on.
					if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
						if (resultCode == 0L) { // ignore error
												// topic

							StartConfigManager.removeAddedTag(mTopic);
						}
					} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC
							.equals(command)) {
						if (resultCode == 0L) {
							StartConfigManager.removeDeletedTag(mTopic);
						}
					}

				}
			} else if ("accept-time".equals(command)) {

				// accept-time carries start and end time as two arguments; other counts are
				// ignored.
				if (arguments.size() == 2) {
					mStartTime = arguments.get(0);
					mEndTime = arguments.get(1);
				}
			}
		}

		mResultCode = message.getResultCode();
		mReason = message.getReason();

	}

	public static void setAlias(String alias) {
		MiPushClient.setAlias(DailyNew.appContext, alias, null);
	}

	/**
	 * Subscribes each tag as a topic; a null or empty list does nothing. Outcomes return through
	 * onCommandResult, where each successful subscribe reaches removeAddedTag.
	 */
	public static void setTags(List<String> tags) {
		if (tags == null || tags.size() == 0) {
			return;
		}
		LogUtil.log("settags", tags.toString());
		for (String tag : tags) {
			MiPushClient.subscribe(DailyNew.appContext, tag, null);
		}
	}

	/**
	 * Unsubscribes each tag; successful results reach removeDeletedTag through onCommandResult.
	 */
	public static void deleteTags(List<String> tags) {
		if (tags == null || tags.size() == 0) {
			return;
		}
		LogUtil.log("deleteTags", tags.toString());
		for (String tag : tags) {
			MiPushClient.unsubscribe(DailyNew.appContext, tag, null);
		}
	}
}
