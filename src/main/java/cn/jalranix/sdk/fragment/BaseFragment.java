/*
 * Base fragment that subclasses extend to get a shared lifecycle, a configurable title bar, a
 * progress dialog and lazy loading. onCreateView calls the overridable newView, then
 * onActivityCreated runs initView before initData, and only when a view exists. setBarTitle styles
 * the toolbar from the static TtgConfig values and routes back, title, right-icon and toolbar
 * clicks to one shared listener. The progress dialog is built directly, but it is shown and
 * dismissed through messages posted to a Handler that is bound to this fragment.
 */
package cn.jalranix.sdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.android.TtgConfig;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.LoadingDialog;
import cn.jalranix.sdk.util.LogUtil;
import cn.jalranix.sdk.util.ToastUtil;
import cn.jalranix.sdk.view.IUpdateViewManager;

import com.bumptech.glide.Glide;

/**
 * Describe : 模块外观的基类
 */

public class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    protected RelativeLayout mRyToolBar;
    protected TextView mTvBarTitle;
    protected TextView mTttTvRightIcon;
    protected TextView mTtgTvBackup;
    protected IUpdateViewManager mIUpdateViewManager;
    protected ToastUtil mToastUtil;
    protected LoadingDialog mProgressDialog;
    protected View mView;
    /**
     * Receives the F_SHOW_DIALOG and F_DISSMIS_DIALOG messages, so showing and dismissing the
     * dialog goes through this handler's queue rather than happening inline.
     */
    private Handler mFatherHandler = new BaseProgressHandler(this);
    protected static final int F_DISSMIS_DIALOG = 0;
    protected static final int F_SHOW_DIALOG = 1;
    protected boolean isVisible = false;
    protected LogUtil logUtil = LogUtil.getInstance();
    /**
     * Static, so every fragment instance in the process reads and writes the same flag.
     */
    protected static boolean sClickFlag = false;
    /**
     * One listener instance serves the back button, the title, the right icon and the whole
     * toolbar, so it must tell them apart by the clicked view.
     */
    protected View.OnClickListener mTitleListener = new BaseClickListener(BaseFragment.this);

    public static void setClickFlag(boolean clickFlag) {
        sClickFlag = clickFlag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mToastUtil = new ToastUtil();
        // initView runs before initData because subclasses read fields in initData that initView
        // assigns, such as the list view in FeedbackFragment.
        if (mView != null && isAdded()) {
            initView(mView);
            initData();
        }
    }

    protected void initData() {
    }

    protected void initView(View view) {

    }

    /**
     * 初始化view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The return value of newView is ignored and mView is returned. A subclass must therefore
        // assign mView inside newView. If inflation throws, the error is logged and mView,
        // possibly null, is returned.
        try {
            newView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            Log.e("TTG", "inflater view fail", e);
        }
        return mView;
    }

    protected View newView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        return mView;
    }


    /**
     * dissmiss渐变对话框
     */
    protected void dissmisDialog() {
        mFatherHandler.sendEmptyMessage(F_DISSMIS_DIALOG);
    }

    /**
     * 调用按标题的返回键
     */
    protected void backupOperate() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void initIUpdateViewManager() {
        mIUpdateViewManager = new IUpdateViewManager();
    }

    /**
     * 标题栏右边图标操作
     */
    protected void titleRightOperate() {
    }

    /**
     * 标题栏回到顶部
     */
    protected void titleTopOperate() {

    }

    protected void setBarTitle(View view, String title, String rightIconStr, int type) {
        // The toolbar must sit inside a LinearLayout, because its layout params are cast to
        // LinearLayout.LayoutParams below. sTitleHeight is in dp and is applied only when it is
        // non-zero.
        mRyToolBar = (RelativeLayout) view.findViewById(R.id.ttg_tb_bar);
        mRyToolBar.setBackgroundColor(TtgConfig.sTitleColor);
        if (TtgConfig.sTitleHeight != 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRyToolBar.getLayoutParams();
            layoutParams.height = CommonUtils.dpToPx(getActivity(), TtgConfig.sTitleHeight);
            mRyToolBar.setLayoutParams(layoutParams);
        }
        mTvBarTitle = (TextView) view.findViewById(R.id.ttg_tv_title);
        mTtgTvBackup = (TextView) view.findViewById(R.id.ttg_tv_backup);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvBarTitle.getLayoutParams();
        // A centred title ignores the back button. Otherwise the title is placed to the right of
        // the back button with a 12dp gap.
        if (TtgConfig.sIsTitleCenter) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, mTtgTvBackup.getId());
            layoutParams.leftMargin = CommonUtils.dpToPx(getActivity(), 12.0F);
        }
        mTvBarTitle.setLayoutParams(layoutParams);

        if (TtgConfig.sTitleType != null) {
            mTvBarTitle.setTypeface(TtgConfig.sTitleType);
        }

        if (TtgConfig.sTitleSize != 0) {
            mTvBarTitle.setTextSize(TtgConfig.sTitleSize);
        }
        // Types 4 and 8 hide the back button. Any other value, including the 0 that
        // FeedbackFragment passes, shows it and wires the click listener.
        if (type == 4
                || type == 8) {// 标题
            mTtgTvBackup.setVisibility(View.GONE);
        } else {
            mTtgTvBackup.setVisibility(View.VISIBLE);
            mTtgTvBackup.setOnClickListener(mTitleListener);
            // A non-centred title sits beside the back button, so it also takes clicks.
            if (!TtgConfig.sIsTitleCenter) {
                mTvBarTitle.setOnClickListener(mTitleListener);
            }
        }
        mTvBarTitle.setText(title);
        // A null rightIconStr leaves the right icon untouched and without a listener.
        if (rightIconStr != null) {// 右图标
            mTttTvRightIcon = (TextView) view.findViewById(R.id.ttg_tv_right_icon);
            mTttTvRightIcon.setText(rightIconStr);
            mTttTvRightIcon.setVisibility(View.VISIBLE);
            mTttTvRightIcon.setOnClickListener(mTitleListener);
        }
        mRyToolBar.setOnClickListener(mTitleListener);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the configured title colour each time the fragment is shown again, so a colour
        // that changed while it was hidden takes effect.
        if (mRyToolBar != null && !hidden) {
            mRyToolBar.setBackgroundColor(TtgConfig.sTitleColor);
        }
    }

    protected void showDialog() {
        showDialog("正在处理...");
    }

    protected void showDialog(String text) {
        // Skips showing when the activity is gone or finishing. A new LoadingDialog replaces any
        // earlier one on each call.
        if (getActivity() != null && !getActivity().isFinishing()) {
            mProgressDialog = new LoadingDialog(getActivity(), text);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mFatherHandler.sendEmptyMessage(F_SHOW_DIALOG);
            mProgressDialog.setOnCancelListener(new ProgressCancelListener(BaseFragment.this));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Glide requests tied to this fragment pause in onPause and resume here.
        Glide.with(this).resumeRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view and dialog references once the fragment is destroyed.
        mView = null;
        mProgressDialog = null;
    }

    /**
     * 懒加载
     */
    protected void lazyLoad() {
    }

    /**
     * ViewPager 的 onPause
     */
    protected void onInvisible() {

    }

    /**
     * ViewPager 的 onResume
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after the superclass stores it, then records it in isVisible. A true
        // hint triggers onVisible, which calls lazyLoad by default.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }
}
