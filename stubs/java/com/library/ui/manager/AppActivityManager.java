/* Working replacement for com.library.ui.manager.AppActivityManager of the in-house com.library
 * module (not served by any registry): tracks activities on the shared ActivityStack; exitApp
 * closes them all. */
package com.library.ui.manager;

import android.app.Activity;

public class AppActivityManager {

	private static final AppActivityManager instance = new AppActivityManager();

	private AppActivityManager() {
	}

	public static AppActivityManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		ActivityStack.getInstance().addActivity(activity);
	}

	public void removeActivity(Activity activity) {
		ActivityStack.getInstance().removeActivity(activity);
	}

	/** Leaves the app: every open activity is finished. */
	public void exitApp() {
		ActivityStack.getInstance().finishAll();
	}
}
