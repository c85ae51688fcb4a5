/*
 * Handles download-complete broadcasts from the system DownloadManager and acts on the finished
 * file. It looks up the download's status and compares its id with stored ad and upgrade ids, then
 * with the ad info map. Depending on the match, it shows a full-screen install dialog, opens the
 * upgrade package installer or shows a toast. The static dialog, the adinstallType counter in
 * shared preferences and the static retry count are shared across broadcasts. Tapping install in
 * the dialog leads to startInstallPrompt, which opens the installer and then polls every 15
 * seconds for an installed package.
 */
package cn.zendador.download;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.StartConfigManager;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.DeviceUtil;
import cn.zendador.ui.util.LogUtil;

import com.library.util.SharedPrefUtil;

import java.io.File;
import java.util.HashMap;

public class DownLoadReceiver extends BroadcastReceiver {

	Context context;
	/**
	 * dialogView and installDialog are static, so one dialog is built once and reused for the life
	 * of the process. retryCount is also static and only ever incremented, so its limit spans
	 * every install prompt.
	 */
	private static View dialogView;
	private static AlertDialog installDialog;
	static int retryCount = 0;
	@Override
	public void onReceive(Context conte,Intent arg1){	
		context = conte;
		if (arg1 == null)
			return;

		LogUtil.log("DownLoadReceiver", arg1.getAction() + "");
		if (arg1.getAction().equals(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			long downId = arg1.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			LogUtil.log("DownLoadReceiver", "downId " + downId);
			android.app.DownloadManager dm = (android.app.DownloadManager) conte
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
			Cursor cursor = dm.query(query);
			// The updating flag is cleared for every completed download, including ad and failed
			// ones, before the status is read.
			SharedPrefUtil.put("sp_versionupdate_notice_isupdating", false);

			// Only the first row is read. An id with no row leaves everything else untouched.
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					// Ids are matched in order: the stored ad id, then the stored upgrade id, then
					// the ad info map. The first match wins.
					if (downId == SharedPrefUtil.get("addownid", 0l)) {// 广告安装
						// adinstallType goes up by 2 and is then read back. From -1, the default
						// and the value written after an install or refusal, it becomes 1, and
						// that alone shows the dialog. From 1 it becomes 3, and the dialog then
						// shows only if app_running is false or apptoback is true.
						SharedPrefUtil.put("adinstallType", SharedPrefUtil.get("adinstallType", -1) + 2);
						
						if (SharedPrefUtil.get("adinstallType", -1)==1 || !SharedPrefUtil.get("app_running", false) || SharedPrefUtil.get("apptoback", false)) {
							showInstallDialog();
						} 

					} else if (downId == SharedPrefUtil.get("sp_versionupdate_notice_id", -1l)) {
						try {
							// The name is rebuilt from the current version code plus one. It
							// matches the file from enqueueUpgradeDownload only while the
							// installed version is unchanged. Any exception here is swallowed.
							String fileName = DownloadHelper.getUpgradeApkName();
							if (!TextUtils.isEmpty(DownloadHelper.downloadDir)) {
								File file = Environment.getExternalStoragePublicDirectory(DownloadHelper.downloadDir);
								if (null != file) {

									File apk = new File(file, fileName);
									if (null != apk && apk.exists()) {

										openApkFile(apk, conte);
									}
								}
							}
						} catch (Exception e) {
						}

					} else if (StartConfigManager.adInfos.containsKey(downId)
							&& StartConfigManager.adInfos.get(downId) != null) {
						// The map is keyed by the download id. Removing the entry after the toast
						// means a repeat broadcast for the same id shows nothing.
						LogUtil.log("----------size ", StartConfigManager.adInfos.size() + "");
						Toast.makeText(conte,
								StartConfigManager.adInfos.get(downId).ext.appname + " 下载完成,请到通知栏安装", Toast.LENGTH_SHORT)
								.show();
						StartConfigManager.adInfos.remove(downId);
						LogUtil.log("----------size ", StartConfigManager.adInfos.size() + "");
					}
					break;
				case DownloadManager.STATUS_FAILED:
					// When the ad download fails, the file is deleted and addownid is reset to 0,
					// so later broadcasts no longer match it. Failures of other downloads are
					// ignored.
					if (downId == SharedPrefUtil.get("addownid", 0l)) {
						File file = new File(DownloadHelper.downloadDir, DownloadHelper.apkFileName);
						if (file.exists())
							file.delete();
						SharedPrefUtil.put("addownid", 0l);
					}
					break;
				}
			}
		}
	}

	/**
	 * Reads the file name saved under downLoadName, falling back to apkFileName, then clears it,
	 * so a saved name is used once. If that apk exists, it resets adinstallType, starts the
	 * install poll and opens the installer. If it does not exist, nothing else happens.
	 */
	public static void startInstallPrompt(final Context context) {
		AnalyticsUtil.trackEvent(context, "AD_installTip");

		File installFile = Environment.getExternalStoragePublicDirectory(DownloadHelper.downloadDir);
		File apk = new File(installFile, SharedPrefUtil.get("downLoadName", DownloadHelper.apkFileName));
		SharedPrefUtil.put("downLoadName", "");
		if (null != apk && apk.exists()) {

			final android.os.Handler handler = new android.os.Handler();
			// The first check runs 15 s after the prompt. If the fixed package is installed, an
			// event is logged and nothing is reposted; otherwise the check reposts itself. Checks
			// run while retryCount is 0 to 12, so there are at most 13, the last about 195 s in; a
			// later prompt continues from the shared count.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (retryCount <= 12) {
						if (DeviceUtil.isPackageInstalled(context, "com.sohu.inputmethod.sogou")) {
							AnalyticsUtil.trackEvent(context, "AD_installSuccess");
						} else {
							handler.postDelayed(this, 15000l);
						}
						retryCount++;
					}
				}
			}, 15000l);
			// Resetting to -1 makes the next successful ad download compute -1 + 2 = 1 and show
			// the dialog again.
			SharedPrefUtil.put("adinstallType", -1);
			openApkFile(apk, context);
		}
	}

	/**
	 * Null context or file returns quietly. FLAG_ACTIVITY_NEW_TASK is needed because callers pass
	 * a receiver or application context, not an activity. Exceptions such as a missing handler are
	 * only printed.
	 */
	private static void openApkFile(File file, Context context) {
		if (null == context || null == file)
			return;
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(i);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the dialog on the application context with a system alert window type, so it can
	 * appear without an activity. setCancelable(false) and no outside-touch cancel leave the two
	 * buttons as the only way out. Full-screen size and the custom view are applied after show(),
	 * once the dialog's window has been set up.
	 */
	public static void showInstallDialog() {

		try {

			if (dialogView == null)
				dialogView = View.inflate(DailyNew.appContext, R.layout.activity_dialog, null);
			if (installDialog == null) {
				installDialog = new AlertDialog.Builder(DailyNew.appContext).create();

				installDialog.setCancelable(false);
				installDialog.setCanceledOnTouchOutside(false);
				installDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				installDialog.show();

				WindowManager.LayoutParams params = installDialog.getWindow().getAttributes();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				installDialog.getWindow().setAttributes(params);
				installDialog.getWindow().setContentView(dialogView);

				// Install logs the choice, runs startInstallPrompt, then dismisses the dialog. The
				// dialog object is kept for reuse.
				dialogView.findViewById(R.id.dialogbtn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> hasmap = new HashMap();
						hasmap.put("dialog_status", "dialog_install");
						AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "AD_installdialog_tip", hasmap);
						startInstallPrompt(DailyNew.appContext);
						installDialog.dismiss();
					}
				});
				// Refusing resets adinstallType to -1, so the next completed ad download shows the
				// dialog again.
				dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> hasmap = new HashMap();
						hasmap.put("dialog_status", "dialog_refused");
						AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "AD_installdialog_tip", hasmap);

						installDialog.dismiss();
						SharedPrefUtil.put("adinstallType", -1);

					}
				});
			} else {

				// Later calls only re-show the existing dialog, and its listeners stay attached.
				if (!installDialog.isShowing()) {
					installDialog.show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
