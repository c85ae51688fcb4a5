/*
 * Static helpers shared across the SDK, none of which keeps state. They cover string and network
 * checks, dp conversion, device and host-app identity, URL integer parsing, JSON parsing, keyboard
 * hiding and Glide image loading.
 */
package cn.jalranix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.android.TtgSDK;
import cn.jalranix.sdk.fragment.BaseFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

/**
 * SDK 内通用的静态方法
 */
public class CommonUtils {

    /**
     * Only null and zero length count as empty; a string of spaces is not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing ConnectivityManager and no active network all report offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * dp 转 px
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: 3dp at density 1.5
        // gives 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 屏幕宽度（px），SDK 还没有上下文时为 -1
     */
    public static int getScreenWidth() {
        Context context = TtgSDK.getContext();
        if (context == null) {
            // Callers doing size math must check for -1 first.
            return -1;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 设备 id（ANDROID_ID）
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 清空足迹时用的 id：足迹按设备记录，所以是设备 id
     */
    public static String getSessionId(Context context) {
        // Same value as getPusherId, so a change to getDeviceId changes both ids.
        return getDeviceId(context);
    }

    /**
     * 反馈的提交人 id：SDK 没有推送账号，用设备 id
     */
    public static String getPusherId(Context context) {
        return getDeviceId(context);
    }

    /**
     * 宿主应用的版本名
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An unreadable package entry gives an empty string here and 0 in getAppVersionCode
        // instead of throwing.
        return info == null ? "" : info.versionName;
    }

    /**
     * 宿主应用的版本号
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 取链接中 key 参数的整数值，没有或不是数字时为 null
     */
    public static Integer getIntParam(String url, String key) {
        try {
            String value = Uri.parse(url).getQueryParameter(key);
            // Trims before parsing, so a value of " 42" gives 42; a non-number or a value past the
            // int range throws NumberFormatException, which is turned into null below.
            return isEmpty(value) ? null : Integer.valueOf(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }

    /**
     * 收起输入法
     */
    public static void hideKeyboard(Activity activity, View view, InputMethodManager manager, EditText editText) {
        if (manager == null) {
            return;
        }
        // Target order is the EditText, then the view, then the activity's current focus; if none
        // is found, nothing is hidden.
        View target = editText != null ? editText : view;
        if (target == null && activity != null) {
            target = activity.getCurrentFocus();
        }
        if (target != null) {
            manager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static void loadImageWithActivity(Activity activity, String url, ImageView imageView) {
        // SOURCE disk caching keeps the original download, and the same default image shows both
        // while loading and on failure.
        Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(imageView);
    }

    public static void loadImageWithFragment(BaseFragment fragment, String url, ImageView imageView) {
        // Same request as above, but bound to the fragment's lifecycle instead of the activity's.
        Glide.with(fragment).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(imageView);
    }
}
