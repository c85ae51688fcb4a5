/*
 * Enqueues APK downloads with the system DownloadManager, for either an ad package or an app
 * upgrade, and queries their status. A lazily created singleton keeps the request options set
 * through chained setters. The static downloadDir and apkFileName locate the file, and
 * DownLoadReceiver reads them when the download finishes. Each enqueue deletes any old file at the
 * target, sets notification and destination, and returns the system id or -1. That id is how the
 * receiver later recognises the download.
 */
package cn.zendador.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.j.guang.DailyNew;
import cn.zendador.ui.util.AppUtils;
import cn.zendador.ui.util.LogUtil;

import com.library.util.SharedPrefUtil;
import com.library.util.StorageUtil;

import java.io.File;

public class DownloadHelper {

	/**
	 * The singleton keeps the first context passed. Later getInstance calls ignore their argument.
	 */
	private static DownloadHelper instance = null;
	/**
	 * Both fields are static and shared with DownLoadReceiver. setDownloadLocation changes them
	 * for every later caller.
	 */
	public static String downloadDir = Environment.DIRECTORY_DOWNLOADS;
	public static String apkFileName = "dailynewad.apk";

	private Context context;
	private int networkTypes = DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI;
	private String title = null;
	private boolean visibleInDownloads = true;
	private boolean showRunningNotification = true;

	private DownloadHelper(Context context) {
		this.context = context;
		this.title = "下载中";
	}

	public static DownloadHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadHelper(context);
		}
		return instance;
	}

	/**
	 * Setters return this for chaining. Their values stay on the singleton for all later
	 * downloads.
	 */
	public DownloadHelper setTitle(String title) {
		this.title = title;
		return this;
	}

	public DownloadHelper setVisibleInDownloads(boolean visibleInDownloads) {
		this.visibleInDownloads = visibleInDownloads;
		return this;
	}

	/**
	 * A null or empty argument leaves the current value in place.
	 */
	public DownloadHelper setDownloadLocation(String dirName, String fileName) {
		if (!TextUtils.isEmpty(dirName)) {
			downloadDir = dirName;
		}
		if (!TextUtils.isEmpty(fileName)) {
			apkFileName = fileName;
		}
		return this;
	}

	public DownloadHelper setShowRunningNotification(boolean showRunningNotification) {
		this.showRunningNotification = showRunningNotification;
		return this;
	}

	/**
	 * Returns the DownloadManager id, or -1 if the public directory is null or any step throws.
	 * Old files at the target are deleted before the new download is queued.
	 */
	public long enqueueDownload(String downloadUrl) {
		long queueId = -1;
		try {
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
			request.setAllowedNetworkTypes(networkTypes);
			request.setShowRunningNotification(showRunningNotification);
			if (!TextUtils.isEmpty(title)) {
				request.setTitle(title);
			}
			request.setVisibleInDownloadsUi(visibleInDownloads);
			request.setMimeType("application/vnd.android.package-archive");
			File file = Environment.getExternalStoragePublicDirectory(downloadDir);
			if (file == null)
				return queueId;
			file.mkdirs();
			// 删除目标已存在alpk
			File apk = new File(Environment.getExternalStoragePublicDirectory(downloadDir), apkFileName);
			if (null != apk && apk.exists()) {
				apk.delete();
			}
			// With an empty downloadDir, the name is saved under downLoadName for
			// startInstallPrompt. Otherwise, on API level above 11, the notification stays visible
			// after completion.
			if (TextUtils.isEmpty(downloadDir)) {
				SharedPrefUtil.put("downLoadName", apkFileName);
			} else {
				if (Build.VERSION.SDK_INT > 11)
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			request.setDestinationInExternalPublicDir(downloadDir, apkFileName);
			LogUtil.log(" download ", downloadDir + "");
			LogUtil.log(" download ", apkFileName + "");
			// DownLoadReceiver recognises the finished download only by this id, compared with
			// stored preference values or the ad info map.
			queueId = dm.enqueue(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queueId;
	}

	/**
	 * Uses the running version code plus one, so version code 57 gives "dailynew_upgrade_58.apk".
	 */
	public static String getUpgradeApkName() {
		StringBuffer sb = new StringBuffer();
		sb.append("dailynew_upgrade_");
		sb.append((AppUtils.getVersionCode(DailyNew.appContext) + 1) + "");
		sb.append(".apk");

		return sb.toString();
	}

	/**
	 * Same steps as enqueueDownload, but with the versioned upgrade name. It always asks for the
	 * completion notification on API level above 11, saves no downLoadName, and swallows
	 * exceptions without printing them.
	 */
	public long enqueueUpgradeDownload(String downloadUrl) {
		long queueId = -1;
		try {
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
			request.setAllowedNetworkTypes(networkTypes);
			request.setShowRunningNotification(showRunningNotification);
			if (!TextUtils.isEmpty(title)) {
				request.setTitle(title);
			}
			request.setVisibleInDownloadsUi(visibleInDownloads);
			request.setMimeType("application/vnd.android.package-archive");
			File file = Environment.getExternalStoragePublicDirectory(downloadDir);
			if (file == null)
				return queueId;
			file.mkdirs();
			// 删除目标已存在alpk
			File apk = new File(Environment.getExternalStoragePublicDirectory(downloadDir), getUpgradeApkName());
			if (null != apk && apk.exists()) {
				apk.delete();
			}
			{
				if (Build.VERSION.SDK_INT > 11) {
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

				}
			}
			request.setDestinationInExternalPublicDir(downloadDir, getUpgradeApkName());

			queueId = dm.enqueue(request);
		} catch (Exception e) {
		}
		return queueId;
	}

	/**
	 * Returns the DownloadManager status column, or -1 when the id is not positive, the context is
	 * null, no row matches or reading throws. The cursor is closed in finally on every path.
	 */
	public static int queryDownloadStatus(Context context, long downId) {
		int result = -1;
		if (downId > 0 && null != context) {
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downId);
			Cursor c = manager.query(query);
			if (null != c) {
				try {
					if (c.moveToFirst()) {
						result = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					}
				} catch (Exception e) {
					return -1;
				} finally {
					if (null != c) {
						c.close();
					}

				}
			}
		}
		return result;
	}
}
