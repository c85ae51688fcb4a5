/* Working replacement for com.library.util.IOUtil of the in-house com.library module (not served
 * by any registry): the same as IoUtil. */
package com.library.util;

import java.io.InputStream;

public class IOUtil {

	public static void closeQuietly(InputStream in) {
		IoUtil.closeQuietly(in);
	}
}
