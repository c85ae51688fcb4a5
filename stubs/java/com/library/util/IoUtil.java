/* Working replacement for com.library.util.IoUtil of the in-house com.library module (not served
 * by any registry): closing streams. */
package com.library.util;

import java.io.IOException;
import java.io.InputStream;

public class IoUtil {

	/** Closes the stream; a null stream or a failing close is ignored. */
	public static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static void close(InputStream in) {
		closeQuietly(in);
	}
}
