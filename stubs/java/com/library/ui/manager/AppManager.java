/* Working replacement for com.library.ui.manager.AppManager of the in-house com.library module
 * (not served by any registry): leaves the app by finishing every activity on the shared
 * ActivityStack. */
package com.library.ui.manager;

public class AppManager {

	private static final AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return instance;
	}

	public void exitApp() {
		ActivityStack.getInstance().finishAll();
	}
}
