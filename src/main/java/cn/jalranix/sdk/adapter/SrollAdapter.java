/*
 * Pages a fixed list of image views in a ViewPager as an endless loop, reusing each image view for
 * every page that maps to it. Each page gets a touch listener built from this adapter and its
 * position. onPageClick opens the banner's target from the matching data item.
 */
package cn.jalranix.sdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jalranix.sdk.pojo.Special;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.NavigationHelper;

import java.util.List;

/**
 * 首页轮播图：页数很大以便循环滑动，第 position 页显示第 position % 图片数 张图；
 * 按下时停止自动滚动，松手 3 秒后继续，轻点打开对应专辑。
 */
public class SrollAdapter extends PagerAdapter {

    final Activity activity;
    final List<ImageView> images;
    final Handler handler;
    final Runnable autoScrollRunnable;
    final List<Special> dataList;
    final int catId;
    /** 按下时的横坐标，松手时用来判断是否为点击 */
    float downX;

    public SrollAdapter(Activity activity, List<ImageView> images, Handler handler, Runnable autoScrollRunnable,
                        List<Special> dataList, int catId) {
        this.activity = activity;
        this.images = images;
        this.handler = handler;
        this.autoScrollRunnable = autoScrollRunnable;
        this.dataList = dataList;
        this.catId = catId;
    }

    @Override
    public int getCount() {
        // 一张图时不循环
        if (images == null || images.size() == 0) {
            return 0;
        }
        // With two or more images the count is Integer.MAX_VALUE, so the pager can keep moving in
        // one direction.
        return images.size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 images, page 7 shows image 7 % 3 = 1.
        ImageView imageView = images.get(position % images.size());
        // 同一张图会被多个页码复用，先从原来的位置取下
        if (imageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        // The listener is replaced on every instantiate, so it always carries the current page
        // position.
        imageView.setOnTouchListener(new AutoScrollTouchListener(this, position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 视图复用，取下在 instantiateItem 中完成
    }

    /**
     * 点击轮播图：URL、TBURL 打开网页，BANNER 打开专辑商品列表
     */
    void onPageClick(int position) {
        Special special = dataList.get(position);
        if (special == null || CommonUtils.isEmpty(special.getIsBanner())) {
            return;
        }
        // URL and TBURL open a web page, passing 6 for URL and 7 for TBURL along with the item id.
        // BANNER opens the item list for this adapter's catId, and any other value does nothing.
        if (special.getIsBanner().equals("URL") || special.getIsBanner().equals("TBURL")) {
            NavigationHelper.openTaobaoH5Tracked(activity, special.getUrl(),
                    special.getIsBanner().equals("URL") ? 6 : 7, special.getId());
        } else if (special.getIsBanner().equals("BANNER")) {
            NavigationHelper.openTrackListById(activity, special.getId(), catId, special.getTitle());
        }
    }
}
