/*
 * Builds a tabbed category screen: a tab strip bound to a view pager whose pages come from a
 * category list, first from a JSON copy cached in PrefsStore and then from a network request whose
 * handlers are registered on an update-view manager under string keys. The category and special
 * ids are static, so they are shared by every instance and can be set by setParams, the hosting
 * activity's intent, or onNewIntent. They decide which tab is selected and which special item the
 * current page scrolls to. Title icons and click actions depend on the SDK source string and the
 * showBackup argument, and a notice image is shown through Glide unless its URL matches the one
 * saved when the user dismissed it.
 */
package cn.jalranix.sdk.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.activity.FootprintListActivity;
import cn.jalranix.sdk.activity.TtgMainActivity;
import cn.jalranix.sdk.activity.TtgMineActivity;
import cn.jalranix.sdk.adapter.TabViewPageAdapter;
import cn.jalranix.sdk.android.TtgConfig;
import cn.jalranix.sdk.android.TtgSDK;
import cn.jalranix.sdk.net.ApiRequests;
import cn.jalranix.sdk.pojo.AppCats;
import cn.jalranix.sdk.storage.PrefsStore;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.NavigationHelper;
import cn.jalranix.sdk.util.TrackingUtil;
import cn.jalranix.sdk.view.CustomViewPager;
import cn.jalranix.sdk.view.IUpdateViewManager;
import cn.jalranix.sdk.view.PagerSlidingTabStrip;
import cn.jalranix.sdk.view.StatusBarTinter;
import cn.jalranix.sdk.view.UpdateView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页频道容器fragment
 */
