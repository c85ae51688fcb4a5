/*
 * Drives automatic banner paging: each run messages scrollHandler, then reposts itself to run
 * again 4000 ms later.
 */
package cn.jalranix.sdk.fragment;

class BannerAutoScroller implements Runnable {
	final TtgTabFragment fragment;

	BannerAutoScroller(TtgTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Returning here also ends the repeat cycle, since the repost below is skipped.
		if (fragment.pointImages == null || fragment.pointImages.length == 0)
			return;
		fragment.scrollHandler.obtainMessage().sendToTarget();
		fragment.scrollHandler.postDelayed(this, 4000);
	}
}
