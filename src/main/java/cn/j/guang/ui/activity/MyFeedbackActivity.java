/*
 * Collects feedback text and an optional contact, sends them as a GET query to the comment API,
 * and offers a shortcut that opens a QQ chat. The shared click listener trims and URL-encodes the
 * input into the content and contact fields. submitFeedback then reads those fields to build the
 * request, so they hold encoded values whenever it runs. A loading overlay covers the form while
 * the request is in flight and is hidden again in both the response and error callbacks.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.net.HeadersJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.zendador.ui.util.DeviceUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.library.util.PrefsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 * 
 * 
 */
public class MyFeedbackActivity extends BaseFooterActivity {
	private EditText contentEdit = null;
	private EditText qqEdit = null;
	private Button commitButton = null;
	private RelativeLayout loadingLayout;

	/**
	 * Both fields are filled by the commit click and read by submitFeedback. They hold URL-encoded
	 * text, not the text as the user typed it.
	 */
	private String content;
	private String contact;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_my_feedback_commit:
				content = contentEdit.getText().toString().trim();
				contact = qqEdit.getText().toString().trim();
				// Only the content is required. Because it is trimmed first, whitespace-only input
				// such as "   " is rejected here as well.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(MyFeedbackActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// Encoding is needed because both values go straight into the query string.
					// For example, "a b&c" becomes "a+b%26c", so the ampersand cannot start a new
					// parameter.
					content = URLEncoder.encode(content, "UTF-8");
					// An empty contact is left as "" and produces an empty contact= parameter in
					// the URL.
					if (!TextUtils.isEmpty(contact)) {
						contact = URLEncoder.encode(contact, "UTF-8");
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				submitFeedback();
				break;
			case R.id.contactqq:
				// The chat intent is started only when the QQ package is installed; otherwise the
				// user gets a toast instead of an intent that may have no handler.
				if (DeviceUtil.isPackageInstalled(MyFeedbackActivity.this, "com.tencent.mobileqq")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1&src_type=web&web_src=b.qq.com"));
					startActivity(intent);
				}else {
					DialogUtil.showToast("您当前未安装QQ");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback);
	}

	@Override
	protected void initData() {
		setTitleText(getString(R.string.my_feedback_feed));
		setTitleLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initViews() {
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_common_loaing);
		loadingLayout.setVisibility(View.GONE);
		qqEdit = (EditText) findViewById(R.id.edt_my_feedback_qq);
		contentEdit = (EditText) findViewById(R.id.edt_my_feedback_content);
		commitButton = (Button) findViewById(R.id.btn_my_feedback_commit);
	}

	@Override
	protected void initListeners() {
		commitButton.setOnClickListener(clickListener);
		findViewById(R.id.contactqq).setOnClickListener(clickListener);
	}

	public void submitFeedback() {
		// The overlay is shown before the request is queued and hidden in each callback, so it is
		// visible only while the request is pending.
		loadingLayout.setVisibility(View.VISIBLE);
		// The uid comes from the stored "Member-miei" preference and is empty if that preference
		// is unset. Device and version parameters are appended after this core query.
		String url = String.format("%s/?method=comment&uid=%s&content=%s&contact=%s", DailyNew.apiUrl
				, PrefsUtil.getString("Member-miei", ""), content,contact);
		url = DeviceUtil.appendDeviceParams(url);
		url = UrlUtil.appendVersion(url);
		LogUtil.log("api", url);
		PhotoUploader.addRequest(new HeadersJsonRequest(Request.Method.GET, url, null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				loadingLayout.setVisibility(View.GONE);
				LogUtil.log("myfeedback", "" + jsonObject.toString());
				if (jsonObject != null) {
					try {
						// Only a true result shows the thank-you toast and closes the screen. A
						// false result leaves the form and its text in place with the overlay
						// hidden. A missing or non-boolean result throws JSONException, which is
						// caught and only printed.
						if(jsonObject.getBoolean("result")) {
							Toast.makeText(MyFeedbackActivity.this, "您的意见已提交，我们会尽快处理", Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				loadingLayout.setVisibility(View.GONE);
				// On any Volley failure the form stays open, so the user can retry with the same
				// text.
				Toast.makeText(MyFeedbackActivity.this, "网络繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}), MyFeedbackActivity.this);
	}
}
