/*
 * Lets the signed-in user change the nickname, pick and upload a new avatar, or log out. Each
 * action is a network request whose JSON reply carries an errcode, with 0 meaning success. The
 * head URL arrives as an intent extra and is drawn with displayOptions. Tapping the image opens
 * SelectPhotoActivity; the picked file is scaled, turned upright, saved again and uploaded with
 * responseHandler. A saved nickname updates UserAccountStore, notifies the static
 * sProfileChangeListener and finishes with RESULT_OK; logout clears UserAccountStore and finishes
 * the same way.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.net.GsonObjectRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.net.PostParamsJsonRequest;
import cn.zendador.ui.util.FileUtils;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.j.guang.ui.util.view.OnItemPositionListener;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.JsonObject;
import com.library.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initListeners uses the views looked up in initViews, so it has to run after initViews.
 */
public class MyProfileEditActivity extends BaseFooterActivity implements OnClickListener {

    private EditText nicknameEdit;

    private ImageView headImage;

    private Button logoutButton;

    /**
     * Set from the "headurl" extra in onCreate and null when the extra is absent; displayOptions
     * then shows the default head drawable for the empty URI.
     */
    private String headUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headUrl = getIntent().getStringExtra("headurl");
        setContentView(R.layout.activity_my_profileedit);
    }

    @Override
    protected void initData() {
        setTitleText("\u5b8c\u5584\u4e2a\u4eba\u8d44\u6599");
        setTitleLeftClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title button is the only path that submits the nickname.
        setTitleRightText(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveNickname();
            }
        }, "\u5b8c\u6210");
    }

    @Override
    protected void initViews() {
        headImage = (ImageView) findViewById(R.id.img_profileedt_myhead);
        ImageLoader.getInstance().displayImage(headUrl, headImage, displayOptions);
        nicknameEdit = (EditText) findViewById(R.id.edt_my_profileedit_nickname);
        logoutButton = (Button) findViewById(R.id.btn_profile_loginout);
    }

    @Override
    protected void initListeners() {
        logoutButton.setOnClickListener(this);
        headImage.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_profile_loginout:
                logout();
                break;
            case R.id.img_profileedt_myhead:
                // Request code 3 lets onActivityResult recognise the reply from the photo picker.
                startActivityForResult(new Intent(this, SelectPhotoActivity.class), 3);
                break;
            default:
                break;

        }
    }

    /**
     * Checks run in order on the trimmed text: first the length limit, then emptiness. For
     * example, "  abc  " trims to "abc" (length 3) and is sent, while ten characters are rejected.
     * The length counts UTF-16 chars, so each common Chinese character counts as one.
     */
    public void saveNickname() {
        final String nickname = nicknameEdit.getText().toString().trim();
        if (nickname.length() > 9) {
            Toast.makeText(MyProfileEditActivity.this, "\u6635\u79f0\u4e0d\u80fd\u8d85\u8fc79\u4e2a\u6c49\u5b57", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(MyProfileEditActivity.this, "\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
        } else {
            String url = String.format("%s/api/accountFullInfo", DailyNew.SERVER);
            Map<String, String> params = new HashMap<String, String>();
            // Both ids fall back to "" when nothing is stored, and the request is still sent with
            // those empty values.
            params.put("jcnappid", PrefsUtil.getString("Member-miei", ""));
            params.put("jcnuserid", PrefsUtil.getString("Member-jcnuserid", ""));
            params.put("nickName", nickname);
            PhotoUploader.addRequest(new PostParamsJsonRequest(url, params, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.log("---------------------------", response + "");
                    if (response != null) {
                        // optInt returns 0 when errcode is missing, so a reply without that key
                        // counts as success.
                        if (response.optInt("errcode") == 0) {
                            Toast.makeText(MyProfileEditActivity.this, "\u64cd\u4f5c\u6210\u529f", Toast.LENGTH_SHORT).show();
                            // The status becomes "1", a value other than the "0" that
                            // MyRegisterActivity uses to route users to this screen.
                            UserAccountStore.setNickname(nickname);
                            UserAccountStore.setStatus("1");
                            MyProfileEditActivity.this.setResult(RESULT_OK);
                            // The listener is static and may be unset; when set, it receives
                            // position 1 after each successful save.
                            if (sProfileChangeListener != null) {
                                sProfileChangeListener.onPositionChanged(1);
                            }
                            finish();
                        } else {
                            String errMessage = response.optString("errMessage");
                            Toast.makeText(MyProfileEditActivity.this, errMessage + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtil.log("--------------------err-------", error.toString() + "");
                    Toast.makeText(MyProfileEditActivity.this, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
            }), this);
        }

    }

    /**
     * Held statically, so it is shared by every instance and stays set until something reassigns
     * it.
     */
    public static OnItemPositionListener sProfileChangeListener = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the result code returned when a photo has been picked
        if (resultCode == 200 && requestCode == 3) {
            String loadImagePath = data.getStringExtra("loadimagepath");
            LogUtil.log("-------------", loadImagePath + "");
            // The EXIF degree is read from the original file before scaling, because the scaled
            // bitmap no longer has that metadata. A photo tagged 90 is rotated 90 degrees; a photo
            // tagged 0 is left as it is.
            int rotateAngle = FileUtils.readPictureDegree(loadImagePath);
            Bitmap resultBitmap = FileUtils.loadScaledBitmap(loadImagePath, 500f);
            if (rotateAngle != 0) {
                resultBitmap = FileUtils.rotateBitmap(rotateAngle, resultBitmap);
            }

            // The flag is 1 when the lower-cased path ends with "png"; for example "IMG.PNG" gives
            // 1 and "a.jpg" gives 0. The flag is passed on to saveBitmap.
            int isPng = 0;

            if (loadImagePath.toLowerCase().endsWith("png")) {
                isPng = 1;
            }

            // The re-saved, scaled copy is uploaded instead of the picked file, so the upload
            // carries the scaled and rotated image.
            String savedPath = FileUtils.saveBitmap(resultBitmap, "", "dailynew/useravaster", false, isPng);

            PhotoUploader.uploadAccountAvatar(this, savedPath, responseHandler);
        }
    }

    /**
     * Created with the activity, so every avatar upload from this screen reports to this one
     * handler.
     */
    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        int totalSize;

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            LogUtil.log("--onProgress--", totalSize + "-----" + bytesWritten);
            this.totalSize = totalSize;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            JSONObject responseObject = null;
            try {
                // The body is decoded with the platform default charset; a parse failure leaves
                // responseObject null, so no dialog is shown.
                responseObject = new JSONObject(new String(responseBody));
                LogUtil.log("return  net ", responseObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (responseObject != null) {
                if (responseObject.optInt("errcode") == 0) {
                    showSuccessDialog(MyProfileEditActivity.this);
                    // On success the server's data.headUrl becomes the stored avatar and replaces
                    // the image on screen.
                    JSONObject jsonObject = responseObject.optJSONObject("data");
                    String headImgStr = jsonObject.optString("headUrl");
                    UserAccountStore.setHeadUrl(headImgStr);
                    ImageLoader.getInstance().displayImage(headImgStr, headImage, displayOptions);

                } else {
                    showFailDialog(MyProfileEditActivity.this);
                    String err = responseObject.optString("errMessage");
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            LogUtil.log("onFailure", error + "");
            showFailDialog(MyProfileEditActivity.this);
        }
    };

    public void logout() {

        // The ids are passed in the query string of a GET request rather than as form params, and
        // UrlUtil.appendVersion then extends the URL.
        String url = String.format("%s/api/accountLogout?jcnappid=%s&jcnuserid=%s", DailyNew.SERVER,
                PrefsUtil.getString("Member-miei", ""), PrefsUtil.getString("Member-jcnuserid", ""));
        url = UrlUtil.appendVersion(url);

        PhotoUploader.addRequest(new GsonObjectRequest(Request.Method.GET, url, new Listener<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    if (response.get("errcode").getAsInt() == 0) {
                        Toast.makeText(MyProfileEditActivity.this, "\u9000\u51fa\u767b\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();
                        // Stored account data is cleared only after the server confirms the
                        // logout; on an error reply it is kept.
                        UserAccountStore.clear();
                        MyProfileEditActivity.this.setResult(RESULT_OK);
                        finish();
                    } else {
                        String errMessage = response.get("errMessage").getAsString();
                        Toast.makeText(MyProfileEditActivity.this, errMessage + "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MyProfileEditActivity.this, "\u9000\u51fa\u767b\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show();

            }
        }), this);
    }

    /**
     * Images are not cached in memory, so each display loads again. Failed or empty URIs show the
     * default head drawable, and the RoundedBitmapDisplayer rounds the corners with radius 10.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(false)
            .showImageOnFail(R.drawable.ic_my_profile_userhead).showImageForEmptyUri(R.drawable.ic_my_profile_userhead)
            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();

}
