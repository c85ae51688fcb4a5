/*
 * Category tab that requests its specials from the server and shows them as a banner carousel, a
 * column grid and a paged list with a no-more footer. Setup is lazy: initViews and loadData run
 * only while loadState is -1 and the tab is visible, from lazyLoad or onActivityCreated. initViews
 * moves loadState to 0, so setup runs once. loadData applies cached system config or fetches it,
 * registers TabMainInfoUpdater under updateKey, then enqueues the request; postMainInfo hands
 * responses to scrollHandler. After scheduleRefresh sets loadState to 1, onResume and visibility
 * changes resume or pause banner auto-scroll and the delayed refresh.
 */
package cn.jalranix.sdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.adapter.ColumnAdapter;
import cn.jalranix.sdk.adapter.SpecialAdapter;
import cn.jalranix.sdk.adapter.SrollAdapter;
import cn.jalranix.sdk.android.TtgSDK;
import cn.jalranix.sdk.net.ApiRequests;
import cn.jalranix.sdk.net.RetrofitUtil;
import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.MainInfo;
import cn.jalranix.sdk.pojo.Special;
import cn.jalranix.sdk.pojo.service.ApiService;
import cn.jalranix.sdk.storage.PrefsStore;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.HandlerUtils;
import cn.jalranix.sdk.util.PageUtil;
import cn.jalranix.sdk.util.TrackingUtil;
import cn.jalranix.sdk.view.IUpdateViewManager;
import cn.jalranix.sdk.view.UpdateView;
import cn.jalranix.sdk.view.pullview.PullRefreshListener;
import cn.jalranix.sdk.view.pullview.PullToRefreshLayout;
import cn.jalranix.sdk.view.pullview.PullableListView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 分类标签页：展示专辑轮播图、栏目和专辑列表
 */
public class TtgTabFragment extends BaseFragment implements View.OnClickListener {
    /**
     * LOG 标签
     */
    private static final String TAG = TtgTabFragment.class.getSimpleName();
    /**
     * 已展示的专辑集合
     */
    List<Special> displayedSpecials = new ArrayList<>();
    /**
     * 当前加载专辑数据的页码
     */
    int currentPage = 1;
    /**
     * 加载状态：-1 未初始化，0 已初始化视图，1 已加载数据
     */
    protected int loadState = -1;
    /**
     * 分类类别的 id
     */
    protected int catId;
    /**
     * 注册更新回调使用的 key
     */
    protected String updateKey;
    /**
     * 外界传递专辑的 id
     */
    int specialId;
    /**
     * 记录是否已加载分页数据
     */
    boolean pageLoaded;
    /**
     * 加载数据时显示加载中布局的标识
     */
    protected boolean showLoading;
    /**
     * 头 view 中的栏目 gridview
     */
    GridView columnsGrid;
    /**
     * 类别 view :每个分类的 listview
     */
    private PullableListView specialListView;
    /**
     * 头 view 的轮播图
     */
    FrameLayout scrollLayout;
    /**
     * 头 view 轮播图中的 viewpager
     */
    ViewPager bannerPager;
    /**
     * 轮播图中切换的 view
     */
    List<ImageView> bannerImages;
    /**
     * 轮播图对应的专辑
     */
    private List<Special> bannerSpecials;
    /**
     * 每个轮播图中点的图片
     */
    ImageView[] pointImages;
    /**
     * listview 底部 view
     */
    View bottomView;
    /**
     * listview 底部 title 的 textview
     */
    private TextView bottomTitleView;
    /**
     * 数量 textview
     */
    TextView numView;
    /**
     * 总数 textview
     */
    TextView sumNumView;
    /**
     * listview 页面分割
     */
    TextView spaceView;
    /**
     * 回到顶部图标所在的布局
     */
    public LinearLayout iconLayout;
    /**
     * 回到头部的 textview
     */
    TextView backTopView;
    /**
     * 分类类别刷新的 view
     */
    PullToRefreshLayout refreshLayout;
    /**
     * listview 中头 view 的展示文字 title
     */
    private TextView listTitleView;
    /**
     * 每个类别中展示专辑信息 listview 绑定的 adapter
     */
    private SpecialAdapter specialAdapter;
    /**
     * 栏目 gridview 的 adapter
     */
    private ColumnAdapter columnsAdapter;
    /**
     * 轮播图对应的 adapter
     */
    private SrollAdapter scrollAdapter;
    /**
     * 数量对应的布局
     */
    RelativeLayout numLayout;
    /**
     * 网络情况布局
     */
    RelativeLayout netLayout;
    /**
     * 提示布局
     */
    RelativeLayout promptLayout;
    /**
     * 网络差情况布局
     */
    RelativeLayout netBadLayout;
    /**
     * 是否首次加载
     */
    boolean isFirstPage = true;
    /**
     * 分类类别下的专辑集合
     */
    List<Special> allSpecials = new ArrayList<>();
    /**
     * Scroll counters kept by TabScrollListener: the last visible row, the last row, and the number
     * of specials shown in the counter.
     */
    int lastVisibleItem;
    int lastItem;
    int specialCount;
    /**
     * 刷新标识
     */
    boolean isRefreshing;
    /**
     * 列表滚动中标识
     */
    boolean isScrolling;
    /**
     * 请求服务器的 call
     */
    private retrofit2.Call<CommPojo<MainInfo>> mainInfoCall;
    /**
     * 系统配置中的 timeForNewItems
     */
    private long newItemsTime = 0;


