/*
 * Lets a signed-in member change their password. The overridden setup hooks set the title and
 * footer tab, bind three text fields and a confirm button, and register this activity as the
 * button's click listener. A click runs changePassword, which checks the input locally and then
 * posts the old and new passwords, along with two stored preference values, to the
 * accountChangePwd endpoint. An errcode of 0 sets RESULT_OK and closes the screen, while any other
 * code shows the server's errMessage.
 */
package cn.j.guang.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.net.PostParamsJsonRequest;
import cn.zendador.ui.util.LogUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyChangePWDActivity extends BaseFooterActivity implements
		View.OnClickListener {

	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_changepwd);
	}

	@Override
	protected void initData() {
		setTitleText("修改密码");
		setTitleLeftClick(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Highlights the footer tab recorded in MainTabActivity.currentTab.
		selectBottomTab(MainTabActivity.currentTab);
	}

	@Override
	protected void initViews() {
		oldPwdEdit = (EditText) findViewById(R.id.edt_my_profile_pwdold);
		newPwdEdit = (EditText) findViewById(R.id.edt_my_profile_pwdnew);
		confirmPwdEdit = (EditText) findViewById(R.id.edt_my_profile_pwdnew2);
		confirmButton = (Button) findViewById(R.id.btn_profile_pwd_conform);
	}

	@Override
	protected void initListeners() {
		// Needs initViews to have run first, otherwise confirmButton is still null here.
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_profile_pwd_conform:
			changePassword();
			break;
		}
	}

	// 修改密码
	public void changePassword() {
		// Trimming makes space-only input count as empty, and surrounding spaces are never sent.
		String oldPwd = oldPwdEdit.getText().toString().trim();
		String newPwd = newPwdEdit.getText().toString().trim();
		String confirmPwd = confirmPwdEdit.getText().toString().trim();

		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)
				|| TextUtils.isEmpty(confirmPwd)) {
			Toast.makeText(MyChangePWDActivity.this, "您的输入有误，请检查后重试", Toast.LENGTH_SHORT).show();
			return;
		}

		// For example, "abc1" against "abc2" stops here, before any request is made.
		if (!newPwd.equals(confirmPwd)) {
			Toast.makeText(MyChangePWDActivity.this, "两次输入的新密码不一致，请重试", Toast.LENGTH_SHORT).show();
			return;
		}

		// The comparison uses the trimmed values, so " abc" and "abc" count as the same password.
		if (newPwd.equals(oldPwd)) {
			Toast.makeText(MyChangePWDActivity.this, "新密码和旧密码一致，不用更改", Toast.LENGTH_SHORT).show();
			return;
		}

		String url = String.format("%s/api/accountChangePwd", DailyNew.apiHost);
		Map<String, String> map = new HashMap<String, String>();
		// If a preference is missing, an empty string is sent in its place.
		map.put("jcnappid", PrefsUtil.getString("Member-miei", ""));
		map.put("jcnuserid", PrefsUtil.getString("Member-jcnuserid", ""));
		map.put("passWord", oldPwd);
		map.put("newPassWord", newPwd);
		PostParamsJsonRequest postParamsJsonRequest = new PostParamsJsonRequest(
				url, map, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {

						LogUtil.log("---------------------------", response + "");
						// A null reply ends quietly, with no toast.
						if (response == null) {
							return;
						}
						// optInt yields 0 when errcode is absent, so such a reply takes the
						// success branch.
						int errcode = response.optInt("errcode");

						if (errcode == 0) {
							Toast.makeText(MyChangePWDActivity.this, "密码修改成功",
									Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							MyChangePWDActivity.this.finish();
						} else {
							String errMessage = response.optString("errMessage");
							Toast.makeText(MyChangePWDActivity.this,
									errMessage + "", Toast.LENGTH_SHORT).show();
						}

					};
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						LogUtil.log("--------------------err-------", error.toString());
						// A network or HTTP failure only shows a generic message, and the screen
						// stays open so the user can retry.
						Toast.makeText(MyChangePWDActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
					};
				});
		PhotoUploader.addRequest(postParamsJsonRequest, this);
	}

}
