/* Working replacement for com.library.ui.manager.ActivityStack of the in-house com.library module
 * (not served by any registry): the open activities of the app, which AppActivityManager and
 * AppManager share. */
package com.library.ui.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

	private static final ActivityStack instance = new ActivityStack();

	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open activity, the latest first. */
	public void finishAll() {
		List<Activity> open = new ArrayList<Activity>(activities);
		activities.clear();
		for (int i = open.size() - 1; i >= 0; i--) {
			if (!open.get(i).isFinishing()) {
				open.get(i).finish();
			}
		}
	}
}
