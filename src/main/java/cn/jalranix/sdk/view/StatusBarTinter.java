/*
 * Colours the activity's status bar on Android 5.0 and later, and does nothing for a null activity
 * or an older release.
 */
package cn.jalranix.sdk.view;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色（5.0 及以上）
 */
public class StatusBarTinter {

    /**
     * 把状态栏设为指定颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent status flag is cleared and system-bar backgrounds are enabled so that
        // setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