    /**
     * 需要传递的数据 ： 专辑的 ID， 分类的 ID，是否打开活动页面
     *
     * @return TtgTabFragment
     */
    public static TtgTabFragment newInstance(int spId, int catsId, boolean isOpenAct) {
        // Arguments are read back later: "catsId" in newView, "spId" and "isOpenAct" in initViews.
        Bundle args = new Bundle();
        TtgTabFragment ttgTabFragment = new TtgTabFragment();
        args.putInt("spId", spId);
        args.putInt("catsId", catsId);
        args.putBoolean("isOpenAct", isOpenAct);
        ttgTabFragment.setArguments(args);
        return ttgTabFragment;
    }

    /**
     * 刷新监听
     */
    private PullRefreshListener refreshListener = new TabRefreshListener(this);

    /**
     * banner 自动滚动的 task线程任务
     */
    private Runnable autoScrollTask = new BannerAutoScroller(this);
    /**
     * banner 自动滚动的 handler
     */
    Handler scrollHandler = new BannerPageHandler(this);

    /**
     * 刷新数据时的 task 线程
     */
    private Runnable refreshTask = new TabDelayedRefreshRunnable(this);
    /**
     * 刷新数据时的 handler
     */
    Handler refreshHandler = new TabCacheClearHandler(this);


    /**
     * 刷新服务器数据的延时时间
     *
     * @param lastUpdate 最近更新时间
     */
    void scheduleRefresh(long lastUpdate) {
        // Both times are treated as seconds, so the difference divided by 60 gives minutes.
        // Example: newItemsTime 1200 and lastUpdate 900 give 300 s, which is 5 minutes. nextInt(6)
        // adds 0 to 5, so refreshTask is posted after 5 to 10 minutes, i.e. 300000 to 600000 ms. A
        // zero or negative difference, or one of 10 minutes or more, posts nothing.
        long difference = newItemsTime - lastUpdate;
        long differenceMinutes = difference / 60;
        if (difference > 0 && differenceMinutes < 10) {
            long delayInMinutes = (differenceMinutes + new Random().nextInt(6)) * 60;
            long delayMillis = delayInMinutes * 1000;
            refreshHandler.postDelayed(refreshTask, delayMillis);
        }
        // Set even when no refresh is posted; onResume and setUserVisibleHint act only in this
        // state.
        loadState = 1;
    }

    /**
     * 将请求服务器更新的数据发送给 handler 处理
     *
     * @param commPojo 服务器数据返回的对象
     */
    void postMainInfo(CommPojo<MainInfo> commPojo) {
        // The response is applied by TabSpecialListUpdater queued on scrollHandler, not run inline
        // in the caller.
        scrollHandler.post(new TabSpecialListUpdater(this, commPojo));
    }

    /**
     * 显示栏目
     *
     * @param appCatsList 栏目专辑集合
     */
    void showColumns(List<Special> appCatsList) {
        // The grid needs at least four columns; a null list or fewer items hides it. The adapter
        // is built once and later fed new items.
        if ((appCatsList != null) && (appCatsList.size() >= 4)) {
            columnsGrid.setVisibility(View.VISIBLE);
            if (columnsAdapter == null) {
                columnsAdapter = new ColumnAdapter(getActivity(), appCatsList, catId, this);
                columnsGrid.setAdapter(columnsAdapter);
            } else {
                columnsAdapter.setItems(appCatsList);
            }
        } else {
            columnsGrid.setVisibility(View.GONE);
        }
    }

