/*
 * Static helpers for the device and app process: they show or hide the soft keyboard for an
 * EditText, report the OS release, ask the media scanner to index a file, and build query strings
 * for tracking. appendDeviceParams produces lower-cased, URL-encoded brand, model and OS release
 * values. buildSoftChannelParam takes that result and adds a soft list built from
 * isPackageInstalled checks. Calls that take no Context use DailyNew.appContext, so it must be set
 * before they run.
 */
package cn.zendador.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.j.guang.DailyNew;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceUtil {

	// 隐藏输入法
	public static void hideSoftInput(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	// 弹出输入法
	public static void showSoftInput(EditText editText, Context context) {
		// Focus is made possible and requested first, so that the keyboard opened below attaches
		// to this field.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state: SHOW_FORCED applies when the keyboard is
		// hidden, and the hide flags apply when it is already visible.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 获取系统版本号
	public static String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static void scanMediaFile(String filePath) {
		LogUtil.log("------------", filePath);
		// The file is announced twice, once by the scan broadcast and once by a
		// MediaScannerConnection scan. The listener only logs the path and the content Uri when
		// the scan finishes asynchronously.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new File(filePath)));
		DailyNew.appContext.sendBroadcast(scanIntent);
		MediaScannerConnection.scanFile(DailyNew.appContext, new String[] { filePath }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

			@Override
			public void onScanCompleted(String path, Uri uri) {
				LogUtil.log("scan file ", path + "---" + uri);
			}
		});
	}

	public static String appendDeviceParams(String url) {
		// Concatenating with "" turns a null field into the text "null" instead of throwing.
		// Values are lower-cased and then URL-encoded, so a model "Model A1" becomes "model+a1"
		// and a release "9" gives sysver=android9.
		String deviceBrand = "" + Build.BRAND;
		deviceBrand = deviceBrand.toLowerCase();
		String deviceModel = "" + Build.MODEL;
		deviceModel = deviceModel.toLowerCase();
		String systemAndName = "android" + Build.VERSION.RELEASE;
		systemAndName = systemAndName.toLowerCase();
		try {
			deviceBrand = URLEncoder.encode(deviceBrand, "UTF-8");
			deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
			systemAndName = URLEncoder.encode(systemAndName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder("brand=" + deviceBrand);
		sb.append("&model=" + deviceModel);
		sb.append("&sysver=" + systemAndName);
		return UrlUtil.appendQuery(url, sb.toString());
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		// getPackageInfo throws NameNotFoundException for a package that is not installed, which
		// leaves packageInfo null and yields false.
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 追加已安装的安全软件参数
	 * 
	 * @param url
	 * @return
	 */
	public static String buildSoftChannelParam(String url) {
		StringBuffer urlParams2 = new StringBuffer(appendDeviceParams(url));
		// Each check that matches appends its label and a comma. A check over two package names
		// adds one label if either one is present, so having both still gives a single entry.
		urlParams2.append("&soft=");
		if (isPackageInstalled(DailyNew.appContext, "com.tencent.qqpimsecure")) {
			urlParams2.append("tencent").append(",");
		}
		if (isPackageInstalled(DailyNew.appContext, "com.qihoo360.mobilesafe")) {
			urlParams2.append("360").append(",");
		}
		if (isPackageInstalled(DailyNew.appContext, "com.netq.mobileguard")
				|| isPackageInstalled(DailyNew.appContext, "com.netqin.mobileguard")) {
			urlParams2.append("netq").append(",");
		}
		if (isPackageInstalled(DailyNew.appContext, "com.dianxinos.optimizer.channel")
				|| isPackageInstalled(DailyNew.appContext, "cn.opda.a.phonoalbumshoushou")) {
			urlParams2.append("baidu").append(",");
		}
		if (isPackageInstalled(DailyNew.appContext, "com.ijinshan.mguard")) {
			urlParams2.append("jinshan").append(",");
		}
		if (isPackageInstalled(DailyNew.appContext, "com.lbe.security")) {
			urlParams2.append("lbe").append(",");
		}
		// Only a trailing comma is cut, so two hits give "&soft=a,b". With no hits the last
		// character is "=", and the result ends in an empty "&soft=".
		if (",".equals(urlParams2.subSequence(urlParams2.length() - 1, urlParams2.length()))) {
			return urlParams2.subSequence(0, urlParams2.length() - 1).toString();
		}
		return urlParams2.toString();
	}

	/**
	 * Null until initHashes runs; each call to initHashes replaces it with a new four-entry array.
	 */
	public static String[] hashes;

	public static void initHashes() {
		hashes = new String[4];
		hashes[0] = "HASH_PART_0";
		hashes[1] = "HASH_PART_1";
		hashes[2] = "HASH_PART_2";
		hashes[3] = "HASH_PART_3";
	}

}
