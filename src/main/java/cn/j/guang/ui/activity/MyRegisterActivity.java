/*
 * Registers an account from a username and two password fields, or signs in with QQ, WeChat or
 * Weibo through SocialLoginHelper. QQ and Weibo report back through handler: the message's what
 * holds the platform type and obj holds a user sign, which linkPlatform posts to the matching
 * platformLinkIn endpoint. Both a successful registration and a successful link save the account
 * in UserAccountStore and finish with RESULT_OK. The extra "redirect_to_edit" tells the caller to
 * open profile editing; it is always sent after registration, and after a link only when the user
 * status is "0".
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.SocialLoginHelper;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.net.PostParamsJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.zendador.ui.util.LogUtil;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.library.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyRegisterActivity extends BaseFooterActivity implements OnClickListener {

    private EditText usernameEdit;

    private EditText pwdEdit;

    private EditText pwdConfirmEdit;

    private Button qqLoginButton;

    private Button wxLoginButton;

    private Button sinaLoginButton;

    private Button loginButton;

    private Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_register);
    }

    @Override
    protected void initData() {
        setTitleText("\u6ce8\u518c");
        setTitleLeftClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        qqLoginButton = (Button) findViewById(R.id.btn_my_login_loginfromqq);
        wxLoginButton = (Button) findViewById(R.id.btn_my_login_loginfromwx);
        sinaLoginButton = (Button) findViewById(R.id.btn_my_login_loginfromsina);
        loginButton = (Button) findViewById(R.id.btn_my_login_login);
        registerButton = (Button) findViewById(R.id.btn_my_login_register);
        pwdEdit = (EditText) findViewById(R.id.edt_my_login_pwd);
        usernameEdit = (EditText) findViewById(R.id.edt_my_login_username);
        pwdConfirmEdit = (EditText) findViewById(R.id.edt_my_login_pwd2);
    }

    @Override
    protected void initListeners() {
        qqLoginButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        sinaLoginButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_my_login_loginfromqq:
            // Only the QQ and Weibo logins receive handler; the WeChat call gets no handler here,
            // so its result never reaches linkPlatform.
            SocialLoginHelper.login(this, null, null, handler);
            break;
        case R.id.btn_my_login_loginfromwx:
            SocialLoginHelper.loginWeixin(this, null, null);
            break;
        case R.id.btn_my_login_loginfromsina:
            SocialLoginHelper.loginWeibo(this, null, null, handler);
            break;
        case R.id.btn_my_login_login:
            // Finishing without setResult returns RESULT_CANCELED to the caller.
            finish();
            break;
        case R.id.btn_my_login_register:
            register();
            break;
        default:
            break;

        }
    }

    /**
     * Emptiness is checked before the password match, and every field is trimmed first. For
     * example, "ab " and "ab" count as equal, and a password of only spaces is rejected as empty.
     */
    public void register() {
        final String username = usernameEdit.getText().toString().trim();
        final String pwd = pwdEdit.getText().toString().trim();
        String pwdConfirm = pwdConfirmEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdConfirm)) {
            Toast.makeText(this, "\u60a8\u7684\u8f93\u5165\u6709\u8bef\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
        } else {
            if (!pwd.equals(pwdConfirm)) {
                Toast.makeText(this, "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
            } else {
                String url = String.format("%s/api/accountAdd", DailyNew.SERVER);

                Map<String, String> params = new HashMap<String, String>();
                params.put("jcnappid", PrefsUtil.getString("Member-miei", ""));
                params.put("jcnuserid", PrefsUtil.getString("Member-jcnuserid", ""));
                // The username goes out as userSign and the trimmed password as passWord,
                // alongside the stored ids.
                params.put("userSign", username);
                params.put("passWord", pwd);
                PhotoUploader.addRequest(new PostParamsJsonRequest(url, params, new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.log("---------------------------", response + "");
                        if (response != null) {
                            if (response.optInt("errcode") == 0) {
                                Toast.makeText(MyRegisterActivity.this, "\u6ce8\u518c\u6210\u529f", Toast.LENGTH_SHORT).show();
                                // The account is saved with an empty nickname and head URL and the
                                // platform "BBS". When data is missing nothing is saved, but the
                                // redirect below still happens.
                                if (response.optJSONObject("data") != null) {
                                    JSONObject data = response.optJSONObject("data");
                                    UserAccountStore.saveAccount(data.optString("userId"), data.optString("userStatus"),
                                            "", "", "BBS");
                                }
                                Intent intent = new Intent();
                                // A new account has no nickname yet, so registration always asks
                                // the caller to continue to profile editing.
                                intent.putExtra("redirect_to_edit", true);
                                setResult(RESULT_OK, intent);
                                finish();

                            } else {
                                String errMessage = response.optString("errMessage");
                                Toast.makeText(MyRegisterActivity.this, errMessage + "", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.log("--------------------err-------", error.toString() + "");
                        Toast.makeText(MyRegisterActivity.this, "\u6ce8\u518c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                }), this);
            }

        }

    }

    /**
     * The type matches the message's what from handler: only 0 (qq) and 2 (weibo) choose an
     * endpoint.
     */
    public void linkPlatform(int type, final String userSign) {
        String url = null;
        switch (type) {
        case 0:
            url = String.format("%s/api/platformLinkIn/qq", DailyNew.SERVER);
            break;
        case 2:
            url = String.format("%s/api/platformLinkIn/weibo", DailyNew.SERVER);
            break;
        default:
            break;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("jcnappid", PrefsUtil.getString("Member-miei", ""));
        params.put("jcnuserid", PrefsUtil.getString("Member-jcnuserid", ""));
        params.put("userSign", userSign);
        PhotoUploader.addRequest(new PostParamsJsonRequest(url, params, new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log("---------------------------", response + "");
                if (response != null) {
                    if (response.optInt("errcode") == 0) {
                        // Both stay null when data.user is missing, so the branch below then
                        // returns a plain RESULT_OK without a redirect.
                        String status = null;
                        String headUrl = null;
                        if (response.optJSONObject("data") != null && response.optJSONObject("data").optJSONObject("user") != null) {
                            JSONObject user = response.optJSONObject("data").optJSONObject("user");
                            String userId = user.optString("id");
                            headUrl = user.optString("headUrl");
                            String userPlatform = user.optString("platformStr");
                            status = user.optString("status");
                            String userNick = user.optString("nickName");
                            UserAccountStore.saveAccount(userId, status, userNick, headUrl, userPlatform);
                        }
                        // status "0": the profile still has to be completed
                        if ("0".equals(status)) {
                            // The key "headurl" matches the extra that MyProfileEditActivity reads
                            // in onCreate, so the platform avatar appears there first.
                            Intent intent = new Intent();
                            intent.putExtra("redirect_to_edit", true);
                            intent.putExtra("headurl", headUrl);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }

                    } else {
                        String errMessage = response.optString("errMessage");
                        Toast.makeText(MyRegisterActivity.this, errMessage + "", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyRegisterActivity.this, "\u6ce8\u518c\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        }), this);
    }

    /**
     * Created as a field, so it is bound to the Looper of the thread that builds the activity, and
     * linkPlatform therefore runs on that thread. msg.obj must hold a String for the cast to work.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            LogUtil.log("------", msg.obj + "------------>" + msg.what);
            linkPlatform(msg.what, (String) msg.obj);
        }
    };

}
