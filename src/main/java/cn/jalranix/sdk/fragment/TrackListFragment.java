/*
 * Shows the items of one special in a pull-to-refresh list, with an optional countdown to its end.
 * initView reads the id and title from the activity intent and registers a result view under
 * KEY_ITEMS. initData shows the progress dialog and sends the request, whose result goes to that
 * registered view. startCountdown replaces any running timer, and onDestroy cancels it and
 * unregisters the key.
 */
package cn.jalranix.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.adapter.ItemPairAdapter;
import cn.jalranix.sdk.net.ApiRequests;
import cn.jalranix.sdk.util.DateUtil;
import cn.jalranix.sdk.util.TickTimer;
import cn.jalranix.sdk.view.UpdateView;
import cn.jalranix.sdk.view.pullview.PullToRefreshLayout;
import cn.jalranix.sdk.view.pullview.PullableListView;

/**
 * 专辑商品列表：按启动时的 productId 取专辑商品，两个一行；专辑有倒计时时显示剩余时间
 */
public class TrackListFragment extends BaseFragment {

    /**
     * Links the request's results to the registered update view; the same key is used to register
     * and to unregister.
     */
    private static final String KEY_ITEMS = "getSpecialItems";

    /** 专辑 id（intent 的 productId） */
    int sessionId;
    ItemPairAdapter adapter;
    PullToRefreshLayout refreshLayout;
    PullableListView listView;
    /** 加载失败时显示的加载布局 */
    View loadingView;
    /** 倒计时布局 */
    View countdownLayout;
    /** 价格布局，没有倒计时时显示 */
    View priceLayout;
    /** 倒计时文字 */
    TextView countDownView;
    TickTimer countDownTimer;
    /** 正在下拉刷新 */
    boolean refreshing;
    /** 还没有显示过数据 */
    boolean showLoading = true;
    boolean countdownRunning;
    /** 页面在时倒计时才继续 */
    boolean timerEnabled;

    public static TrackListFragment newInstance() {
        return new TrackListFragment();
    }

    @Override
    protected View newView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused on later calls instead of being inflated
        // again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.ttg_fragment_tracklist_layout, container, false);
        }
        return mView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        initIUpdateViewManager();
        // A missing extra gives id 0.
        sessionId = getActivity().getIntent().getIntExtra("productId", 0);
        setBarTitle(view, getActivity().getIntent().getStringExtra("title"), null, 0);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        listView = (PullableListView) view.findViewById(R.id.pull_grid);
        loadingView = view.findViewById(R.id.ttg_ly_loading);
        countdownLayout = view.findViewById(R.id.ly_time);
        priceLayout = view.findViewById(R.id.ly_info);
        countDownView = (TextView) view.findViewById(R.id.tv_end_time);
        refreshLayout.setOnRefreshListener(new TrackListRefreshListener(this));
        mIUpdateViewManager.registIUpdateView(new UpdateView(KEY_ITEMS, new TrackItemsView(this)));
    }

    @Override
    protected void initData() {
        super.initData();
        showDialog();
        requestTrackList();
    }

    /**
     * 请求专辑商品，结果由 TrackItemsView 处理
     */
    void requestTrackList() {
        ApiRequests.requestSpecialItems(mIUpdateViewManager, sessionId, null);
    }

    /**
     * 从服务器时间倒数到下线时间（格式 yyyy-MM-dd HH:mm:ss），每秒更新
     */
    void startCountdown(String serverTime, String offlineTime) {
        // Cancelling first means only one timer ticks when the countdown is restarted.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        long millisLeft = DateUtil.timeDifference(serverTime, offlineTime, null);
        timerEnabled = true;
        countDownView.setVisibility(View.VISIBLE);
        // Ticks every 1000 ms until millisLeft runs out.
        countDownTimer = new TrackListCountDownTimer(this, millisLeft, 1000).start();
    }

    /**
     * 显示剩余时间，如 "剩余 2天 03:04:05"
     */
    void showCountDown(long millisLeft) {
        // Example: 183,845,000 ms is 183,845 s, which is 2 days (172,800 s) plus 11,045 s, that is
        // 3 h, 4 min and 5 s.
        long seconds = millisLeft / 1000;
        long days = seconds / 86400;
        String time = String.format("%02d:%02d:%02d", (seconds % 86400) / 3600, (seconds % 3600) / 60, seconds % 60);
        // Under one day, the day part is left out.
        countDownView.setText(days > 0 ? "剩余 " + days + "天 " + time : "剩余 " + time);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the timer is no longer treated as active once the page is destroyed.
        timerEnabled = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (mIUpdateViewManager != null) {
            // Stops request results for KEY_ITEMS from reaching this destroyed fragment.
            mIUpdateViewManager.unRegistIUpdateView(KEY_ITEMS);
        }
    }
}
