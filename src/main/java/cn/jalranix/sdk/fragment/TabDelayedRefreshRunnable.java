/*
 * Forwards each run to refreshHandler as an empty message, so the refresh runs on that handler's
 * thread.
 */
package cn.jalranix.sdk.fragment;

class TabDelayedRefreshRunnable implements Runnable {
	final TtgTabFragment fragment;

	TabDelayedRefreshRunnable(TtgTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.refreshHandler.obtainMessage().sendToTarget();
	}
}
