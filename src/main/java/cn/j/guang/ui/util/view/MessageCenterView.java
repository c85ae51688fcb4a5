/*
 * Shows a two-tab message center inside a LinearLayout: replies addressed to the user, paged by a
 * server cursor held in pageRecord, and system messages, paged by the number in pageNo. Both tabs
 * share refresh and loadMore, which act on currentTab, and each list has its own loading and
 * no-more flags that stop overlapping or useless requests; setFooterState keeps the footers and
 * those flags in step. Tapping a reply opens an action dialog, and choosing to reply records
 * replyTarget and shows the bottom input bar. Sending either uploads the chosen pictures one by
 * one through uploadCallback before calling submitReply, or calls submitReply at once. A golden
 * egg found in the reply response is passed to the Handler given to the constructor, and keyboard
 * open and close events travel through ResizeHandler to show or hide the overlay and the bottom
 * bar.
 */
package cn.j.guang.ui.util.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.GroupDetailEntity;
import cn.j.guang.entity.UploadSNSEntity;
import cn.j.guang.entity.sns.SnsMsgListMyEntity;
import cn.j.guang.entity.sns.SnsMsgListSysEntity;
import cn.j.guang.entity.sns.SnsMsgMyEntity;
import cn.j.guang.entity.sns.SnsMsgSysEntity;
import cn.j.guang.entity.sns.SnsPostEntity;
import cn.j.guang.ui.adapter.SnsMyMsgAdapter;
import cn.j.guang.ui.adapter.SnsSysMsgAdapter;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.MsgSysDetialActivity;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.fragment.SendContentFragment;
import cn.zendador.ui.util.DeviceUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.ToastUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.net.PostParamsJsonRequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.library.util.PrefsUtil;
import com.library.pulltorefresh.PullToRefreshBase;
import com.library.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterView extends LinearLayout implements View.OnClickListener {

	private LinearLayout hideView;
	private LinearLayout bottomBar;
	private EditText inputEditText;
	private Button sendButton;
	private FragmentManager fragmentManager;
	private LinearLayout goldViewLayout;// 可点击 遮盖住大部分区域的view

	private LinearLayout sysLayout;
	private RelativeLayout myLayout;

	private RelativeLayout myTab;
	private TextView myRedPoint;
	private TextView myTabIndicator;
	private RelativeLayout sysTab;
	private TextView sysRedPoint;
	private TextView sysTabIndicator;

	/**
	 * The values of currentTab: 0 selects the reply list and 1 the system list, both in loadMore
	 * and in refresh.
	 */
	private final int tabMy = 0;
	private final int tabSys = 1;
	private int currentTab = 0;
	private PullToRefreshListView myListView;
	ProgressBar loadingBar;
	private PullToRefreshListView sysListView;

	private ArrayList<SnsMsgMyEntity> myMessages;
	private SnsMyMsgAdapter myAdapter;

	private ArrayList<SnsMsgSysEntity> sysMessages;

	private Context context = null;
	private int selectedPosition;
	/**
	 * Built during field initialisation, so the Handler binds to the looper of the thread that
	 * constructs this view.
	 */
	private ResizeHandler resizeHandler = new ResizeHandler();
	private BottomButtonDialog actionDialog;
	private ProgressDialog replyProgressDialog;
	/**
	 * Time in milliseconds of the last send tap that was accepted; the starting zero lets the
	 * first tap through.
	 */
	private long lastSendTime = 0;
	private View emptyView;

	/**
	 * 上传控件
	 */
	private LinearLayout uploadLayout;
	private NumberProgressBar uploadProgressBar;
	private TextView uploadTip;

	private List<String> localImagePaths = new ArrayList<String>();
	/**
	 * Set by setReplyTarget from the action dialog. submitReply reads its ids with no null check,
	 * so it must be set before any send.
	 */
	private SnsMsgMyEntity replyTarget;
	private LinearLayout myFooterDate;
	private LinearLayout sysFooterDate;
	private TextView myFooterLoadMore;
	private TextView sysFooterLoadMore;
	private TextView myFooterNoMore;
	private TextView sysFooterNoMore;
	private String replyContent = "";
	SendContentFragment sendContentFragment;
	/**
	 * Created afresh for each send by sendReply; uploadCallback advances its counters and fills
	 * its uploaded image list.
	 */
	private SnsPostEntity pendingPost = null;
	/**
	 * Receives a Message whose obj is a GroupDetailEntity.GoldenEgg after a successful reply that
	 * carries one.
	 */
	private Handler goldenEggHandler;

	/**
	 * One callback serves every image upload. Success and failure both advance curUploadIndex and
	 * start the next upload, so images go up strictly one after another. With 3 images the index
	 * runs 0, 1, 2, and after the third result it equals allUploadSize (3), so picUrl is built and
	 * the reply is submitted.
	 */
	AsyncHttpResponseHandler uploadCallback = new AsyncHttpResponseHandler() {
		@Override
		public void onProgress(int currentBytes, int totalBytes) {
			super.onProgress(currentBytes, totalBytes);
			// Max and progress are reset for each file, so the bar shows only the current image's
			// bytes.
			uploadProgressBar.setMax(totalBytes);
			uploadProgressBar.setProgress(currentBytes);
			// The tip uses a 1-based count: curUploadIndex 1 of 3 reads "(2/3)".
			uploadTip.setText("正在上传(" + (pendingPost.curUploadIndex + 1) + "/" + pendingPost.allUploadSize + ")");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = new String(responseBody);
			// An empty body adds no URL, but the index still advances below, so that image is left
			// out of the reply.
			if (!TextUtils.isEmpty(response)) {
				UploadSNSEntity postSnsReturn = new Gson().fromJson(response, UploadSNSEntity.class);
				if (postSnsReturn != null && postSnsReturn.data != null && postSnsReturn.data.picList != null
						&& postSnsReturn.data.picList.size() > 0) {
					// Only the first URL in picList is kept for each uploaded file.
					pendingPost.imgListApiReturn.add(postSnsReturn.data.picList.get(0));
				}
			}
			pendingPost.curUploadIndex++;
			if (pendingPost.curUploadIndex < pendingPost.allUploadSize) {
				uploadNextImage();
			} else { // 已上传完成
				// Wraps each URL in [img] tags and joins them: URLs a and b give
				// "[img]a[/img][img]b[/img]", and no URLs give "".
				String pictureUrls = "";
				for (int i = 0; i < pendingPost.imgListApiReturn.size(); i++) {
					pictureUrls += "[img]" + pendingPost.imgListApiReturn.get(i) + "[/img]";
				}
				pendingPost.picUrl = pictureUrls;
				submitReply();
				replyProgressDialog.dismiss();
				uploadLayout.setVisibility(View.GONE);
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The image number is 1-based, shown before the index moves on.
			DialogUtil.showToast("第" + (pendingPost.curUploadIndex + 1) + "张上传失败");
			pendingPost.curUploadIndex++;
			if (pendingPost.curUploadIndex < pendingPost.allUploadSize) {
				uploadNextImage();
			} else {
				// Once the last image has failed, the reply is still submitted. picUrl then holds
				// the images that did upload.
				String pictureUrls = "";
				for (int i = 0; i < pendingPost.imgListApiReturn.size(); i++) {
					pictureUrls += "[img]" + pendingPost.imgListApiReturn.get(i) + "[/img]";
				}
				pendingPost.picUrl = pictureUrls;
				submitReply();
				replyProgressDialog.dismiss();
				uploadLayout.setVisibility(View.GONE);
			}
		}
	};
	private List<String> uploadResults = new ArrayList<String>();
	
	/**
	 * The form without its; the FragmentManager must hold the fragment with id
	 * sendcontent_fragment, which getView looks up.
	 */
	public MessageCenterView(Context context,Handler handler, FragmentManager fragmentManager) {
		super(context);
		setup(context, handler, fragmentManager);
	}

	/**
	 * The fields are assigned before getView because getView inflates through context and looks up
	 * the send fragment through fragmentManager.
	 */
	private void setup(Context context,Handler handler, FragmentManager fragmentManager) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.goldenEggHandler = handler;
		getView();
	}

	/**
	 * Inflates the layout, binds the views and wires the listeners. switchTab must come last,
	 * because its hideInput call uses bottomBar, hideView and sendContentFragment.
	 */
	public void getView() {

		final View root = LayoutInflater.from(getContext()).inflate(R.layout.msg_top_tab_content, null);
		// findViewById calls on this view work only once root has been added here.
		addView(root);

		myLayout = (RelativeLayout) findViewById(R.id.layout_my);
		sysLayout = (LinearLayout) findViewById(R.id.layout_sys);

		// A single empty view is shared by both lists and is set on whichever one gets a 404
		// response.
		emptyView = LayoutInflater.from(getContext()).inflate(R.layout.list_empty_view, null);

		uploadLayout = (LinearLayout) findViewById(R.id.uploadlayout);
		// The empty listener consumes taps, so controls under the upload panel get none while it
		// is shown.
		uploadLayout.setOnClickListener(new OnClickListener() { // 防止点击其他控件
					@Override
					public void onClick(View v) {
					}
				});

		uploadProgressBar = (NumberProgressBar) uploadLayout.findViewById(R.id.uploadbar);
		uploadTip = (TextView) findViewById(R.id.uploadtip);

		goldViewLayout = (LinearLayout) findViewById(R.id.gold_view_layout);
		goldViewLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		hideView = (LinearLayout) findViewById(R.id.hide_view);
		// Tapping the overlay closes the whole input area, keyboard included.
		hideView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideView.setVisibility(View.GONE);
				hideInput();
			}
		});

		((ResizeLayout) findViewById(R.id.layout_my)).setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int x, int y, int width, int height) {

				// arg1 2 (y less than height, e.g. y 800 with height 1200) is handled as the input
				// area opening, and 1 as it closing.
				int code = y < height ? 2 : 1;

				// The UI change is posted to resizeHandler and runs later on its looper, not
				// inside the resize callback.
				Message message = new Message();
				message.what = 1;
				message.arg1 = code;
				resizeHandler.sendMessage(message);

			}
		});

		sysListView = (PullToRefreshListView) root.findViewById(R.id.circle_list_view_sys);
		myListView = (PullToRefreshListView) root.findViewById(R.id.circle_list_view_my);
		// Both pull gestures call refresh, which resets paging only for currentTab.
		sysListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});
		sysListView.setShowIndicator(false);
		myListView.setShowIndicator(false);
		myTab = (RelativeLayout) root.findViewById(R.id.tab_my);
		myRedPoint = (TextView) root.findViewById(R.id.tab_my_redpoint);
		sysTab = (RelativeLayout) root.findViewById(R.id.tab_sys);
		sysRedPoint = (TextView) root.findViewById(R.id.tab_sys_redpoint);
		myTabIndicator = (TextView) root.findViewById(R.id.tab_my_bottomleft);
		sysTabIndicator = (TextView) root.findViewById(R.id.tab_my_bottomright);
		myTab.setOnClickListener(this);
		sysTab.setOnClickListener(this);
		myTabIndicator.setOnClickListener(this);
		sysTabIndicator.setOnClickListener(this);

		loadingBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);

		initMyList();
		initSysList();

		inputEditText = (EditText) findViewById(R.id.input_editText_activity_group_detail);
		// bindInputViews gives the fragment the edit box and the overlay; the fragment must
		// already be attached or this line fails.
		sendContentFragment = (SendContentFragment) fragmentManager.findFragmentById(R.id.sendcontent_fragment);
		sendContentFragment.bindInputViews(inputEditText, hideView, false);
		sendButton = (Button) findViewById(R.id.send_button_activity_group_detail);
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps less than 3000 ms after the last accepted one are refused: an accepted tap
				// at 10000 makes a tap at 12000 refused, and one at 13001 accepted. lastSendTime
				// is updated before the login check, so a tap that only opens login also starts
				// the window.
				if (System.currentTimeMillis() - lastSendTime > 3000) {
					lastSendTime = System.currentTimeMillis();
					sendContentFragment.hidePictures();

					if (UserAccountStore.isLoggedIn()) {
						sendReply();
					} else {
						Intent loginIntent = new Intent(context, MyLoginActivity.class);
						context.startActivity(loginIntent);
					}
				} else {
					DialogUtil.showToast("您回复频率过快，请稍后再试");
				}
			}
		});

		// One dialog is created here and reused by every reply.
		replyProgressDialog = new ProgressDialog(context);
		replyProgressDialog.setTitle("请稍后");
		replyProgressDialog.setMessage("正在回复...");

		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar_activity_group_detail);
		// The input bar stays hidden until a reply is chosen from the item menu.
		bottomBar.setVisibility(View.GONE);
		sendContentFragment.setBottomBarVisibility(View.GONE);

		// Starts on the reply tab without loading; paging starts only on a later refresh or
		// loadMore call.
		switchTab(0, false);
	}

	/**
	 * 回复
	 */
	public void sendReply() {

		// The check refuses a send only when both the trimmed text is empty and no pictures are
		// chosen, so a reply made only of pictures is allowed.
		String sendContent = inputEditText.getText().toString().trim();
		if (TextUtils.isEmpty(sendContent) && sendContentFragment.getPicturePaths().isEmpty()) {
			Toast.makeText(context, "您输入的内容为空", Toast.LENGTH_SHORT).show();
			return;
		}
		DeviceUtil.hideSoftInput(inputEditText, context);

		List<String> sendPicturePaths = sendContentFragment.getPicturePaths();
		// picUrl starts empty and is filled by uploadCallback after every image has been
		// processed.
		pendingPost = new SnsPostEntity(sendContent, sendPicturePaths, new ArrayList<String>(), "");
		if (sendPicturePaths.size() > 0) {
			startUpload();
		} else {
			submitReply();
		}
	}

	/**
	 * Marks the upload as image 0 of imgListLocal.size() before the first upload starts.
	 */
	private void startUpload() {
		uploadLayout.setVisibility(View.VISIBLE);
		pendingPost.allUploadSize = pendingPost.imgListLocal.size();
		pendingPost.curUploadIndex = 0;
		uploadNextImage();
	}

	/**
	 * Uploads the image at curUploadIndex; context must be an Activity for the cast to work.
	 */
	public void uploadNextImage() {
		PhotoUploader.uploadPostImage((Activity) context, pendingPost.imgListLocal.get(pendingPost.curUploadIndex),
				uploadCallback);
	}

	/**
	 * Builds the reply URL from stored member prefs, location prefs and replyTarget: rootId is the
	 * main post, parentId the message's own post. A missing pref adds an empty value.
	 */
	public void submitReply() {
		replyProgressDialog.show();

		String url = DailyNew.apiHost + "/api/reply_post?jcnappid=" + PrefsUtil.get("Member-miei", "") + "&jcnuserid="
				+ PrefsUtil.get("Member-jcnuserid", "") + "&rootId=" + replyTarget.msgMainPostId + "&groupId="
				+ replyTarget.msgGroupId + "&parentId=" + replyTarget.msgPostId + "&longitude="
				+ PrefsUtil.get("Location_Longitude", "") + "&latitude=" + PrefsUtil.get("Location_Latitude", "");
		url = UrlUtil.appendVersion(url);
		Map<String, String> params = new HashMap<String, String>();
		// The "" + form turns a null field into the text "null" rather than a null map value.
		params.put("content", "" + pendingPost.content);
		params.put("picUrl", "" + pendingPost.picUrl);
		PostParamsJsonRequest request = null;
		request = new PostParamsJsonRequest(url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject object) {
				// Input is hidden and cleared before the result is checked, so the typed text is
				// discarded even when errcode is not zero.
				hideInput();
				resetInput();
				if (replyProgressDialog != null) {
					replyProgressDialog.dismiss();
				}
				LogUtil.log("---------------------------", "" + object);
				if (object == null) {
					return;
				}
				// optInt gives 0 when errcode is missing, so a response without it counts as a
				// success.
				if (object.optInt("errcode") == 0) {
					int goldAmount = 0;
					if (object.optJSONObject("data") != null) {
						goldAmount = object.optJSONObject("data").optInt("addCoins");
					}
					// addCoins 5 gives "回复成功 金币+5"; a missing data object or missing addCoins
					// keeps the plain text.
					String successTip = goldAmount == 0 ? "回复成功" : "回复成功 金币+" + goldAmount;
					resetInput();
					ToastUtil.showSuccessToast(context, successTip);
                    try {
                        // getJSONObject throws when goldenEgg is missing, and the outer catch
                        // takes it, so a reply without an egg sends no Message. A missing egg
                        // field throws inside, and the inner catch drops that egg.
                        if(object.getJSONObject("goldenEgg") != null && object.getJSONObject("goldenEgg").getString("eggId") != null){
                            GroupDetailEntity.GoldenEgg egg = new GroupDetailEntity.GoldenEgg();
                            try {
                                egg.coins = object.getJSONObject("goldenEgg").getString("coins");
                                egg.eggId = object.getJSONObject("goldenEgg").getString("eggId");
                                egg.text = object.getJSONObject("goldenEgg").getString("text");
                                egg.title = object.getJSONObject("goldenEgg").getString("title");
                                Message msg = new Message();
                                msg.obj = egg;
                                goldenEggHandler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
				} else {
					// A nonzero errcode hides the overlay and shows the server's errMessage text.
					findViewById(R.id.hide_view).setVisibility(View.GONE);
					String errMessage = object.optString("errMessage");
					Toast.makeText(context, "" + errMessage, Toast.LENGTH_SHORT).show();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				hideInput();
				resetInput();
				replyProgressDialog.dismiss();
				Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});

		PhotoUploader.addRequest(request, context);
	}

	@Override
	public void onClick(View v) {
		// Only the two tab containers are handled; switching from here always reloads the chosen
		// tab.
		switch (v.getId()) {
		case R.id.tab_my:
			switchTab(0, true);
			break;
		case R.id.tab_sys:
			switchTab(1, true);
			break;
		}
	}

	/**
	 * Resetting the current tab's cursor makes the next load a first-page load, which clears the
	 * list before fetching.
	 */
	public void refresh() {
		if (currentTab == tabMy) {
			pageRecord = "";
		} else {
			pageNo = 1;
		}
		loadMore();
	}

	/**
	 * The footer is added before setAdapter so the list includes it.
	 */
	public void initSysList() {
		sysMessages = new ArrayList<SnsMsgSysEntity>();
		sysAdapter = new SnsSysMsgAdapter(getContext(), sysMessages);
		View msgFooterView = LayoutInflater.from(context).inflate(R.layout.common_footer, null);
		sysFooterDate = (LinearLayout) msgFooterView.findViewById(R.id.layout_refresh_date);
		sysFooterNoMore = (TextView) msgFooterView.findViewById(R.id.layout_refresh_no_more);
		sysFooterNoMore.setText("已无更多数据");
		sysFooterLoadMore = (TextView) msgFooterView.findViewById(R.id.layout_refresh_click_to_add_more);
		sysFooterLoadMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		((ListView) sysListView.getRefreshableView()).addFooterView(msgFooterView);

		sysListView.setAdapter(sysAdapter);
		((ListView) sysListView.getRefreshableView()).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Prefetch fires only when the visible rows plus 4 equal the total exactly.
				// Example: first 10, 6 visible, total 20 gives 10+6+4=20, so a load starts. The
				// total counts the footer too.
				if ((firstVisibleItem + visibleItemCount + 4) == (totalItemCount) && totalItemCount > 0 && !sysNoMore
						&& !sysLoading && sysMessages.size() > 0) {
					loadMore();
				}
			}
		});
		((ListView) sysListView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One is subtracted for the row ahead of the data. The footer's position gives pos
				// equal to the list size and is ignored.
				int pos = position - 1;
				if (pos < sysMessages.size()) {
					LogUtil.log("onItemClick", "pos-->" + pos);
					Intent intent = new Intent(MessageCenterView.this.context, MsgSysDetialActivity.class);
					intent.putExtra("bean", (Serializable) sysMessages.get(pos));
					intent.putExtra("request_from", "message");
					// Opened for result with request code 100, sending the message, its source and
					// its index; context must be an Activity.
					intent.putExtra("pos", pos);
					((Activity) context).startActivityForResult(intent, 100);
				}
			}
		});
	}

	private SnsSysMsgAdapter sysAdapter;

	/**
	 * Set up the same way as the system list, but an item tap opens showItemMenu instead of a
	 * detail screen.
	 */
	public void initMyList() {
		myMessages = new ArrayList<SnsMsgMyEntity>();
		myAdapter = new SnsMyMsgAdapter(getContext(), myMessages);

		View msgFooterView = LayoutInflater.from(context).inflate(R.layout.common_footer, null);
		myFooterDate = (LinearLayout) msgFooterView.findViewById(R.id.layout_refresh_date);
		myFooterNoMore = (TextView) msgFooterView.findViewById(R.id.layout_refresh_no_more);
		myFooterNoMore.setText("已无更多数据");
		myFooterLoadMore = (TextView) msgFooterView.findViewById(R.id.layout_refresh_click_to_add_more);
		myFooterLoadMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		((ListView) myListView.getRefreshableView()).addFooterView(msgFooterView);

		myListView.setAdapter(myAdapter);
		((ListView) myListView.getRefreshableView()).setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The same exact-match prefetch rule as the system list, guarded by myNoMore and
				// myLoading.
				if ((firstVisibleItem + visibleItemCount + 4) == (totalItemCount) && totalItemCount > 0 && !myNoMore
						&& !myLoading && myMessages.size() > 0) {
					loadMore();
				}
			}
		});

		((ListView) myListView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int pos = position - 1;
				if (pos < myMessages.size()) {
					showItemMenu(myMessages.get(pos), pos);
				}
			}
		});
	}

	/**
	 * Returns whether the bar was showing, hiding it when it was; unlike hideInput it does not
	 * hide the soft keyboard.
	 */
	public boolean hideInputIfShown() {

		if (bottomBar.isShown()) {
			bottomBar.setVisibility(View.GONE);
			sendContentFragment.setBottomBarVisibility(View.GONE);
			sendContentFragment.setPanelVisibility(View.GONE);
			hideView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * Clears the text and the chosen pictures; it does not touch the overlay or the keyboard.
	 */
	public void resetInput() {
		inputEditText.setText("");
		sendContentFragment.resetPictures();
		sendContentFragment.setBottomBarVisibility(View.GONE);
	}

	public void hideInput() {
		DeviceUtil.hideSoftInput(inputEditText, context);
		bottomBar.setVisibility(View.GONE);
		sendContentFragment.setBottomBarVisibility(View.GONE);
		sendContentFragment.setPanelVisibility(View.GONE);
		hideView.setVisibility(View.GONE);
	}
	/**
	 * Logs fields of target, so target must not be null.
	 */
	public void setReplyTarget(SnsMsgMyEntity target){
		this.replyTarget = target;
		LogUtil.log("----------------->",replyTarget.msgMainPostId+"---------"+replyTarget.id);
	}
	/**
	 * A tap on a different item from the last one clears the draft, while the same item keeps it.
	 * selectedPosition starts at 0, so the first tap on item 0 keeps any draft. The dialog is
	 * built anew on each call.
	 */
	public void showItemMenu(final SnsMsgMyEntity entity, final int position) {
		if (position != selectedPosition) {
			resetInput();
		}
		selectedPosition = position;
		bottomBar.setVisibility(View.GONE);
		actionDialog = new BottomButtonDialog(context);
		// Shows the input bar and keyboard and records entity as the reply target for submitReply.
		actionDialog.addButton(R.color.red_button_report_diglog, "回复评论", new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionDialog.dismiss();
				bottomBar.setVisibility(View.VISIBLE);
				sendContentFragment.setBottomBarVisibility(View.VISIBLE);
				DeviceUtil.showSoftInput(inputEditText, context);
				setReplyTarget(entity);
				sendContentFragment.switchMode(true, false);
			}
		});
		actionDialog.addButton(R.color.blue, "查看话题", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupDetailActivity.class);
				intent.putExtra("request_from", "message");
				// Opens the topic by the message's main post id, not by its own post id.
				intent.putExtra("id", entity.msgMainPostId);
				context.startActivity(intent);
				actionDialog.dismiss();
			}
		});
		actionDialog.addButton(R.color.grey_button_report_diglog, "取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionDialog.dismiss();
			}
		});
		actionDialog.setCanceledOnTouchOutside(true);
		actionDialog.show();
	}
	/**
	 * An index outside 0..size-1 is ignored; otherwise the item is removed and the list refreshed.
	 */
	public void removeSysMessage(int position){
		LogUtil.log("-----delete ", position+"");
		if (position<sysMessages.size()&&position>=0) {
			LogUtil.log("-----delete ", sysMessages.size()+"");
			sysMessages.remove(position);
			LogUtil.log("-----delete ", sysMessages.size()+"");
			sysAdapter.notifyDataSetChanged();
		}

	}
	/**
	 * Input is hidden first so an open reply bar does not carry over to the other tab.
	 */
	public void switchTab(int tab, boolean autoRefresh) {
		hideInput();
		currentTab = tab;
		if (currentTab == tabMy) {
			myLayout.setVisibility(View.VISIBLE);
			sysLayout.setVisibility(View.GONE);
			myTabIndicator.setBackgroundResource(R.color.red_button_report_diglog);
			sysTabIndicator.setBackgroundResource(R.color.white);
		} else {
			myLayout.setVisibility(View.GONE);
			sysLayout.setVisibility(View.VISIBLE);
			sysTabIndicator.setBackgroundResource(R.color.red_button_report_diglog);
			myTabIndicator.setBackgroundResource(R.color.white_50);
		}
		if (autoRefresh) {
			refresh();
		}
	}

	public void loadMore() {
		if (currentTab == tabMy) {
			loadMyMessages();
		} else {
			loadSysMessages();
		}
	}

	/**
	 * pageNo is the 1-based next page of system messages. pageRecord is the reply cursor, and an
	 * empty value means the first page. The loading flags stop overlapping requests, and the
	 * no-more flags stop scroll prefetch.
	 */
	private int pageNo = 1;
	private String pageRecord = "";
	private boolean myLoading = false;
	private boolean sysLoading = false;
	private boolean sysNoMore = false;
	private boolean myNoMore = false;
	private String its;

	/**
	 * its 非空时附加到消息请求地址上
	 */
	public MessageCenterView(Context context,Handler handler, FragmentManager fragmentManager, String toDetailFlag) {
		super(context);
		its = toDetailFlag;
		// its is stored before setup, and only the loaders read it when building their URLs.
		setup(context,handler, fragmentManager);
	}

	/**
	 * 加载系统消息
	 */
	public void loadSysMessages() {
		// A request already in flight makes this call return with no effect, including a
		// pull-to-refresh.
		if (sysLoading) {
			return;
		}

		sysLoading = true;
		sysRedPoint.setVisibility(View.GONE);
		// Page 1 empties the list at once and shows the central loading bar.
		if (pageNo == 1) {
			sysMessages.clear();
			sysAdapter.notifyDataSetChanged();
			loadingBar.setVisibility(View.VISIBLE);
		}
		// State 0 clears sysNoMore only when pageNo is 1, so a refresh can page again.
		setFooterState(1, 0);

		// page_size 10 here matches the checks below that treat fewer than 10 rows as the last
		// page.
		String url = String.format("%s/api/sysMessage?jcnappid=%s&jcnuserid=%s&page_no=%d&page_size=10&appSysMssage=1",
				DailyNew.apiHost, PrefsUtil.get("Member-miei", ""), PrefsUtil.get("Member-jcnuserid", ""), pageNo);
		if (!TextUtils.isEmpty(its)) {
			url = url.concat("&its=").concat(its);
		}
		url = UrlUtil.appendVersion(url);
		PhotoUploader.addRequest(new GsonRequest<SnsMsgListSysEntity>(url, SnsMsgListSysEntity.class,
				new Response.Listener<SnsMsgListSysEntity>() {

					@Override
					public void onResponse(SnsMsgListSysEntity bean) {
						sysLoading = false;
						sysListView.onRefreshComplete();
						loadingBar.setVisibility(View.GONE);

						// A 404 fills the shared empty view with the server's image; the list and
						// pageNo are left as they were.
						if (bean != null && bean.status_code == 404) {
							loadingBar.setVisibility(View.GONE);

							ImageView imageView = (ImageView) emptyView.findViewById(R.id.text_list_empty_image);
							ImageLoader.getInstance().displayImage(bean.pic_url, imageView);
							imageView.setVisibility(View.VISIBLE);
							emptyView.findViewById(R.id.text_list_empty_view).setVisibility(View.GONE);
							sysListView.setEmptyView(emptyView);

						} else if (bean == null) {
							setFooterState(1, 2);
							if (pageNo == 1) {
								Toast.makeText(context, "暂无系统消息", Toast.LENGTH_SHORT).show();
							}
							return;
						} else {
							// sysCount from this response sets the badge on the reply tab.
							if (bean.sysCount != 0) {
								myRedPoint.setVisibility(View.VISIBLE);
							} else {
								myRedPoint.setVisibility(View.GONE);
							}

							if (bean.rows == null || bean.rows.size() == 0) {
								setFooterState(1, 2);
								if (pageNo == 1) {
									Toast.makeText(context, "暂无系统消息", Toast.LENGTH_SHORT).show();
								}
								return;
							}

							LogUtil.log("系统消息取得 我的消息数目是 ", bean.sysCount + "");

							// A short page marks the list finished, but its rows are still added
							// below.
							if (bean.rows.size() < 10) {
								setFooterState(1, 2);
							}
							if (pageNo == 1) {
								sysMessages.clear();

							}
							// pageNo moves on only after a non-empty page: 10 rows on page 1 make
							// the next request ask for page_no=2.
							pageNo++;

							// 防护一下 没规范数据
							int size = bean.rows.size() < 10 ? bean.rows.size() : 10;
							sysMessages.addAll(bean.rows.subList(0, size));
							LogUtil.log("------------->", sysMessages.size() + "");
							sysAdapter.notifyDataSetChanged();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the footer shows tap to load more; pageNo is unchanged, so a
						// retry asks for the same page.
						sysLoading = false;
						loadingBar.setVisibility(View.GONE);
						sysListView.onRefreshComplete();
						setFooterState(1, 1);
					}
				}), context);
	}

	/**
	 * 加载我的消息
	 * 
	 * @return void
	 */
	public void loadMyMessages() {
		// Mirrors loadSysMessages, but pages with the server's cursor instead of a page number.
		if (myLoading) {
			return;
		}
		myLoading = true;
		myRedPoint.setVisibility(View.GONE);
		// An empty cursor marks a first-page load: the list is cleared and the loading bar shown.
		if (TextUtils.isEmpty(pageRecord)) {
			myMessages.clear();
			myAdapter.notifyDataSetChanged();
			loadingBar.setVisibility(View.VISIBLE);
		}

		setFooterState(0, 0);
		// The cursor is inserted into the URL as it stands.
		String url = String.format(
				"%s/api/myMessageV2?jcnappid=%s&jcnuserid=%s&page_size=10&appSysMssage=1&pageRecord=%s", DailyNew.apiHost,
				PrefsUtil.get("Member-miei", ""), PrefsUtil.get("Member-jcnuserid", ""), pageRecord);
		if (!TextUtils.isEmpty(its)) {
			url = url.concat("&its=").concat(its);
		}
		url = UrlUtil.appendVersion(url);
		PhotoUploader.addRequest(new GsonRequest<SnsMsgListMyEntity>(url, SnsMsgListMyEntity.class,
				new Response.Listener<SnsMsgListMyEntity>() {
					@Override
					public void onResponse(SnsMsgListMyEntity bean) {
						myLoading = false;
						loadingBar.setVisibility(View.GONE);
						myListView.onRefreshComplete();
						Log.e("bean.status_code", (bean == null ? "" : bean.status_code) + "");
						if (bean != null && bean.status_code == 404) {
							loadingBar.setVisibility(View.GONE);

							ImageView imageView = (ImageView) emptyView.findViewById(R.id.text_list_empty_image);
							ImageLoader.getInstance().displayImage(bean.pic_url, imageView);
							imageView.setVisibility(View.VISIBLE);
							emptyView.findViewById(R.id.text_list_empty_view).setVisibility(View.GONE);
							myListView.setEmptyView(emptyView);

						} else if (bean == null || bean.messages == null) {
							setFooterState(0, 2);
							if (TextUtils.isEmpty(pageRecord)) {
								Toast.makeText(context, "暂无消息", Toast.LENGTH_SHORT).show();
							}
							return;
						} else {
							// sysCount inside messages sets the badge on the system tab.
							if (bean.messages.sysCount != 0) {
								sysRedPoint.setVisibility(View.VISIBLE);
							} else {
								sysRedPoint.setVisibility(View.GONE);
							}

							if (bean.messages.rows == null || bean.messages.rows.size() == 0) {
								setFooterState(0, 2);
								if (TextUtils.isEmpty(pageRecord)) {
									Toast.makeText(context, "暂无消息", Toast.LENGTH_SHORT).show();
								}
								return;
							}

							if (bean.messages.rows.size() < 10) {
								setFooterState(0, 2);
							}
							if (TextUtils.isEmpty(pageRecord)) {
								myMessages.clear();
							}
							// The next cursor comes from the server. An empty or null value makes
							// the next load count as a first page again, clearing the list.
							pageRecord = bean.messages.nextPageRecord;
							if (bean.messages.rows.size() < 10) {
								myNoMore = true;
							}
							// Caps the page at 10 rows, as on the system list.
							int size = bean.messages.rows.size() < 10 ? bean.messages.rows.size() : 10;
							myMessages.addAll(bean.messages.rows.subList(0, size));
							myAdapter.notifyDataSetChanged();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The cursor is kept on error, so tapping load more retries the same page.
						error.printStackTrace();
						loadingBar.setVisibility(View.GONE);
						myListView.onRefreshComplete();
						myLoading = false;
						LogUtil.log("onresponse", "-error->");
						setFooterState(0, 1);

					}
				}), context);

	}

	/**
	 * tab 1 means system and 0 means replies; state 0 shows the loading row, 1 tap to load more, 2
	 * no more data. Other values change nothing. State 0 clears the no-more flag only on a first
	 * page, so it stays set while a later page loads.
	 */
	public void setFooterState(int tab, int state) {
		if (tab == 1) {
			switch (state) {
			case 0:// normal
				if (pageNo == 1) {
					sysNoMore = false;
				}
				sysFooterDate.setVisibility(View.VISIBLE);
				sysFooterLoadMore.setVisibility(View.GONE);
				sysFooterNoMore.setVisibility(View.GONE);
				break;
			case 1:// error
				sysFooterDate.setVisibility(View.GONE);
				sysFooterLoadMore.setVisibility(View.VISIBLE);
				sysFooterNoMore.setVisibility(View.GONE);
				break;
			case 2:// nomore
				sysNoMore = true;
				sysFooterDate.setVisibility(View.GONE);
				sysFooterLoadMore.setVisibility(View.GONE);
				sysFooterNoMore.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		} else if (tab == 0) {
			switch (state) {
			case 0:// normal
				if (TextUtils.isEmpty(pageRecord)) {
					myNoMore = false;
				}
				myFooterDate.setVisibility(View.VISIBLE);
				myFooterLoadMore.setVisibility(View.GONE);
				myFooterNoMore.setVisibility(View.GONE);
				break;
			case 1:// error
				myFooterDate.setVisibility(View.GONE);
				myFooterLoadMore.setVisibility(View.VISIBLE);
				myFooterNoMore.setVisibility(View.GONE);
				break;
			case 2:// nomore
				myNoMore = true;
				myFooterDate.setVisibility(View.GONE);
				myFooterLoadMore.setVisibility(View.GONE);
				myFooterNoMore.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Handles only what 1, sent by the resize listener in getView; arg1 1 closes the input area
	 * and 2 opens it.
	 */
	class ResizeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.log("--->", "handleMessage " + msg.what);
			switch (msg.what) {
			case 1:
				// When the panel is closing, the overlay and bottom bar stay visible if the
				// fragment's extra panel is still open. sKeyboardShown follows the input area's
				// visibility.
				if (msg.arg1 == 1) {
					// close
					BaseActivity.sKeyboardShown = false;
					if (sendContentFragment.getPanelVisibility() == View.GONE) {
						findViewById(R.id.hide_view).setVisibility(View.GONE);
						sendContentFragment.setBottomBarVisibility(View.GONE);
					}
				} else {
					// open
					findViewById(R.id.hide_view).setVisibility(View.VISIBLE);
					// Opening shows the overlay, both bottom bars and the keyboard flag together.
					bottomBar.setVisibility(View.VISIBLE);
					sendContentFragment.setBottomBarVisibility(View.VISIBLE);
					BaseActivity.sKeyboardShown = true;
				}
				break;

			default:
				break;
			}
		}
	}

}
