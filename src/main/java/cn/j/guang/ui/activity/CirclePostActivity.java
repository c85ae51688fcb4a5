/*
 * Composes and publishes a text and picture post to a group. submitPost checks the text and the
 * picture list from SendContentFragment, then either uploads pictures one at a time through
 * uploadCallback, which gathers the returned picture entries and ends by calling sendPost, or
 * calls sendPost at once. sendPost submits content and picUrl; on success it notifies the static
 * postCallback, then either shows a golden egg view after a delay or finishes. isPosting blocks a
 * second submit until the post response or error arrives, and the back button and key ask for
 * confirmation while there is unsaved content.
 */
package cn.j.guang.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.net.PostParamsJsonRequest;
import cn.j.guang.entity.GroupDetailEntity;
import cn.j.guang.entity.UploadSNSEntity;
import cn.j.guang.entity.sns.SnsPostEntity;
import cn.j.guang.ui.fragment.SendContentFragment;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.DeviceUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.ToastUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.j.guang.ui.util.view.NumberProgressBar;
import cn.j.guang.ui.util.view.ResizeLayout;
import cn.j.guang.ui.util.view.GoldEggView;
import cn.j.guang.ui.util.view.OnItemPositionListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.library.store.KeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CirclePostActivity extends BaseActivity {

	private String groupId = "";
	/**
	 * Static, so it outlives this screen; it is called with 1 after a successful post and cleared
	 * whenever editing is abandoned.
	 */
	public static OnItemPositionListener postCallback = null;
	private EditText contentEdit;
	private ProgressDialog progressDialog;
	private LinearLayout uploadLayout;
	private NumberProgressBar uploadProgressBar;
	private TextView uploadTip;
	private LinearLayout goldenEggLayout;

	/**
	 * Static and filled from the post response only when that response carries a goldenEgg object.
	 */
	public static GroupDetailEntity.GoldenEgg goldenEgg;

	SendContentFragment sendContentFragment;
	private GoldEggView goldenEggView;

	@Override
	protected void initViews() {
	};

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
	}

	private PostHandler handler = new PostHandler();

	private boolean flag = false;

	/**
	 * Runs on the main thread and turns message 1 from the resize listener into the sKeyboardShown
	 * flag.
	 */
	class PostHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 软键盘状态
				case 1:
					// arg1 == 1 means the keyboard closed. sKeyboardShown is set false then, and true
					// for any other value.
					if (msg.arg1 == 1)
						sKeyboardShown = false;
					else sKeyboardShown = true;
					break;
				default:
					break;
			}

			;
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_post);

		((ResizeLayout) findViewById(R.id.root_layout)).setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void onResize(final int w, final int h, final int oldw, final int oldh) {
				int keyboardState = 1;
				// A shrinking height means the keyboard opened: h 800 against oldh 1200 gives 2,
				// while any equal or larger height gives 1.
				keyboardState = h < oldh ? 2 : 1;//h为软键盘弹出时候高度
				Message message = new Message();
				message.what = 1;
				message.arg1 = keyboardState;
				handler.sendMessage(message);
			}
		});
		// Any exception here is logged and the rest of the setup is skipped, leaving later views
		// and listeners unset.
		try {
			groupId = getIntent().getStringExtra("groupId");
			contentEdit = (EditText) findViewById(R.id.post_content);
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("请稍后");
			progressDialog.setMessage("正在发布...");
			uploadLayout = (LinearLayout) findViewById(R.id.uploadlayout);
			uploadLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {

				}
			});
			goldenEggLayout = (LinearLayout) findViewById(R.id.gold_view_layout);
			goldenEggLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {

				}
			});
			uploadProgressBar = (NumberProgressBar) uploadLayout.findViewById(R.id.uploadbar);
			uploadTip = (TextView) findViewById(R.id.uploadtip);
			sendContentFragment = (SendContentFragment) getSupportFragmentManager().findFragmentById(R.id.sendcontent_fragment);
			sendContentFragment.bindInputViews(contentEdit, null, true);
			findViewById(R.id.right_post_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					submitPost();
				}
			});

			findViewById(R.id.common_left_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					// Checks the raw text, not trimmed like in submitPost, so whitespace alone
					// still asks for confirmation.
					if (contentEdit.getText().toString().equals("") && sendContentFragment.getPicturePaths().isEmpty()) {
						postCallback = null;
						finish();
					} else {
						AlertDialog dialog = new AlertDialog.Builder(CirclePostActivity.this).create();
						dialog.setTitle("系统提示");
						dialog.setMessage("确定放弃编辑?");
						dialog.setButton("确定", dialogClickListener);
						dialog.setButton2("取消", dialogClickListener);
						dialog.show(); // //显示对话框
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Exception--", e.toString());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the keyboard tied to the edit box as the screen is destroyed.
		DeviceUtil.hideSoftInput(contentEdit, this);
	}

	/**
	 * Strips [:name:] emoticon tags, then counts characters from 0 to 255 as 1 and others as 2:
	 * "[:smile:]你好ab" becomes "你好ab" and scores 2+2+1+1 = 6. The loop steps by char, so a
	 * surrogate pair scores 2 for each half.
	 */
	public int countChars(String strValue) {
		LogUtil.log("---------->", strValue);
		strValue = strValue.replaceAll("\\[\\:(\\S+?)\\:\\]", "");
		LogUtil.log("---------->", strValue);
		int length = 0;
		for (int i = 0; i < strValue.length(); i++) {
			int codePoint = Character.codePointAt(strValue, i);
			if (codePoint >= 0 && codePoint <= 255) length++;
			else length += 2;
		}
		return length;
	}

	public void submitPost() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(CirclePostActivity.this.getCurrentFocus().getWindowToken(), 0);

		String content = contentEdit.getText().toString().trim();
		// A picture-only post with empty text is accepted; text must reach 10 units, so four
		// Chinese characters (8) are rejected and five (10) pass, matching the five-character
		// message.
		if (TextUtils.isEmpty(content) && sendContentFragment.getPicturePaths().isEmpty()) {
			Toast.makeText(CirclePostActivity.this, "请输入内容 或 选择图片", Toast.LENGTH_SHORT).show();
			return;
		} else if (!TextUtils.isEmpty(content) && countChars(content) < 10) {
			Toast.makeText(CirclePostActivity.this, "内容长度(除表情)少于5字,请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		// Checked only after validation, and set here until sendPost's response or error clears
		// it, so a second tap while uploading or posting does nothing.
		if (isPosting) return;

		isPosting = true;
		List<String> imgLists = sendContentFragment.getPicturePaths();
		postEntity = new SnsPostEntity(content, imgLists, new ArrayList<String>(), "");

		// With pictures, sendPost runs only after the last upload finishes; without, it runs now.
		if (imgLists.size() != 0) {
			startUpload();
		} else {
			sendPost();
		}
	}

	/**
	 * Posts content and picUrl as form fields to a URL carrying the stored ids, groupId and the
	 * app version; the progress dialog stays up until the response or error.
	 */
	public void sendPost() {
		progressDialog.show();
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("content", postEntity.content + "");
		pairs.put("picUrl", postEntity.picUrl + "");
		String SERVER_SNS_URL = UrlUtil.appendVersion(String.format("%s/api/post?jcnappid=%s&jcnuserid=%s&groupId=%s", DailyNew.serverHost,
				KeyValueStore.get("Member-miei", ""), KeyValueStore.get("Member-jcnuserid", ""), groupId));

		PostParamsJsonRequest request = new PostParamsJsonRequest(SERVER_SNS_URL, pairs, new Response.Listener() {

			@Override
			public void onResponse(Object arg0) {
				onPostResponse((JSONObject) arg0);
			}

			public void onPostResponse(final JSONObject response) {
				// Cleared before anything else, so a later submit is possible whatever the
				// response holds.
				isPosting = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (response != null) {
					// optInt gives 0 when errcode is absent, so a response without it also counts
					// as success.
					if (response.optInt("errcode") == 0) {
						int addCoins = 0;
						if (response.optJSONObject("data") != null) {
							addCoins = response.optJSONObject("data").optInt("addCoins");
						}
						String toastText = "发帖成功";
						if (addCoins != 0) {
							// An addCoins of 5 gives the toast "发帖成功 金币+5"; 0 or a missing data
							// object keeps the plain text.
							toastText = "发帖成功 金币+" + addCoins;
						}
						ToastUtil.showIconToast(CirclePostActivity.this, toastText, R.drawable.post_success_icon);
						sendContentFragment.resetPictures();
						if (postCallback != null) {
							postCallback.onPositionChanged(1);
						}
						try {
							// getJSONObject throws when goldenEgg is missing, and the catch
							// finishes the screen; only with an egg does the screen stay open and
							// show the egg view 1000 ms later.
							if (response.getJSONObject("goldenEgg") != null && response.getJSONObject("goldenEgg").getString("eggId") != null) {
								goldenEgg = new GroupDetailEntity.GoldenEgg();
								goldenEgg.coins = response.getJSONObject("goldenEgg").getString("coins");
								goldenEgg.eggId = response.getJSONObject("goldenEgg").getString("eggId");
								goldenEgg.text = response.getJSONObject("goldenEgg").getString("text");
								goldenEgg.title = response.getJSONObject("goldenEgg").getString("title");
								new Handler().postDelayed(new Runnable() {
									public void run() {
										goldenEggView = new GoldEggView(CirclePostActivity.this, goldenEgg, goldenEggLayout);
										goldenEggLayout.removeAllViews();
										goldenEggLayout.addView(goldenEggView);
										goldenEggLayout.setVisibility(View.VISIBLE);
									}
								}, 1000);
							} else {
								CirclePostActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CirclePostActivity.this.finish();
						}

					} else {
						String message = response.optString("errMessage");
						// optString gives "" for a missing errMessage, which falls back to the
						// generic failure text.
						if (message == null || message.equals("")) {
							message = "发帖失败";
						}
						Toast.makeText(CirclePostActivity.this, "" + message, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				isPosting = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(CirclePostActivity.this, "发送失败", Toast.LENGTH_SHORT).show();

			}
		});
		PhotoUploader.addRequest(request, this);
	}

	private void startUpload() {
		uploadLayout.setVisibility(View.VISIBLE);
		// Resets the upload counters for this post; the index walks imgListLocal from 0 to
		// allUploadSize - 1.
		postEntity.allUploadSize = postEntity.imgListLocal.size();
		postEntity.curUploadIndex = 0;
		this.uploadNextImage();
	}

	public void uploadNextImage() {
		PhotoUploader.uploadPostImage(this, postEntity.imgListLocal.get(postEntity.curUploadIndex), uploadCallback);

	}

	AsyncHttpResponseHandler uploadCallback = new AsyncHttpResponseHandler() {
		// The tip shows the image number from one, so the second of three reads "正在上传(2/3)".
		public void onProgress(final int bytesWritten, final int totalSize) {
			super.onProgress(bytesWritten, totalSize);
			uploadProgressBar.setMax(totalSize);
			uploadProgressBar.setProgress(bytesWritten);
			uploadTip.setText("正在上传(" + (postEntity.curUploadIndex + 1) + "/" + postEntity.allUploadSize + ")");
		}

		public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
			// Only the first picList entry of each response is kept; an empty or entry-less
			// response adds nothing but still moves on to the next image.
			String responseStr = new String(responseBody);
			if (!TextUtils.isEmpty(responseStr)) {
				UploadSNSEntity upload = (new Gson()).fromJson(responseStr, UploadSNSEntity.class);
				if (upload != null && upload.data != null && upload.data.picList != null && upload.data.picList.size() > 0) {
					postEntity.imgListApiReturn.add(upload.data.picList.get(0));
				}

			}
			// The next upload starts only when this one completes, so images go strictly one by
			// one; two returned entries a and b build "[img]a[/img][img]b[/img]".
			postEntity.curUploadIndex++;
			if (postEntity.curUploadIndex < postEntity.allUploadSize) {
				uploadNextImage();
			} else {
				String picUrl = "";
				for (int i = 0; i < postEntity.imgListApiReturn.size(); i++) {
					picUrl += "[img]" + postEntity.imgListApiReturn.get(i) + "[/img]";
				}
				postEntity.picUrl = picUrl;
				sendPost();
				progressDialog.dismiss();
				uploadLayout.setVisibility(View.GONE);
			}
		}

		public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
			// A failed image is skipped, not retried, and the chain goes on so the other images
			// and the post still proceed.
			DialogUtil.showToast("第" + (postEntity.curUploadIndex + 1) + "张上传失败");
			postEntity.curUploadIndex++;
			if (postEntity.curUploadIndex < postEntity.allUploadSize) {
				uploadNextImage();
			} else {
				// When the last image fails, picUrl is still built from the earlier successful
				// uploads before sendPost runs.
				String picUrl = "";
				for (int i = 0; i < postEntity.imgListApiReturn.size(); i++) {
					picUrl += "[img]" + postEntity.imgListApiReturn.get(i) + "[/img]";
				}
				postEntity.picUrl = picUrl;
				sendPost();
				progressDialog.dismiss();
				uploadLayout.setVisibility(View.GONE);
			}
		}
	};

	boolean isPosting = false;

	/**
	 * Rebuilt on each accepted submit and shared by the upload callback and sendPost.
	 */
	private SnsPostEntity postEntity = null;

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, final int which) {
			switch (which) {
				// Only the confirm button acts, dropping the pictures and callback before
				// finishing; cancel just closes the dialog.
				case DialogInterface.BUTTON1:
					sendContentFragment.resetPictures();
					postCallback = null;
					finish();
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// With nothing entered the callback is cleared and default handling closes the screen;
		// otherwise the key is consumed and the dialog decides.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (contentEdit.getText().toString().equals("") && contentEdit.getText().toString().equals("") && sendContentFragment.getPicturePaths().isEmpty()) {
				postCallback = null;
			} else {
				AlertDialog dialog = new AlertDialog.Builder(CirclePostActivity.this).create();
				dialog.setTitle("系统提示");
				dialog.setMessage("确定放弃编辑?");
				dialog.setButton("确定", dialogClickListener);
				dialog.setButton2("取消", dialogClickListener);
				dialog.show(); // //显示对话框
				// 由对话框决定是否退出
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