    /**
     * 应用系统配置信息
     *
     * @param otherInfo 系统配置参数集合
     */
    void applyOtherInfo(Map<String, String> otherInfo) {
        try {
            if (otherInfo != null) {
                // An empty timeForNewItems keeps the previous value. A non-numeric one throws
                // NumberFormatException, caught below, which also skips setting the hint texts.
                newItemsTime = (CommonUtils.isEmpty(otherInfo.get("timeForNewItems")) ? newItemsTime
                        : Long.parseLong(otherInfo.get("timeForNewItems")));
                // Only catId 1 shows the list title, so only it sets the top hint. Every category
                // sets the bottom hint, falling back to string resources when the config value is
                // empty.
                if (catId == 1) {
                    String title = otherInfo.get("SPECIAL_TOP_HINT");
                    String bottom = otherInfo.get("SPECIAL_NO_MORE_HINT");
                    listTitleView.setText(CommonUtils.isEmpty(title) ? getString(R.string.special_top_hint) : title);
                    // Config text carries the two characters backslash and n, which are turned
                    // into real line breaks.
                    bottomTitleView.setText(CommonUtils.isEmpty(bottom) ?
                            getString(R.string.special_no_more_hint) : bottom.replace("\\n", "\n"));
                } else {
                    String noMoreHint = otherInfo.get("CAT_NO_MORE_HINT");
                    bottomTitleView.setText(CommonUtils.isEmpty(noMoreHint) ?
                            getString(R.string.special_no_more_hint) : noMoreHint.replace("\\n", "\n"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "otherInformation gson error", e);
        }
    }

    /**
     * 绑定监听：listview 滚动、刷新按钮、回到头部、网络差布局点击
     */
    private void bindListeners(View rootView) {
        // All three click targets go to onClick, told apart by view id.
        specialListView.setOnScrollListener(new TabScrollListener(this));
        rootView.findViewById(R.id.tv_fush).setOnClickListener(this);
        backTopView.setOnClickListener(this);
        netBadLayout.setOnClickListener(this);
    }

    /**
     * 判断是否有新封面: 相同id的数据图片链接是否变化
     *
     * @param specials 需要判断的数据
     * @return true表示有新封面，false表示没有新封面
     */
    private boolean hasNewCovers(List<Special> specials) {
        // A rebuild is needed when there is no previous banner, the previous one was empty, or the
        // count changed. With equal counts it is needed only when a special with the same id has a
        // non-empty cover that differs from the old one. Example: old [id 5, cover a] and new [id
        // 5, cover b] give true, while new [id 6] of the same size gives false. Null input gives
        // false.
        boolean newCovers = false;
        if (specials != null) {
            if ((bannerSpecials != null) && (specials.size() == bannerSpecials.size()) &&
                    (bannerSpecials.size() != 0)) {
                for (Special special : specials) {
                    for (Special oldSpecial : bannerSpecials) {
                        if ((special != null) && (oldSpecial != null) && (special.getId() == oldSpecial.getId()) &&
                                (!CommonUtils.isEmpty(special.getCoverImg()) &&
                                        (!special.getCoverImg().equals(oldSpecial.getCoverImg())))) {
                            newCovers = true;
                        }
                    }
                }
            } else {
                newCovers = true;
            }

        }
        return newCovers;
    }

    /**
     * 通过回调回收view的背景并解除view与其背景图片的绑定
     *
     * @param view 回收的 view
     */
    private void recycleView(View view) {
        // Clearing each background's drawable callback unbinds it from its view, applied
        // recursively through the children.
        if ((view != null) && (view.getBackground() != null)) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        if ((view != null) && (view instanceof ViewGroup) && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleView(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * 创建banner
     */
    private void buildBanner(List<Special> specials) {
        // The image list is reused and emptied, or created if missing.
        if (bannerImages != null) {
            if (bannerImages.size() > 0) {
                bannerImages.clear();
            }
        } else {
            bannerImages = new ArrayList<>();
        }

        int size_banner = specials.size();
        int size_tag = 0;
        // Two specials are expanded to four images, taking indices 0, 1, 0, 1 from i % 2. Any
        // other count gives one image per special.
        if (size_banner == 2) {/*如果图片只有两张，创建轮播四张图片*/
            size_tag = 2;
        }
        for (int i = 0; i < specials.size() + size_tag; i++) {
            Special special = specials.get((size_tag == 2) ? (i % 2 == 0 ? 0 : 1) : i);
            // A null special or a missing SDK context skips that image, so bannerImages can end up
            // shorter than specials.
            if (special != null && TtgSDK.getContext() != null) {
                ImageView img = new ImageView(TtgSDK.getContext());
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(this)
                        .load(special.getCoverImg()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).skipMemoryCache(false).centerCrop()
                        .placeholder(R.mipmap.default_image_260).error(R.mipmap.default_image_260)
                        .crossFade().into(img);
                bannerImages.add(img);
            }
        }
        // bannerSpecials must already exist, as loadData creates it. It becomes a copy of the new
        // list, which hasNewCovers compares against next time.
        if (bannerSpecials.size() > 0) {
            bannerSpecials.clear();
        }
        bannerSpecials.addAll(specials);
    }

    /**
     * 创建banner点
     */
    private void buildPoints(List<Special> specials) {

        LinearLayout ly_point = (LinearLayout) mView.findViewById(R.id.ly_point);
        if (ly_point != null) {
            ly_point.removeAllViews();
        }
        // There is one dot per special, not per image, so two specials give two dots for four
        // images. The first dot starts in the blue style.
        pointImages = new ImageView[specials.size()];

        for (int i = 0; i < pointImages.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            // Each dot is 8 dp square with 4 dp of margin on each side.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(getActivity(), 8),
                    CommonUtils.dpToPx(getActivity(), 8));
            linearLayoutParams.leftMargin = CommonUtils.dpToPx(getActivity(), 4);
            linearLayoutParams.rightMargin = CommonUtils.dpToPx(getActivity(), 4);
            imageView.setLayoutParams(linearLayoutParams);
            pointImages[i] = imageView;
            if (i == 0) {
                pointImages[i].setBackgroundResource(R.drawable.shape_point_blue);
            } else {
                pointImages[i].setBackgroundResource(R.drawable.shape_white_point);
            }
            if (ly_point != null) {
                ly_point.addView(pointImages[i]);
            }
        }
    }

    /**
     * 显示轮播图
     */
    final void showBanner(List<Special> specials) {
        // Without new covers, the current banner, adapter and auto-scroll are kept as they are.
        if (hasNewCovers(specials)) {
            buildBanner(specials);
            buildPoints(specials);
            scrollAdapter = new SrollAdapter(getActivity(), bannerImages, scrollHandler,
                    autoScrollTask, specials, catId);
            bannerPager.setAdapter(scrollAdapter);
            bannerPager.setOnPageChangeListener(new BannerPageChangeListener(this));
            bannerPager.setCurrentItem(100);
            if ((scrollHandler != null) && (autoScrollTask != null)) {
                // Removing the pending task before posting keeps a single auto-scroll chain; the
                // first step runs after 10 ms.
                scrollHandler.removeCallbacks(autoScrollTask);
                scrollHandler.postDelayed(autoScrollTask, 10);
            }
        }
    }

    /**
     * “精选”分类在 QLDS 来源下注册 onload 回调
     */
    private void registerIfVisible() {
        // Only catId 1 under source "QLDS" registers the "onload" callback; onDestroy unregisters
        // "onload" for any catId 1 tab.
        if (catId == 1 && TtgSDK.sSource.equals("QLDS")) {
            isVisible = sClickFlag;
            IUpdateViewManager.getInstance().
                    registIUpdateView(new UpdateView("onload", new TabInitUpdater(this)));
        }
    }

    /***
     * 更新网络状态
     */
    final void updateNetState() {
        // With network, the prompt layout is shown while isFirstPage is set and the list after
        // that. Without network, only the network layout stays visible.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            netLayout.setVisibility(View.GONE);
            if (isFirstPage) {
                promptLayout.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } else {
            netLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            promptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 注册专辑数据更新回调
     */
    private void registerMainUpdate() {
        // The key matches the one passed to enqueueMainInfo in requestSpecials, so this updater
        // receives that response; onDestroy unregisters it.
        mIUpdateViewManager.registIUpdateView(new UpdateView(updateKey, new TabMainInfoUpdater(this)));
    }

    /**
     * 分类下拉数据加载下一页的数据
     */
    final void loadNextPage() {
        // Pages are numbered from 1. Page n copies allSpecials from index (n - 1) *
        // PageUtil.pageSize up to PageUtil.pageLimit, appending to the pages already in
        // displayedSpecials. Once currentPage is outside 1..pageCount, the footer is shown
        // instead.
        int pageCount = PageUtil.pageCount(allSpecials.size());
        if ((currentPage > 0) && (currentPage <= pageCount)) { // 已加载的页码数小于所有页码数
            int limit = PageUtil.pageLimit(currentPage, allSpecials.size());
            for (int i = (currentPage - 1) * PageUtil.pageSize; i < limit; i++) {
                Special special = allSpecials.get(i);
                displayedSpecials.add(special);

            }
            if (specialAdapter == null) {
                specialAdapter = new SpecialAdapter(getActivity(), displayedSpecials, catId, this);
                specialListView.setAdapter(specialAdapter);
            } else {
                specialAdapter.setItems(displayedSpecials);
            }
            // Row 0 is the header view, so selecting row 1 puts the first special at the top when
            // a special id was passed in.
            if (currentPage == 1 && specialId != 0) {
                specialListView.setSelection(1);
            }
            pageLoaded = true;
            // The next page index comes from PageUtil.nextIndex; the footer appears once that
            // index falls outside the page range.
            currentPage = PageUtil.nextIndex(currentPage, pageCount);
        } else { // 已加载的页码数大于所有页码数
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 置顶当前专辑
     */
    private void moveCurrentToTop() {
        // The removal inside the for-each is followed at once by break, so the iterator is never
        // advanced after the list changes.
        for (Special special : allSpecials) {
            if (special.getId() == specialId) {
                allSpecials.remove(special);
                allSpecials.add(0, special);
                break;
            }

        }
        // Needs the adapter created in initViews. It receives the whole list, not only the
        // displayed pages, and row 1 is the first item after the header.
        specialAdapter.setItems(allSpecials);
        specialListView.setSelection(1);
    }

    /**
     * 列表置顶
     */
    public void scrollToTop() {
        if (specialListView != null) {
            // Position 0 is the header, so this shows the banner and columns again.
            specialListView.setSelection(0);
        }
    }

    /**
     * 设置当前位置并加载数据
     *
     * @param specialId  专辑 id
     * @param isReLoaded 是否重新加载
     */
    public void setSpecialAndLoad(int specialId, boolean isReLoaded) {
        // With no data and no reload, the specials are requested. With data, the chosen special is
        // moved to the top. A reload with no data only stores the id.
        this.specialId = specialId;
        if (!isReLoaded && allSpecials.size() < 1) { // 没有数据时根据 id 重新请求数据
            requestSpecials();
        } else if (allSpecials.size() > 0) { // 置顶当前选择的专辑
            moveCurrentToTop();
        }
    }

    /**
     * 1.绑定界面元素 2 绑定点击事件
     *
     * @param rootView
     */
    protected void initViews(View rootView) {
        super.initView(rootView);
        initIUpdateViewManager();
        loadState = 0;
        specialId = getArguments().getInt("spId");
        // 更新回调的 key
        updateKey = "AppCatSpecials" + catId;
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.ttg_top_main, null);
        bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.ttg_bottom_main, null);
        bottomTitleView = (TextView) bottomView.findViewById(R.id.tv_bottom_title);
        columnsGrid = (GridView) headView.findViewById(R.id.gv_columns);
        spaceView = (TextView) headView.findViewById(R.id.tv_space);

        bannerPager = (ViewPager) headView.findViewById(R.id.vp_img);
        scrollLayout = (FrameLayout) headView.findViewById(R.id.fy_scroll);
        // When getScreenWidth returns -1, the layout is left as it is. Otherwise the banner is
        // screen-wide and one third as tall; for example, 1080 px wide gives 360 px.
        int width = CommonUtils.getScreenWidth();
        if (width != -1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollLayout.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width / 3;
            scrollLayout.setLayoutParams(layoutParams);
        }
        // title of listview
        LinearLayout headLayout = (LinearLayout) headView.findViewById(R.id.ly_list_title);
        // The list title row is shown only for catId 1.
        if (catId != 1) {
            headLayout.setVisibility(View.GONE);
        }
        listTitleView = (TextView) headView.findViewById(R.id.tv_list_title);

        specialListView = (PullableListView) rootView.findViewById(R.id.lv_session);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ttg_refresh_view);
        iconLayout = (LinearLayout) rootView.findViewById(R.id.ttg_ly_icon);

        numLayout = (RelativeLayout) rootView.findViewById(R.id.rl_num);
        netLayout = (RelativeLayout) rootView.findViewById(R.id.rl_net);
        numView = (TextView) rootView.findViewById(R.id.tv_num);

        sumNumView = (TextView) rootView.findViewById(R.id.tv_sum_num);
        backTopView = (TextView) rootView.findViewById(R.id.ttg_icon_back_top);
        promptLayout = (RelativeLayout) rootView.findViewById(R.id.rl_prompt);
        netBadLayout = (RelativeLayout) rootView.findViewById(R.id.ly_net_bad);
        scrollLayout.setVisibility(View.GONE);
        columnsGrid.setVisibility(View.GONE);
        spaceView.setVisibility(View.GONE);

        // Header and footer are added before setAdapter, which older ListView versions require.
        // The footer stays hidden until loadNextPage runs out of pages.
        specialListView.addHeaderView(headView);
        specialListView.addFooterView(bottomView);
        bottomView.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Pull-up is disabled; pages are added through loadNextPage instead.
        specialListView.setCanPullUp(false);
        // Adapter with no items, so the list has one before data arrives; loadNextPage and
        // moveCurrentToTop reuse it.
        if (specialAdapter == null) {
            specialAdapter = new SpecialAdapter(getActivity(), null, catId, this);
            specialListView.setAdapter(specialAdapter);
        }
        boolean isOpenAct = getArguments().getBoolean("isOpenAct");
        // Under source "WNL" and outside the activity page, the back-to-top icon and footer title
        // get extra bottom margins from dimension resources.
        if (TtgSDK.sSource.equals("WNL") && !isOpenAct) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iconLayout.getLayoutParams();
            params.bottomMargin = (int) getResources().getDimension(R.dimen.ttg_wnl_backup_top);
            iconLayout.setLayoutParams(params);
            LinearLayout.LayoutParams params_b = (LinearLayout.LayoutParams) bottomTitleView.getLayoutParams();
            params_b.bottomMargin = (int) getResources().getDimension(R.dimen.ttg_wnl_main_bottom);
            bottomTitleView.setLayoutParams(params_b);
        }
        bindListeners(rootView);
    }

    /**
     * 加载数据
     */
    protected void loadData() {
        // The banner lists are created here, before any response arrives, because buildBanner
        // clears and fills bannerSpecials without a null check.
        bannerImages = new ArrayList<>();
        bannerSpecials = new ArrayList<>();
        Gson gson = new Gson();
        // System config cached as JSON under "sysConfigInfo" is turned into a string map. A
        // missing or empty map triggers a fetch whose callback is TabParamsCallback.
        JsonObject object = PrefsStore.getObject("sysConfigInfo", JsonObject.class);
        TypeToken<Map<String, String>> typeToken = new StringMapTypeToken(this);
        Map<String, String> otherInformation = gson.fromJson(object, typeToken.getType());
        if (otherInformation != null && otherInformation.size() > 0) {
            applyOtherInfo(otherInformation);
        } else { // 本地没有配置时请求系统配置
            TrackingUtil.fetchOtherInformation(new TabParamsCallback(this));
        }
        // Registered before the request is sent, so the response has a listener under updateKey.
        registerMainUpdate();
        requestSpecials(); // 请求专辑分类的数据
    }

    /**
     * 请求专辑的数据
     */
    protected void requestSpecials() {
        // A pending delayed refresh is dropped first so it does not fire after this explicit
        // request.
        HandlerUtils.removeTask(refreshHandler, refreshTask);
        if (showLoading) {
            mView.findViewById(R.id.ttg_ly_loading).setVisibility(View.VISIBLE);
        }
        // 请求专辑类别的信息
        ApiService mApiService = RetrofitUtil.getInstance().create(ApiService.class);
        // The call is kept so onDestroyView can cancel it.
        mainInfoCall = mApiService.getCatSpecials(1, TtgSDK.sDeviceid);
        ApiRequests.enqueueMainInfo(mIUpdateViewManager, mainInfoCall, updateKey);
    }

    /**
     * 恢复自动滚动
     */
    public void resumeAutoScroll() {
        // Auto-scroll resumes only while the banner is visible, with its first step after 4000 ms.
        if ((scrollLayout != null) && (scrollLayout.getVisibility() == View.VISIBLE)) {
            HandlerUtils.postTask(scrollHandler, autoScrollTask, 4000);
        }
    }

    /**
     * 暂停自动滚动和定时刷新
     */
    public void pauseAutoScroll() {
        // Stops both the banner scroll and any scheduled data refresh.
        HandlerUtils.removeTask(scrollHandler, autoScrollTask);
        HandlerUtils.removeTask(refreshHandler, refreshTask);
    }


    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Visibility comes from the shared static sClickFlag. The loadState -1 check limits setup
        // to one run, since initViews sets it to 0.
        isVisible = sClickFlag;
        if (mView != null && loadState == -1 && isVisible) {
            initViews(mView);
            loadData();
        }
    }

    /**
     * 加载布局到view中，以及方法的初始化
     */
    @Override
    public View newView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated; catId is reread
        // from the arguments each time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.ttg_fragment_main, container, false);
        }
        catId = getArguments().getInt("catsId");
        return mView;
    }

    /**
     * 应用资源初始化实际的操作
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration can set isVisible, which the setup check below then uses.
        registerIfVisible();
        if (mView != null && isAdded() && loadState == -1 && isVisible) {
            initViews(mView);
            loadData();
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back-to-top jumps to row 0, the header.
        if (id == R.id.ttg_icon_back_top) {
            specialListView.setSelection(0);
        } else if (id == R.id.tv_fush) {
            // The refresh button shows the loading layout, updates network visibility and requests
            // again.
            showLoading = true;
            updateNetState();
            requestSpecials();
        } else if (id == R.id.ly_net_bad) {
            showLoading = true;
            // The bad-network layout also sends a global "getCatsList" notice with no data before
            // requesting.
            IUpdateViewManager.getInstance().notifyIUpdateView("getCatsList", null);
            requestSpecials();
        }

    }


    /**
     * 销毁时停止任务、注销回调并回收 view（view 在页面重建时复用，见 newView）
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks are stopped before the view tree is recycled, so no banner step or refresh stays
        // queued.
        pauseAutoScroll();
        if (mView != null) {
            recycleView(mView);
        }
        // Unregisters the same keys used at registration; "onload" is removed for any catId 1 tab.
        if (!CommonUtils.isEmpty(updateKey) && mIUpdateViewManager != null) {
            mIUpdateViewManager.unRegistIUpdateView(updateKey);
        }
        if (catId == 1) {
            IUpdateViewManager.getInstance().unRegistIUpdateView("onload");
        }
    }

    /**
     * 取消请求
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the in-flight request once the view is gone; clearing the field skips a second
        // cancel.
        if (mainInfoCall != null) {
            mainInfoCall.cancel();
            mainInfoCall = null;
        }
    }

    /**
     * 暂停状态下不滚动
     */
    @Override
    public void onPause() {
        super.onPause();
        // Only the banner scroll stops here; unlike pauseAutoScroll, a scheduled refresh stays
        // queued.
        HandlerUtils.removeTask(scrollHandler, autoScrollTask);
    }

    /**
     * 恢复自动滚动
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resuming waits until scheduleRefresh has set loadState to 1.
        if (loadState == 1) {
            resumeAutoScroll();
        }
    }

    /**
     * 不可见时隐藏加载布局并暂停任务，可见时恢复滚动
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only after loadState reaches 1. A hidden tab hides the loading layout and stops
        // both tasks; a shown tab resumes the banner.
        if (!isVisibleToUser && loadState == 1) {
            if (mView != null) {
                mView.findViewById(R.id.ttg_ly_loading).setVisibility(View.GONE);
            }
            pauseAutoScroll();
        } else if (isVisibleToUser && loadState == 1) {
            resumeAutoScroll();
        }
    }
}
