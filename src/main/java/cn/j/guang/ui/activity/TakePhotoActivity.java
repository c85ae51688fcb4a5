/*
 * Runs a multi-slot photo try-on flow. It fetches an item's source image, model image and a list
 * of background slots from the server, and for each slot lets the user take a camera photo or pick
 * one from the album, place it over the slot, and composite it into the model image. The three
 * downloads each set a flag and call tryComposite, which opens the first slot once all are in.
 * After that, stepIndex, resultPaths and isForward carry the progress, and switchStep swaps the
 * layouts between choosing, shooting, adjusting and showing a result. Composing runs in
 * ComposeTask on a worker thread and hands back to the main-thread handler, whose zoom animations
 * call switchStep in turn. After the last slot the native library builds the final picture, which
 * can be saved with a watermark, shared or uploaded, and each user action is reported to
 * StatsReporter.
 */
package cn.j.guang.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.MyCamera.CameraAngles;
import cn.j.guang.MyCamera.MySurfaceView;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.entity.HuodongEntity;
import cn.j.guang.entity.HuodongResultEntity;
import cn.j.guang.entity.ShareInfoEntity;
import cn.j.guang.entity.TakephotoEntity;
import cn.j.guang.entity.TakephotoModelBgEntity;
import cn.zendador.jnilib.Myjni;
import cn.j.guang.net.GsonObjectRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.net.RequestManager;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.FileUtils;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.TouchImageView;
import cn.zendador.ui.util.UrlUtil;
import cn.j.guang.ui.util.view.NumberProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;
import com.library.util.ScreenUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 拍照界面
 */
public class TakePhotoActivity extends BaseFooterActivity implements View.OnClickListener, TouchImageView.Callback {
    // 前后摄像头标识变量，-1表示未选定，1表示前摄像头，2表示后摄像头
    private int cameraFacing = -1;
    /**
     * Id of the item to try on, read from the "dressing_id" intent extra. It is 0 when the extra
     * is absent, and it is sent as dreId in the data request.
     */
    private long dressingId = 0;
    /**
     * The open camera, or null while released. releaseCamera clears it, and openCamera returns
     * null when opening fails, so every use below checks it first.
     */
    private Camera camera = null;
    private MySurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private MySurfaceView surfaceView2 = null;
    /**
     * Native helper used for face detection on an album photo and for building the final picture
     * after the last slot.
     */
    private Myjni jni = new Myjni();

    private String requestUrl = null;
    private Gson gson = new Gson();
    /**
     * Parsed server response. Most click handlers read its menuId, typeId and id for stats
     * reports, so they rely on the data request having succeeded first.
     */
    private TakephotoEntity takephotoEntity = null;
    /**
     * The slot currently being filled, taken from bgList at stepIndex by loadBackgroundLayer. Its
     * size, offset and feature points drive cropping, scaling, compositing and the zoom animation.
     */
    private TakephotoModelBgEntity modelBg = null;

    /**
     * Disk-cache files of the downloaded source and model images, handed to the native final
     * composition. Each stays null if the loader finds no cache file for its URI.
     */
    private String srcImgPath = null;
    private String modelImgPath = null;
    /**
     * Latest slot composite written by ComposeTask. finalPath is where the native step writes the
     * finished picture that message 2 shows.
     */
    private String resultPath = null;
    private String finalPath = null;
    private TextView flashText = null;

    private TextView loadingProgressText = null;
    private TextView lookDetailText = null;

    private TextView beginnerGuideText = null;
    private TextView unusedText = null;

    RelativeLayout allTakeLayout;

    private RelativeLayout takeTipAllLayout = null;

    private RadioButton showTipRadio = null;
    private ImageView takeBtn = null;

    private ImageView backResultBtn = null;

    private ImageView finishBtn = null;
    private ImageView audioSwitchBtn = null;
    private LinearLayout flashLayout = null;
    private ImageView cameraChangeBtn = null;
    private ImageView demoImage = null;
    private ImageView actionBarBackBtn = null;
    private RelativeLayout mainUiLayout = null;

    private RelativeLayout commonLoadingLayout = null;

    private ImageView backgroundImage;

    private ImageView animImage = null;
    private RelativeLayout bottomTakeLayout = null;
    private RelativeLayout bottomShareLayout = null;
    private RelativeLayout mainUiResultLayout = null;
    private ImageView shareBtn = null;
    private ImageView saveBtn = null;
    private ImageView resultImage = null;
    private ImageView resultAnimImage = null;
    // 加载失败布局
    private RelativeLayout failLayout = null;
    RelativeLayout failReloadLayout;
    ImageView loadFailBackBtn;

    private SoundPool soundPool = null;
    /**
     * Maps key 1 to the shutter sound and key 2 to the result-reveal sound, both loaded in
     * initViews.
     */
    private HashMap<Integer, Integer> soundMap = null;

    private RelativeLayout actionBarLayout = null;
    private ImageView adjustHalfBtn = null;
    private TextView unusedTextView = null;

    private AnimationDrawable takePhotoAnim = null;

    private ShareInfoEntity shareInfo = null;
    private String shareImgPath = null;

    /**
     * Source tag attached to every stats report and passed on to the detail page.
     */
    private ActionFrom actionFrom = ActionFrom.Dressing;

    /**
     * Six ints per slot, filled by ComposeTask: first eye, second eye and mouth, each as x then y
     * in model-image pixels. The array is sized bgCount * 6 when the data arrives.
     */
    private int[] eyePoints;
    /**
     * True only after switchStep(3) reaches the last slot. switchStep clears it on every call, and
     * the zoom-in end handler reads it to decide where going back leads.
     */
    private boolean finishedAll = false;

    /**
     * Plays sound 1 at the shutter moment unless the "audioswitch" preference, which defaults to
     * on, has been turned off.
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

            if (PrefsUtil.getBoolean("audioswitch", true)) {
                soundPool.play(soundMap.get(1), 1, 1, 1, 0, 1);

            }
        }
    };

    /**
     * Clears the image loader's memory cache before the layout is set. It then either closes with
     * a toast when storage or a camera is missing, or starts the data request. Every later stage
     * is driven from that request's callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dressingId = getIntent().getLongExtra("dressing_id", 0);
        ImageLoader.getInstance().clearMemoryCache();
        LogUtil.log("TakePhotoActivity", dressingId + "-------");
        setContentView(R.layout.activity_takephoto);
        if (!CameraAngles.isSdCardAvailable()) {
            Toast.makeText(getApplicationContext(), "SD存储卡不可用，试衣功能无法使用", Toast.LENGTH_SHORT).show();
            finish();
        } else if (!CameraAngles.hasCamera(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "未检测到摄像头，试衣功能无法使用", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            requestDressingData();
        }
    }

    /**
     * Display rotations for the front and back cameras. Each openCamera call recomputes them, and
     * they are used to rotate the preview and captured pictures.
     */
    private int frontAngle = 0;
    private int backAngle = 0;
    /**
     * True when moving on to the next slot and false while stepping back. The back paths clear it,
     * and srcImgListener sets it again after dropping the newest composite.
     */
    private boolean isForward = true;
    /**
     * "photo" or "file" depending on where the current picture came from; it is appended to stats
     * labels.
     */
    private String fromType = null;
    private String shareChannel = "";
    /**
     * Slots of the first model. Its size becomes bgCount, and entries are filled in order by
     * stepIndex.
     */
    private List<TakephotoModelBgEntity> bgList = null;

