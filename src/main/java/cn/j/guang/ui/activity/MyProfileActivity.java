/*
 * Shows the signed-in account's head image, a change-password entry for "BBS" accounts, and a
 * logout button, all driven by the AccountInfoEntity passed in the "accountinfo" extra. Tapping
 * the head image opens a photo picker. The returned file is rotated by the degree read from it,
 * rescaled, saved and uploaded. A successful upload updates both the stored head URL and the
 * displayed image. Logout calls the logout API and, on success, clears the stored account and
 * finishes with RESULT_OK.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.net.GsonObjectRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.entity.userdata.AccountInfoEntity;
import cn.zendador.ui.util.FileUtils;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.library.util.PrefsUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料页
 * 
 */
public class MyProfileActivity extends BaseFooterActivity implements OnClickListener {
	private ImageView headImage;
	private Button logoutButton;
	private RelativeLayout changePwdLayout;
	private AccountInfoEntity accountInfo;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is required, because initViews reads accountInfo's fields directly.
		accountInfo = (AccountInfoEntity) getIntent().getSerializableExtra("accountinfo");
		setContentView(R.layout.activity_my_profile);
	}

	@Override
	protected void initData() {
		setTitleText("个人资料");
		setTitleLeftClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectBottomTab(MainTabActivity.currentTab);
	}

	@Override
	protected void initViews() {
		headImage = (ImageView) findViewById(R.id.img_profile_myhead);
		ImageLoader.getInstance().displayImage(accountInfo.headUrl, headImage, displayOptions);
		logoutButton = (Button) findViewById(R.id.btn_profile_loginout);
		changePwdLayout = (RelativeLayout) findViewById(R.id.layout_profile_changepwd);
		LogUtil.log("---------->", ""+accountInfo.platformStr);
		// The change-password row is shown only when platformStr is "BBS". Any other platform, or
		// a null platformStr, hides it.
		if ("BBS".equals(accountInfo.platformStr)) {
			changePwdLayout.setVisibility(View.VISIBLE);
		}else {
			changePwdLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initListeners() {
		logoutButton.setOnClickListener(this);
		changePwdLayout.setOnClickListener(this);
		headImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_profile_myhead:
			intent = new Intent(this, SelectPhotoActivity.class);
			// Request code 3 pairs with the check in onActivityResult.
			startActivityForResult(intent, 3);
			break;
		case R.id.layout_profile_changepwd:
			intent = new Intent(this, MyChangePWDActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_profile_loginout:
			logout();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker must answer with result code 200, not RESULT_OK, and put the chosen file path
		// in the "loadimagepath" extra.
		if (resultCode == 200 && requestCode == 3) {
			String filePath = data.getStringExtra("loadimagepath");
			LogUtil.log("-------------", "" + filePath);
			int degreesToRotate = FileUtils.readPictureDegree(filePath);
			Bitmap bitmap = FileUtils.loadScaledBitmap(filePath, 500.0F);
			// The rotate call runs only for a non-zero degree; a degree of 0 keeps the scaled
			// bitmap as loaded.
			if (degreesToRotate != 0) {
				bitmap = FileUtils.rotateBitmap(degreesToRotate, bitmap);
			}
			boolean png = filePath.toLowerCase().endsWith("png");
			// 上传压缩后图片文件
			PhotoUploader.uploadAccountAvatar(this, FileUtils.saveBitmap(bitmap, "", "dailynew/useravaster", false, 0), responseHandler);

		}
	}

	/**
	 * 更换用户头像返回
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		// 上传文件总大小
		int uploadTotalSize;

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);
			LogUtil.log("--onProgress--", totalSize + "-----" + bytesWritten);
			uploadTotalSize = totalSize;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			JSONObject jsonObject = null;
			try {
				// The body is decoded with the default charset. A body that is not JSON leaves
				// jsonObject null, and no dialog is shown.
				String returnval = new String(responseBody);
				jsonObject = new JSONObject(returnval);
				LogUtil.log("return  net ", jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jsonObject != null) {
				// On errcode 0 the new head URL from data is saved to UserAccountStore and
				// displayed at once. Any other code shows the failure dialog.
				if (jsonObject.optInt("errcode") == 0) {
					showSuccessDialog(MyProfileActivity.this);
					String headUrl = jsonObject.optJSONObject("data").optString("headUrl"); // 更新头像链接
					UserAccountStore.setHeadUrl(headUrl);
					ImageLoader.getInstance().displayImage(headUrl, headImage, displayOptions);
				} else {
					showFailDialog(MyProfileActivity.this);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			LogUtil.log("onFailure", "" + error);
			showFailDialog(MyProfileActivity.this);
		}
	};

	/**
	 * Shared by the initial display and the post-upload refresh. It skips the memory cache, rounds
	 * corners with radius 10, and shows the default head drawable when the URL is empty or loading
	 * fails. It is initialized at construction, so it is ready before initViews uses it.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(false)
			.showImageOnFail(R.drawable.ic_my_profile_userhead).showImageForEmptyUri(R.drawable.ic_my_profile_userhead)
			.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();

	public void logout() {
		String url = String.format("%s/api/accountLogout?jcnappid=%s&jcnuserid=%s", DailyNew.ACCOUNT_API_URL,
				PrefsUtil.getString("Member-miei", ""), PrefsUtil.getString("Member-jcnuserid", ""));
		// The stored app and user ids are sent as query parameters, followed by the app version.
		url = UrlUtil.appendVersion(url);
		PhotoUploader.addRequest(new GsonObjectRequest(Request.Method.GET, url, new Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				if (response != null) {
					// Only errcode 0 clears the stored account and returns RESULT_OK. Otherwise
					// the server's errMessage is shown and the stored account is kept.
					if (response.get("errcode").getAsInt() == 0) {
						Toast.makeText(MyProfileActivity.this, "退出登录成功", Toast.LENGTH_SHORT).show();
						UserAccountStore.clear();
						setResult(RESULT_OK);
						finish();
					} else {
						String errMessage = response.get("errMessage").getAsString();
						Toast.makeText(MyProfileActivity.this, "" + errMessage, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(MyProfileActivity.this, "退出登录失败", Toast.LENGTH_SHORT).show();
			}
		}), MyProfileActivity.this);
	}
}