public class TtgMainFragment extends BaseFragment implements
        View.OnClickListener {
    private static final String TAG = TtgMainFragment.class.getSimpleName();


    /**
     * Key for the MainCatsCountUpdater registered on the global manager; it is registered only
     * between onResume and onPause.
     */
    public static final String GET_CATS_LIST = "getCatsList";

    /**
     * Key for the MainUrlViewUpdater registration, which has the same resume-to-pause lifetime.
     */
    public static final String TZJX = "skipJX";

    /**
     * 频道主tag
     */
    public static final String CATSID = "catsid";

    /**
     * 是否在header里面显示返回
     */
    public static final String SHOWBACKUP = "showBackup";

    public CustomViewPager mViewPage;
    /**
     * The same list object is handed to the adapter and then refilled in place by setAppCats.
     */
    List<AppCats> mAppCatsList = new ArrayList<>();
    private PagerSlidingTabStrip mTabStrip;
    private TabViewPageAdapter mTabViewPageAdapter;
    /**
     * A value of 1 means no explicit category, and setAppCats skips the tab lookup for it.
     */
    static int mCatsId = 1;
    /**
     * A value of 0 means no special item to scroll to; onPause resets it to 0.
     */
    static int mSpecialId = 0;
    /**
     * Not a tab index: it is reset to 0 when a selection happens while the pager is on item 0, and
     * counts up otherwise. setSpecialTop treats any non-zero value as being off the first tab.
     */
    public int mPosition = 0;
    private boolean misUppTitleIcon;
    private boolean mIsShowBackup;

    String mNoticeImgUrl;
    ImageView mIvTtgNoticeImg;
    LinearLayout mLyTtgNoticeImg;

    /**
     * The flag is read back from the arguments in initView, so instances must be created here for
     * that read to find a bundle.
     */
    public static TtgMainFragment newInstance(boolean showBackup) {
        Bundle args = new Bundle();
        TtgMainFragment fragment = new TtgMainFragment();
        args.putBoolean(SHOWBACKUP, showBackup);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Because both fields are static, this affects the next instance too; initView uses these
     * values only as defaults for missing intent extras.
     */
    public static void setParams(int pageId, int specialId) {
        mCatsId = pageId;
        mSpecialId = specialId;
    }

    /**
     * Missing extras keep the current values. For example, with mCatsId 1 and an intent carrying
     * catsid 5, mCatsId becomes 5 and the tab whose id is 5 is selected; a special id of 0
     * triggers no scroll.
     */
    public void onNewIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        int pageId = intent.getIntExtra(CATSID, mCatsId);
        int specialId = intent.getIntExtra("spId", mSpecialId);

        if (mCatsId != pageId) {
            mCatsId = pageId;
            getCatsPostion();
        }

        if (specialId != 0) {
            mSpecialId = specialId;
            setSpecialTop();
        }

    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        // The view is inflated once per fragment instance and returned again on later calls.
        if (mView == null) {
            mView = inflater.inflate(R.layout.ttg_fragment_tablayout, container, false);
        }

        return mView;
    }

    @Override
    public void initData() {

        // Cached categories are applied before the request so tabs appear at once. Handlers are
        // registered before the requests are sent so the responses have a receiver. mTabStrip is
        // assigned in initView, which must run before this method.
        super.initData();

        initIUpdateViewManager();

        getCacheAppCats();

        registAppCats();

        registNoticeImg();

        ApiRequests.requestAppCats(mIUpdateViewManager);
        ApiRequests.requestMainAd(mIUpdateViewManager);

        mTabStrip.setOnPageSelectedLister(new PagerSlidingTabStrip.CategorySelectListener() {
            @Override
            public void onSelected() {
                if (mViewPage != null && mViewPage.getCurrentItem() == 0) {
                    mPosition = 0;
                } else {
                    mPosition ++;
                }
            }
        });
    }

    /**
     * Nothing happens if the cache is empty; Gson can return null, for example for the JSON
     * literal null, and that result is ignored.
     */
    private void getCacheAppCats() {
        String appCats = PrefsStore.getString2("AppCats");
        if (!CommonUtils.isEmpty(appCats)) {
            List<AppCats> cats = new Gson().fromJson(appCats, new TypeToken<List<AppCats>>() {
            }.getType());
            if (cats != null) {
                setAppCats(cats);
            }
        }
    }


    private void registAppCats() {
        UpdateView view = new UpdateView("appCats", new AppCatsUpdateView(this));
        mIUpdateViewManager.registIUpdateView(view);
    }

    private void registNoticeImg() {
        UpdateView view = new UpdateView("noticeImage",
                new NoticeImageUpdateView(this));
        mIUpdateViewManager.registIUpdateView(view);
    }

    /**
     * Only the two keys on mIUpdateViewManager are removed here; the global-manager keys are
     * removed in onPause.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIUpdateViewManager != null) {
            mIUpdateViewManager.unRegistIUpdateView("appCats");
            mIUpdateViewManager.unRegistIUpdateView("noticeImage");
        }
    }

    @Override
    public void initView(View view) {

        super.initView(view);

        TrackingUtil.fetchOtherInformation();

        // WNL, MEIXIN, BAISI
        misUppTitleIcon = TtgSDK.sSource.equals("WNL")
                || TtgSDK.sSource.equals("MEIXIN")
                || TtgSDK.sSource.equals("BAISI");
        // Requires the arguments bundle set by newInstance.
        mIsShowBackup = getArguments().getBoolean(SHOWBACKUP);
        // Intent extras override the static values, and any extra that is missing keeps the value
        // from setParams.
        mCatsId = getActivity().getIntent().getIntExtra(CATSID, mCatsId);
        mSpecialId = getActivity().getIntent().getIntExtra("spId", mSpecialId);
        if (!TtgSDK.sSource.equals("QLDS") || mIsShowBackup) {
            setClickFlag(true);
        }
        // In the branch without the title icons, the right title icon is visible only when the
        // back button is shown.
        int flag = View.VISIBLE;
        if (mIsShowBackup) {
            StatusBarTinter.setStatusBarColor(getActivity(),
                    TtgConfig.sTitleColor);
        } else {
            bsStatusBarBg(view);
            flag = View.GONE;
        }

        if (TtgMainActivity.sIsActShow) {
            TrackingUtil.trackEvent(getActivity(), "CATE", mCatsId);
            TrackingUtil.trackEvent(getActivity(), "TTG", true, String.valueOf(TtgConfig.sPid));
        }

        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.ttg_cats_tab);

        mViewPage = (CustomViewPager) view.findViewById(R.id.ttg_viewPage_fragment);

        // With the title icons, the right icon opens the cart. The mine entry is either a separate
        // text view, when the back button is shown, or reuses the back button slot, which
        // backupOperate then redirects.
        if (misUppTitleIcon) {
            setBarTitle(view, TtgConfig.sTitle, getString(R.string.ttg_icon_into_cart), View.VISIBLE);
            mTttTvRightIcon.setTextSize(30);
            if (mIsShowBackup) {
                TextView tvMine = (TextView) view.findViewById(R.id.ttg_tv_mine_icon);
                tvMine.setText(getString(R.string.ttg_icon_into_mine));
                tvMine.setVisibility(View.VISIBLE);
                tvMine.setOnClickListener(this);
                tvMine.setTextSize(25);
            } else {
                mTtgTvBackup.setText(getString(R.string.ttg_icon_into_mine));
                mTtgTvBackup.setTextSize(25);
            }

        } else {
            // Without the title icons, floating mine and cart buttons are used instead.
            LinearLayout mineFloat = (LinearLayout) view.findViewById(R.id.ttg_ly_mine_float);
            view.findViewById(R.id.iv_ttg_mine).setOnClickListener(this);
            view.findViewById(R.id.iv_ttg_cart).setOnClickListener(this);
            // 控制显示隐藏
            mineFloat.setVisibility(View.VISIBLE);
            setBarTitle(view, TtgConfig.sTitle, getString(R.string.ttg_icon_footprint), flag);
        }

        mIvTtgNoticeImg = (ImageView) view.findViewById(R.id.iv_ttg_notice_img);
        mLyTtgNoticeImg = (LinearLayout) view.findViewById(R.id.ly_ttg_notice_img);
        mLyTtgNoticeImg.setOnClickListener(this);
        mIvTtgNoticeImg.setOnClickListener(this);

    }

    /**
     * The image loads only if the URL is non-empty, differs from the stored dismissed URL and the
     * fragment is attached, which Glide.with(this) needs. For example, if "notice_img" already
     * holds the current URL, nothing loads.
     */
    final void showNoticeImg() {

        String noticeImg = PrefsStore.getString2("notice_img");

        if (CommonUtils.isEmpty(mNoticeImgUrl)) return;

        if (!mNoticeImgUrl.equals(noticeImg) && isAdded()) {
            loadNoticeImg(mNoticeImgUrl);
        }

    }

    private void loadNoticeImg(String url) {
        // getScreenWidth returning -1 falls back to 720; the bitmap target is square, width by
        // width.
        int width = CommonUtils.getScreenWidth() == -1 ? 720 : CommonUtils.getScreenWidth();
        Glide.with(this).load(url).asBitmap().centerCrop()
                .into(new NoticeImageTarget(this, width, width));
    }

    /**
     * The position is captured before the pager jumps to item 0. For example, with mPosition 3 the
     * pager moves to item 0 and the callback is told false; with mPosition 0 it is told true.
     * Without a callback, the adapter scrolls itself.
     */
    final void setSpecialTop() {
        if (mTabViewPageAdapter != null) {
            int position = mPosition;
            if (mPosition != 0) {
                if (mViewPage != null) mViewPage.setCurrentItem(0);
            }
            if (mTabViewPageAdapter.tabCallback != null) {
                mTabViewPageAdapter.tabCallback.scrollToSpecial(mSpecialId, position == 0);
            } else {
                mTabViewPageAdapter.scrollToSpecial(mSpecialId);
            }
        }
    }

    /**
     * A linear search where the first matching id wins; with no match the current tab stays.
     * mViewPage must already be set.
     */
    final void getCatsPostion() {
        for (int i = 0; i < mAppCatsList.size(); i++) {
            if (mAppCatsList.get(i).getId() == mCatsId) {
                mViewPage.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * An empty input clears the list and returns before the adapter or tab strip is touched.
     */
    final void setAppCats(List<AppCats> appCatsList) {

        if (mAppCatsList.size() > 0) {
            mAppCatsList.clear();
        }

        mAppCatsList.addAll(appCatsList);

        if (mAppCatsList == null || mAppCatsList.size() <= 0) return;

        if (mTabViewPageAdapter == null) {
            // The child fragment manager is preferred because the pages are nested fragments.
            FragmentManager manager = getChildFragmentManager() == null ? getActivity().getSupportFragmentManager() :
                    getChildFragmentManager();
            mTabViewPageAdapter = new TabViewPageAdapter(manager, mAppCatsList, mSpecialId);
            mViewPage.setAdapter(mTabViewPageAdapter);
        } else {
            mTabViewPageAdapter.updateData(mAppCatsList);
        }

        // The tab strip is rebound on each call so it picks up the new category titles.
        mTabStrip.setViewPager(mViewPage);

        if (TtgSDK.sSource.equals("WNL")) {
            mTabViewPageAdapter.setShowBackup(mIsShowBackup);
        }

        // With the default id 1, the pager stays on its current item.
        if (mCatsId != 1) {
            getCatsPostion();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // A GONE layout means the notice was dismissed or not shown yet; showNoticeImg then loads
        // it only if the URL changed.
        if (mLyTtgNoticeImg != null && mLyTtgNoticeImg.getVisibility() == View.GONE) {
            showNoticeImg();
        }

        UpdateView view = new UpdateView(TZJX, new MainUrlViewUpdater(this));
        IUpdateViewManager.getInstance().registIUpdateView(view);
        setCatsList();
    }

    private void setCatsList() {
        UpdateView view = new UpdateView(GET_CATS_LIST, new MainCatsCountUpdater(this));
        IUpdateViewManager.getInstance().registIUpdateView(view);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The special id is used once; resetting it here stops a later instance from reusing it as
        // its default.
        mSpecialId = 0;
        IUpdateViewManager.getInstance().unRegistIUpdateView(TZJX);
        IUpdateViewManager.getInstance().unRegistIUpdateView(GET_CATS_LIST);

    }

    @Override
    protected void titleRightOperate() {
        super.titleRightOperate();
        // The right icon is the cart in the title-icon layout and the footprint list otherwise.
        if (misUppTitleIcon) {
            NavigationHelper.openTaobaoH5Plain(getActivity(), null, 2);
        } else {
            startActivity(new Intent(getActivity(), FootprintListActivity.class));
        }
    }

    /**
     * 返回
     */
    @Override
    protected void backupOperate() {
        // In the title-icon layout without the back button, the back slot shows the mine icon, so
        // it opens the mine screen instead of going back.
        if (misUppTitleIcon && !mIsShowBackup) {
            startActivity(new Intent(getActivity(), TtgMineActivity.class));
        } else {
            super.backupOperate();
        }
    }

    @Override
    protected void titleTopOperate() {
        super.titleTopOperate();
        // Forwards the title tap to the current page's callback, if the adapter has one.
        if (mTabViewPageAdapter != null && mTabViewPageAdapter.tabCallback != null) {
            mTabViewPageAdapter.tabCallback.onTitleTop();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_ttg_cart) {
            NavigationHelper.openTaobaoH5Plain(getActivity(), null, 2);
        } else if (id == R.id.iv_ttg_mine || id == R.id.ttg_tv_mine_icon) {
            startActivity(new Intent(getActivity(), TtgMineActivity.class));
        } else if (id == R.id.iv_ttg_notice_img || id == R.id.ly_ttg_notice_img) {
            // Saving the dismissed URL makes showNoticeImg skip this same image on later resumes.
            if (mLyTtgNoticeImg != null) mLyTtgNoticeImg.setVisibility(View.GONE);
            PrefsStore.putString2("notice_img", mNoticeImgUrl);
        }
    }

    /**
     * 恢复透明态使用
     */
    private void bsStatusBarBg(View view) {

        // Runs only for the "BAISI" source, and only when no back button is shown. On Lollipop and
        // later, the status bar is made translucent and a view colored with the title color fills
        // its space; on older versions that view is hidden.
        if (!TtgSDK.sSource.equals("BAISI")) return;

        LinearLayout titleStatus = (LinearLayout) view.findViewById(R.id.ttg_title_bs_status);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            titleStatus.setVisibility(View.VISIBLE);
            titleStatus.setBackgroundColor(TtgConfig.sTitleColor);
        } else {
            titleStatus.setVisibility(View.GONE);
        }

    }

}
