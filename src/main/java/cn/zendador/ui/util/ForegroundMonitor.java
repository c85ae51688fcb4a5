/*
 * Tracks whether the app is in front by counting started activities across the whole Application
 * through lifecycle callbacks. A stop that takes the count to zero marks the app as in background
 * and calls onBackground, unless the activity is only stopping for a configuration change. The
 * next start from zero while so marked calls onForeground. With no listener set, only the state
 * changes. The callbacks are attached and removed through startMonitoring and stopMonitoring.
 */
package cn.zendador.ui.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 监听应用前后台切换：本应用最后一个可见页面停止时算切到后台，之后又有页面启动时算回到前台
 */
public class ForegroundMonitor {

	public interface Listener {
		void onBackground();

		void onForeground();
	}

	private final Application application;
	private Listener listener;
	private int startedCount = 0;
	/**
	 * Starts false, so the first start after registering never fires onForeground.
	 */
	private boolean inBackground = false;

	private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {

		@Override
		public void onActivityStarted(Activity activity) {
			startedCount++;
			if (startedCount == 1 && inBackground) {
				inBackground = false;
				if (listener != null) {
					listener.onForeground();
				}
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// Keeps the count from going below zero when an activity that started before
			// registration stops.
			if (startedCount > 0) {
				startedCount--;
			}
			if (startedCount == 0 && !activity.isChangingConfigurations()) {
				inBackground = true;
				if (listener != null) {
					listener.onBackground();
				}
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	public ForegroundMonitor(Activity activity) {
		application = activity.getApplication();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * 开始监听，调用时所在的页面还没 onStart，计数从它开始
	 */
	public void startMonitoring() {
		startedCount = 0;
		application.registerActivityLifecycleCallbacks(callbacks);
	}

	public void stopMonitoring() {
		application.unregisterActivityLifecycleCallbacks(callbacks);
	}
}
