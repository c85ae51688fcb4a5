/* Working replacement for com.library.util.PrefsUtil of the in-house com.library module (not served
 * by any registry): the app's key-value preferences, one shared preferences file that
 * SharedPrefUtil and com.library.store.KeyValueStore read and write as well. A value is read back
 * in the type of the default given, whichever put stored it (a long written with put(key, 1) reads
 * as an Integer with get(key, 0)). */
package com.library.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtil {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(LibraryContext.get());
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key, T defValue) {
		Object value = prefs().getAll().get(key);
		if (value == null) {
			return defValue;
		}
		if (defValue instanceof String) {
			return (T) String.valueOf(value);
		}
		if (defValue instanceof Integer) {
			return (T) Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString()));
		}
		if (defValue instanceof Long) {
			return (T) Long.valueOf(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString()));
		}
		if (defValue instanceof Float) {
			return (T) Float.valueOf(value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString()));
		}
		if (defValue instanceof Boolean) {
			return (T) (value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString()));
		}
		return (T) value;
	}

	public static String getString(String key, String defValue) {
		return get(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return get(key, Integer.valueOf(defValue));
	}

	public static long getLong(String key, long defValue) {
		return get(key, Long.valueOf(defValue));
	}

	public static Boolean getBoolean(String key, boolean defValue) {
		return get(key, Boolean.valueOf(defValue));
	}

	public static void put(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static void put(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public static void put(String key, Long value) {
		put(key, value.longValue());
	}

	public static void put(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void putString(String key, String value) {
		put(key, value);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void putLong(String key, long value) {
		put(key, value);
	}

	public static void putBoolean(String key, boolean value) {
		put(key, value);
	}

	public static void setInt(String key, int value) {
		putInt(key, value);
	}

	public static void setBoolean(String key, boolean value) {
		put(key, value);
	}
}
