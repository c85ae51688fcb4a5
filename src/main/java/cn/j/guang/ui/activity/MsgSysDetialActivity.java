/*
 * Shows one system message passed in the intent under "bean", lets the user delete it, and, when
 * its typeClass is 11, shows a paged letter thread with a reply box. Pages of 10 rows are fetched
 * into entities. pageNo, isLoading and isNoMore drive both the scroll prefetch and the footer's
 * three states. A reply first uploads any chosen pictures one at a time through PhotoUploader and
 * wraps their URLs into picUrl. It then posts the text and picUrl to reply_topic, and reloadPage
 * refetches the last page. Resize events of the layout pass through LayoutChangeHandler, which
 * tracks the keyboard and shows or hides the tap-to-dismiss overlay.
 */
package cn.j.guang.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.PostParamsJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.entity.UploadSNSEntity;
import cn.j.guang.entity.sns.SnsLetterEntity;
import cn.j.guang.entity.sns.SnsMsgSysEntity;
import cn.j.guang.ui.adapter.SnsLetterAdapter;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.DeviceUtil;
import cn.zendador.ui.util.IconResUtil;
import cn.zendador.ui.util.LinkParser;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.ToastUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.j.guang.ui.util.view.NumberProgressBar;
import cn.j.guang.ui.util.view.PictureGridView;
import cn.j.guang.ui.util.view.ResizeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.library.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 消息详情
 */
public class MsgSysDetialActivity extends BaseFooterActivity {

    /**
     * Message opened from the intent; its typeClass picks the layout, and its ids feed the header,
     * the list request and the delete request.
     */
    private SnsMsgSysEntity sysMsg;

    private RelativeLayout letterLayout;
    private ScrollView commonLayout;
    private ListView circleListView;

    /**
     * Backing list of adapter; both are created only in initFooter, so loadData and reloadPage
     * rely on the typeClass 11 path having run.
     */
    private ArrayList<SnsMsgSysEntity> entities;
    private SnsLetterAdapter adapter;
    private LinearLayout footerRefreshLayout;
    private TextView noMoreText, addMoreText;

    /**
     * Created while the activity is built, so it is bound to that thread's looper and resize
     * callbacks are handled later as queued messages.
     */
    private LayoutChangeHandler handler = new LayoutChangeHandler();
    /**
     * isLoading keeps onScroll from starting a second page request while one is in flight;
     * isNoMore is set once an empty or short page arrives and stops further scroll loads.
     */
    private boolean isLoading = false, isNoMore = false;

    private PictureGridView pictureGridView;
    private EditText inputEditText;
    private ImageButton addPictureButton;
    /**
     * Overlay shown while the keyboard or picture grid is open; tapping it closes both.
     */
    LinearLayout hideView;
    private LinearLayout uploadLayout;
    private NumberProgressBar uploadBar;
    private TextView uploadTip;

    /**
     * Upload batch state: uploadPaths holds the grid's pictures in reverse order, uploadIndex is
     * the one being sent, and uploadCount is the batch size.
     */
    private List<String> uploadPaths;
    private List<String> selectedPaths = new ArrayList<String>();
    private int uploadCount = 0;
    private int uploadIndex = 0;
    private String parentId = "0";

    private ProgressDialog progressDialog;

    /**
     * Next page to request; starts at 1 and rises only after a non-empty page arrives, or drops in
     * reloadPage.
     */
    private int pageNo = 1;

