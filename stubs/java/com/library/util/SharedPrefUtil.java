/* Working replacement for com.library.util.SharedPrefUtil of the in-house com.library module (not
 * served by any registry): the same preferences PrefsUtil reads and writes, so a key written with
 * one is read with the other. */
package com.library.util;

public class SharedPrefUtil {

	public static <T> T get(String key, T defValue) {
		return PrefsUtil.get(key, defValue);
	}

	public static void put(String key, String value) {
		PrefsUtil.put(key, value);
	}

	public static void put(String key, long value) {
		PrefsUtil.put(key, value);
	}

	public static void put(String key, boolean value) {
		PrefsUtil.put(key, value);
	}
}
