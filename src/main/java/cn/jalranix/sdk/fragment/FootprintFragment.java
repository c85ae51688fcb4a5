/*
 * Shows the user's browsing history ("footprints") as a pull-to-refresh list with load-more, and
 * swaps between the list and a no-network panel depending on connectivity. Two update views are
 * registered on mIUpdateViewManager, under the keys "footprint" and "deletefootprint", and are
 * unregistered in onDestroy. That same manager is passed to ApiRequests.requestMyPath, so list
 * loads and clear-all both go through it. The refresh, "network bad" and retry clicks reset
 * pageIndex to 0 before reloading. Clearing all history is guarded by a network check and a
 * non-empty adapter, then confirmed in a popup.
 */
package cn.jalranix.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.adapter.SessionAdapter;
import cn.jalranix.sdk.net.ApiRequests;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.PopupHelper;
import cn.jalranix.sdk.util.ToastUtil;
import cn.jalranix.sdk.util.TrackingUtil;
import cn.jalranix.sdk.view.UpdateView;
import cn.jalranix.sdk.view.pullview.AutoPullToRefreshLayout;
import cn.jalranix.sdk.view.pullview.AutoPullableListView;
import cn.jalranix.sdk.view.pullview.OnLoadListener;
import cn.jalranix.sdk.view.pullview.OnRefreshListener;

import java.util.Objects;

/**
 * 描述:我的足迹
 */