    /**
     * Switches to the other camera: facing 1 opens the back one and facing 2 the front one. When
     * cameraFacing is still -1 neither branch runs, so the view gets the null camera left by
     * releaseCamera. Unlike reopenCamera, this passes no rotation angle.
     */
    private void resetCamera() throws IOException {
        releaseCamera();
        if (cameraFacing == 1) {
            camera = openCamera(2);
        } else if (cameraFacing == 2) {
            camera = openCamera(1);
        }
        surfaceView.setCamera(camera);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log("onResume", ShareHelper.shareStatus + "");
        // ShareHelper.shareStatus holds the outcome of the last share: 1 for success, -1 for
        // failure. It is reported once, then reset to 0 with shareInfo cleared, so a later resume
        // sends no second report. For example, menuId 5, id 12, channel friend and source photo
        // give "share_5_12_success_friend_photo".
        if (null != shareInfo && ShareHelper.shareStatus != 0) {
            if (ShareHelper.shareStatus == 1) {
                StatsReporter.reportAction("dressing", takephotoEntity.menuId, takephotoEntity.typeId + "",
                        takephotoEntity.id + "", "share_" + takephotoEntity.menuId + "_"
                                + takephotoEntity.id + "_success_" + shareChannel + "_" + fromType, actionFrom);
            } else if (ShareHelper.shareStatus == -1) {
                StatsReporter.reportAction("dressing", takephotoEntity.menuId, takephotoEntity.typeId + "",
                        takephotoEntity.id + "", "share_" + takephotoEntity.menuId + "_"
                                + takephotoEntity.id + "_fail_" + shareChannel + "_" + fromType, actionFrom);
            }
            shareInfo = null;
            ShareHelper.shareStatus = 0;
        }
        // Only the shooting step holds a live camera, so the camera released in onPause is
        // reopened only when the last switchStep call was step 1.
        if (lastStep == 1) {
            reopenCamera();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * Re-enables the shutter button even when no camera is open; this is how the button disabled
     * by a capture comes back. The preview callback is cleared and the preview stopped before
     * release. The view then gets the null reference so it stops using the released object. Any
     * exception during teardown is swallowed.
     */
    public void releaseCamera() {
        takeBtn.setEnabled(true);
        if (camera != null) {

            try {
                camera.setPreviewCallback(null);
                surfaceView.getHolder().removeCallback(surfaceView);
                camera.stopPreview();
                camera.release();
                camera = null;
                surfaceView.setCamera(camera);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Opens the camera for cameraFacing; -1 lets openCamera choose, preferring the front one.
     * openCamera sets cameraFacing and the angles before the check below, so the rotation passed
     * to the view matches the side actually opened.
     */
    public void reopenCamera() {
        camera = openCamera(cameraFacing);
        if (cameraFacing == 1) {
            surfaceView.setCamera(camera, frontAngle);
        } else {
            surfaceView.setCamera(camera, backAngle);
        }

    }

    /**
     * 打开前或打开后摄像头
     * 
     * @param which
     *            摄像头标志，1表示前摄像头，2表示后摄像头，-1表示自动选择
     * @return 打开的摄像头，失败时为null
     */
    @TargetApi(9)
    public Camera openCamera(int which) {
        // Scans every camera, keeping the last front and back ids found and computing frontAngle
        // or backAngle as a side effect. Each branch that opens a camera also sets cameraFacing
        // and the flash control: the front camera hides the control and resets its label to OFF. A
        // failed open shows the permission dialog and returns null. Asking for the back camera
        // when none exists returns null with no message.
        Camera tmpCamera = null;
        int frontCameraID = -1;
        int backCameraID = -1;
        int index = -1;
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (index = 0; index < numberOfCameras; ++index) {
                Camera.getCameraInfo(index, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraID = index;
                    frontAngle = CameraAngles.getDisplayOrientation(1, this, cameraInfo);
                    LogUtil.log("-------------angel front ", frontAngle + "");
                } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCameraID = index;
                    backAngle = CameraAngles.getDisplayOrientation(0, this, cameraInfo);
                    LogUtil.log("-------------angel back ", backAngle + "");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A request for the front camera on a phone without one gets a toast and continues as if
        // the back camera had been asked for.
        if (which == 1 && frontCameraID == -1) {
            DialogUtil.showToast("未检测到前置摄像头...");
            which = 2;
        }
        // -1 means no side has been picked yet. The front camera wins when both exist, and a phone
        // with neither only gets a toast.
        if (which == -1) {
            if (frontCameraID != -1) {
                cameraFacing = 1;
                flashText.setText("OFF");
                flashLayout.setVisibility(View.GONE);
                try {
                    tmpCamera = Camera.open(frontCameraID);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.showCameraPermissionDialog(this);
                }

            } else if (backCameraID != -1) {
                cameraFacing = 2;
                flashLayout.setVisibility(View.VISIBLE);

                try {
                    tmpCamera = Camera.open(backCameraID);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.showCameraPermissionDialog(this);
                }

            } else {
                DialogUtil.showToast("您的手机真的有摄像头吗？");
            }
        } else if (which == 1 && frontCameraID != -1) {
            cameraFacing = 1;
            flashText.setText("OFF");
            flashLayout.setVisibility(View.GONE);

            try {
                tmpCamera = Camera.open(frontCameraID);
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtil.showCameraPermissionDialog(this);
            }

        } else if (which == 2 && backCameraID != -1) {
            cameraFacing = 2;
            flashLayout.setVisibility(View.VISIBLE);

            try {
                tmpCamera = Camera.open(backCameraID);
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtil.showCameraPermissionDialog(this);
            }

        }
        return tmpCamera;
    }

    @Override
    protected void initData() {

    }

    /**
     * Hides both tip overlays and unticks the tip toggle. Most actions call this first so an open
     * tip never stays over the next screen.
     */
    public void hideTips() {
        takeTipAllLayout.setVisibility(View.GONE);
        doubleTipLayout.setVisibility(View.GONE);
        showTipRadio.setChecked(false);

    }

    /**
     * Binds views and registers click listeners for the choose, adjust, fail and upload screens;
     * the shooting controls are registered in initListeners. The main layout starts hidden and
     * appears only in layoutBackground or switchStep. The reveal frame animation becomes the
     * result overlay's background, and the two sounds are loaded here.
     */
    @Override
    protected void initViews() {
        hechengProgressText = (TextView) findViewById(R.id.hechengprogressbar);
        hechengLoadingLayout = (LinearLayout) findViewById(R.id.hechengloading);
        loadingProgressText = (TextView) findViewById(R.id.loading_progress_txt);
        loadingProgressText.setText("努力加载中...");
        commonLoadingLayout = (RelativeLayout) findViewById(R.id.layout_common_loaing);
        failLayout = (RelativeLayout) findViewById(R.id.layout_fail);
        failReloadLayout = (RelativeLayout) findViewById(R.id.layout_fail_reload);
        failReloadLayout.setOnClickListener(this);
        loadFailBackBtn = (ImageView) findViewById(R.id.btn_loadfail_actionbar_back);
        loadFailBackBtn.setOnClickListener(this);
        mainUiLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_mainui);

        cameraPreviewContainer = (FrameLayout) mainUiLayout.findViewById(R.id.layout_camera_preview);
        // Kept hidden while the data and images load; the common loading layout shows in the
        // meantime.
        mainUiLayout.setVisibility(View.GONE);
        surfaceView = (MySurfaceView) findViewById(R.id.surfaceview);
        allTakeLayout = (RelativeLayout) findViewById(R.id.layout_all_take);
        takeTipAllLayout = (RelativeLayout) findViewById(R.id.layout_take_tip_all);
        takeTipAllLayout.setOnClickListener(this);
        showTipRadio = (RadioButton) findViewById(R.id.rap_takephoto_showtip);
        flashText = (TextView) findViewById(R.id.camera_falsh_text);
        takeBtn = (ImageView) findViewById(R.id.camera_take);
        audioSwitchBtn = (ImageView) findViewById(R.id.audio_switch);
        updateAudioIcon();
        demoImage = (ImageView) findViewById(R.id.img_demo);
        flashLayout = (LinearLayout) findViewById(R.id.camera_flash);
        actionBarBackBtn = (ImageView) findViewById(R.id.btn_take_actionbar_back);
        cameraChangeBtn = (ImageView) findViewById(R.id.camera_change);
        backgroundImage = (ImageView) findViewById(R.id.img_backgroud);
        showTipLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_showtip);
        bottomBgLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_bottom_bg);
        actionBarLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_actiobar);
        beginnerGuideText = (TextView) findViewById(R.id.btn_takephoto_xinshouzhinan);
        beginnerGuideText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        adjustLayout = (RelativeLayout) findViewById(R.id.layout_all_adjust);
        kuangLayout = (RelativeLayout) findViewById(R.id.kuang);
        doubleTipLayout = (RelativeLayout) findViewById(R.id.layout_shuangzhicaozuotishi);
        doubleTipLayout.setOnClickListener(this);
        touchImageView = (TouchImageView) findViewById(R.id.touchimgview);
        touchAnimImage = (ImageView) findViewById(R.id.touchimgview_anim);

        ImageView abulmBackBtn = (ImageView) findViewById(R.id.abulm_back_to_takephoto);
        abulmBackBtn.setOnClickListener(this);
        adjustFinishBtn = (ImageView) findViewById(R.id.camera_adjust_hecheng_finish);
        adjustHalfBtn = (ImageView) findViewById(R.id.camera_adjust_hecheng_half);
        adjustFinishBtn.setOnClickListener(this);
        adjustHalfBtn.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.layout_takephoto_adjust_showtip)).setOnClickListener(this);
        chooseAllLayout = (RelativeLayout) findViewById(R.id.layout_choose_all);
        chooseTakeBtn = (LinearLayout) findViewById(R.id.btn_choose_take);
        chooseAlbumBtn = (LinearLayout) findViewById(R.id.btn_choose_ablumb);
        chooseBackBtn = (ImageView) findViewById(R.id.btn_choose_actionbar_back);
        chooseWhiteBg = (ImageView) findViewById(R.id.img_choose_bg_white);
        chooseTakeBtn.setOnClickListener(this);
        chooseAlbumBtn.setOnClickListener(this);
        chooseBackBtn.setOnClickListener(this);
        chooseWhiteBg.setOnClickListener(this);
        mainUiResultLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_mainui_result);
        resultActionBar = (RelativeLayout) findViewById(R.id.showresult_actionbar);
        resultImage = (ImageView) findViewById(R.id.img_result);
        resultAnimImage = (ImageView) findViewById(R.id.img_result_anim);
        backResultBtn = (ImageView) findViewById(R.id.camera_back_result);
        bottomTakeLayout = (RelativeLayout) findViewById(R.id.layout_bottom_takephoto);
        bottomShareLayout = (RelativeLayout) findViewById(R.id.layout_bottom_share);

        shareBtn = (ImageView) findViewById(R.id.camera_share_share);
        saveBtn = (ImageView) findViewById(R.id.camera_share_save);
        lookDetailText = (TextView) findViewById(R.id.tv_takephoto_lookdetail);
        finishBtn = (ImageView) findViewById(R.id.tv_takephoto_finish);

