/*
 * Signs the user in either with an account name and password or through a third-party platform,
 * then routes by the returned account status. Password login posts straight to accountLogin from
 * submitLogin. QQ and Weibo logins go through SocialLoginHelper, which is given the handler field.
 * Messages reaching that handler carry the platform type in what and a JSON payload in obj, and
 * the handler forwards them to loginWithPlatform. Both server paths treat the response the same
 * way: save the account, notify the static positionListener, then either open profile editing or
 * return RESULT_OK.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.SocialLoginHelper;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.net.PostParamsJsonRequest;
import cn.zendador.ui.util.LogUtil;
import cn.j.guang.ui.util.view.OnItemPositionListener;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.library.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 * 
 * 
 */
public class MyLoginActivity extends BaseFooterActivity implements OnClickListener {
	private Button loginQqButton;
	private Button loginWxButton;
	private Button loginSinaButton;
	private Button loginButton;
	private Button registerButton;
	private EditText pwdEdit;
	private EditText usernameEdit;
	/**
	 * Static, so it keeps whatever listener was last assigned beyond this activity's lifetime. It
	 * is told 0 when the user leaves without logging in, and 1 after a successful response that
	 * contains user data.
	 */
	public static OnItemPositionListener positionListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_login);
	}

	@Override
	protected void initData() {
		setTitleText("登录");
		// Leaving via the title button reports position 0 before finishing, the same as the
		// back-key path in onKeyDown.
		setTitleLeftClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (positionListener != null) {
							positionListener.onPositionChanged(0);
						}
						finish();
					}
				});
	}

	@Override
	protected void initViews() {
		loginQqButton = (Button) findViewById(R.id.btn_my_login_loginfromqq);
		loginWxButton = (Button) findViewById(R.id.btn_my_login_loginfromwx);
		loginSinaButton = (Button) findViewById(R.id.btn_my_login_loginfromsina);
		loginButton = (Button) findViewById(R.id.btn_my_login_login);
		registerButton = (Button) findViewById(R.id.btn_my_login_register);
		
		//隐藏注册功能
		registerButton.setVisibility(View.GONE);
		
		pwdEdit = (EditText) findViewById(R.id.edt_my_login_pwd);
		usernameEdit = (EditText) findViewById(R.id.edt_my_login_username);
	}

	@Override
	protected void initListeners() {
		loginQqButton.setOnClickListener(this);
		loginWxButton.setOnClickListener(this);
		loginSinaButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// QQ and Weibo logins are given the handler, and messages sent to it lead to
		// loginWithPlatform.
		case R.id.btn_my_login_loginfromqq:
			//qq登录
			SocialLoginHelper.login(this, null, null, handler);
			
			break;
		// WeChat login is given no handler, so its outcome does not come back through
		// handleMessage in this class.
		case R.id.btn_my_login_loginfromwx:
			//微信登录
			SocialLoginHelper.loginWeixin(this, null, null);
			break;
		case R.id.btn_my_login_loginfromsina:
			//新浪微博登录
			SocialLoginHelper.loginWeibo(this, null, null, handler);
			break;
		case R.id.btn_my_login_login:
			//登录
			submitLogin();
			break;
		case R.id.btn_my_login_register:
			Intent registerIntent = new Intent(this, MyRegisterActivity.class);
			// The register button is hidden in initViews, so this case runs only if that button is
			// made visible again.
			startActivityForResult(registerIntent, REQ_REGISTER);
			break;
		default:
			break;
		}
	}

	/**
	 * Request code for the registration screen; onActivityResult checks it.
	 */
	private static final int REQ_REGISTER = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result other than RESULT_OK, or one for another request code, leaves this screen open.
		if (resultCode == RESULT_OK && requestCode == REQ_REGISTER) {
			if (data != null && data.getBooleanExtra("redirect_to_edit", false)) {
				// The returned intent is reused with only its target class changed, so any extras
				// the registration screen put into it reach MyProfileEditActivity.
				data.setClass(this, MyProfileEditActivity.class);
				startActivity(data);
				finish();
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On key down, back reports position 0 and finishes this screen. The event is still passed
		// to super, so the default back handling also runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (positionListener != null) {
					positionListener.onPositionChanged(0);
				}
				finish();
				break;
			default:
				break;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 用户自己服务器登录
	 */
	public void submitLogin() {
		final String email = usernameEdit.getText().toString().trim();
		final String password = pwdEdit.getText().toString().trim();
		// Both fields are trimmed first, so blank or whitespace-only input shows an error toast
		// and no request is sent.
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			Toast.makeText(MyLoginActivity.this, "您的输入有误，请检查后重试", Toast.LENGTH_SHORT).show();
		} else {
			String url = String.format("%s/api/accountLogin", DailyNew.ACCOUNT_API_URL);
			Map<String, String> params = new HashMap<String, String>();
			// The app and user ids come from stored preferences and default to empty strings. The
			// typed name is sent as userSign.
			params.put("jcnappid", PrefsUtil.getString("Member-miei", ""));
			params.put("jcnuserid", PrefsUtil.getString("Member-jcnuserid", ""));
			params.put("userSign", email);
			params.put("passWord", password);
			PhotoUploader.addRequest(new PostParamsJsonRequest(url, params, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					LogUtil.log("---------------------------", "" + response);
					if (response != null) {
						// optInt returns 0 when errcode is missing or not numeric, so such a
						// response also takes the success branch.
						if (response.optInt("errcode") == 0) {
							Toast.makeText(MyLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							String headUrl = null;
							String status = null;
							// The account is saved and the listener told 1 only when data.user
							// exists; otherwise status stays null.
							if (response.optJSONObject("data") != null && response.optJSONObject("data").optJSONObject("user") != null) {
								JSONObject user = response.optJSONObject("data").optJSONObject("user");
								String id = user.optString("id");
								headUrl = user.optString("headUrl");
								String platFormStr = user.optString("platformStr");
								status = user.optString("status");
								String nickName = user.optString("nickName");
								UserAccountStore.saveAccount(id, status, nickName, headUrl, platFormStr);
								if (positionListener != null) {
									positionListener.onPositionChanged(1);
								}
							}
							// Status "0" sends the user to profile editing with the head URL. Any
							// other status, including null when user data was absent, sets
							// RESULT_OK and closes the screen.
							if ("0".equals(status)) {
								Intent intent = new Intent(MyLoginActivity.this, MyProfileEditActivity.class);
								intent.putExtra("headurl", headUrl);
								startActivity(intent);
								MyLoginActivity.this.finish();
							} else {
								setResult(RESULT_OK);
								MyLoginActivity.this.finish();
							}
						} else {
							// On a non-zero errcode the server's errMessage is shown unchanged.
							// optString returns "" when it is missing, so the toast can be empty.
							String errMessage = response.optString("errMessage");
							Toast.makeText(MyLoginActivity.this, "" + errMessage, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					// Network or HTTP failures only show a toast; the typed credentials stay in
					// the fields.
					Toast.makeText(MyLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}), MyLoginActivity.this);
		}
	}

	/**
	 * 接收第三方获取passport
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 在这个地方进行下一步操作
			try {
				// msg.obj must render as a JSON object. If parsing fails, the exception is caught
				// and printed, and no login request is made.
				JSONObject callback = new JSONObject(msg.obj.toString());
				String userSign = null;
				// Both id and token are optional and stay null when absent. msg.what is passed
				// through unchanged as the platform type.
				if (callback.has("id")) {
					userSign = callback.getString("id");
				}
				String token = null;
				if (callback.has("token")) {
					token = callback.getString("token");
				}
				// 选择哪个平台
				loginWithPlatform(msg.what, userSign, token);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	};

	/**
	 * qq，sina服务器获取passport后登录 仅限 0：QQ 2:SINA
	 */
	public void loginWithPlatform(int platType, String userSign, final String token) {
		String url = null;
		switch (platType) {
		case 0:// QQ
			// Platform type 0 selects the QQ endpoint and 2 the Weibo endpoint. The token goes
			// into the query string and is also posted as a parameter.
			url = String.format("%s/api/platformLinkIn/qq?token=%s", DailyNew.ACCOUNT_API_URL, token);
			break;
		case 2:// SINA
			url = String.format("%s/api/platformLinkIn/weibo?token=%s", DailyNew.ACCOUNT_API_URL, token);
			break;
		default:
			break;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("jcnappid", PrefsUtil.getString("Member-miei", ""));
		params.put("jcnuserid", PrefsUtil.getString("Member-jcnuserid", ""));
		params.put("userSign", userSign);
		params.put("token", token);

		PhotoUploader.addRequest(new PostParamsJsonRequest(url, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtil.log("---------------------------", "" + response);
				if (response != null) {
					// Response handling matches submitLogin. An errcode of 0, or a missing one,
					// saves the account when data.user exists. Status "0" then leads to profile
					// editing, and any other status returns RESULT_OK.
					if (response.optInt("errcode") == 0) {
						Toast.makeText(MyLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						String headUrl = null;
						String status = null;
						if (response.optJSONObject("data") != null && response.optJSONObject("data").optJSONObject("user") != null) {
							JSONObject user = response.optJSONObject("data").optJSONObject("user");
							String id = user.optString("id");
							headUrl = user.optString("headUrl");
							String platFormStr = user.optString("platformStr");
							status = user.optString("status");
							String nickName = user.optString("nickName");
							UserAccountStore.saveAccount(id, status, nickName, headUrl, platFormStr);
							if (positionListener != null) {
								positionListener.onPositionChanged(1);
							}
						}
						if ("0".equals(status)) {
							Intent intent = new Intent(MyLoginActivity.this, MyProfileEditActivity.class);
							intent.putExtra("headurl", headUrl);
							startActivity(intent);
							MyLoginActivity.this.finish();
						} else {
							setResult(RESULT_OK);
							MyLoginActivity.this.finish();
						}
					} else {
						String errMessage = response.optString("errMessage");
						Toast.makeText(MyLoginActivity.this, "" + errMessage, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(MyLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}), MyLoginActivity.this);
	}

}
