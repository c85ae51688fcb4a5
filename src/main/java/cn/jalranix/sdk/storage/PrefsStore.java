/*
 * Static helpers over one SharedPreferences file named "ttjxDB", opened lazily from the SDK
 * context. Objects are stored as JSON strings through Gson. When no context is available, reads
 * return null and writes do nothing.
 */
package cn.jalranix.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jalranix.sdk.android.TtgSDK;
import cn.jalranix.sdk.util.CommonUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PrefsStore {
    protected static SharedPreferences prefs = null;

    /**
     * The file is opened once, after TtgSDK has a context, and is cached in the static field.
     * Until then the method returns null.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null && TtgSDK.getContext() != null) {
            prefs = TtgSDK.getContext().getSharedPreferences("ttjxDB",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
        return prefs;
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        String json = getString2(key);
        // Returns null when the key is missing or preferences are unavailable. Otherwise
        // CommonUtils parses the JSON into clazz.
        if (json == null) {
            return null;
        } else {
            return CommonUtils.fromJson(json, clazz);
        }
    }

    /**
     * 取得配置文件string字符串数据
     *
     * @param key
     * @return String
     */
    public static String getString2(String key) {
        if (getPrefs() != null) {
            return getPrefs().getString(key, null);
        }
        return null;
    }

    /**
     * Writes are synchronized on the class and use commit, which writes to storage before it
     * returns.
     */
    public static synchronized <T> void putObject(String key, T obj) {
        Gson gson = new GsonBuilder().create();
        putString2(key, gson.toJson(obj));
    }

    public static synchronized void putString2(String key, String value) {
        if (getPrefs() != null) {
            getPrefs().edit().putString(key, value).commit();
        }
    }

}
