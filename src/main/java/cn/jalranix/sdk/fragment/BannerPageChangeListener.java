/*
 * Keeps the banner's indicator dots in step with the pager: on each page selection it reduces the
 * page position to a dot index and gives only that dot the blue background, all others white.
 */
package cn.jalranix.sdk.fragment;

import android.support.v4.view.ViewPager;

import cn.jalranix.sdk.R;

/**
 * <p>
 * Description:banner监听
 */
class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
	final TtgTabFragment fragment;

	BannerPageChangeListener(TtgTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Example with three dots and three banner images: position 7 becomes 7 % 3 = 1, so the
		// second dot turns blue; positions up to 2 are used unchanged.
		if (fragment.pointImages != null) {
			if (fragment.pointImages.length <= 2) {
				arg0 = arg0 % 2;
			} else if (arg0 > 2 && fragment.bannerImages != null) {
				arg0 = arg0 % fragment.bannerImages.size();
			}
			for (int i = 0; i < fragment.pointImages.length; i++) {
				fragment.pointImages[i].setBackgroundResource(arg0 == i ? R.drawable.shape_point_blue
						: R.drawable.shape_white_point);
			}
		}
	}
}
