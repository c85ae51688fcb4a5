/*
 * Feedback screen where the user picks a type, writes content and contact details, and submits
 * them. Server replies arrive through three UpdateView entries registered under the keys
 * "feedbackType", "sendFeedback" and "getFeedback". Those entries are registered in initData and
 * unregistered in onDestroy. The update manager must exist before registration, so initView
 * creates it and BaseFragment runs initView first. Choosing a type opens DialogFeedbackFragment,
 * and the chosen type comes back through a listener.
 */
package cn.jalranix.sdk.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.adapter.FeedbackAdapter;
import cn.jalranix.sdk.android.TtgSDK;
import cn.jalranix.sdk.net.ApiRequests;
import cn.jalranix.sdk.net.RetrofitUtil;
import cn.jalranix.sdk.pojo.Feedback;
import cn.jalranix.sdk.pojo.FeedbackType;
import cn.jalranix.sdk.pojo.service.ApiService;
import cn.jalranix.sdk.storage.PrefsStore;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.ToastUtil;
import cn.jalranix.sdk.view.UpdateView;
import cn.jalranix.sdk.view.pullview.AutoPullableListView;
import cn.jalranix.sdk.view.pullview.OnLoadListener;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener, OnLoadListener {

    private static final String TAG = FeedbackFragment.class.getSimpleName();
    AutoPullableListView listView;
    private RelativeLayout typeLayout;
    TextView typeText;
    EditText contentEdit;
    EditText contactEdit;
    TextView commitText;
    FeedbackAdapter feedbackAdapter;
    FeedbackType selectedType;

    private String pusherId;
    private String deviceInfo;

    List<FeedbackType> feedbackTypes = new ArrayList<>();
    List<Feedback> feedbackList = new ArrayList<>();
    /**
     * Page number passed to requestFeedback when the list asks for more. It starts at 1.
     */
    int page = 1;
    /**
     * Set when the user taps the type row before any types have loaded.
     */
    boolean pendingTypeClick = false;
    private LinkedHashMap<String, Object> feedbackParams;
    private DialogFeedbackFragment typeDialog;

    public FeedbackFragment() {

    }

    public static FeedbackFragment newInstance() {
        Bundle args = new Bundle();
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadFeedbackTypes() {
        showDialog();
        ApiRequests.requestFeedbackType(mIUpdateViewManager);
    }

    private void registerFeedbackTypeView() {
        UpdateView mUpdateView = new UpdateView("feedbackType",
                                                new FeedbackTypesUpdater(this));
        mIUpdateViewManager.registIUpdateView(mUpdateView);
    }

    private void submitFeedback() {
        // The map is reused between submissions, and each submit overwrites the same five keys.
        if (feedbackParams == null) {
            feedbackParams = new LinkedHashMap<>();
        }
        feedbackParams.put("content", contentEdit.getText()
                .toString());
        feedbackParams.put("pusher", pusherId);
        // selectedType starts as an empty FeedbackType from initData, so its id is whatever that
        // default holds until a type is chosen.
        feedbackParams.put("type", selectedType.getId());
        feedbackParams.put("model", deviceInfo);
        feedbackParams.put("contact", contactEdit
                .getText().toString());
        // The commit button is disabled while a request is in flight, which blocks a second
        // submit.
        commitText.setEnabled(false);
        showDialog();
        ApiRequests.sendFeedback2(mIUpdateViewManager,
                feedbackParams);
    }

    private void registerSendFeedbackView() {
        UpdateView mUpdateView = new UpdateView("sendFeedback",
                                                new FeedbackSubmitUpdater(this));
        mIUpdateViewManager.registIUpdateView(mUpdateView);
    }

    private void registerGetFeedbackView() {
        UpdateView mUpdateView = new UpdateView("getFeedback",
                                                new FeedbackListUpdater(this));
        mIUpdateViewManager.registIUpdateView(mUpdateView);
    }

    final void loadAllFeedback() {
        LinkedHashMap<String, Object> queryParams = new LinkedHashMap<>();
        queryParams.put("pusher", pusherId);
        // Uses the Retrofit ApiService directly instead of ApiRequests. The reply goes to
        // FeedbackRequestCallback.
        ApiService service = RetrofitUtil.getInstance().create(ApiService.class);
        service.readAll(queryParams).enqueue(new FeedbackRequestCallback(this));
    }

    final void showTypeDialog() {
        // The dialog is built once and keeps the list object it was given at that time. The
        // listener is set again after every show.
        if (typeDialog == null) {
            typeDialog = new DialogFeedbackFragment(feedbackTypes);
            typeDialog.setCancelable(true);
        }
        typeDialog.show(getActivity().getFragmentManager(), "feedbackFragment");
        typeDialog.setCallBackListener(new FeedbackTypeSelectListener(this));
    }

    private void validateAndSubmit() {
        // Checks run in this order, and only the first failure is shown. A type must be chosen,
        // and the content must not be empty once spaces are removed. When pusherId is empty or
        // "0", a contact is required. A contact may have at most 64 characters, so 65 is rejected.
        if (TextUtils.isEmpty(typeText.getText())) {
            ToastUtil.showToast(getActivity(), "请选择要反馈的问题类型");
        } else if (TextUtils.isEmpty(contentEdit.getText())
                || CommonUtils.isEmpty(contentEdit.getText().toString().replace(" ", "").trim())) {
            ToastUtil.showToast(getActivity(), "请填写反馈反馈内容");
        } else if ((CommonUtils.isEmpty(pusherId) || pusherId.equals("0"))
                && TextUtils.isEmpty(contactEdit.getText())) {
            ToastUtil.showToast(getActivity(),
                    "因为应用权限被禁用，您的反馈我们将无法回复给您，请您留下联系方式，方便我们回复您！");
            contactEdit.requestFocus();
        } else if (!TextUtils.isEmpty(contactEdit.getText())
                && (contactEdit.getText().toString().length() > 64)) {
            ToastUtil.showToast(getActivity(), "您的联系方式输入太长，请把字数控制在64个以内！");
        } else {
            submitFeedback();
        }
    }

    @Override
    public void onLoadMore(AutoPullableListView view) {
        ApiRequests.requestFeedback(mIUpdateViewManager, page, pusherId);
    }

    @Override
    public void initData() {
        super.initData();
        // Builds one readable device description that is sent as the "model" field with each
        // submission.
        deviceInfo = "手机型号: " + Build.MODEL +
                     ",SDK版本:" + Build.VERSION.SDK +
                     ",系统版本:" + Build.VERSION.RELEASE +
                     ",来源：" + TtgSDK.sSource +
                     ",appVersionCode:" + CommonUtils.getAppVersionCode(getActivity());
        pusherId = CommonUtils.getPusherId(getActivity());
        feedbackTypes = new ArrayList<>();
        selectedType = new FeedbackType();
        registerFeedbackTypeView();
        registerSendFeedbackView();
        registerGetFeedbackView();
        // The network request starts first, and then any cached JSON under "feedback" replaces
        // feedbackTypes at once. The cached list can therefore be used before the reply arrives.
        loadFeedbackTypes();
        String feedbackTypeCache = PrefsStore.getString2("feedback");
        if (!CommonUtils.isEmpty(feedbackTypeCache)) {
            Gson gson = new Gson();
            Type type = new FeedbackTypeListTypeToken(this).getType();
            feedbackTypes = gson.fromJson(feedbackTypeCache, type);
        }
        // Enables loading more at the bottom, which calls onLoadMore. Pull-down is turned off in
        // initView.
        listView.setmIsLoadFlag(true);
        listView.setOnLoadListener(this);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Type 0 keeps the back button visible.
        setBarTitle(view, "购物反馈", null, 0);
        // Creates the manager before initData registers views on it.
        initIUpdateViewManager();
        listView = (AutoPullableListView) view
                .findViewById(R.id.lv_feedback);
        typeLayout = (RelativeLayout) view
                .findViewById(R.id.rl_feedback_type);
        typeText = (TextView) view
                .findViewById(R.id.tv_feedback_type);
        contentEdit = (EditText) view
                .findViewById(R.id.edit_feedback);
        contactEdit = (EditText) view
                .findViewById(R.id.edit_contact);
        commitText = (TextView) view
                .findViewById(R.id.tv_commit);
        listView.setPullDownFlag(false);
        typeLayout.setOnClickListener(this);
        commitText.setOnClickListener(this);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Inflates only once, and later calls reuse the same view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.ttg_fragment_feedback,
                                     container, false);
        }
        return mView;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_feedback_type) {
            // With no types loaded yet, the tap is remembered and the types are fetched again
            // instead of opening an empty dialog.
            if (feedbackTypes == null ||
                feedbackTypes.size() < 1) {
                pendingTypeClick = true;
                loadFeedbackTypes();
            } else {
                showTypeDialog();
            }
        } else if (id == R.id.tv_commit) {
            // Without a network connection, the fields are not checked and a prompt is shown.
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                validateAndSubmit();
            } else {
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.net_prompt));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same three keys that initData registered. The check skips this when
        // initView never ran.
        if (mIUpdateViewManager != null) {
            mIUpdateViewManager.unRegistIUpdateView("feedbackType");
            mIUpdateViewManager.unRegistIUpdateView("sendFeedback");
            mIUpdateViewManager.unRegistIUpdateView("getFeedback");
        }
    }


}