    /**
     * URLs returned by the server, in upload order, which is the reverse of grid order.
     */
    private List<String> uploadedUrls = new ArrayList<String>();
    /**
     * Image markup built from uploadedUrls and sent as the picUrl form field; postReply empties it
     * after each reply attempt.
     */
    private String picUrl = "";
    private SnsMsgSysEntity rootMsg;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null extra ends the activity before setContentView, so no layout is inflated; a
        // non-null extra of another type fails at this cast.
        sysMsg = (SnsMsgSysEntity) getIntent().getSerializableExtra("bean");
        if (sysMsg == null) {
            Toast.makeText(this, "帖子不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_sns_msg_sys_detial);
    }

    @Override
    protected void initData() {
        ImageButton back = (ImageButton) findViewById(R.id.back_button_acitivity_group_detail);
        ImageButton deleteButton = (ImageButton) findViewById(R.id.land_loard_button_activity_group_detail);
        TextView title = (TextView) findViewById(R.id.title_text_activity_group_detail);

        title.setText("消息详情");

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selector reads the grid's picture lists as static fields of PictureGridView,
                // so they outlive this activity unless reset here.
                pictureGridView.reset();
                DeviceUtil.hideSoftInput(inputEditText, MsgSysDetialActivity.this);
                finish();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteMessage();
            }
        });
    }

    @Override
    protected void initViews() {
        ImageView typeIcon = (ImageView) findViewById(R.id.type_sns_msg_sys);
        TextView titleText = (TextView) findViewById(R.id.title_sns_msg_sys);
        TextView timeText = (TextView) findViewById(R.id.time_sns_msg_sys);
        TextView groupNameText = (TextView) findViewById(R.id.content_sns_msg_sys);
        TextView replyContentText = (TextView) findViewById(R.id.replycontent_sns_msg_my);

        // The header is filled from sysMsg; the + "" turns a null typeName or content into the
        // text "null" rather than passing null.
        typeIcon.setImageResource(IconResUtil.getMsgIcon(sysMsg.typeClass));
        titleText.setText(sysMsg.typeName + "");
        timeText.setText(sysMsg.dealTimeInfo);
        // Links in groupName become clickable spans, and LinkMovementMethod is what makes taps on
        // them fire; an empty groupName leaves the view as inflated.
        if (!TextUtils.isEmpty(sysMsg.groupName)) {
            SpannableStringBuilder content = new SpannableStringBuilder(sysMsg.groupName);
            SpannableStringBuilder span = LinkParser.parseLinks(this, content);
            groupNameText.setMovementMethod(LinkMovementMethod.getInstance());
            groupNameText.setText(span);
        }
        replyContentText.setText(sysMsg.content + "");

        uploadLayout = (LinearLayout) findViewById(R.id.uploadlayout);
        // An empty listener still makes the upload panel clickable, so taps on it are consumed
        // instead of reaching views beneath.
        uploadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        hideView = (LinearLayout) findViewById(R.id.hide_view);
        hideView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hideView.setVisibility(View.GONE);
                pictureGridView.setVisibility(View.GONE);
                DeviceUtil.hideSoftInput(inputEditText, MsgSysDetialActivity.this);
            }
        });

        ResizeLayout layout = (ResizeLayout) findViewById(R.id.layout_sys_detial_letter);
        layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // A shrinking height is read as the keyboard opening; a growing or equal height
                // counts as closing. For example, 1200 to 700 gives KEYBOARD_SHOW.
                int change = h < oldh ? LayoutChangeHandler.KEYBOARD_SHOW : LayoutChangeHandler.KEYBOARD_HIDE;

                Message msg = new Message();
                msg.what = LayoutChangeHandler.KEYBOARD_CHANGE;
                msg.arg1 = change;
                // Queuing the message runs the visibility change after this resize callback
                // returns instead of inside it.
                handler.sendMessage(msg);
            }
        });

        uploadBar = (NumberProgressBar) uploadLayout.findViewById(R.id.uploadbar);
        uploadTip = (TextView) findViewById(R.id.uploadtip);

        // One dialog serves both delete and send; each caller sets its own message before showing
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("请稍后");
        progressDialog.setMessage("正在删除...");

        commonLayout = (ScrollView) findViewById(R.id.layout_sys_detial_common);
        letterLayout = (RelativeLayout) findViewById(R.id.layout_sys_detial_letter);
        circleListView = (ListView) findViewById(R.id.circle_list_view_sys);
        // typeClass 11 shows the letter thread and starts paging. Any other value shows the plain
        // scroll view, and entities, adapter and rootMsg stay unset.
        if (sysMsg.typeClass == 11) {
            letterLayout.setVisibility(View.VISIBLE);
            commonLayout.setVisibility(View.GONE);
            initFooter();
        } else {
            letterLayout.setVisibility(View.GONE);
            commonLayout.setVisibility(View.VISIBLE);
        }

        pictureGridView = (PictureGridView) findViewById(R.id.add_picture_view);
        pictureGridView.setVisibility(View.GONE);
        inputEditText = (EditText) findViewById(R.id.input_editText_activity_group_detail);
        addPictureButton = (ImageButton) findViewById(R.id.add_picture_button_activity_group_detail);
        addPictureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed first so it isn't left over the screen on return from the
                // selector.
                imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0); // 强制隐藏键盘
                openPhotoSelector();
            }
        });

        inputEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement work as usual.
                hidePictures();
                DeviceUtil.showSoftInput(inputEditText, MsgSysDetialActivity.this);
                return false;
            }
        });

        sendButton = (Button) findViewById(R.id.send_button_activity_group_detail);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hidePictures();
                if (UserAccountStore.isLoggedIn()) {
                    if (rootMsg == null) {
                        return;
                    }
                    LogUtil.log("root.id-:-" + rootMsg.id + "--group.id-:-" + rootMsg.group.id,
                            "--parentId_value-:-" + parentId);
                    // The reply targets the thread's first row rather than sysMsg: rootMsg.id
                    // becomes rootId and its group's id becomes groupId.
                    sendReply(DailyNew.apiHost + "/api/reply_topic", rootMsg.id + "", rootMsg.group.id + "");
                } else {
                    Intent intent = new Intent(MsgSysDetialActivity.this, MyLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void openPhotoSelector() {
        Intent selectIntent = new Intent(this, SelectPhotoActivity.class);
        selectIntent.putExtra("issns", true);
        // The selector caps the choice at 8 pictures; request code 15 is the one matched in
        // onActivityResult.
        selectIntent.putExtra("maxCount", 8);
        // The current selection is passed in so the selector opens with it already marked.
        selectIntent.putStringArrayListExtra("loadimagepath", PictureGridView.picturePaths);
        selectIntent.putStringArrayListExtra("selectItemsPreview", PictureGridView.selectedPreviewPaths);
        startActivityForResult(selectIntent, 15);
    }

    private void hidePictures() {
        pictureGridView.hide();
    }

    private void refreshPictures() {
        pictureGridView.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("----->", "onActivityResult");
        switch (requestCode) {
            // 请求相册
            case 15:
                // The grid takes in the selector's result first. The overlay is shown only if the
                // grid is visible after that, so a cancelled pick leaves it hidden.
                pictureGridView.handleActivityResult(resultCode, data);
                refreshPictures();
                if (pictureGridView.getVisibility() == View.VISIBLE) {
                    hideView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initListeners() {

    }

    public void initFooter() {
        entities = new ArrayList<SnsMsgSysEntity>();
        adapter = new SnsLetterAdapter(this, entities);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The footer has three parts: a loading row, a tap-to-retry text and a no-more text,
        // switched by updateFooterState.
        View footerView = layoutInflater.inflate(R.layout.common_footer, null);
        footerRefreshLayout = (LinearLayout) footerView.findViewById(R.id.layout_refresh_date);
        noMoreText = (TextView) footerView.findViewById(R.id.layout_refresh_no_more);
        noMoreText.setText("已无更多数据");
        addMoreText = (TextView) footerView.findViewById(R.id.layout_refresh_click_to_add_more);
        addMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a failed page, which left the footer in state 1.
                loadData(false);
            }
        });

        // The footer is added before setAdapter, which ListView required before API 19.
        circleListView.addFooterView(footerView);
        circleListView.setAdapter(adapter);

        circleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            // Prefetches when the last visible row is within 5 of the end. For example, first 3,
            // visible 4, total 11: 3 + 4 + 5 = 12 >= 11, so a load starts. totalItemCount includes
            // the footer row.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                /** 当开始滑动且底部是最后一条，底部已不在处理中且还有更多数据加载 */
                if (firstVisibleItem + visibleItemCount + 5 >= totalItemCount && totalItemCount > 0
                        && !isNoMore && !isLoading && entities.size() > 0) {
                    loadData(false);
                }
            }
        });

        // The first page is requested here because onScroll never loads while entities is empty.
        loadData(false);
    }

    public void loadData(final boolean isLoadSelf) {
        // isLoading is cleared in both the response and the error callback.
        isLoading = true;
        updateFooterState(0);

        // page_size=10 must match the 10 used in the response handler and in reloadPage's page
        // arithmetic.
        String url = UrlUtil.appendVersion(String.format(
                "%s/api/instation?jcnappid=%s&jcnuserid=%s&page_no=%d&page_size=10&id=%s",
                DailyNew.apiHost,
                PrefsUtil.getString("Member-miei", ""),
                PrefsUtil.getString("Member-jcnuserid", ""),
                pageNo,
                sysMsg.main_post_id));

        GsonRequest<SnsLetterEntity> request = new GsonRequest<>(url, SnsLetterEntity.class,
                new Response.Listener<SnsLetterEntity>() {
                    @Override
                    public void onResponse(SnsLetterEntity response) {
                        isLoading = false;
                        // An empty or missing page marks the end and returns with pageNo and
                        // entities untouched.
                        if (response == null || response.listInfo == null || response.listInfo.rows == null
                                || response.listInfo.rows.size() == 0) {
                            updateFooterState(2);
                            return;
                        } else if (response.listInfo.rows.size() < 10) {
                            updateFooterState(2);
                        }

                        // 如果是第一页 首先清空所有数据
                        if (pageNo == 1) {
                            // Page 1 replaces the list, so reloading from the start does not
                            // duplicate rows.
                            entities.clear();
                        }

                        // 更新页数
                        pageNo++;

                        // 如果获取的数据大于了固定大小
                        int rowCount = 10;
                        // Caps what is appended at 10 rows: 14 rows append the first 10, and 7
                        // rows append all 7.
                        if (response.listInfo.rows.size() <= 10) {
                            rowCount = response.listInfo.rows.size();
                        }
                        entities.addAll(response.listInfo.rows.subList(0, rowCount));

                        adapter.notifyDataSetChanged();
                        if (isLoadSelf) {
                            // After the user's own reply, the list jumps to the newest entry.
                            circleListView.setSelection(entities.size() - 1);
                        }

                        // rootMsg is the first row of the list. The send button reads its id and
                        // group, so it does nothing if tapped before any page has loaded.
                        rootMsg = entities.get(0);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // State 1 shows the tap-to-retry text while leaving pageNo unchanged, so a retry
                // asks for the same page.
                updateFooterState(1);
            }

        });

        PhotoUploader.addRequest(request, this);
    }

    /**
     * State 0 means loading, 1 means failed with retry, and 2 means no more data; other values do
     * nothing.
     */
    public void updateFooterState(int state) {
        switch (state) {
            case 0:
                // isNoMore is cleared only when starting over from page 1.
                if (pageNo == 1) {
                    isNoMore = false;
                }
                footerRefreshLayout.setVisibility(View.VISIBLE);
                addMoreText.setVisibility(View.GONE);
                noMoreText.setVisibility(View.GONE);
                break;
            case 1:
                footerRefreshLayout.setVisibility(View.GONE);
                addMoreText.setVisibility(View.VISIBLE);
                noMoreText.setVisibility(View.GONE);
                break;
            case 2:
                // Setting isNoMore here is what stops onScroll from loading further; all three
                // footer parts are hidden.
                isNoMore = true;
                footerRefreshLayout.setVisibility(View.GONE);
                addMoreText.setVisibility(View.GONE);
                noMoreText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 删除消息
     */
    public void deleteMessage() {
        // The message is set again because sendReply changes it to the sending text.
        progressDialog.setMessage("正在删除...");
        progressDialog.show();
        // The message is identified by its user, reply post, main post and typeClass, all taken
        // from sysMsg.
        String url = UrlUtil.appendVersion(String.format(
                "%s/api/deleteSysMsg?jcnappid=%s&jcnuserid=%s&msgUserId=%s&postId=%s&mainPostId=%s&type=%s",
                DailyNew.apiHost,
                PrefsUtil.getString("Member-miei", ""),
                PrefsUtil.getString("Member-jcnuserid", ""),
                sysMsg.user_id,
                sysMsg.replay_post_id,
                sysMsg.main_post_id,
                sysMsg.typeClass));

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        LogUtil.log("---delete resp", "1 " + resp + " " + !TextUtils.isEmpty(resp) + "---"
                                + resp.equalsIgnoreCase("1"));
                        progressDialog.dismiss();
                        // Success needs the body to be exactly a quoted 1, ignoring case. Any
                        // other body only dismisses the dialog and keeps the activity open.
                        if (!TextUtils.isEmpty(resp) && resp.equalsIgnoreCase("\"1\"")) {
                            ToastUtil.showSuccessToast(MsgSysDetialActivity.this, "删除成功");
                            // -1 is Activity.RESULT_OK, returned with the same intent that opened
                            // this screen.
                            setResult(-1, getIntent());
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(MsgSysDetialActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }

        });

        PhotoUploader.addRequest(request, this);
    }

    /**
     * 发送回复
     */
    private void sendReply(final String url, String rootId, String groupId) {
        // Whitespace-only text with no pictures counts as empty.
        if (inputEditText.getText().toString().trim().equals("") && pictureGridView.getPicturePaths().isEmpty()) {
            DialogUtil.showToast("请输入内容");
        } else {
            progressDialog.setMessage("正在发送...");
            uploadPaths = pictureGridView.getPicturePaths();
            // The list is reversed so that prepending each URL when building picUrl restores grid
            // order.
            uploadPaths = UrlUtil.reverseList(uploadPaths);
            selectedPaths = pictureGridView.getPicturePaths();
            uploadCount = uploadPaths.size();
            // With pictures, the upload chain starts at uploadIndex. The progress dialog isn't
            // shown on this branch; the upload panel shows progress instead.
            if (uploadPaths.size() > 0) {
                // 上传图片
                uploadPictures(uploadPaths.get(uploadIndex), url, rootId, groupId);
            } else {

                // Text-only reply: picUrl is sent as it stands, which is empty after any earlier
                // postReply.
                progressDialog.show();
                // 提交回复
                Map<String, String> map = new HashMap<String, String>();
                // The content is sent untrimmed here, unlike postReply, which trims it.
                map.put("content", inputEditText.getText().toString());
                map.put("picUrl", "" + picUrl);
                Log.e("----map----", "" + map.toString());

                // The query is built by plain concatenation of the stored ids, the target ids and
                // the saved location.
                String query = "?jcnappid=" + PrefsUtil.getString("Member-miei", "")
                        + "&jcnuserid=" + PrefsUtil.getString("Member-jcnuserid", "")
                        + "&rootId=" + rootId
                        + "&groupId=" + groupId
                        + "&longitude=" + PrefsUtil.getString("Location_Longitude", "")
                        + "&latitude=" + PrefsUtil.getString("Location_Latitude", "");

                String sendUrl = url + query;

                PhotoUploader.addRequest(new PostParamsJsonRequest(sendUrl + "", map, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.log("---------------------------", "" + response);
                        if (response != null) {
                            parentId = "0";
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            // optInt returns 0 when errcode is absent, so a response without it
                            // counts as success.
                            if (response.optInt("errcode") == 0) {
                                Toast.makeText(MsgSysDetialActivity.this, "回复成功", Toast.LENGTH_SHORT)
                                        .show();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0); // 强制隐藏键盘
                                inputEditText.setText("");
                                // Refetches the last page so the new reply appears in the list.
                                reloadPage();
                            } else {
                                // Falls back to a generic failure text when errMessage is missing
                                // or empty.
                                String message = response.optString("errMessage");
                                if (message == null || message.equals(""))
                                    message = "回复失败";
                                Toast.makeText(MsgSysDetialActivity.this, message + "", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        Toast.makeText(MsgSysDetialActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
                    }
                }), this);
            }
        }
    }

    /**
     * Refetches the page that should hold the newest reply, first dropping that page's rows if it
     * was only partly filled.
     */
    public void reloadPage() {
        // A count that is a multiple of 10, including 0, means every loaded page was full, so the
        // next page at pageNo is fetched and appended.
        if (entities.size() % 10 == 0) {
            loadData(true);
        } else {
            // Example: 23 rows with pageNo 4 gives pos (4 - 2) * 10 = 20. Rows 22 to 20 are
            // removed, pageNo drops to 3, and page 3 is fetched again with the new reply.
            int pos = (pageNo - 2) * 10;
            for (int i = entities.size() - 1; i >= pos; i--) {
                entities.remove(i);
            }
            pageNo--;
            loadData(true);
        }
    }

    /**
     * Uploads one picture; each callback starts the next one, so the batch runs one request at a
     * time in uploadPaths order.
     */
    private void uploadPictures(String path, final String sendUrl, final String rootId, final String groupId) {
        uploadLayout.setVisibility(View.VISIBLE);
        PhotoUploader.uploadPostImage(this, path, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(int bytesRead, int totalSize) {
                super.onProgress(bytesRead, totalSize);
                uploadBar.setMax(totalSize);
                uploadBar.setProgress(bytesRead);
                // The counter is 1-based: the second of three pictures shows (2/3).
                uploadTip.setText("正在上传(" + (uploadIndex + 1) + "/" + uploadCount + ")");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String message = new String(arg2);
                if (!TextUtils.isEmpty(message)) {
                    // Only the first URL in picList is kept per picture. A body with no URLs adds
                    // nothing, but the chain still moves on.
                    UploadSNSEntity uploadSNSEntity = new Gson().fromJson(message, UploadSNSEntity.class);
                    if (uploadSNSEntity != null && uploadSNSEntity.data != null
                            && uploadSNSEntity.data.picList != null && uploadSNSEntity.data.picList.size() > 0) {
                        Log.e("--entity.data.picList.get(0)----", "" + uploadSNSEntity.data.picList.get(0));
                        uploadedUrls.add(uploadSNSEntity.data.picList.get(0));
                    }
                }

                uploadIndex++;
                if (uploadIndex < uploadCount) {
                    uploadPictures(uploadPaths.get(uploadIndex), sendUrl, rootId, groupId);
                } else {
                    // Each URL is wrapped in img tags and prepended. With grid [A, B], uploads run
                    // B then A, giving urls [b, a], and picUrl becomes [img]a[/img][img]b[/img],
                    // which is grid order.
                    for (int i = 0; i < uploadedUrls.size(); i++) {
                        picUrl = "[img]" + uploadedUrls.get(i) + "[/img]" + picUrl;
                        if ((i + 1) == uploadedUrls.size()) {
                            Log.e("----picUrl----", "" + picUrl);

                            // postReply runs once, on the last iteration. If uploadedUrls is empty
                            // the loop body never runs, so no reply is sent.
                            postReply(sendUrl, rootId, groupId);

                        }

                    }
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

                Log.e("--Throwable--arg3----", "" + arg3);
                DialogUtil.showToast("第" + (uploadIndex + 1) + "张上传失败");

                uploadIndex++;
                // A failed picture that isn't the last is skipped, and the chain continues with
                // the next one.
                if (uploadIndex < uploadCount) {
                    uploadPictures(uploadPaths.get(uploadIndex), sendUrl, rootId, groupId);
                } else {
                    // A failure on the last picture clears the whole batch and the grid. URLs
                    // already collected are dropped and no reply is sent.
                    uploadLayout.setVisibility(View.GONE);
                    uploadedUrls.clear();
                    uploadPaths.clear();
                    uploadIndex = 0;
                    uploadCount = 0;
                    pictureGridView.reset();
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts the trimmed text together with picUrl once uploads are done, then clears the upload
     * state whatever the server answers.
     */
    public void postReply(String sendUrl, String rootId, String groupId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("content", inputEditText.getText().toString().trim());
        map.put("picUrl", "" + picUrl);
        Log.e("----map----", "" + map.toString());

        String query = "?jcnappid=" + PrefsUtil.getString("Member-miei", "")
                + "&jcnuserid=" + PrefsUtil.getString("Member-jcnuserid", "")
                + "&rootId=" + rootId
                + "&groupId=" + groupId
                + "&longitude=" + PrefsUtil.getString("Location_Longitude", "")
                + "&latitude=" + PrefsUtil.getString("Location_Latitude", "");

        String postUrl = sendUrl + query;

        PhotoUploader.addRequest(new PostParamsJsonRequest(postUrl + "", map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.log("---------------------------", "" + response);
                if (response != null) {
                    parentId = "0";
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    Log.e("----apiReturn----", "" + response);
                    // As in sendReply, a missing errcode reads as 0 and counts as success.
                    if (response.optInt("errcode") == 0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0); // 强制隐藏键盘

                        Toast.makeText(MsgSysDetialActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                        uploadLayout.setVisibility(View.GONE);
                        inputEditText.setText("");
                        // The batch lists are cleared only when some URL was collected.
                        if (uploadedUrls.size() > 0) {
                            selectedPaths.clear();
                            uploadedUrls.clear();
                            uploadPaths.clear();
                            uploadIndex = 0;
                            uploadCount = 0;
                        }
                        picUrl = "";
                        pictureGridView.reset();
                        // The list is refetched only on success; the failure branch below keeps
                        // the typed text but drops the pictures.
                        reloadPage();
                    } else {
                        String message = response.optString("errMessage");
                        if (message == null || message.equals(""))
                            message = "回复失败";
                        if (uploadedUrls.size() > 0) {
                            selectedPaths.clear();
                            uploadedUrls.clear();
                            uploadPaths.clear();
                            uploadIndex = 0;
                            uploadCount = 0;
                        }
                        picUrl = "";
                        pictureGridView.reset();
                        Toast.makeText(MsgSysDetialActivity.this, message + "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the collected URLs, counters, picUrl and grid are reset,
                // while the typed text stays in the input.
                Toast.makeText(MsgSysDetialActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
                uploadedUrls.clear();
                uploadIndex = 0;
                uploadCount = 0;
                picUrl = "";
                pictureGridView.reset();
            }
        }), this);

    }

    /**
     * An inner class, so it reads the activity's views directly; it acts only on KEYBOARD_CHANGE
     * messages.
     */
    class LayoutChangeHandler extends Handler {
        /**
         * KEYBOARD_CHANGE and KEYBOARD_HIDE share the value 1 without clashing, because one is
         * compared with msg.what and the other with msg.arg1.
         */
        protected static final int KEYBOARD_CHANGE = 1;

        public static final int KEYBOARD_HIDE = 1;
        public static final int KEYBOARD_SHOW = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KEYBOARD_CHANGE:
                    LogUtil.log("-------------->", "-------------->" + msg.arg1);
                    if (msg.arg1 == KEYBOARD_HIDE) {
                        // The shared flag BaseActivity.sKeyboardShown follows the keyboard state as it
                        // is seen here.
                        BaseActivity.sKeyboardShown = false;
                        // The overlay stays up while the picture grid is open, so a tap can still
                        // close the grid.
                        if (pictureGridView.getVisibility() == View.GONE) {
                            findViewById(R.id.hide_view).setVisibility(View.GONE);
                        }
                    } else {
                        BaseActivity.sKeyboardShown = true;
                        // Showing the overlay with the keyboard lets a tap outside the input close
                        // it.
                        findViewById(R.id.hide_view).setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