        animImage = (ImageView) findViewById(R.id.img_anim);
        // The frame animation is started by handler message 1 and stopped by message 2.
        takePhotoAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_takephoto);
        resultAnimImage.setBackgroundDrawable(takePhotoAnim);

        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 3);// 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
        soundMap = new HashMap<Integer, Integer>();
        // Sound ids are stored under fixed keys so playback doesn't depend on load order: 1 is the
        // shutter, 2 the reveal.
        soundMap.put(1, soundPool.load(this, R.raw.sound_takephoto, 1));
        soundMap.put(2, soundPool.load(this, R.raw.sound_takephoto_anim, 1));

        // 添加活动
        uploadingLayout = (LinearLayout) findViewById(R.id.layout_addhuodong_uploadimg_uploading);
        uploadFailLayout = (LinearLayout) findViewById(R.id.layout_addhuodong_uploadimg_fail);
        huodongTitleText = (TextView) findViewById(R.id.tv_huodong_title);
        failCancelBtn = (Button) findViewById(R.id.btn_shiyihuodong_fail_quxiao);
        cancelUploadBtn = (Button) findViewById(R.id.btn_shiyihuodong_quxiaoupload);
        failRetryBtn = (Button) findViewById(R.id.btn_shiyihuodong_fail_tryagain);
        cancelUploadBtn.setOnClickListener(this);
        failRetryBtn.setOnClickListener(this);
        failCancelBtn.setOnClickListener(this);
        huodongDescText = (TextView) findViewById(R.id.tv_huodong_description);
        addHuodongLayout = (RelativeLayout) findViewById(R.id.layout_addhuodong);
        uploadAllLayout = (RelativeLayout) findViewById(R.id.layout_upload_all);
        uploadProgressBar = (NumberProgressBar) findViewById(R.id.uploadbar);
        addHuodongLayout.setOnClickListener(this);
    }

    /**
     * Handles every click on the screen in one switch by view id, including items of dialogs
     * opened with this activity as listener. A view whose tag holds a Dialog cancels that dialog
     * first, so picking an item also closes its dialog.
     */
    @Override
    public void onClick(View v) {
        Object dialogObj = v.getTag();
        if (dialogObj != null && dialogObj instanceof Dialog) {
            ((Dialog) dialogObj).cancel();
        }
        switch (v.getId()) {
            case R.id.img_backgroud:
                if (kuangLayout.getVisibility() == View.GONE) {
                    hideTips();
                }
                break;
            case R.id.abulm_back_to_takephoto:
                // Drops the photo being adjusted and goes back to choosing a source for the same
                // slot.
                FileUtils.recycleBitmap(chosenBitmap);
                switchStep(0);
                break;
            case R.id.layout_takephoto_adjust_showtip:
                if (doubleTipLayout.getVisibility() == View.VISIBLE) {
                    doubleTipLayout.setVisibility(View.GONE);

                } else {
                    StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                            takephotoEntity.typeId + "", takephotoEntity.id + "", "tips_"
                                    + takephotoEntity.menuId + "_" + takephotoEntity.id, actionFrom);
                    doubleTipLayout.setVisibility(View.VISIBLE);

                }

                break;
            case R.id.camera_adjust_hecheng_finish:
                // Stays disabled until the zoom-out after composing ends, so a second tap can't
                // start a parallel ComposeTask. animatorSetOut's end handler re-enables both
                // adjust buttons.
                adjustFinishBtn.setEnabled(false);
                if (null != hechengLoadingLayout) {
                    hechengLoadingLayout.setVisibility(View.VISIBLE);
                    hechengProgressText.setText(getResources().getString(R.string.hechenging));
                }
                StatsReporter.reportAction("dressing", takephotoEntity.menuId, takephotoEntity.typeId + "",
                        takephotoEntity.id + "", "deal_" + takephotoEntity.menuId + "_"
                                + takephotoEntity.id + "_null_null_" + fromType, actionFrom);
                hideTips();
                // captureBitmap returns the photo as the user placed it. Composing runs on a
                // worker thread because it scales, composites and writes files. When nothing is
                // captured, no task starts and the button stays disabled.
                Bitmap bitmap = touchImageView.captureBitmap();
                if (bitmap != null) {
                    new Thread(new ComposeTask(bitmap, 0)).start();
                }
                break;
            case R.id.camera_adjust_hecheng_half:
                try {
                    // The enabled check drops repeated taps that arrive before the first one has
                    // finished.
                    if (adjustHalfBtn.isEnabled()) {
                        adjustHalfBtn.setEnabled(false);
                        if (null != hechengLoadingLayout) {
                            hechengLoadingLayout.setVisibility(View.VISIBLE);
                            hechengProgressText.setText("");
                        }
                        hideTips();
                        Bitmap bitmapf = touchImageView.captureBitmap();
                        if (bitmapf != null) {
                            new Thread(new ComposeTask(bitmapf, 0)).start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.audio_switch:
                PrefsUtil.setBoolean("audioswitch", !PrefsUtil.getBoolean("audioswitch", true));
                updateAudioIcon();
                break;
            case R.id.layout_shuangzhicaozuotishi:
                hideTips();
                break;
            case R.id.btn_choose_actionbar_back:
                // On the first slot, back closes the screen. On a later slot it steps back:
                // message 0 shows the previous composite, and the zoom-out ends in switchStep(3),
                // which lowers stepIndex because isForward is false.
                if (stepIndex == 0) {
                    finish();
                } else {
                    isForward = false;
                    handler.sendEmptyMessage(0);
                }
                break;
            case R.id.btn_choose_take:
                fromType = "photo";
                switchStep(1);
                break;
            case R.id.btn_choose_ablumb:
                fromType = "file";
                // Picks a single photo. The result returns to onActivityResult under request code
                // 3 with result code 200.
                Intent intent = new Intent(this, SelectPhotoActivity.class);
                intent.putExtra("issns", false);
                intent.putExtra("maxCount", 1);
                startActivityForResult(intent, 3);
                break;
            case R.id.btn_take_actionbar_back:
                switchStep(0);
                break;
            case R.id.camera_flash:
                hideTips();
                if (camera != null) {
                    if (cameraFacing == 1) {
                        Toast toast = Toast.makeText(getApplicationContext(), "前置摄像头不支持闪光灯", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    Camera.Parameters parameters = camera.getParameters();
                    String flashMode = parameters.getFlashMode();
                    LogUtil.log("TakePhotoActivity", flashMode + "---now modl");
                    // Toggles between off and torch, so the light stays on during the preview.
                    // When the camera reports no flash mode, the parameters are set back
                    // unchanged.
                    if (flashMode != null) {
                        if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            flashText.setText("ON");
                        } else {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            flashText.setText("OFF");
                        }
                    }
                    LogUtil.log("TakePhotoActivity", parameters.getFlashMode() + "---change modl");
                    camera.setParameters(parameters);
                }
                break;
            case R.id.camera_change:
                hideTips();
                try {
                    resetCamera();
                } catch (IOException e) {
                    Log.e("TakePhotoActivity", "change excep " + e.toString());
                    e.printStackTrace();
                }
                break;
            case R.id.layout_takephoto_showtip:
                // Toggles the shooting tips. Only opening them is reported.
                if (takeTipAllLayout.getVisibility() == View.VISIBLE) {
                    showTipRadio.setChecked(false);
                    takeTipAllLayout.setVisibility(View.GONE);
                } else {
                    showTipRadio.setChecked(true);
                    StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                            takephotoEntity.typeId + "", takephotoEntity.id + "", "tips_"
                                    + takephotoEntity.menuId + "_" + takephotoEntity.id, actionFrom);
                    takeTipAllLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rap_takephoto_showtip:
                // Same toggle for the radio button itself. Here the report is skipped while
                // takephotoEntity is still null.
                if (takeTipAllLayout.getVisibility() == View.VISIBLE) {
                    showTipRadio.setChecked(false);
                    takeTipAllLayout.setVisibility(View.GONE);
                } else {
                    showTipRadio.setChecked(true);
                    takeTipAllLayout.setVisibility(View.VISIBLE);
                    if (null != takephotoEntity) {
                        StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                                takephotoEntity.typeId + "", takephotoEntity.id + "", "tips_"
                                        + takephotoEntity.menuId + "_" + takephotoEntity.id, actionFrom);
                    }
                }
                break;
            case R.id.layout_takephoto_bottom_bg:
                hideTips();
                break;
            case R.id.camera_take:
                // Disabled so a second tap can't start another capture. It comes back below when
                // takePicture throws, or through releaseCamera, which switchStep(2) calls after
                // the picture arrives. The report further down is sent whether or not takePicture
                // threw.
                takeBtn.setEnabled(false);
                hideTips();
                if (camera != null) {
                    try {
                        // The shutter callback plays the sound and pictureCallback receives the
                        // JPEG; no raw callback is requested.
                        camera.takePicture(shutterCallback, null, pictureCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "拍照失败,请重试", Toast.LENGTH_SHORT).show();
                        takeBtn.setEnabled(true);
                    }
                    StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                            takephotoEntity.typeId + "", takephotoEntity.id + "", "photo_"
                                    + takephotoEntity.menuId + "_" + takephotoEntity.id, actionFrom);

                }

                break;

            case R.id.layout_take_tip_all:
                hideTips();
                break;
            case R.id.btn_takephoto_xinshouzhinan:
                hideTips();
                Intent guideIntent = new Intent();
                guideIntent.setClass(this, WebViewActivity.class);
                HomeListItemEntity activityItemEntity = new HomeListItemEntity();
                activityItemEntity.typeName = "新手指南";
                activityItemEntity.contentUrl = "http://www.tryon.example/jzt/clkd/paizhaojiqiao_";
                activityItemEntity.canShare = 0;
                guideIntent.putExtra("webview-intent", activityItemEntity);
                startActivity(guideIntent);
                break;
            case R.id.camera_back_result:
                // Steps back from the result. showSourceImage with isForward false shows the
                // newest composite, and its load listener removes that path from resultPaths and
                // restores forward mode before the zoom-in. albumBitmap is recycled here and set
                // again only when resultLoadListener receives the next final image.
                isForward = false;
                showSourceImage();
                FileUtils.recycleBitmap(albumBitmap);
                break;
            case R.id.tv_takephoto_finish:
                finish();
                break;
            case R.id.camera_share_share:
                shareInfo = new ShareInfoEntity();
                // Writes the watermarked final image first, so each share item below can send that
                // file.
                shareImgPath = saveShareImage("dailynew/takephoto");
                // On API 10 and lower, the preview container is emptied while the share menu opens
                // and its six children are then re-added. FrameLayout draws later children on top,
                // so this order sets their stacking.
                if (android.os.Build.VERSION.SDK_INT <= 10) {
                    cameraPreviewContainer.removeAllViews();
                    DialogUtil.showShareMenu(this, this);
                    cameraPreviewContainer.addView(surfaceView);
                    cameraPreviewContainer.addView(touchImageView);
                    cameraPreviewContainer.addView(touchAnimImage);
                    cameraPreviewContainer.addView(chooseWhiteBg);
                    cameraPreviewContainer.addView(backgroundImage);
                    cameraPreviewContainer.addView(demoImage);
                } else {
                    DialogUtil.showShareMenu(this, this);
                }
                break;
            case R.id.camera_share_save:
                // Saves a watermarked copy of the final image to the gallery and recycles that
                // copy afterwards.
                StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                        takephotoEntity.typeId + "", takephotoEntity.id + "", "save_"
                                + takephotoEntity.menuId + "_" + takephotoEntity.id + "_null_null_" + fromType,
                        actionFrom);
                Bitmap bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shuiyin);
                Bitmap finalBitmap = CameraAngles.addWatermark(albumBitmap, bitmap_logo, this);
                FileUtils.recycleBitmap(bitmap_logo);

                if (FileUtils.saveToAlbum(this, finalBitmap)) {
                    DialogUtil.showToast("已保存到相册");
                } else {
                    DialogUtil.showToast("保存失败,请重试");
                }
                FileUtils.recycleBitmap(finalBitmap);

                break;
            case R.id.tv_takephoto_lookdetail:
                Intent detailIntent = new Intent();
                detailIntent.setClass(getApplicationContext(), DetailActivity.class);
                detailIntent.putExtra("detail-action-from", actionFrom.toString());
                detailIntent.putExtra("detail-intent", takephotoEntity.itemId);
                startActivity(detailIntent);
                break;
            case R.id.layout_addhuodong:
                // Shows the upload overlay, writes the watermarked final image, and uploads it
                // together with huodongEntity. Progress and the outcome come back through
                // uploadListener.
                uploadAllLayout.setVisibility(View.VISIBLE);
                StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                        takephotoEntity.typeId + "", takephotoEntity.id + "", "upload_"
                                + takephotoEntity.menuId + "_" + takephotoEntity.id + "_click_null_" + fromType,
                        actionFrom);
                shareImgPath = saveShareImage("dailynew/takephoto");
                huodongEntity.Filedata = shareImgPath;
                PhotoUploader.uploadActivityPic(this, uploadListener, huodongEntity);
                break;
            case R.id.btn_loadfail_actionbar_back:
                finish();
                break;
            case R.id.layout_fail_reload:
                requestDressingData();
                break;
            case R.id.btn_shiyihuodong_quxiaoupload:
                // Cancels the requests tagged with this activity, then hides the overlay and
                // resets it to its uploading state for the next attempt.
                RequestManager.cancelRequests(this);
                StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                        takephotoEntity.typeId + "", takephotoEntity.id + "", "upload_"
                                + takephotoEntity.menuId + "_" + takephotoEntity.id + "_cancel_null_" + fromType,
                        actionFrom);
                uploadFailLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.VISIBLE);
                uploadAllLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_shiyihuodong_fail_quxiao:
                uploadAllLayout.setVisibility(View.GONE);
                uploadFailLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_shiyihuodong_fail_tryagain:
                // Retry saves the image again and repeats the upload with the fresh path.
                uploadFailLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.VISIBLE);
                shareImgPath = saveShareImage("dailynew/takephoto");
                huodongEntity.Filedata = shareImgPath;
                PhotoUploader.uploadActivityPic(this, uploadListener, huodongEntity);
                break;
            case R.id.dialog_share_menu_friends:
                // Each share item sets shareChannel, used by the click report here and by the
                // outcome report in onResume, and then passes ShareHelper a channel number. The
                // friend and circle channels each have two item ids.
                shareChannel = "friend";
                StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                        takephotoEntity.typeId + "", takephotoEntity.id + "", "share_"
                                + takephotoEntity.menuId + "_" + takephotoEntity.id + "_click_" + shareChannel + "_"
                                + fromType, actionFrom);
                // shareImgPath was written when the share menu opened. It is an empty string if
                // that save failed.
                ShareHelper.shareTakephoto(this, 1, new File(shareImgPath), takephotoEntity);
                break;
            case R.id.dialog_share_menu_circle:
                shareChannel = "circle";
                StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                        takephotoEntity.typeId + "", takephotoEntity.id + "", "share_"
                                + takephotoEntity.menuId + "_" + takephotoEntity.id + "_click_" + shareChannel + "_"
                                + fromType, actionFrom);
                ShareHelper.shareTakephoto(this, 2, new File(shareImgPath), takephotoEntity);
                break;
            case R.id.layout_dialog_wxcircle:
                shareChannel = "circle";
                StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                        takephotoEntity.typeId + "", takephotoEntity.id + "", "share_"
                                + takephotoEntity.menuId + "_" + takephotoEntity.id + "_click_" + shareChannel + "_"
                                + fromType, actionFrom);
                ShareHelper.shareTakephoto(this, 2, new File(shareImgPath), takephotoEntity);
                break;
            case R.id.layout_dialog_wxfriend:
                shareChannel = "friend";
                StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                        takephotoEntity.typeId + "", takephotoEntity.id + "", "share_"
                                + takephotoEntity.menuId + "_" + takephotoEntity.id + "_click_" + shareChannel + "_"
                                + fromType, actionFrom);
                ShareHelper.shareTakephoto(this, 1, new File(shareImgPath), takephotoEntity);
                break;
            case R.id.layout_dialog_qqfriend:
                shareChannel = "qq";
                StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                        takephotoEntity.typeId + "", takephotoEntity.id + "", "share_"
                                + takephotoEntity.menuId + "_" + takephotoEntity.id + "_click_" + shareChannel + "_"
                                + fromType, actionFrom);

                ShareHelper.shareTakephoto(this, 3, new File(shareImgPath), takephotoEntity);
                break;
            case R.id.layout_dialog_sina:
                shareChannel = "weibo";
                StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                        takephotoEntity.typeId + "", takephotoEntity.id + "", "share_"
                                + takephotoEntity.menuId + "_" + takephotoEntity.id + "_click_" + shareChannel + "_"
                                + fromType, actionFrom);

                ShareHelper.shareTakephoto(this, 5, new File(shareImgPath), takephotoEntity);
                break;
            case R.id.layout_dialog_qqzone:
                shareChannel = "qzone";
                StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                        takephotoEntity.typeId + "", takephotoEntity.id + "", "share_"
                                + takephotoEntity.menuId + "_" + takephotoEntity.id + "_click_" + shareChannel + "_"
                                + fromType, actionFrom);

                ShareHelper.shareTakephoto(this, 4, new File(shareImgPath), takephotoEntity);
                break;
        }
    }

    /**
     * Shows the open or closed speaker icon according to the "audioswitch" preference, which
     * defaults to on.
     */
    private void updateAudioIcon() {
        if (PrefsUtil.getBoolean("audioswitch", true)) {
            audioSwitchBtn.setImageDrawable(getResources().getDrawable(R.drawable.audio_open));
        } else {
            audioSwitchBtn.setImageDrawable(getResources().getDrawable(R.drawable.audio_close));
        }

    }

    /**
     * 合成前和合成后都显示源图
     */
    public void showSourceImage() {
        // Shows the image the user zooms into before choosing the next photo. Going forward, this
        // is the server source image on slot 0, or otherwise the previous slot's composite at
        // resultPaths[stepIndex - 1]. Going back, it is the newest composite. Both main layouts
        // are hidden so only animImage shows, and srcImgListener starts the zoom-in once the image
        // is drawn.
        animImage.setVisibility(View.VISIBLE);
        mainUiLayout.setVisibility(View.GONE);
        mainUiResultLayout.setVisibility(View.GONE);
        if (isForward) {
            if (stepIndex == 0) {
                ImageLoader.getInstance().displayImage(takephotoEntity.srcImgUrl, animImage, DailyNew.imageOptions,
                        srcImgListener);
            } else {
                ImageLoader.getInstance().displayImage("file://" + resultPaths.get(stepIndex - 1), animImage,
                        DailyNew.imageOptions, srcImgListener);
            }
        } else {
            ImageLoader.getInstance().displayImage("file://" + resultPaths.get(resultPaths.size() - 1), animImage,
                    DailyNew.imageOptions, srcImgListener);
        }

    }

    /**
     * 显示当前合成结果图
     */
    public void loadChosenImage() {

        // Shows the newest composite in animImage. Going forward, ComposeTask has just added it at
        // index stepIndex. Going back, stepIndex has not been lowered yet, so the previous slot's
        // composite sits at stepIndex - 1. modelListener then starts the zoom-out.
        if (isForward) {
            ImageLoader.getInstance().displayImage("file://" + resultPaths.get(stepIndex), animImage,
                    DailyNew.imageOptions, modelListener);
        } else {
            ImageLoader.getInstance().displayImage("file://" + resultPaths.get(stepIndex - 1), animImage,
                    DailyNew.imageOptions, modelListener);
        }
    }

    /**
     * Draws the watermark onto albumBitmap and writes the copy into the given folder. It returns
     * the file path, or an empty string when saving returned null. The watermark and the copy are
     * recycled here.
     */
    public String saveShareImage(String name) {

        Bitmap bitmap_logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shuiyin);
        Bitmap finalBitmap = CameraAngles.addWatermark(albumBitmap, bitmap_logo, this);
        FileUtils.recycleBitmap(bitmap_logo);
        String destPathPrefix = FileUtils.saveBitmap(finalBitmap, "", name, true, 0);
        LogUtil.log("local memory ", FileUtils.getBitmapSize(finalBitmap) + "");
        FileUtils.recycleBitmap(finalBitmap);
        return destPathPrefix == null ? "" : destPathPrefix;
    }

    /**
     * Registers the shooting-screen controls. Listeners for the other screens are set in
     * initViews.
     */
    @Override
    protected void initListeners() {
        showTipRadio.setOnClickListener(this);
        takeBtn.setOnClickListener(this);
        audioSwitchBtn.setOnClickListener(this);
        flashLayout.setOnClickListener(this);
        cameraChangeBtn.setOnClickListener(this);
        actionBarBackBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        backResultBtn.setOnClickListener(this);
        lookDetailText.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        beginnerGuideText.setOnClickListener(this);
        showTipLayout.setOnClickListener(this);
        bottomBgLayout.setOnClickListener(this);
    }

    /**
     * With no network it shows the fail layout at once. Otherwise it shows the loading layout and
     * sends a Volley request for the item, tagged with this activity. The response starts three
     * independent image loads whose listeners each call tryComposite, so the first slot opens only
     * after the source, the model and every background have arrived. A failure shows the fail
     * layout, and its reload area calls this method again.
     */
    public void requestDressingData() {
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(DailyNew.appContext, getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
            showLoadFail();
        } else {
            mainUiLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.GONE);
            commonLoadingLayout.setVisibility(View.VISIBLE);
            // The uid comes from the "Member-miei" preference and is empty when unset;
            // appendVersion then adds the app version.
            requestUrl = String.format("%s/?method=dressingItemv2&uid=%s&dreId=%s", DailyNew.serverUrl,
                    PrefsUtil.getString("Member-miei", ""), dressingId);
            LogUtil.log("takephoto", requestUrl);
            requestUrl = UrlUtil.appendVersion(requestUrl);
            PhotoUploader.addRequest(new GsonObjectRequest(Request.Method.GET, requestUrl, new Response.Listener<JsonObject>() {

                @Override
                public void onResponse(JsonObject response) {
                    if (response != null) {
                        LogUtil.log("---------------", response.toString());
                        takephotoEntity = gson.fromJson(response, TakephotoEntity.class);

                        if (takephotoEntity != null) {

                            // huodongEntity is non-null only when the response has a
                            // dressingActivity. The upload entry is shown only in that case and is
                            // given the item id.
                            huodongEntity = takephotoEntity.dressingActivity;
                            if (huodongEntity != null) {
                                addHuodongLayout.setVisibility(View.VISIBLE);
                                huodongEntity.dre_id = takephotoEntity.id;
                                if (!TextUtils.isEmpty(huodongEntity.title)) {
                                    huodongTitleText.setText(huodongEntity.title);
                                }
                                if (!TextUtils.isEmpty(huodongEntity.description)) {
                                    // Turns literal backslash-n pairs in the server text into real
                                    // line breaks.
                                    huodongDescText.setText(huodongEntity.description.replace("\\n", "\n"));
                                }
                            } else {
                                addHuodongLayout.setVisibility(View.GONE);
                            }
                            // typeId -1 shows the link to the item's detail page; any other value
                            // hides it.
                            if (takephotoEntity.typeId == -1) {
                                lookDetailText.setVisibility(View.VISIBLE);
                            } else {
                                lookDetailText.setVisibility(View.GONE);
                            }
                            ImageLoader.getInstance().loadImage(takephotoEntity.srcImgUrl, DailyNew.imageOptions,
                                    srcImgLoadListener);
                            // Only the first model and its slots are used.
                            if (takephotoEntity.modelList != null && takephotoEntity.modelList.size() > 0
                                    && takephotoEntity.modelList.get(0) != null) {
                                ImageLoader.getInstance().loadImage(takephotoEntity.modelList.get(0).modelImgUrl,
                                        DailyNew.imageOptions, modelLoadListener);
                                bgList = takephotoEntity.modelList.get(0).bgList;
                                if (bgList != null) {
                                    bgCount = bgList.size();
                                    // Six ints per slot; for example, three slots give an array of
                                    // 18.
                                    eyePoints = new int[bgCount * 6];
                                    for (int index = 0; index < bgCount; index++) {
                                        ImageLoader.getInstance().loadImage(bgList.get(index).bgImgUrl,
                                                DailyNew.imageOptions, bgListener);
                                    }
                                }
                            }
                        }

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showLoadFail();
                }
            }), this);
        }
    }

    /**
     * 显示加载失败布局
     */
    public void showLoadFail() {
        // Shows the fail layout only if it is hidden. While it is already visible, further
        // failures from other listeners change nothing.
        if (failLayout.getVisibility() == View.GONE) {
            failLayout.setVisibility(View.VISIBLE);
            commonLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * After showSourceImage's image is drawn, this starts the zoom-in built by
     * playResultAnimation. When stepping back, it also drops the newest path from resultPaths, so
     * that slot will be composed again, and restores forward mode.
     */
    ImageLoadingListener srcImgListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            animatorSetIn.start();
            if (!isForward) {
                resultPaths.remove(resultPaths.size() - 1);
                isForward = true;
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * After loadChosenImage's composite is drawn, this hides both main layouts so only animImage
     * shows, then starts the zoom-out, which ends in switchStep(3).
     */
    ImageLoadingListener modelListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            animImage.setVisibility(View.VISIBLE);
            mainUiResultLayout.setVisibility(View.GONE);
            mainUiLayout.setVisibility(View.GONE);
            animatorSetOut.start();

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Makes the slot at stepIndex current and shows its background; bgLayerListener then sizes the
     * views and calls layoutBackground. stepIndex must be below bgList.size(), and a null entry
     * stops the flow here.
     */
    public void loadBackgroundLayer() {
        LogUtil.log("---load current img ", "--" + stepIndex);
        modelBg = bgList.get(stepIndex);
        if (modelBg != null) {
            ImageLoader.getInstance().displayImage(modelBg.bgImgUrl, backgroundImage, DailyNew.imageOptions,
                    bgLayerListener);
        }
    }

    // 记录当前步骤：0选择页，1拍照，2调整布局，3合成结果
    private int lastStep = -1;

    /**
     * Shows one stage of the flow and records it in lastStep. Each call first hides every stage
     * layout, the tips and the touch view, shows the camera preview and clears finishedAll. The
     * case then shows what its step needs. Steps 0 and 2 release the camera, step 1 opens it, and
     * step 3 moves stepIndex to the next or previous slot.
     */
    public void switchStep(int step) {
        lastStep = step;
        animImage.setVisibility(View.GONE);
        touchImageView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        hideTips();
        finishedAll = false;
        mainUiLayout.setVisibility(View.GONE);
        mainUiResultLayout.setVisibility(View.GONE);
        chooseAllLayout.setVisibility(View.GONE);
        allTakeLayout.setVisibility(View.GONE);
        adjustLayout.setVisibility(View.GONE);
        chooseWhiteBg.setVisibility(View.GONE);
        resultActionBar.setVisibility(View.GONE);
        switch (step) {
            case 0:
                // 选择模式
                mainUiLayout.setVisibility(View.VISIBLE);
                chooseAllLayout.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                chooseWhiteBg.setVisibility(View.VISIBLE);
                releaseCamera();
                break;
            case 1:
                // 拍照
                mainUiLayout.setVisibility(View.VISIBLE);
                allTakeLayout.setVisibility(View.VISIBLE);
                // Resets the side so reopenCamera lets openCamera pick, preferring the front
                // camera.
                cameraFacing = -1;
                reopenCamera();
                break;
            case 2:
                // 调整布局
                int times = PrefsUtil.getInt("key_shiyi_takephoto_times", 0);
                // The two-finger tip appears on its own only on the first three forward visits,
                // counted in a preference: counts 0, 1 and 2 show it and bump the count, and from
                // 3 on it stays hidden.
                if (times < 3 && isForward) {
                    doubleTipLayout.setVisibility(View.VISIBLE);
                    times++;
                    PrefsUtil.setInt("key_shiyi_takephoto_times", times);
                }
                mainUiLayout.setVisibility(View.VISIBLE);
                adjustLayout.setVisibility(View.VISIBLE);
                // With slots left, the half button composes and moves on; the last slot gets the
                // finish button instead. Example: with bgCount 3, stepIndex 0 and 1 show half and
                // stepIndex 2 shows finish.
                if (stepIndex < bgCount - 1) {
                    adjustHalfBtn.setVisibility(View.VISIBLE);
                    adjustFinishBtn.setVisibility(View.GONE);
                } else {
                    adjustFinishBtn.setVisibility(View.VISIBLE);
                    adjustHalfBtn.setVisibility(View.GONE);
                }
                releaseCamera();
                touchImageView.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                break;
            case 3:
                // 合成结果
                if (isForward) {
                    if (stepIndex < bgCount - 1) {
                        stepIndex++;
                        loadBackgroundLayer();
                        finishedAll = false;
                    } else {
                        // 已结束
                        resultActionBar.setVisibility(View.VISIBLE);
                        finishedAll = true;
                    }
                } else {
                    // Backward: return to the previous slot and reload its background.
                    // srcImgListener later removes that slot's composite.
                    stepIndex--;
                    if (stepIndex == bgCount - 1) {
                        // 已结束
                        resultActionBar.setVisibility(View.VISIBLE);
                    }
                    loadBackgroundLayer();
                    finishedAll = false;
                }
                mainUiResultLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the model bitmap for compositing and the zoom, and its disk-cache path for the native
     * final step, then marks the model as ready.
     */
    ImageLoadingListener modelLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            showLoadFail();

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The cache file is looked up by URI. When the image isn't on disk, modelImgPath keeps
            // its previous value.
            File image = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imageUri, DailyNew.diskCache);
            if (image != null) {
                modelImgPath = image.getAbsolutePath();
            }
            modelBitmap = loadedImage;
            modelLoaded = true;
            tryComposite();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
    /**
     * Same as the model listener, but for the source image: it keeps the bitmap for cropping and
     * sizing, and the cache path for the native step.
     */
    ImageLoadingListener srcImgLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            showLoadFail();

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            File image = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imageUri, DailyNew.diskCache);
            if (image != null) {
                srcImgPath = image.getAbsolutePath();
            }
            srcBitmap = loadedImage;
            srcLoaded = true;
            tryComposite();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
    /**
     * The part of the source image under the current slot, shown as demoImage. layoutBackground
     * recycles the previous one before cutting a new one.
     */
    Bitmap cropBitmap = null;
    /**
     * Only counts finished background downloads; loadBackgroundLayer later displays each image by
     * URL. When the count reaches bgCount the last flag is set. A failed download isn't counted,
     * so the gate stays closed while the fail layout shows.
     */
    ImageLoadingListener bgListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            showLoadFail();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            bgLoaded++;
            LogUtil.log("download img", bgCount + "---" + bgLoaded);
            if (bgLoaded == bgCount) {
                bgAllLoaded = true;
                LogUtil.log("download img", "download  all ");
                tryComposite();
            }

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    private RelativeLayout showTipLayout = null;

    private RelativeLayout bottomBgLayout = null;

    /**
     * Number of slots. bgLoaded counts finished background downloads toward it, and stepIndex is
     * the zero-based slot being filled, from 0 to bgCount - 1.
     */
    private int bgCount = 0;
    private int bgLoaded = 0;
    private int stepIndex = 0;
    /**
     * Upload payload taken from the response. Its Filedata is set to the saved image path before
     * each upload.
     */
    private HuodongEntity huodongEntity = null;
    private RelativeLayout addHuodongLayout;
    private LinearLayout uploadFailLayout;
    private LinearLayout uploadingLayout;
    private NumberProgressBar uploadProgressBar;
    private TextView huodongTitleText;
    private TextView huodongDescText;
    private Button cancelUploadBtn;
    private Button failRetryBtn;
    private Button failCancelBtn;

    private ImageView touchAnimImage;
    RelativeLayout adjustLayout;
    private ImageView adjustFinishBtn;
    private RelativeLayout chooseAllLayout;
    private LinearLayout chooseTakeBtn;
    private LinearLayout chooseAlbumBtn;
    private ImageView chooseWhiteBg;
    private ImageView chooseBackBtn;
    private RelativeLayout resultActionBar;
    private TouchImageView touchImageView;
    private RelativeLayout uploadAllLayout;
    private RelativeLayout doubleTipLayout;
    private LinearLayout hechengLoadingLayout;
    private TextView hechengProgressText;
    private FrameLayout cameraPreviewContainer;

    // 合成任务
    class ComposeTask implements Runnable {
        /**
         * Photo captured from the touch view. The task scales it and recycles it.
         */
        Bitmap bitmap;
        int mode;

        ComposeTask(Bitmap bitmap, int mode) {
            super();
            this.bitmap = bitmap;
            this.mode = mode;
        }

        /**
         * Runs on a worker thread. It scales the captured photo to the slot size and draws it at
         * the slot offset: onto the model image for slot 0, or onto the previous slot's composite
         * read back from disk for later slots, so each slot builds on the last. The result is
         * saved and its path appended, so index i of resultPaths holds the image after slot i.
         * View changes go through the handler.
         */
        @Override
        public void run() {
            // Example: a 1080 by 1620 capture and a 360 by 540 slot give a 360 by 540 bitmap,
            // matching the area it is drawn into.
            bitmap = FileUtils.scaleBitmap(bitmap, (int) modelBg.bgImgWidth, (int) modelBg.bgImgHeight, true);
            Bitmap resultBitmap = null;
            if (stepIndex == 0) {
                resultBitmap = CameraAngles.composite(modelBitmap, bitmap, modelBg.bgImgLeft, modelBg.bgImgTop);
            } else {
                Bitmap lastBitmap = ImageLoader.getInstance().loadImageSync("file://" + resultPaths.get(stepIndex - 1));
                resultBitmap = CameraAngles.composite(lastBitmap, bitmap, modelBg.bgImgLeft, modelBg.bgImgTop);
                FileUtils.recycleBitmap(lastBitmap);
            }
            FileUtils.recycleBitmap(bitmap);

            LogUtil.log("TakePhotoActivity", "合成后" + modelBitmap.getWidth() + "---" + modelBitmap.getHeight());
            resultPath = FileUtils.saveBitmap(resultBitmap, "", "dailynew/takephoto", false, 1);
            resultPaths.add(resultPath);
            FileUtils.recycleBitmap(resultBitmap);
            // Feature points are stored in model-image pixels by adding the slot offset. For
            // example, eye1Left 40 in a slot at left 100 gives x 140.
            eyePoints[stepIndex * 6] = modelBg.eye1Left + modelBg.bgImgLeft;
            eyePoints[stepIndex * 6 + 1] = modelBg.eye1Top + modelBg.bgImgTop;
            eyePoints[stepIndex * 6 + 2] = modelBg.eye2Left + modelBg.bgImgLeft;
            eyePoints[stepIndex * 6 + 3] = modelBg.eye2Top + modelBg.bgImgTop;
            eyePoints[stepIndex * 6 + 4] = modelBg.mouthLeft + modelBg.bgImgLeft;
            eyePoints[stepIndex * 6 + 5] = modelBg.mouthTop + modelBg.bgImgTop;

            // Message 0 shows the new composite and starts the zoom-out. It is sent after
            // resultPaths.add because it reads the new entry.
            handler.sendEmptyMessage(0);
            // 判断是否为最后一步
            if (stepIndex < bgCount - 1) {
                LogUtil.log("-------------------------", "合成过程");
            } else {
                // 结果图合成
                LogUtil.log("-------------------------", "合成结果");
                // On the last slot, the native call builds the final picture into finalPath from
                // the source file, the last composite, the model file and every slot's points.
                // Message 1 starts the reveal a second later.
                finalPath = FileUtils.createFilePath("", "dailynew/takephoto", true);
                jni.getPicForMany(srcImgPath, resultPaths.get(resultPaths.size() - 1), modelImgPath, finalPath,
                        eyePoints, bgCount);
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    /**
     * Each of the three download listeners calls this after setting its flag, so the first
     * background loads as soon as the last of them arrives.
     */
    public synchronized void tryComposite() {
        if (srcLoaded && modelLoaded && bgAllLoaded) {
            loadBackgroundLayer();
        }

    }

    /**
     * Sizes the slot area to the screen width while keeping the slot's aspect ratio. A 400 by 600
     * slot on a 1080-pixel-wide screen gets 1080 * 600 / 400 = 1620 pixels of height, which goes
     * to the background and the touch view.
     */
    ImageLoadingListener bgLayerListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            showLoadFail();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            float height = getResources().getDisplayMetrics().widthPixels * modelBg.bgImgHeight / modelBg.bgImgWidth;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
            params.height = (int) height;
            touchImageView.getLayoutParams().height = (int) height;
            touchImageView.setViewSize((int) ScreenUtil.getWidth(), (int) height);
            layoutBackground();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Prepares the zoom for the current slot and shows the main layout. The slot's part of the
     * source image becomes the demo picture only when the slot fits within the source width.
     * animImage gets the source's height at screen width, and stepCount gets half the leftover
     * screen height.
     */
    public synchronized void layoutBackground() {
        demoImage.setImageBitmap(null);
        FileUtils.recycleBitmap(cropBitmap);
        if (modelBg != null && srcBitmap != null && !srcBitmap.isRecycled()) {
            if (modelBg.bgImgLeft + modelBg.bgImgWidth <= srcBitmap.getWidth()) {
                cropBitmap = Bitmap.createBitmap(srcBitmap, modelBg.bgImgLeft, modelBg.bgImgTop,
                        (int) modelBg.bgImgWidth, (int) modelBg.bgImgHeight);
                demoImage.setImageBitmap(cropBitmap);
            } else {
                demoImage.setVisibility(View.GONE);
            }

            // Example: on a 1080 by 1920 screen, a 720 by 1280 source fills 1920 rows and
            // stepCount is 0, while a 720 by 960 source fills 1440 rows and stepCount is 240.
            animImage.getLayoutParams().height = (int) (srcBitmap.getHeight() * ScreenUtil.getWidth() / srcBitmap.getWidth());
            stepCount = (int) ((ScreenUtil.getHeight() - animImage.getLayoutParams().height) / 2f);
        }
        commonLoadingLayout.setVisibility(View.GONE);
        mainUiLayout.setVisibility(View.VISIBLE);

        playResultAnimation(modelBitmap);
    }

    // 合成动画的纵向偏移
    int stepCount = 0;

    /**
     * Builds the two zoom animations for the current slot, then starts the sequence by showing the
     * source image. animatorSetIn scales animImage about its top-left corner by mScale and shifts
     * it so the slot fills the screen width. animatorSetOut returns to scale 1 with no shift. On
     * API levels below 11, the sets get no animators.
     */
    public void playResultAnimation(Bitmap bitmap) {

        // Example: a 720-wide image with a 240-wide slot gives mScale 3. At 1080 screen width the
        // image draws at 1.5 per pixel, so a slot at left 100 needs translateX = -100 * 3 * 1.5 =
        // -450. translateY also subtracts stepCount.
        float mScale = bitmap.getWidth() / modelBg.bgImgWidth;
        float translateX = -modelBg.bgImgLeft * mScale * ScreenUtil.getWidth() / bitmap.getWidth();
        float translateY = -modelBg.bgImgTop * mScale * ScreenUtil.getWidth() / bitmap.getWidth() - stepCount;
        animatorSetIn = new AnimatorSet();
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(animImage, "scaleX", mScale);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(animImage, "scaleY", mScale);
        ObjectAnimator objectPivotX = ObjectAnimator.ofFloat(animImage, "pivotX", 0);
        ObjectAnimator objectPivotY = ObjectAnimator.ofFloat(animImage, "pivotY", 0);
        ObjectAnimator objectTranslateX = ObjectAnimator.ofFloat(animImage, "translationX", translateX);
        ObjectAnimator objectTranslateY = ObjectAnimator.ofFloat(animImage, "translationY", translateY);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            animatorSetIn.playTogether(objectPivotX, objectPivotY, objectTranslateX, objectTranslateY, objectAnimatorScaleX, objectAnimatorScaleY);
        }
        animatorSetIn.setDuration(1000);
        animatorSetIn.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Coming back from the final result of a one-slot item goes straight to the adjust
                // step. Every other case goes to choosing a photo for the slot.
                if (lastStep == 3 && finishedAll && bgCount == 1) {
                    switchStep(2);
                } else {
                    switchStep(0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSetOut = new AnimatorSet();
        ObjectAnimator objectAnimatorScaleXo = ObjectAnimator.ofFloat(animImage, "scaleX", 1.0f);
        ObjectAnimator objectAnimatorScaleYo = ObjectAnimator.ofFloat(animImage, "scaleY", 1.0f);
        ObjectAnimator objectPivotXo = ObjectAnimator.ofFloat(animImage, "pivotX", 0);
        ObjectAnimator objectPivotYo = ObjectAnimator.ofFloat(animImage, "pivotY", 0);
        ObjectAnimator objectTranslateXo = ObjectAnimator.ofFloat(animImage, "translationX", 0);
        ObjectAnimator objectTranslateYo = ObjectAnimator.ofFloat(animImage, "translationY", 0);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            animatorSetOut.playTogether(objectPivotXo, objectPivotYo, objectTranslateXo, objectTranslateYo, objectAnimatorScaleXo,
                    objectAnimatorScaleYo);
        }
        animatorSetOut.setDuration(1000);
        animatorSetOut.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                // The composing spinner is hidden as soon as the zoom-out starts.
                if (null != hechengLoadingLayout) {
                    hechengLoadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Re-enables the adjust buttons disabled on click, then advances through
                // switchStep(3).
                adjustFinishBtn.setEnabled(true);
                adjustHalfBtn.setEnabled(true);
                switchStep(3);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        showSourceImage();
    }

    /**
     * Keeps the final image as albumBitmap, the source for saving, sharing and uploading.
     */
    ImageLoadingListener resultLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            albumBitmap = loadedImage;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
    AnimatorSet animatorSetIn = null;
    AnimatorSet animatorSetOut = null;

    /**
     * Recycles the held bitmaps and deletes the working folder where composites and share files
     * were written.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileUtils.recycleBitmap(srcBitmap);
        FileUtils.recycleBitmap(modelBitmap);
        FileUtils.recycleBitmap(albumBitmap);
        FileUtils.recycleBitmap(cropBitmap);
        FileUtils.recycleBitmap(chosenBitmap);
        FileUtils.deleteCache("dailynew/takephoto");
    }

    /**
     * Readiness flags for the three downloads, checked together by tryComposite.
     */
    private boolean srcLoaded = false;
    private boolean modelLoaded = false;
    private boolean bgAllLoaded = false;

    /**
     * Composite file paths in slot order: index i is the image after slot i is composed. Stepping
     * back removes the last entry.
     */
    List<String> resultPaths = new ArrayList<String>();

    /**
     * Slot height over width, set from the current slot in processCapturedPhoto; for example, a
     * 400 by 600 slot gives 1.5.
     */
    float mRate = 0;

    private Bitmap srcBitmap = null;
    private Bitmap modelBitmap = null;
    private Bitmap albumBitmap = null;
    /**
     * The photo being placed in the current slot, from the camera or the album. It is recycled
     * when a new choice replaces it.
     */
    private Bitmap chosenBitmap = null;
    private RelativeLayout kuangLayout;

    /**
     * Created with the activity, so its messages run on the main thread; ComposeTask posts here to
     * reach the views. Message 0 shows the new composite, 1 plays the reveal animation and sound,
     * 2 ends the reveal and shows the final image with the share bar, 7 starts a delayed intent,
     * and 110 installs a camera passed in the message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    bottomShareLayout.setVisibility(View.GONE);
                    loadChosenImage();
                    if (isForward) {
                        // resultImage mirrors the composite chosen by loadChosenImage, using the
                        // same index rule.
                        ImageLoader.getInstance().displayImage("file://" + resultPaths.get(stepIndex), resultImage);
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + resultPaths.get(stepIndex - 1), resultImage);
                    }
                    break;
                case 1:
                    resultAnimImage.setVisibility(View.VISIBLE);
                    takePhotoAnim.start();
                    if (PrefsUtil.getBoolean("audioswitch", true)) {
                        soundPool.play(soundMap.get(2), 1, 1, 1, 0, 1);

                    }
                    // The reveal runs 1000 ms on API 11 and up and 500 ms below that, before
                    // message 2 stops it.
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        handler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                    break;
                case 2:
                    takePhotoAnim.stop();
                    resultAnimImage.setVisibility(View.GONE);
                    bottomShareLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + finalPath, resultImage, resultLoadListener);
                    break;
                case 7:
                    Intent intent = (Intent) msg.obj;
                    startActivity(intent);
                    break;

                case 110:
                    commonLoadingLayout.setVisibility(View.GONE);
                    camera = (Camera) msg.obj;
                    surfaceView.setCamera(camera);
                    break;

            }
        }
    };

    /**
     * Turns the JPEG into chosenBitmap and moves to the adjust step, which also releases the
     * camera.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            processCapturedPhoto(data);
            switchStep(2);
        }
    };

    String chosenPath = null;

    /**
     * Drives the upload overlay. Success reports, attaches the parsed result to huodongEntity and
     * opens the web page. Failure reports and swaps to the retry layout.
     */
    AsyncHttpResponseHandler uploadListener = new AsyncHttpResponseHandler() {
        int total;

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            LogUtil.log("--onProgress--", totalSize + "-----" + bytesWritten);
            total = totalSize;
            uploadProgressBar.setMax(totalSize);
            // The bar stops at 80 percent of bytes written until success fills it. For example,
            // 500 of 1000 bytes shows 400 of 1000.
            uploadProgressBar.setProgress(bytesWritten * 4 / 5);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The last total seen by onProgress fills the bar.
            uploadProgressBar.setProgress(total);
            StatsReporter.reportAction("dressing", takephotoEntity.menuId, takephotoEntity.typeId + "",
                    takephotoEntity.id + "", "upload_" + takephotoEntity.menuId + "_" + takephotoEntity.id
                            + "_success_null_" + fromType, actionFrom);
            String result = new String(responseBody);
            LogUtil.log("return  net ", result);
            if (result != null) {
                HuodongResultEntity entity = new Gson().fromJson(result, HuodongResultEntity.class);
                huodongEntity.huodongResultEntity = entity;
                huodongEntity.id = takephotoEntity.id;
                Intent intent = new Intent();
                intent.setClass(TakePhotoActivity.this, WebViewActivity.class);
                intent.putExtra("webview-intent", huodongEntity);
                // On API 19 and up the page opens one second later through handler message 7;
                // below that it opens at once. The overlay is hidden in both cases.
                boolean delayed = Build.VERSION.SDK_INT >= 19;
                uploadAllLayout.setVisibility(View.GONE);
                if (delayed) {
                    Message message = new Message();
                    message.obj = intent;
                    message.what = 7;
                    handler.sendMessageDelayed(message, 1000);
                } else {
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            LogUtil.log("onFailure", "" + error);
            StatsReporter.reportAction("dressing", takephotoEntity.menuId, takephotoEntity.typeId + "",
                    takephotoEntity.id + "", "upload_" + takephotoEntity.menuId + "_" + takephotoEntity.id
                            + "_fail_null_" + fromType, actionFrom);
            uploadFailLayout.setVisibility(View.VISIBLE);
            uploadProgressBar.setProgress(0);
            uploadingLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Places an album photo so the detected face lines up with the template's eyes, then animates
     * a copy into that position before handing over to the touch view. It returns early without
     * data or a photo. The photo is rotated by its stored orientation, scaled to slot width and
     * saved for the native face detector. The detector's points come back in the scaled image's
     * pixels, and scale converts them to full-photo pixels.
     */
    public void applyFaceAlignment(String path) {
        if (takephotoEntity == null || chosenBitmap == null) {
            return;
        }
        int[] eyePoints = new int[6];
        int[] rect = new int[4];
        boolean detect = false;
        String facePath = getApplicationContext().getFilesDir().getAbsolutePath();
        int degree = FileUtils.readPictureDegree(path);
        float sWidth = ScreenUtil.getWidth();
        // Height of the slot when drawn at screen width, by the same rule as bgLayerListener.
        float sHeight = ScreenUtil.getWidth() * modelBg.bgImgHeight / modelBg.bgImgWidth;
        if (degree != 0) {
            chosenBitmap = FileUtils.rotateBitmap(degree, chosenBitmap);
        }
        // Example: a 1200-wide photo and a 400-wide slot give scale 3, so the detector sees a
        // 400-wide image and its point at x 100 is x 300 in the photo.
        float scale = chosenBitmap.getWidth() / modelBg.bgImgWidth;
        LogUtil.log("----", scale + "");
        Bitmap stran = FileUtils.scaleBitmap(chosenBitmap, (int) (chosenBitmap.getWidth() / scale),
                (int) (chosenBitmap.getHeight() / scale), false);
        String stranPath = FileUtils.saveBitmap(stran, "", "dailynew/takephoto", false, 0);
        FileUtils.recycleBitmap(stran);
        detect = jni.detectFace(stranPath, facePath, eyePoints, rect);
        LogUtil.log("face detect ", detect + "");
        LogUtil.log("TakePhotoActivity", eyePoints[0] + "-----" + eyePoints[1] + "-----" + eyePoints[2] + "-----"
                + eyePoints[3] + "-----" + eyePoints[4] + "-----" + eyePoints[5]);
        LogUtil.log("TakePhotoActivity", rect[0] + "-----" + rect[1] + "-----" + rect[2] + "-----" + rect[3] + "-----");
        LogUtil.log("choose bitmap  ", chosenBitmap.getWidth() + "--------" + chosenBitmap.getHeight());
        // 目标模板位置
        float eye1x = modelBg.eye1Left * sWidth / modelBg.bgImgWidth;
        // Template eye position on screen: the first eye's slot coordinates converted to screen
        // pixels.
        float eye1y = modelBg.eye1Top * sHeight / modelBg.bgImgHeight;
        LogUtil.log("ey1  x:y ", eye1x + "----------" + eye1y);
        // The scale maps the detected eye distance onto the template's eye distance on screen.
        // Target distance: (eye1Left - eye2Left) times the screen-to-template ratio. Detected
        // distance: (eyePoints[0] - eyePoints[2]) times scale, which takes it back to full-bitmap
        // pixels. For example, a 100 px target over a 50 px detected distance gives nScale 2.
        // Without a usable detected face, the photo is shown at slot width with no offset.
        float nScale = sWidth / chosenBitmap.getWidth();
        float nMovex = 0;
        float nMovey = 0;
        // Equal eye x values would divide by zero, so that case also keeps the default placement.
        if (detect && eyePoints[0] != eyePoints[2]) {
            nScale = (modelBg.eye1Left - modelBg.eye2Left) * (sWidth / modelBg.bgImgWidth)
                    / ((eyePoints[0] - eyePoints[2]) * scale);
            // Shifts the photo so its scaled first-eye position lands on the template eye. With
            // eye1x 300, detected x 100, scale 3 and nScale 0.5, the shift is 300 - 150 = 150.
            nMovex = eye1x - eyePoints[0] * scale * nScale;
            nMovey = eye1y - eyePoints[1] * scale * nScale;
        }
        LogUtil.log("movex,y ", nMovex + "-------" + nMovey + "----" + nScale);
        // The touch view gets the final transform at once but stays hidden. touchAnimImage shows
        // the untransformed photo and animates to the same scale and shift over 1200 ms.
        touchImageView.setImageWithState(chosenBitmap, nMovex, nMovey, nScale, nScale, this);
        touchImageView.setVisibility(View.GONE);
        touchAnimImage.getLayoutParams().width = chosenBitmap.getWidth();
        touchAnimImage.getLayoutParams().height = chosenBitmap.getHeight();
        touchAnimImage.setImageBitmap(chosenBitmap);
        touchAnimImage.setVisibility(View.VISIBLE);
        final AnimatorSet set = new AnimatorSet();
        ObjectAnimator objectAnimatorScaleXi = ObjectAnimator.ofFloat(touchAnimImage, "scaleX", nScale);
        ObjectAnimator objectAnimatorScaleYi = ObjectAnimator.ofFloat(touchAnimImage, "scaleY", nScale);
        set.playTogether(objectAnimatorScaleXi, objectAnimatorScaleYi,
                ObjectAnimator.ofFloat(touchAnimImage, "translationX", nMovex),
                ObjectAnimator.ofFloat(touchAnimImage, "translationY", nMovey),
                ObjectAnimator.ofFloat(touchAnimImage, "pivotX", 0),
                ObjectAnimator.ofFloat(touchAnimImage, "pivotY", 0));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // At the end the real touch view takes over, and the copy is cleared and reset to
                // identity over 100 ms for its next use.
                touchImageView.setVisibility(View.VISIBLE);
                touchAnimImage.setVisibility(View.GONE);
                touchAnimImage.setImageBitmap(null);
                AnimatorSet seto = new AnimatorSet();
                ObjectAnimator objectAnimatorScaleXo = ObjectAnimator.ofFloat(touchAnimImage, "scaleX", 1.0f);
                ObjectAnimator objectAnimatorScaleYo = ObjectAnimator.ofFloat(touchAnimImage, "scaleY", 1.0f);
                seto.playTogether(ObjectAnimator.ofFloat(touchAnimImage, "pivotX", 0),
                        ObjectAnimator.ofFloat(touchAnimImage, "pivotY", 0),
                        ObjectAnimator.ofFloat(touchAnimImage, "translationX", 0),
                        ObjectAnimator.ofFloat(touchAnimImage, "translationY", 0), objectAnimatorScaleXo, objectAnimatorScaleYo);
                seto.setDuration(100);
                seto.start();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        set.setDuration(1200);
        set.start();
    }

    /**
     * Two sources supply a photo. Request 4 with RESULT_OK returns a content URI that is resolved
     * to a path; request 3 with result code 200 returns the path in "loadimagepath". Each clears
     * the previous photo, reports the choice, loads the new bitmap, goes to the adjust step and
     * aligns the face. Exceptions are printed and dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK && requestCode == 4) {
                touchImageView.setImageBitmap(null);
                FileUtils.recycleBitmap(chosenBitmap);
                if (takephotoEntity != null) {
                    StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                            takephotoEntity.typeId + "", takephotoEntity.id + "", "file_"
                                    + takephotoEntity.menuId + "_" + takephotoEntity.id, actionFrom);
                }
                // 拿到图片
                Uri uri = data.getData();
                LogUtil.log("----abulm", uri.toString() + "");
                chosenPath = FileUtils.getPathFromUri(this, uri);
                LogUtil.log("-------------", chosenPath + "");
                chosenBitmap = FileUtils.loadBitmap(chosenPath);
                switchStep(2);

                applyFaceAlignment(chosenPath);

            } else if (resultCode == 200 && requestCode == 3) {
                touchImageView.setImageBitmap(null);
                FileUtils.recycleBitmap(chosenBitmap);
                if (takephotoEntity != null) {
                    StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                            takephotoEntity.typeId + "", takephotoEntity.id + "", "file_"
                                    + takephotoEntity.menuId + "_" + takephotoEntity.id, actionFrom);
                }
                // 拿到图片
                chosenPath = data.getStringExtra("loadimagepath");
                LogUtil.log("-------------", chosenPath + "");
                chosenBitmap = FileUtils.loadBitmap(chosenPath);
                switchStep(2);

                applyFaceAlignment(chosenPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TouchImageView calls this through its Callback; an adjust action is reported when the data
     * is present.
     */
    @Override
    public void onFirstTouch() {
        LogUtil.log("activity ", "统计这次行为 ---------------------");
        if (takephotoEntity != null) {
            StatsReporter.reportAction("dressing", takephotoEntity.menuId,
                    takephotoEntity.typeId + "", takephotoEntity.id + "", "adjust_"
                            + takephotoEntity.menuId + "_" + takephotoEntity.id + "_null_null_" + fromType, actionFrom);
        }
    }

    /**
     * Turns the camera JPEG into chosenBitmap: a screen-wide image with the slot's aspect ratio,
     * cut from the top of the picture. Front-camera pictures are mirrored; back-camera ones are
     * not. Nothing happens when there is no data or no current slot.
     */
    public void processCapturedPhoto(byte[] datas) {
        Log.e("TakePhotoActivity", "拍照完成");
        if (null == datas || null == modelBg) {
            return;
        }
        mRate = modelBg.bgImgHeight / modelBg.bgImgWidth;
        LogUtil.log("====", "mrate " + mRate);

        Bitmap bitmap = null;
        if (datas != null) {
            bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);

        }

        if (bitmap != null) {
            LogUtil.log("TakePhotoActivity", "原始图" + bitmap.getWidth() + "---" + bitmap.getHeight());
            Bitmap tmp = null;
            // A 320 by 240 picture that differs from the screen size is not used. The camera
            // permission dialog shows instead, and chosenBitmap is left unchanged.
            if (bitmap.getWidth() == 320 && bitmap.getHeight() == 240 && bitmap.getWidth() != (int) ScreenUtil.getWidth()
                    && bitmap.getHeight() != (int) ScreenUtil.getHeight()) {
                DialogUtil.showCameraPermissionDialog(this);
            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                if (cameraFacing == 2) {
                    tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getWidth() * mRate));
                    FileUtils.recycleBitmap(bitmap);
                    chosenBitmap = FileUtils.scaleBitmap(tmp, (int) ScreenUtil.getWidth(),
                            (int) (ScreenUtil.getWidth() * mRate), true);
                    touchImageView.setImageWithCallback(chosenBitmap, this);

                } else {
                    tmp = FileUtils.flipBitmap(bitmap, 0);
                    FileUtils.recycleBitmap(bitmap);
                    Bitmap tt = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), (int) (tmp.getWidth() * mRate));
                    FileUtils.recycleBitmap(tmp);
                    chosenBitmap = FileUtils.scaleBitmap(tt, (int) ScreenUtil.getWidth(),
                            (int) (ScreenUtil.getWidth() * mRate), true);
                    touchImageView.setImageWithCallback(chosenBitmap, this);

                }
            } else {
                Bitmap result = null;
                if (cameraFacing == 2) {
                    // Landscape back-camera pictures are first rotated by the back camera's
                    // display angle.
                    tmp = FileUtils.rotateBitmap(bitmap, backAngle);
                    FileUtils.recycleBitmap(bitmap);
                    if (tmp != null) {
                        // The crop needs width times mRate rows. When the rotated picture is
                        // shorter than that, it keeps the full height minus one row instead.
                        if ((int) (tmp.getWidth() * mRate) <= tmp.getHeight()) {
                            result = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), (int) (tmp.getWidth() * mRate));
                        } else {
                            result = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight() - 1);
                        }
                    }
                    FileUtils.recycleBitmap(tmp);
                } else {
                    // The front camera's rotation direction depends on ScreenUtil.isReversed. The
                    // picture is then cropped the same way and mirrored.
                    if (ScreenUtil.isReversed()) {
                        tmp = FileUtils.rotateBitmap(bitmap, frontAngle);
                    } else {
                        tmp = FileUtils.rotateBitmap(bitmap, -frontAngle);
                    }
                    FileUtils.recycleBitmap(bitmap);
                    if (tmp != null) {
                        Bitmap cropped;
                        if ((int) (tmp.getWidth() * mRate) <= tmp.getHeight()) {
                            cropped = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), (int) (tmp.getWidth() * mRate));
                        } else {
                            cropped = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight() - 1);
                        }
                        FileUtils.recycleBitmap(tmp);
                        result = FileUtils.flipBitmap(cropped, 0);
                        FileUtils.recycleBitmap(cropped);
                    }

                }
                // Scaled to screen width at the slot's aspect ratio: a 1080-wide screen and mRate
                // 1.5 give 1080 by 1620.
                chosenBitmap = FileUtils.scaleBitmap(result, (int) ScreenUtil.getWidth(),
                        (int) (ScreenUtil.getWidth() * mRate), true);
                touchImageView.setImageWithCallback(chosenBitmap, this);
                LogUtil.log("-------------------------------------", chosenBitmap.getWidth() + "--"
                        + chosenBitmap.getHeight());

            }

        }
    }

}
