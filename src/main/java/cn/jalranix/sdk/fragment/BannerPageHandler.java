/*
 * Advances the banner pager by one page per message, whatever the message holds; the index only
 * grows here, and BannerPageChangeListener folds it back onto the dot count.
 */
package cn.jalranix.sdk.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * <p>
 * Description:banner图切换
 */
class BannerPageHandler extends Handler {
	final TtgTabFragment fragment;

	BannerPageHandler(TtgTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		fragment.bannerPager.setCurrentItem(fragment.bannerPager.getCurrentItem() + 1);
	}
}
