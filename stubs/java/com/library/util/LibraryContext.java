/* Working replacement for the in-house com.library module (not served by any registry): the
 * application context its static helpers use. The module is never handed a context by the app,
 * so it takes the running application from the framework. */
package com.library.util;

import android.content.Context;

public final class LibraryContext {

	private static Context context;

	private LibraryContext() {
	}

	public static Context get() {
		if (context == null) {
			try {
				Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
				context = (Context) app;
			} catch (Exception e) {
				throw new IllegalStateException("no application context", e);
			}
			if (context == null) {
				throw new IllegalStateException("no application context");
			}
		}
		return context;
	}
}
