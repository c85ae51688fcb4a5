/*
 * Shows a splash screen that may offer a checkbox to download an APK and then forwards to
 * MainTabActivity. onCreate shows the offer only on Wi-Fi when a specific package is not
 * installed, and otherwise records why in downloadStatus. onStart starts a worker thread that
 * sleeps for a delay that depends on the launch count, then posts to handler. handler runs on the
 * main thread and calls startMainOrDownload, which enqueues the download if the box is checked,
 * reports the status to analytics and starts the main screen. splashStarted keeps the timer thread
 * from being started more than once per instance.
 */
package cn.j.guang.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.j.guang.R;
import cn.zendador.download.DownloadHelper;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.DeviceUtil;
import cn.zendador.ui.util.LogUtil;

import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;
import com.library.util.ScreenUtil;

import java.util.HashMap;

public class ADSplashActivity extends BaseActivity {

	private static final String TAG = ADSplashActivity.class.getSimpleName();
	private final int MSG_SPLASH_DONE = 100;
	private final int MSG_INIT_ERROR = 101;
	private String apkUrl;
	private String apkName;
	/**
	 * Status value reported to analytics in startMainOrDownload; it starts as "Download" and is
	 * overwritten with "notWifi", "Installed" or "notSelected" depending on the branch taken.
	 */
	private String downloadStatus;
	private CheckBox downloadCheckBox;

	private final int unusedFlag = 0;
	/**
	 * Set on the first onStart so that later onStart calls, such as returning from the background,
	 * do not spawn a second timer thread.
	 */
	private boolean splashStarted = false;
	HashMap<String, String> downloadStatusMap = new HashMap<String, String>();

	public ADSplashActivity() {
		apkUrl = "https://image.app.example/apk/SogouInput_61273_wap_ff_app_20141118.apk";
		apkName = "搜狗输入法";
		downloadStatus = "Download";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adsplash);

		downloadCheckBox = (CheckBox) findViewById(R.id.addownload);
		LinearLayout bg = (LinearLayout) findViewById(R.id.adbg);

		// 小分辨率微调
		if (ScreenUtil.getScreenWidth() <= 480) {
			downloadCheckBox.setPadding(30, 0, 0, 0);
		} else {
			downloadCheckBox.setPadding(15, 0, 0, 0);
		}
		// 设备信息日志
		LogUtil.log("dev", Build.VERSION.RELEASE + "--" + Build.BOARD + "---" + Build.MODEL + "----" + Build.MANUFACTURER
				+ "---" + Build.BRAND + "---" + Build.DEVICE + "---" + Build.HARDWARE + "---" + Build.PRODUCT + "---"
				+ System.getProperty("ro.miui.ui.version.name"));
		boolean isInstalled = DeviceUtil.isPackageInstalled(this, "com.sohu.inputmethod.sogou");
		boolean isWifi = NetworkUtil.isWifi(this);

		// The offer is visible only when both conditions hold; startMainOrDownload later checks
		// the checkbox visibility to learn whether the offer was shown.
		if (!isInstalled && isWifi) {
			bg.setVisibility(View.VISIBLE);
			downloadCheckBox.setVisibility(View.VISIBLE);
		} else {
			// 已经安装或者非wifi
			bg.setVisibility(View.GONE);
			downloadCheckBox.setVisibility(View.GONE);

			if (!isWifi) {
				downloadStatus = "notWifi";
			}
			// Checked after the Wi-Fi test, so an installed package on mobile data is reported as
			// "Installed", not "notWifi".
			if (isInstalled) {
				downloadStatus = "Installed";
			}
			PrefsUtil.putInt("adinstallType", -1);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void onStart() {
		if (splashStarted) {
			super.onStart();
			return;
		}
		splashStarted = true;

		new Thread() {

			@Override
			public void run() {
				try {
					// The first three launches (stored counter 0, 1, 2) wait 3000 ms and bump the
					// counter; later launches wait 1500 ms. Example: counter 2 sleeps 3 s and
					// stores 3, and the next launch sleeps 1.5 s.
					int startTimes = PrefsUtil.getInt("app_start_times", 0);
					if (startTimes < 3) {
						Thread.sleep(3000);
						startTimes++;
						PrefsUtil.putInt("app_start_times", startTimes);
					} else {
						Thread.sleep(1500);
					}
					PrefsUtil.putBoolean("app_running", true);
					// Posting to handler moves the navigation back to the main thread, because
					// views and startActivity must not be touched from this worker thread.
					handler.sendMessage(Message.obtain(null, MSG_SPLASH_DONE));
				} catch (InterruptedException e) {
					// An interrupted sleep ends in an error dialog whose OK button finishes the
					// activity instead of moving on.
					Message m = new Message();
					m.what = MSG_INIT_ERROR;
					m.obj = "initialization failure";
					handler.sendMessage(m);
				}
			}
		}.start();

		super.onStart();
	}

	/**
	 * Created on the main thread, so handleMessage runs there; msg.obj is read only for the error
	 * message, which always carries a string.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SPLASH_DONE:
				onSplashFinished();
				break;
			case MSG_INIT_ERROR:
				String error = msg.obj.toString();
				showErrorDialog(error);
				break;
			default:
				break;
			}
		}
	};

	private void onSplashFinished() {
		startMainOrDownload();
	}

	private void showErrorDialog(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Message");
		builder.setMessage(error);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press is consumed with no action, so the splash cannot be left while the
		// timer runs; repeated presses and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// 进入程序
	public void startMainOrDownload() {
		// 搜狗下载逻辑
		if (downloadCheckBox.getVisibility() == View.VISIBLE) {
			// A download is considered only when the offer was shown; leaving the box unchecked is
			// recorded as "notSelected".
			if (downloadCheckBox.isChecked()) {
				long id = DownloadHelper.getInstance(this).setShowRunningNotification(true).setVisibleInDownloads(true)
						.setTitle(apkName + ".apk").setDownloadLocation("", apkName + ".apk").enqueueDownload(apkUrl);
				// 下载后次数加减
				if (PrefsUtil.getInt("adinstallType", 0) < 0) {
					PrefsUtil.putInt("adinstallType", 0);
				}
				PrefsUtil.putInt("adinstallType", PrefsUtil.getInt("adinstallType", 0) - 2);
				// 下载后id存下
				PrefsUtil.putLong("addownid", id);
				downloadStatus = "Download";
			} else {
				downloadStatus = "notSelected";
			}
		}
		// 下载点击率
		downloadStatusMap.put("downloadStatus", downloadStatus);
		AnalyticsUtil.trackEventWithHash(this, "AD_DownloadStatus", downloadStatusMap);

		Intent intent;
		// When the activity is launched with a non-empty notify-intent extra, the incoming intent
		// and its extras are reused and only redirected; otherwise a fresh empty intent is used.
		String push = getIntent().getStringExtra("notify-intent");
		if (push != null && !("").equals(push)) {
			intent = getIntent();
		} else {
			intent = new Intent();
		}
		intent.setClass(ADSplashActivity.this, MainTabActivity.class);
		startActivity(intent);
		// Finishing removes the splash, so Back from the main screen does not return here.
		finish();
	}
}
