/*
 * Thin wrapper over android.util.Log: the two-argument log writes debug, the Throwable variant
 * writes error, and writeLog writes info under the tag TTG.
 */
package cn.jalranix.sdk.util;

import android.util.Log;

/**
 * SDK 的日志输出
 */
public class LogUtil {

    private static final String TAG = "TTG";

    public static LogUtil getInstance() {
        return SingletonHolder.instance;
    }

    public void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void log(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public void writeLog(String msg) {
        Log.i(TAG, msg);
    }
}
