/*
 * Shows the user's favorites as tabbed pages: a ViewPager fed by MainPagerAdapter and bound to a
 * sliding tab strip. It opens on the tab index passed in the "tabselected" extra, which defaults
 * to 0. The title's refresh button and every onResume both look up the fragment of the current
 * page and ask it to reload its first page.
 */
package cn.j.guang.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.j.guang.R;
import cn.j.guang.ui.adapter.MainPagerAdapter;
import cn.j.guang.ui.fragment.FavoriteListFragment;
import cn.j.guang.ui.fragment.FragmentTags;
import cn.zendador.ui.util.LogUtil;
import cn.j.guang.ui.util.view.PagerSlidingTabStrip;

/**
 * 收藏主tab页
 * @Title: MyFavTabActivity.java
 * 
 */
public class MyFavTabActivity extends BaseFooterActivity{

	private ViewPager viewPager;
	private MainPagerAdapter adapter;
	private FragmentManager fragmentManager;
	/**
	 * Starting page index. It must be assigned before initViews runs, because initViews passes it
	 * to setCurrentItem.
	 */
	private int selectedTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedTab = getIntent().getIntExtra("tabselected", 0);
		setContentView(R.layout.activity_my_fav_tab);
	}
	@Override
	protected void initData() {
		setTitleText(getString(R.string.myfav));
		setTitleLeftClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleRefreshClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.log("--refresh-- ", ""+viewPager.getCurrentItem());
				// The fragment is looked up by a tag built from the pager id and the current page
				// index. A null result means that page's fragment is not attached, and the reload
				// is skipped.
				String switcherTag = FragmentTags.getSwitcherTag(R.id.viewpager, viewPager.getCurrentItem());
				FavoriteListFragment fragment = (FavoriteListFragment) fragmentManager.findFragmentByTag(switcherTag);
				if (fragment!=null) {
					fragment.reloadFirstPage();
				}
			}
		});
		// Highlights the footer tab recorded in MainTabActivity's static currentTab, so this
		// screen's footer matches the tab stored there.
		selectBottomTab(MainTabActivity.currentTab);
	}

	@Override
	protected void initViews() {
		fragmentManager = getSupportFragmentManager();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new MainPagerAdapter(fragmentManager,R.id.viewpager);
		viewPager.setAdapter(adapter);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		viewPager.setCurrentItem(selectedTab);
	}

	@Override
	protected void initListeners() {
	}
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.log("onresume", "fabtabactivity");
		// Relies on initViews having already set viewPager and fragmentManager. Each time the
		// screen returns to the foreground, the visible list is reloaded from its first page.
		LogUtil.log("--refresh-- ", ""+viewPager.getCurrentItem());
		String switcherTag = FragmentTags.getSwitcherTag(R.id.viewpager, viewPager.getCurrentItem());
		FavoriteListFragment fragment = (FavoriteListFragment) fragmentManager.findFragmentByTag(switcherTag);
		if (fragment!=null) {
			fragment.reloadFirstPage();
		}
	}
	
}
