/* Working replacement for com.library.store.KeyValueStore of the in-house com.library module (not
 * served by any registry): reads the same preferences com.library.util.PrefsUtil writes. */
package com.library.store;

import com.library.util.PrefsUtil;

public class KeyValueStore {

	public static <T> T get(String key, T defValue) {
		return PrefsUtil.get(key, defValue);
	}
}
