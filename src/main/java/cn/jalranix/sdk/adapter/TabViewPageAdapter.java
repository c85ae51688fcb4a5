/*
 * Serves one fragment per category to a ViewPager and tracks two of them: the first page, which
 * alone receives a featured item id, and the page currently shown. The first page is captured in
 * instantiateItem, and only then is tabCallback set, so callers must check it for null. Category
 * changes go through updateData. getItemId and getItemPosition key fragments by category id, so
 * pages that survive an update are kept and moved.
 */
package cn.jalranix.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.jalranix.sdk.fragment.TtgTabFragment;
import cn.jalranix.sdk.pojo.AppCats;

import java.util.List;

/**
 * 首页分类页：每个分类一页 TtgTabFragment，标题为分类名。
 * 外界指定的专辑只交给第一页（精选，显示全部专辑）。
 */
public class TabViewPageAdapter extends FragmentPagerAdapter {

    /**
     * 首页对分类页的操作
     */
    public interface TabCallback {
        /**
         * 在第一页中置顶专辑
         *
         * @param onFirstPage 用户原本就在第一页
         */
        void scrollToSpecial(int specialId, boolean onFirstPage);

        /** 当前页回到顶部 */
        void onTitleTop();
    }

    private List<AppCats> appCatsList;
    private int specialId;
    private boolean showBackup;
    private TtgTabFragment firstFragment;
    private TtgTabFragment currentFragment;
    /** 第一页创建后才有 */
    public TabCallback tabCallback;

    public TabViewPageAdapter(FragmentManager fm, List<AppCats> appCatsList, int specialId) {
        super(fm);
        this.appCatsList = appCatsList;
        this.specialId = specialId;
    }

    public void updateData(List<AppCats> appCatsList) {
        this.appCatsList = appCatsList;
        notifyDataSetChanged();
    }

    public void setShowBackup(boolean showBackup) {
        // Only affects fragments created by later getItem calls; existing pages keep their value.
        this.showBackup = showBackup;
    }

    /**
     * 第一页还没有时记下专辑，创建第一页时带上；已有时直接置顶
     */
    public void scrollToSpecial(int specialId) {
        this.specialId = specialId;
        if (firstFragment != null) {
            // Always passes false for onFirstPage, unlike the callback path.
            firstFragment.setSpecialAndLoad(specialId, false);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Pages other than the first get 0 instead of a featured id.
        return TtgTabFragment.newInstance(position == 0 ? specialId : 0, appCatsList.get(position).getId(), showBackup);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (position == 0) {
            firstFragment = (TtgTabFragment) fragment;
            tabCallback = new FirstTabCallback();
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (TtgTabFragment) object;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter uses this id to tag its fragments, so a category keeps its fragment
        // when its index changes.
        return appCatsList.get(position).getId();
    }

    /**
     * 分类更新后，仍在的分类页留用（只换位置），不在的才销毁：销毁时 TtgTabFragment 会清空它留用的视图
     */
    @Override
    public int getItemPosition(Object object) {
        // Example: categories [10, 20, 30] updated to [20, 10]: the fragment for 10 moves to 1,
        // the one for 20 moves to 0, and the one for 30 gets POSITION_NONE.
        int catId = ((Fragment) object).getArguments().getInt("catsId");
        for (int i = 0; i < getCount(); i++) {
            if (appCatsList.get(i).getId() == catId) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return appCatsList == null ? 0 : appCatsList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return appCatsList.get(position).getName();
    }

    private class FirstTabCallback implements TabCallback {
        @Override
        public void scrollToSpecial(int specialId, boolean onFirstPage) {
            // Stores the id so that a recreated first page is built with it.
            TabViewPageAdapter.this.specialId = specialId;
            firstFragment.setSpecialAndLoad(specialId, onFirstPage);
        }

        @Override
        public void onTitleTop() {
            if (currentFragment != null) {
                currentFragment.scrollToTop();
            }
        }
    }
}