public class FootprintFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = FootprintFragment.class.getSimpleName();
    AutoPullableListView footprintList;
    AutoPullToRefreshLayout pullRefreshLayout;
    TextView numText;
    TextView sumNumText;
    TextView backTopIcon;
    public LinearLayout llAction;
    RelativeLayout numLayout;
    LinearLayout noNetLayout;
    LinearLayout noDataLayout;
    private TextView refreshText;
    private TextView goText;
    RelativeLayout netBadLayout;

    String keyword;
    /**
     * Sent as the page size of every history request.
     */
    private int pageSize = 10;
    /**
     * Starts at -1 and is set to 0 by the click handlers before a fresh load.
     */
    int pageIndex = -1;
    int totalCount;
    int lastVisibleItem;
    int lastItem;
    boolean hasMore;

    SessionAdapter adapter;

    /**
     * When true, loadFootprints shows a loading dialog before requesting, and both reload click
     * paths set it back to true.
     */
    boolean showLoading = true;

    /**
     * All three listeners are built with this fragment at construction, so they exist before
     * initView attaches them.
     */
    private AbsListView.OnScrollListener scrollListener = new FootprintScrollListener(this);

    private OnLoadListener loadListener = new FootprintLoadListener(this);

    private OnRefreshListener refreshListener = new FootprintRefreshListener(this);

    public static FootprintFragment newInstance() {
        Bundle args = new Bundle();
        FootprintFragment fragment = new FootprintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The request carries the device id, the keyword (null from both click paths) and pageSize;
     * pageIndex is not part of the call.
     */
    void loadFootprints(String keyword) {
        if (showLoading) showDialog();
        ApiRequests.requestMyPath(mIUpdateViewManager, CommonUtils.getDeviceId(getActivity()), keyword, pageSize);
    }

    /**
     * 切换无网络
     */
    private void toggleNoNetView(boolean flag) {
        // A true flag means the network is available, so the no-network panel is hidden and the
        // list is shown; false does the reverse.
        if (flag) {
            noNetLayout.setVisibility(View.GONE);
            pullRefreshLayout.setVisibility(View.VISIBLE);
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
            pullRefreshLayout.setVisibility(View.GONE);
        }
    }

    private void registerFootprintView() {
        // The key "footprint" must match the one removed in onDestroy, or the view stays
        // registered after the fragment is gone.
        mIUpdateViewManager.registIUpdateView(new UpdateView("footprint", new FootprintDataView(this)));
    }

    private void registerDeleteFootprintView() {
        mIUpdateViewManager.registIUpdateView(new UpdateView("deletefootprint", new FootprintDeleteView(this)));
    }

    @Override
    public void initData() {
        super.initData();
        // Only the delete view is registered here; the list view is registered later in initView,
        // after initIUpdateViewManager has run.
        registerDeleteFootprintView();
    }

    @Override
    public void initView(View contentView) {
        super.initView(contentView);
        // Must run before registerFootprintView below, which uses mIUpdateViewManager.
        initIUpdateViewManager();
        TrackingUtil.trackEvent(getActivity(), "FP");
        setBarTitle(contentView, "我的足迹", getString(R.string.ttg_icon_del), 0);
        // The right title icon may be absent, so it is resized only when present.
        if (mTttTvRightIcon != null)
            mTttTvRightIcon.setTextSize(30);
        footprintList = (AutoPullableListView) contentView.findViewById(R.id.lv_footprint);
        pullRefreshLayout = (AutoPullToRefreshLayout) contentView.findViewById(R.id.auto_pull_footprint);
        numText = (TextView) contentView.findViewById(R.id.tv_num);
        sumNumText = (TextView) contentView.findViewById(R.id.tv_sum_num);
        backTopIcon = (TextView) contentView.findViewById(R.id.ttg_icon_back_top);
        llAction = (LinearLayout) contentView.findViewById(R.id.ttg_ly_icon);
        numLayout = (RelativeLayout) contentView.findViewById(R.id.rl_num);
        noNetLayout = (LinearLayout) contentView.findViewById(R.id.ly_no_net);
        noDataLayout = (LinearLayout) contentView.findViewById(R.id.ly_no_data);
        refreshText = (TextView) contentView.findViewById(R.id.tv_fush);
        goText = (TextView) contentView.findViewById(R.id.tv_footprint_go);
        netBadLayout = (RelativeLayout) contentView.findViewById(R.id.ly_net_bad);
        registerFootprintView();
        footprintList.setOnLoadListener(loadListener);
        pullRefreshLayout.setOnRefreshListener(refreshListener);
        footprintList.setOnScrollListener(scrollListener);
        // Connectivity is checked once at setup; later changes are picked up only through the
        // refresh click.
        boolean flag = CommonUtils.isNetworkAvailable(getActivity());
        toggleNoNetView(flag);
        refreshText.setOnClickListener(this);
        netBadLayout.setOnClickListener(this);
        goText.setOnClickListener(this);
        backTopIcon.setOnClickListener(this);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in mView, so repeated calls reuse the same hierarchy instead
        // of inflating again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.ttg_footprint_layout, container, false);
        }
        return mView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_fush) {//刷新
            showLoading = true;
            // Connectivity is re-checked here, and a load is requested only if the network is up;
            // otherwise the no-network panel stays visible.
            boolean flag = CommonUtils.isNetworkAvailable(getActivity());
            toggleNoNetView(flag);
            if (flag) {
                pageIndex = 0;
                loadFootprints(null);
            }
        } else if (id == R.id.ly_net_bad) {//网络不好
            // Unlike the refresh button, this path reloads without checking connectivity first.
            showLoading = true;
            pageIndex = 0;
            loadFootprints(null);
        } else if (id == R.id.tv_footprint_go) {//去购物
            // Finishing the host activity returns the user to the previous screen to continue
            // shopping.
            getActivity().finish();
        } else if (id == R.id.ttg_icon_back_top) {
            footprintList.setSelection(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIUpdateViewManager != null) {
            mIUpdateViewManager.unRegistIUpdateView("footprint");
            mIUpdateViewManager.unRegistIUpdateView("deletefootprint");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-enables pull-down on the list each time the fragment becomes visible.
        footprintList.setPullDownFlag(true);
    }

    @Override
    protected void titleRightOperate() {
        super.titleRightOperate();
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), getResources().getString(R.string.net_prompt));
            return;
        }
        // A null adapter means nothing has loaded yet, and it is treated the same as an empty
        // list: a toast is shown and no popup.
        if (adapter == null || adapter.getCount() <= 0) {
            ToastUtil.showToast(getActivity(), "您当前还没有浏览记录");
            return;
        }
        // The confirm action is handed to a FootprintSyncTask built with this fragment and a new
        // PopupHelper.
        PopupHelper.show(getActivity(), R.layout.ttg_pop_dialog_left, "提示", "确认清空全部浏览记录？", "清空", "取消",
                new FootprintSyncTask(this, Objects.requireNonNull(new PopupHelper())));
    }

    @Override
    protected void titleTopOperate() {
        super.titleTopOperate();
        // Guards against a tap on the title before initView has bound the list.
        if (footprintList != null)
            footprintList.setSelection(0);
    }
}
