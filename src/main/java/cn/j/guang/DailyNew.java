/*
 * Application subclass that, at startup, fills process-wide static state for the app: the
 * application context, server addresses, screen metrics, version and channel, a stable device id,
 * and shared Universal Image Loader options. Server addresses are set once when the class loads
 * and again in onCreate. Each address passes through serverRoot, so a guang.server system property
 * can redirect all of them to one host. onCreate sets appContext first. It then builds the crash
 * handler and reads metrics, version and channel, configures the image loader, and finally
 * persists the device id and hands it to the TtgSDK. appContext, metrics, ids and the image
 * options keep their null or default values until onCreate has run.
 */
package cn.j.guang;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jalranix.sdk.android.TtgSDK;
import cn.zendador.ui.util.AppUtils;
import cn.zendador.ui.util.LogUtil;

import com.library.util.PrefsUtil;
import com.library.util.ScreenUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用入口：全局上下文、服务器地址、图片加载配置、屏幕参数和各种开关
 */
public class DailyNew extends Application {

	/**
	 * Set at the start of onCreate; any code that reads it before then gets null.
	 */
	public static Context appContext;

	/**
	 * 服务器地址。设置了系统属性 guang.server（如 http://127.0.0.1:8080）时，
	 * 每个地址的 scheme://host[:port] 换成它，路径不变；没设置时用下面的地址。
	 */
	public static String baseUrl;
	public static String apiHost;
	public static String apiBaseUrl;
	public static String apiUrl;
	public static String serverHost;
	public static String serverUrl;
	public static String SERVER;
	public static String ACCOUNT_API_URL;
	public static String RemoteServerDomain;
	public static String RemoteServerDomain_GetData;
	public static String IMG_DOMAIN;
	public static String communityUrl;

	static {
		// Fills the address fields when the class loads, so they are not null even before an
		// Application instance exists.
		initServerRoots();
	}

	// 版本、渠道、设备
	public static String versionName = "";
	/**
	 * Empty until onCreate; mid receives the persisted device id.
	 */
	public static String channel = "";
	public static String mid = "";

	// 开关
	public static boolean useTtgSdk = true;
	public static boolean hasUmengUpdate = false;

	// 屏幕参数
	public static DisplayMetrics displayMetrics;
	public static float density = 1.0f;
	public static int marginCount = 2;

	/**
	 * Built by initCrashHandler during onCreate.
	 */
	public static Thread.UncaughtExceptionHandler crashHandler;

	// 图片加载
	public static DiskCache diskCache;
	/**
	 * All of these are built in initImageLoader from commonOptions, so they stay null until
	 * onCreate has run; only avatarImageOptions adds fallback images.
	 */
	public static DisplayImageOptions imageOptions;
	public static DisplayImageOptions defaultImageOptions;
	public static DisplayImageOptions displayOptions;
	public static DisplayImageOptions adImageOptions;
	public static DisplayImageOptions bannerOptions;
	public static DisplayImageOptions detailImageOptions;
	public static DisplayImageOptions mainImageOptions;
	public static DisplayImageOptions logoImageOptions;
	public static DisplayImageOptions tagImageOptions;
	public static DisplayImageOptions recommendOptions;
	public static DisplayImageOptions picImageOptions;
	public static DisplayImageOptions avatarImageOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		// RequestManager 加载时就用 appContext 建请求队列，所以最先设置
		appContext = getApplicationContext();
		// Runs a second time so that a guang.server value set after class loading, but before
		// onCreate, still redirects the addresses.
		initServerRoots();
		initCrashHandler();

		// Read from the application resources; density stays 1.0 until this line runs.
		displayMetrics = getResources().getDisplayMetrics();
		density = displayMetrics.density;

		versionName = AppUtils.getVersionName(this);
		// Empty string when the manifest has no UMENG_CHANNEL entry or the package lookup fails.
		channel = readChannel();

		// Must run before any ImageLoader.displayImage call and before the option fields are read,
		// since both depend on it.
		initImageLoader();

