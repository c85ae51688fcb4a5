/*
 * Drives the "my shopping" screen: Taobao authorization status, an unread-feedback badge, and rows
 * that open orders, cart, history and feedback. The unread count is requested through ApiRequests
 * with mIUpdateViewManager, on which a view is registered under "countUnFeedback". That view is
 * registered and the count loaded once in initData, and unregistered in onDestroy. onResume
 * refreshes the authorization labels each time and reloads the count only after the feedback page
 * has been opened while unread items existed. Authorization results from Taobao come back through
 * onActivityResult and authCallback.
 */
package cn.jalranix.sdk.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.activity.FeedBackActivity;
import cn.jalranix.sdk.activity.FootprintListActivity;
import cn.jalranix.sdk.android.TtgSDK;
import cn.jalranix.sdk.net.ApiRequests;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.LogUtil;
import cn.jalranix.sdk.util.LoginHelper;
import cn.jalranix.sdk.util.NavigationHelper;
import cn.jalranix.sdk.util.PopupHelper;
import cn.jalranix.sdk.util.ResultCallback;
import cn.jalranix.sdk.util.ToastUtil;
import cn.jalranix.sdk.view.BadgeView;
import cn.jalranix.sdk.view.UpdateView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;

import java.util.Objects;

/**
 * 描述:我的fragment
 */

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = MineFragment.class.getSimpleName();
    /**
     * Set once the feedback row is tapped; onResume uses it to decide whether to re-query the
     * unread count.
     */
    private boolean feedbackOpened = false;

    TextView taobaoAccountText;
    TextView loginMarkText;

    BadgeView msgBadge;

    /**
     * Checked in onResume; a value of 0 skips the reload.
     */
    int unFeedbackCount;

    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void registerUnFeedbackView() {
        mIUpdateViewManager.registIUpdateView(new UpdateView("countUnFeedback", new MineUnreadFeedbackView(this)));
    }

    final void loadUnFeedbackCount() {
        // The count is requested by device id; the "countUnFeedback" view must already be
        // registered for initData's call order to hold.
        ApiRequests.requestUnreadFeedbackCount(mIUpdateViewManager, CommonUtils.getDeviceId(getActivity()));
    }
    private void refreshAuthStatus() {
        // 刷新已授权tb账号
        if (LoginHelper.isLoggedIn()) {//tb授权
            taobaoAccountText.setText("淘宝账号已授权");
            loginMarkText.setText("取消授权");
        } else {
            taobaoAccountText.setText("淘宝账号未授权");
            loginMarkText.setText("去授权");
            // When not authorized, any visible unread badge is hidden as well.
            if (msgBadge.isShown())
                msgBadge.hide();
        }
    }

    @Override
    public void initData() {
        super.initData();
        registerUnFeedbackView();
        // Registration precedes the request so the registered view exists when loading starts.
        loadUnFeedbackCount();
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        setBarTitle(contentView, "我的购物", null, 0);
        initIUpdateViewManager();
        taobaoAccountText = (TextView) contentView.findViewById(R.id.tv_ttg_taobao_login);
        loginMarkText = (TextView) contentView.findViewById(R.id.tv_ttg_login_mark);
        TextView msgView = (TextView) contentView.findViewById(R.id.tv_msg_ponit);
        // The badge is attached to the message view, not created in the layout, and is styled
        // here.
        msgBadge = new BadgeView(getActivity(), msgView);
        msgBadge.setGravity(Gravity.CENTER);//显示的内容居中显示
        msgBadge.setTextColor(Color.WHITE);
        msgBadge.setTextSize(12);
        msgBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);//表示红点显示的位置
        msgBadge.setBadgeBackgroundColor(Color.RED);
        contentView.findViewById(R.id.rl_order).setOnClickListener(this);
        contentView.findViewById(R.id.rl_my_cart).setOnClickListener(this);
        contentView.findViewById(R.id.rl_footprint).setOnClickListener(this);
        contentView.findViewById(R.id.rl_feedback).setOnClickListener(this);
        contentView.findViewById(R.id.rl_login).setOnClickListener(this);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.ttg_fragment_ttg_qlds_mine, container, false);
        }
        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);//淘宝授权回调.
        // Passing the result to CallbackContext lets the Taobao authorization flow finish its
        // login callback.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_order) {//订单
            // The order and cart rows open the same Taobao H5 helper with different numeric codes
            // (3 and 2).
            NavigationHelper.openTaobaoH5Plain(getActivity(), null, 3);
        } else if (id == R.id.rl_my_cart) {
            NavigationHelper.openTaobaoH5Plain(getActivity(), null, 2);
        } else if (id == R.id.rl_footprint) {
            startActivity(new Intent(getActivity(), FootprintListActivity.class));
        } else if (id == R.id.rl_feedback) {
            // Tapping feedback clears the badge at once and marks feedbackOpened so the count is
            // reloaded on return.
            if (msgBadge.isShown())
                msgBadge.hide();
            feedbackOpened = true;
            startActivity(new Intent(getActivity(), FeedBackActivity.class));
        } else if (id == R.id.rl_login) {//登录
            // Both authorize and cancel require a network; offline, only the net_prompt toast is
            // shown.
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                if (TtgSDK.isDebug) {
                    Log.d(TAG, "判断是TB否授权过");
                    LogUtil.getInstance().writeLog("通过 checkTaobaoLogin 方法判断TB是否授权过：flag =  " + LoginHelper.isLoggedIn() + " \n");
                }
                // Already authorized means the tap offers to revoke through a confirm popup backed
                // by MineCountdownTask; otherwise login starts with authCallback.
                if (LoginHelper.isLoggedIn()) {
                    PopupHelper.show(getActivity(), R.layout.ttg_pop_dialog, "提示", "您是否取消淘宝账号授权？", "确定", "取消",
                            new MineCountdownTask(this, Objects.requireNonNull(new PopupHelper())));
                } else {
                    LoginHelper.login(getActivity(), authCallback);
                }
            } else {
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.net_prompt));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the Alibaba trade SDK along with this fragment.
        AlibcTradeSDK.destory();
        if (mIUpdateViewManager != null)
            mIUpdateViewManager.unRegistIUpdateView("countUnFeedback");//反馈数量监听
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the labels reflect an authorization change made on another
        // screen.
        refreshAuthStatus();
        if (unFeedbackCount > 0 && feedbackOpened)//无未反馈数量，或用户未点开反馈页则不刷新
            loadUnFeedbackCount();
    }

    /**
     * Built at construction, so it is ready before any login click.
     */
    ResultCallback authCallback = new MineAuthStateListener(this);
}
