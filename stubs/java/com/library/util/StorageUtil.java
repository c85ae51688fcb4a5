/* Working replacement for com.library.util.StorageUtil of the in-house com.library module (not
 * served by any registry): the app's own data folder. */
package com.library.util;

import android.content.Context;

import java.io.File;

public class StorageUtil {

	/** The app's external files folder (its internal files folder without external storage), ending in "/". */
	public static String getAppDataPath() {
		Context context = LibraryContext.get();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getPath() + File.separator;
	}
}
