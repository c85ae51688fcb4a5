/*
 * Provides the pages of a three-page pager whose titles are all empty. For each position it reuses
 * a fragment already in the FragmentManager under the tag from
 * FragmentTags.getSwitcherTag(tabType, position). If none exists, it creates a new
 * FavoriteListFragment for that position.
 */
package cn.j.guang.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.j.guang.ui.fragment.FavoriteListFragment;
import cn.j.guang.ui.fragment.FragmentTags;
import cn.zendador.ui.util.LogUtil;

public class MainPagerAdapter extends FragmentPagerAdapter {
	private FragmentManager fragmentManager;
	private int tabType;

	/**
	 * The length of this array fixes the page count at three.
	 */
	public final String[] titles = new String[] { "", "",	"" };

	public MainPagerAdapter(FragmentManager fm, int tabType) {
		super(fm);
		fragmentManager = fm;
		this.tabType = tabType;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		String tag = FragmentTags.getSwitcherTag(this.tabType, position);
		fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			LogUtil.log("fragment  null  ", position+"--");

			fragment = new FavoriteListFragment(position);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

}
