/*
 * Lets the user edit and publish a Weibo status built from a ShareInfoEntity passed in the intent,
 * optionally with a link and an image. onCreate fills the editor, picks the length limit and loads
 * the stored OAuth token. It then fetches the user's screen name, or starts authorization when no
 * uid is stored. A text watcher keeps a remaining-character counter that onClick parses to enforce
 * the limit. Sending picks one of three API endpoints by the image path, all going through
 * sendRequest, and this activity's own RequestListener callbacks set ShareHelper.shareStatus from
 * 0 at send time to 1 or -1.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.weibo.WeiboShareHelper;
import cn.j.guang.weibo.WeiboTokenStore;
import cn.j.guang.entity.ShareInfoEntity;
import cn.zendador.ui.util.DialogUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShareActivity extends BaseTabActivity implements View.OnClickListener, RequestListener {

    /**
     * 发布的文本内容
     */
    private EditText contentEdit;
    private ImageView cancelBtn;
    private TextView sendBtn;
    private ImageView shareImageView;
    private LinearLayout progressLayout;
    private TextView inputNumText;
    private TextView changeUserText;
    private TextView userNameText;
    private ShareInfoEntity shareInfo;

    /**
     * users/show fetches the account name, update posts text only, upload sends a local bitmap,
     * and upload_url_text sends an image given by an http URL.
     */
    private final String userShowUrl = "https://api.weibo.com/2/users/show.json";
    private final String statusUpdateUrl = "https://api.weibo.com/2/statuses/update.json";
    private final String uploadPicUrl = "https://upload.api.weibo.com/2/statuses/upload.json";
    private final String uploadUrlTextUrl = "https://upload.api.weibo.com/2/statuses/upload_url_text.json";

    private String shareUrl;
    private String shareImagePath;
    private Oauth2AccessToken accessToken;
    /**
     * Character limit for the typed text; it drops to 80 when a share link will be appended.
     */
    int maxLength = 140;
    /**
     * Records whether the prefilled text was empty, which allows sending blank text on a share
     * without a link.
     */
    private boolean contentEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weiboshare);
        contentEdit = (EditText) findViewById(R.id.sharecontent);

        cancelBtn = (ImageView) findViewById(R.id.cancelshare);
        sendBtn = (TextView) findViewById(R.id.sendshare);
        sendBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        shareImageView = (ImageView) findViewById(R.id.shareimage);

        progressLayout = (LinearLayout) findViewById(R.id.sendprogress);
        inputNumText = (TextView) findViewById(R.id.inputnum);

        changeUserText = (TextView) findViewById(R.id.changeuser);
        changeUserText.setOnClickListener(this);

        userNameText = (TextView) findViewById(R.id.username);
        contentEdit.addTextChangedListener(new TextWatcher() {

            // Holds the latest text from onTextChanged for afterTextChanged to measure.
            private CharSequence in;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                in = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading spaces are stripped first, then leading newlines, and both are counted.
                // For example, "  hi" gives trimCount 2, so with a limit of 140 the counter reads
                // 140 - (4 - 2) = 138. A space that follows a leading newline counts as text.
                String string = in.toString();
                int trimCount = 0;
                while (string.startsWith(" ")) {
                    string = string.replaceFirst(" ", "");
                    trimCount++;

                }
                while (string.startsWith("\n")) {
                    string = string.replaceFirst("\n", "");
                    trimCount++;

                }

                // Over the limit the counter goes negative and turns orange; onClick refuses to
                // send while the counter is negative.
                if (in.length() - trimCount > maxLength) {
                    inputNumText.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    inputNumText.setTextColor(getResources().getColor(R.color.grey_txt));
                }


                inputNumText.setText(String.valueOf(maxLength - (in.length() - trimCount)));

            }
        });

        shareInfo = (ShareInfoEntity) getIntent().getSerializableExtra("weiboinfo");
        if (shareInfo == null) {
            DialogUtil.showToast(getString(R.string.paramserror));
            finish();
            return;
        }
        shareUrl = shareInfo.shareUrl;
        if (!TextUtils.isEmpty(shareUrl)) {
            // The link is appended after the text when sending, so the typed text gets a smaller
            // budget.
            maxLength = 80;
        }
        String content = "";
        // Weibo-specific copy takes priority over the general share description when present.
        if (TextUtils.isEmpty(nullToEmpty(shareInfo.weiboCopywriter))) {
            content = nullToEmpty(shareInfo.shareDesc);
        } else {
            content = nullToEmpty(shareInfo.weiboCopywriter);
        }

        if (maxLength == 140 && TextUtils.isEmpty(content)) {
            content = "";
        }

        contentEmpty = TextUtils.isEmpty(content);

        // Setting the text runs the watcher, which fills in the counter that onClick later parses.
        contentEdit.setText(content);
        contentEdit.setSelection(content.length());

        shareImagePath = shareInfo.shareImage;
        if (!TextUtils.isEmpty(shareImagePath)) {

            if (shareImagePath.startsWith("http")) {
                ImageLoader.getInstance().displayImage(shareInfo.shareImage, shareImageView);

            } else {

                shareImageView.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://" + shareInfo.shareImage));
            }

        }

        // The token has to be loaded before any request, because sendRequest drops requests
        // without one.
        accessToken = WeiboTokenStore.loadToken(this);
        loadUserName(accessToken.getUid());

    }

    /**
     * Starts at 0 and becomes -1 after the first failed user lookup. It is never reset, so only
     * one automatic retry happens per activity.
     */
    private int retryCount = 0;

    /**
     * An empty uid starts authorization instead of a lookup. Otherwise the token is reloaded
     * first, so a lookup after re-authorization uses the new token.
     */
    public void loadUserName(final String userId) {
        if (TextUtils.isEmpty(userId)) {
            WeiboShareHelper.authorize(this);
        } else {
            accessToken = WeiboTokenStore.loadToken(this);
            userNameText.setText(getString(R.string.loadusername));

            requestUserInfo(Long.parseLong(userId), new RequestListener() {

                @Override
                public void onComplete(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a response carrying a name updates the label; malformed JSON is
                        // just printed.
                        if (jsonObject != null && jsonObject.has("name")) {
                            userNameText.setText(jsonObject.getString("name"));
                            userNameText.setTextColor(getResources().getColor(R.color.white_normal));
                            changeUserText.setText(getString(R.string.changeuser));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException arg0) {
                    // The first failure retries once without showing anything; a second failure
                    // shows the failure text and relabels the change-user control as retry.
                    if (retryCount == 0) {
                        retryCount = -1;
                        loadUserName(userId);
                    } else {
                        userNameText.setText(getString(R.string.loadusernamefaild));
                        userNameText.setTextColor(getResources().getColor(R.color.grey_sep));
                        changeUserText.setText(getString(R.string.retry));
                    }
                }
            });
        }

    }


    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        if (v == cancelBtn) {
            finish();
        } else if (v == sendBtn) {


            String placeHolder = "";

            // Text that is blank after trimming leading spaces and newlines is allowed when a link
            // is shared or when the prefill was empty. Otherwise a toast asks for text and nothing
            // is sent.
            if (TextUtils.isEmpty(trimLeadingBlank(contentEdit.getText().toString()))) {
                if (maxLength == 80) {
                    if (TextUtils.isEmpty(shareUrl)) {
                        placeHolder = "";
                    }
                } else {
                    if (contentEmpty) {
                        placeHolder = "";
                    } else {
                        DialogUtil.showToast(getString(R.string.saysth));
                        return;
                    }


                }


            }


            // Parses the counter set by the text watcher; a negative value means the text exceeds
            // maxLength.
            if (Integer.parseInt(inputNumText.getText().toString()) < 0) {
                DialogUtil.showToast(getString(R.string.sharemax, maxLength));
            } else {
                // Progress shows and the button stays disabled until onComplete or
                // onWeiboException re-enables it.
                progressLayout.setVisibility(View.VISIBLE);
                sendBtn.setClickable(false);
                ShareHelper.shareStatus = 0;

                if (TextUtils.isEmpty(shareImagePath)) {
                    // The posted status is the typed text, a space, and the link, which is empty
                    // when absent.
                    postStatus(placeHolder + contentEdit.getText().toString() + " " + nullToEmpty(shareUrl), null, null, this);
                } else {
                    if (shareImagePath.startsWith("http")) {
                        postStatusWithImageUrl(placeHolder + contentEdit.getText().toString() + " " + nullToEmpty(shareUrl), shareImagePath, null, null, null, this);
                    } else {
                        Bitmap bmp = BitmapFactory.decodeFile(shareImagePath);
                        postStatusWithImage(placeHolder + contentEdit.getText().toString() + " " + nullToEmpty(shareUrl), bmp, null, null, this);
                    }

                }


            }

        } else if (v == changeUserText) {
            if ("".equals(changeUserText.getText().toString())) {
                loadUserName(accessToken.getUid());
            } else {
                WeiboShareHelper.authorize(this);
            }


        }
    }


    /**
     * 根据用户 ID 获取用户信息
     *
     * @param uid      用户ID
     * @param listener 异步请求回调接口
     */
    public void requestUserInfo(long uid, RequestListener listener) {
        com.sina.weibo.sdk.net.WeiboParameters params = new com.sina.weibo.sdk.net.WeiboParameters();
        params.put("uid", uid);

        sendRequest(userShowUrl, params, "GET", listener);

    }


    /**
     * 发布一条微博信息
     *
     * @param content  要发布的微博文本内容
     * @param lat      纬度
     * @param _long    经度
     * @param listener 异步请求回调接口
     */
    public void postStatus(String content, String lat, String _long, RequestListener listener) {

        com.sina.weibo.sdk.net.WeiboParameters params = buildStatusParams(content, lat, _long);
        sendRequest(statusUpdateUrl, params, "POST", listener);
    }

    /**
     * 发布一条带图片的微博信息
     *
     * @param content  要发布的微博文本内容
     * @param bitmap   要发布的图片
     * @param lat      纬度
     * @param _long    经度
     * @param listener 异步请求回调接口
     */
    public void postStatusWithImage(String content, Bitmap bitmap, String lat, String _long, RequestListener listener) {
        com.sina.weibo.sdk.net.WeiboParameters params = buildStatusParams(content, lat, _long);
        params.put("", bitmap);
        sendRequest(uploadPicUrl, params, "POST", listener);
    }

    /**
     * 发布一条带图片的微博信息
     *
     * @param content  要发布的微博文本内容
     * @param url      图片的URL地址
     * @param pic_id   附加参数
     * @param lat      纬度
     * @param _long    经度
     * @param listener 异步请求回调接口
     */
    public void postStatusWithImageUrl(String content, String url, String pic_id, String lat, String _long, RequestListener listener) {
        com.sina.weibo.sdk.net.WeiboParameters params = buildStatusParams(content, lat, _long);
        params.put("url", url);
        params.put("", pic_id);
        sendRequest(uploadUrlTextUrl, params, "POST", listener);
    }

    // 组拼公用参数
    private com.sina.weibo.sdk.net.WeiboParameters buildStatusParams(String content, String lat, String _long) {
        com.sina.weibo.sdk.net.WeiboParameters params = new com.sina.weibo.sdk.net.WeiboParameters();
        params.put("status", content);
        // Coordinates are added only when given; every caller here passes null, so only the status
        // is sent.
        if (!TextUtils.isEmpty(_long)) {
            params.put("long", _long);
        }

        if (!TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
        }

        return params;
    }

    // 附加访问令牌并发送请求
    protected void sendRequest(final String url, final com.sina.weibo.sdk.net.WeiboParameters params, final String httpMethod,
                               final RequestListener listener) {
        // If the token, URL, parameters, method or listener is missing, this returns without a
        // request and without calling the listener.
        if (accessToken == null || TextUtils.isEmpty(url) || params == null || TextUtils.isEmpty(httpMethod) || null == listener) {
            return;
        }

        /**设置访问令牌*/
        params.put("access_token", accessToken.getToken());

        /**微博网络请求对象*/
        com.sina.weibo.sdk.net.AsyncWeiboRunner.request(url, params, httpMethod, listener);

    }

    @Override
    public void onComplete(String response) {
        sendBtn.setClickable(true);
        DialogUtil.showToast(getString(R.string.sharesuccess));
        progressLayout.setVisibility(View.GONE);
        finish();
        ShareHelper.shareStatus = 1;
    }

    @Override
    public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException arg0) {
        // Connection and host-lookup failures, recognized from the text of the cause, get a
        // network message; other failures are reported from the server's error JSON.
        if (arg0.getCause() != null && (arg0.getCause().toString().contains("HttpHostConnectException")
                || arg0.getCause().toString().contains("UnknownHostException"))) {
            DialogUtil.showToast(getString(R.string.sharefailed, getString(R.string.netlinkerror)));
        } else {
            showShareError(arg0.getMessage());
        }

        progressLayout.setVisibility(View.GONE);
        sendBtn.setClickable(true);
        ShareHelper.shareStatus = -1;
    }

    private void showShareError(String errorMessage) {
        try {
            // Shows the error field when the message is JSON with that key. A non-JSON message
            // shows the parse exception's message instead, and JSON without the field shows
            // nothing.
            JSONObject jsonObject = new JSONObject(errorMessage);
            if (jsonObject != null && jsonObject.has("error")) {
                DialogUtil.showToast(getString(R.string.sharefailed, jsonObject.getString("error")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogUtil.showToast(getString(R.string.sharefailed, e.getMessage()));
        }
    }

    public String nullToEmpty(String string) {
        // Maps both null and empty to the empty string, so callers can concatenate or call methods
        // without a null check.
        return TextUtils.isEmpty(string) ? "" : string;
    }

    public String trimLeadingBlank(String string) {

        string = nullToEmpty(string);
        // Uses the same order as the counter, all leading spaces and then all leading newlines; "
        // \n x" returns " x".
        while (string.startsWith(" ")) {
            string = string.replaceFirst(" ", "");

        }
        while (string.startsWith("\n")) {
            string = string.replaceFirst("\n", "");

        }
        return string;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Hands the authorization result to the pending SSO handler and then drops it; any
            // exception is caught and printed.
            WeiboShareHelper.getSsoHandler(this).authorizeCallBack(requestCode, resultCode, data);
            WeiboShareHelper.clearSsoHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also drops the SSO handler when the screen goes away without an authorization result.
        WeiboShareHelper.clearSsoHandler();
    }


}