		// 设备号：各请求的 uid / jcnappid
		String miei = PrefsUtil.getString("Member-miei", "");
		// The id is generated only when none is stored under Member-miei, so later launches reuse
		// the same value for as long as preferences survive.
		if (TextUtils.isEmpty(miei)) {
			miei = ScreenUtil.getDeviceId();
			PrefsUtil.putString("Member-miei", miei);
		}
		mid = miei;

		// 淘宝特卖 SDK
		TtgSDK.sSource = "TTJX";
		// sSource is set before init and the device id after it.
		TtgSDK.init(this);
		TtgSDK.sDeviceid = miei;
	}

	/**
	 * 设置服务器地址，guang.server 有值时指向它
	 */
	private static void initServerRoots() {
		// None of the shown addresses has a path, so with guang.server set, each field becomes
		// exactly that property value.
		baseUrl = serverRoot("http://mobileapi.shop.example");
		apiHost = serverRoot("http://mobileapi.shop.example");
		apiBaseUrl = serverRoot("http://mobileapi.shop.example");
		apiUrl = serverRoot("http://mobileapi.shop.example");
		serverHost = serverRoot("http://mobileapi.shop.example");
		serverUrl = serverRoot("http://mobileapi.shop.example");
		SERVER = serverRoot("http://mobileapi.shop.example");
		ACCOUNT_API_URL = serverRoot("http://mobileapi.shop.example");
		RemoteServerDomain = serverRoot("http://mobileapi.shop.example");
		RemoteServerDomain_GetData = serverRoot("http://mobileapi.shop.example");
		IMG_DOMAIN = serverRoot("http://bbs.shop.example");
		communityUrl = serverRoot("http://bbs.shop.example");
	}

	/**
	 * 把地址的 scheme://host[:port] 换成系统属性 guang.server 的值，路径不变
	 */
	static String serverRoot(String url) {
		// The property is read on every call, so calling initServerRoots again after changing it
		// moves all the addresses.
		String server = System.getProperty("guang.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		int hostStart = url.indexOf("://") + 3;
		int pathStart = url.indexOf('/', hostStart);
		return pathStart < 0 ? server : server + url.substring(pathStart);
	}

	/**
	 * 崩溃时记录并上报友盟，再交给原来的处理器
	 */
	private void initCrashHandler() {
		// Captures whatever default handler is installed at this moment; the new handler forwards
		// to it after logging and reporting, and does nothing further when there was none.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		crashHandler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				LogUtil.e("crash", "" + android.util.Log.getStackTraceString(ex));
				// Relies on appContext, which onCreate sets before this handler is built.
				MobclickAgent.reportError(appContext, ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		};
	}

	/**
	 * 渠道号，取自 AndroidManifest 的 UMENG_CHANNEL
	 */
	private String readChannel() {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				// Concatenating with "" turns a non-string metadata value, such as a number the
				// manifest parser stored as an integer, into text.
				return "" + info.metaData.get("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The failure is only printed; the method then falls through and returns an empty
			// string.
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Universal Image Loader 配置和各处用的显示选项
	 */
	private void initImageLoader() {
		// Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). Files are named by the MD5
		// of the URI, and the disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes. LIFO
		// loads the most recently queued image first, and memory keeps one decoded size per URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// init must come before getDiskCache, which returns the cache configured above.
		ImageLoader.getInstance().init(config);
		diskCache = ImageLoader.getInstance().getDiskCache();

		imageOptions = commonOptions().build();
		defaultImageOptions = commonOptions().build();
		displayOptions = commonOptions().build();
		adImageOptions = commonOptions().build();
		bannerOptions = commonOptions().build();
		detailImageOptions = commonOptions().build();
		mainImageOptions = commonOptions().build();
		logoImageOptions = commonOptions().build();
		tagImageOptions = commonOptions().build();
		recommendOptions = commonOptions().build();
		picImageOptions = commonOptions().build();
		// 头像：没有地址或加载失败时显示默认头像
		avatarImageOptions = commonOptions().showImageForEmptyUri(R.drawable.ic_my_userhead)
				.showImageOnFail(R.drawable.ic_my_userhead).build();
	}

	/**
	 * Returns a fresh Builder on every call, so callers can add settings without affecting each
	 * other. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the memory
	 * of decoded images. considerExifParams applies the EXIF rotation.
	 */
	private static DisplayImageOptions.Builder commonOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
