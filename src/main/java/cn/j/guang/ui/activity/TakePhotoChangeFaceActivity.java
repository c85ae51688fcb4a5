/*
 * Runs a two-photo face swap screen. The user supplies a first and a second photo, each from the
 * camera or an album picker, adjusts eye and mouth markers on each, and gets a merged image from
 * the native Myjni helper that can be saved, shared or uploaded. The screen mode lives in
 * currentState and changes only through switchState, while photoIndex (0 or 1) picks which bitmap,
 * path and point array each step works on. Photos reach detectFaces from processPhoto after a shot
 * or from onActivityResult after a pick. Pan, zoom and marker drags keep the point arrays in
 * bitmap pixels, and ChangeFaceTask merges off the UI thread, reporting back through uiHandler.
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
import android.graphics.drawable.BitmapDrawable;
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
import android.view.MotionEvent;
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

import cn.j.guang.R;
import cn.j.guang.MyCamera.CameraAngles;
import cn.j.guang.MyCamera.MySurfaceView;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.entity.HuodongEntity;
import cn.j.guang.entity.HuodongResultEntity;
import cn.j.guang.entity.MenuDetialEntity;
import cn.j.guang.entity.ShareInfoEntity;
import cn.zendador.jnilib.Myjni;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.net.RequestManager;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.FileUtils;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.TouchImageViewWithoutRotation;
import cn.j.guang.ui.util.view.NumberProgressBar;
import cn.j.guang.ui.util.view.PreviewViewRound2;

import com.google.gson.Gson;
import com.library.util.PrefsUtil;
import com.library.util.ScreenUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Implements View.OnClickListener for every button, including the share dialog that receives this
 * listener, and TouchImageViewWithoutRotation.Callback, so the touch view reports scale, drag and
 * first-touch events straight into the face point arrays.
 */
public class TakePhotoChangeFaceActivity extends BaseFooterActivity implements View.OnClickListener,
		TouchImageViewWithoutRotation.Callback {
	
	private static final String TAG = "TakePhotoChangeFaceActivity";
	// 1 = front camera, 2 = back camera
	private int cameraFacing = -1;
	/**
	 * Display rotation for each lens, filled by openCamera while it scans the cameras; passed to
	 * the preview and used to rotate landscape captures in processPhoto.
	 */
	private int frontCameraAngle=0;
	private int backCameraAngle=0;
	/**
	 * Modes for switchState. The literal 4 used by loadDressingData is a further start mode that
	 * matches stateMain, except that the bottom choose bar stays invisible until the first face
	 * animation ends.
	 */
	private final int stateMain = 0;
	private final int stateCamera = 1;
	private final int stateAdjust = 2;
	private final int stateResult = 3;
	/**
	 * Number of photos in one swap, set to 2 in onCreate; in stateAdjust, photoIndex 0 shows the
	 * half button and photoIndex 1 shows the finish button.
	 */
	private int stepCount;
	/**
	 * 0 while the first photo is being worked on and 1 for the second; every choice of bitmap,
	 * saved path and point array in the file branches on it.
	 */
	private int photoIndex;
	/**
	 * Mode last passed to switchState, starting at -1; onResume reopens the camera only when this
	 * equals stateCamera.
	 */
	private int currentState=-1;
	private RelativeLayout mainLayout;
	private RelativeLayout commonLoadingLayout;
	private ImageView faceImage;
	private ImageView bodyImage;
	private RelativeLayout resultLayout;
	private RelativeLayout bottomBgLayout;
	private RelativeLayout takeAllLayout;
	private RelativeLayout chooseAllLayout;
	private TouchImageViewWithoutRotation touchImage;
	private ImageView touchImageAnim;
	private RelativeLayout adjustAllLayout;
	private TouchImageViewWithoutRotation resultTouchImage;
	private RelativeLayout takeTipLayout;
	private RelativeLayout doubleTipLayout;
	private TextView flashText;
	private RadioButton tipCheckBox;
	private ImageView takeButton;
	private ImageView takeBackButton;
	private LinearLayout flashLayout;
	private ImageView changeCameraButton;
	private MySurfaceView surfaceView=null;
	private SurfaceHolder surfaceHolder=null;
	private Camera camera=null;
	private ImageView backgroundImage;
	private TextView finishChangeFaceButton;
	private TextView halfChangeFaceButton;
	private ImageView chooseBackImage;
	/**
	 * Working copies of the first and second photo after cropping, scaling or rotation; recycled
	 * when the user backs out of a step and replaced each time a new photo arrives for that step.
	 */
	private Bitmap leftPhotoBitmap=null;
	private Bitmap rightPhotoBitmap=null;
	private TextView loadingText=null;
	private ImageView demoImage=null;
	private MySurfaceView unusedSurfaceView=null;
	private TextView lookDetailText=null;
	private ImageView finishButton=null;
	private ImageView resultBackButton=null;
	private RelativeLayout bottomTakeLayout=null;
	private RelativeLayout bottomShareLayout=null;
	private ImageView shareButton=null;
	private ImageView saveButton=null;
	private ImageView animImage=null;
	private RelativeLayout showTipLayout;
	private Bitmap cutBitmap=null;
	private LinearLayout uploadingLayout;
	private LinearLayout uploadFailLayout;
	private TextView huodongDescriptionText;
	private Button uploadCancelButton;
	private RelativeLayout addHuodongLayout;
	private RelativeLayout actionBarLayout=null;
	private RelativeLayout showResultActionbar;
	private RelativeLayout animAfterBigAllLayout;
	private RelativeLayout animAfterBigLeftLayout;
	private TextView beginnerGuideText=null;
	private RelativeLayout chooseBottomLayout;
	private RelativeLayout defaultAllLayout;
	private RelativeLayout defaultFaceButton;
	private RelativeLayout defaultBgButton;
	private String leftImagePath=null;
	private String rightImagePath=null;
	private String selectedEyeMouthSourcePath=null;
	private FrameLayout cameraPreviewLayout;
	private LinearLayout chooseTakeLayout;
	private LinearLayout chooseAlbumLayout;
	private ImageView chooseWhiteBgImage;
	private RelativeLayout animAfterRightLayout;
	private RelativeLayout animAfterLeftSmallLayout;
	private RelativeLayout kuangLayout;
	private ImageView jiahaoAfterRightImage;
	private ImageView jiahaoAfterLeftImage;
	private ImageView jiahaoBeforeImage;
	private AnimatorSet faceEnterSetA;
	private AnimatorSet bgEnterSetA;
	private AnimatorSet faceResetSetA;
	private AnimatorSet bgResetSetA;
	private AnimatorSet faceShrinkSetA;
	private AnimatorSet bgShrinkSetA;
	private AnimatorSet faceEnterSetB;
	private AnimatorSet jiahaoResetSet;
	private AnimatorSet jiahaoLeftSet;
	private AnimatorSet bgShrinkSetB;
	private AnimatorSet jiahaoMoveSetA;
	private AnimatorSet jiahaoMoveSetB;
	private RelativeLayout xuanfuTipLayout;
	private ImageView defaultFaceImage;
	private ImageView defaultBgImage;
	private ImageView eyeLeftImage;
	private ImageView eyeRightImage;
	private ImageView mouthImage;
	private PreviewViewRound2 previewRound;
	private ImageView audioSwitchIcon=null;
	private Bitmap leftEyeBitmap;
	private Bitmap rightEyeBitmap;
	private Bitmap mouthBitmap;
	private ImageView xuanfuTipBackButton;
	private RelativeLayout uploadAllLayout;
	private Button uploadRetryButton;
	private TextView huodongTitleText;
	private LinearLayout takeXuanfuButtonLayout;
	private LinearLayout albumXuanfuButtonLayout;
	private Button uploadFailCancelButton;
	/**
	 * Native helper used both for face detection and for building the merged image; it works on
	 * file paths, so bitmaps are saved under cutPath before each call.
	 */
	private Myjni faceJni=new Myjni();
	private ImageView resultAnimImage=null;
	private String resultImagePath=null;
	/**
	 * Filled by detectFace. detectedPoints holds x,y pairs for the eye_left, eye_right and mouth
	 * markers in bitmap pixels, and detectedSize holds the face box as x, y, width, height in its
	 * first four entries.
	 */
	private int[] detectedPoints;
	private int[] detectedSize;
	private RelativeLayout failLayout=null;
	private RelativeLayout failReloadLayout;
	private NumberProgressBar uploadProgressBar;
	/**
	 * Plays the two effect sounds: key 1 in soundIds is the shutter sound and key 2 the sound when
	 * the merged result appears. Both play only while the audioswitch preference, which defaults
	 * to true, is on.
	 */
	private SoundPool soundPool=null;
	private HashMap<Integer, Integer> soundIds = null;
	/**
	 * Relative cache folder for the detection inputs, the merged result and the watermarked
	 * copies; onDestroy deletes it.
	 */
	private static final String cutPath = "dailynew/takephoto";
	public TakePhotoChangeFaceActivity(){
	}
	private String selectedImagePath=null;
	private int bottomHeight=0;
	private ImageView loadFailBackImage;

	private int previewHeight=0;
	private ImageView resultBeforeImage;
	private ImageView hechengStepImage;
	private TextView adjustTitleText=null;
	private TextView resultTitleText=null;
	private TextView cutTipText=null;
	private AnimationDrawable resultAnim=null;
	private ShareInfoEntity shareInfo=null;
	private String shareFilePath=null;
	/**
	 * Runs at the moment of capture and plays the shutter sound when audio is on; the sound pool
	 * is created in initViews, so that has to have run before any picture is taken.
	 */
	private Camera.ShutterCallback shutterCallback=new Camera.ShutterCallback() {
		
		@Override
		public void onShutter() {
			if(PrefsUtil.getBoolean("audioswitch", true).booleanValue()) {
				soundPool.play(soundIds.get(1), 1, 1, 1, 0, 1);
			}
		}
	};
	/**
	 * Source label passed to every stats report from this screen.
	 */
	private ActionFrom actionFrom=ActionFrom.Dressing;
	private boolean resultShown=false;
	private MenuDetialEntity menuDetail=null;
	/**
	 * Guards onWindowFocusChanged so that the layout-based animations are built, and the opening
	 * animation plays, only on the first focus gain and not on each return to the window.
	 */
	private boolean needsInit=true;
	private float faceScale;
	/**
	 * Current bitmap-to-view scale of touchImage. detectFaces sets it and onScale multiplies it by
	 * each pinch factor; dividing a view-pixel delta by it gives the same delta in bitmap pixels.
	 */
	private volatile float currentScale=0.0f;
	/**
	 * Marker positions in bitmap pixels for the first and second photo, ordered eye_left x,y,
	 * eye_right x,y, mouth x,y. Only indices 0 to 5 are read or written, and ChangeFaceTask
	 * truncates them to ints for the merge.
	 */
	private float[] leftFacePoints=new float[8];
	private float[] rightFacePoints=new float[8];
	/**
	 * Marker positions in view pixels relative to the top-left of touchImage, in the same pair
	 * order as the face points. Set in detectFaces and changed only by marker drags, so panning or
	 * zooming the photo leaves the markers fixed on screen.
	 */
	private float[] eyeMouthOffsets;
	/**
	 * Height-to-width ratio of the kept crop. processPhoto sets it to 1.25, matching the preview
	 * height of 1.25 × screen width from initViews.
	 */
	float photoRate=0.0f;

	// 拖动眼睛和嘴巴的标记点，并显示放大镜预览
	View.OnTouchListener eyeMouthTouchListener=new View.OnTouchListener() {
		// Uses raw screen coordinates so the deltas stay correct while the marker view is
		// translated under the finger; the last position is stored after each event, so each
		// ACTION_MOVE adds only the step since the previous one.
		int downRawX;
		int downRawY;
		float lastRawX;
		float lastRawY;
		// Which marker is dragged: 0 for eye_left, 1 for eye_right, 2 for mouth. It indexes the
		// pair at partIndex*2 and partIndex*2+1, so the mouth uses entries 4 and 5; an unknown
		// view id keeps the previous value.
		int partIndex=0;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			LogUtil.log("--------view----------", "view ontouch");
			switch (view.getId()) {
			case R.id.eye_left:
				partIndex=0;
				break;
			case R.id.eye_right:
				partIndex=1;
				break;
			case R.id.mouth:
				partIndex=2;
				break;
			default:
				break;
			}
			// Picks the current step's photo and point array, so the magnifier samples the right
			// bitmap at the marker's bitmap position.
			Bitmap bitmap=(photoIndex==0)?leftPhotoBitmap:rightPhotoBitmap;
			float[] facePoints=(photoIndex==0)?leftFacePoints:rightFacePoints;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downRawX=(int) event.getRawX();
				downRawY=(int) event.getRawY();
				lastRawX=event.getRawX();
				lastRawY=event.getRawY();
				previewRound.setVisibility(View.VISIBLE);
				LogUtil.log("--------ACTION_DOWN----------", view.getWidth()+"---------"+view.getLeft());
				// Shows the magnifier at the finger and hands it the marker's current bitmap point
				// and the current scale.
				previewRound.setFeature(lastRawX, lastRawY, bitmap, partIndex, currentScale,
						facePoints[partIndex*2], facePoints[partIndex*2+1]);
				break;
			case MotionEvent.ACTION_UP:
				previewRound.setVisibility(View.INVISIBLE);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx=event.getRawX()-lastRawX;
				float dy=event.getRawY()-lastRawY;
				downRawX=(int) event.getRawX();
				downRawY=(int) event.getRawY();
				lastRawX=event.getRawX();
				lastRawY=event.getRawY();
				previewRound.setVisibility(View.VISIBLE);
				// Moves the marker by the step in view pixels and its face point by the same step
				// in bitmap pixels. Example: at currentScale 2.0, a 30 px move adds 30 to the
				// offset and 15 to the bitmap x.
				eyeMouthOffsets[partIndex*2]+=dx;
				eyeMouthOffsets[partIndex*2+1]+=dy;
				facePoints[partIndex*2]=dx/currentScale+facePoints[partIndex*2];
				facePoints[partIndex*2+1]=dy/currentScale+facePoints[partIndex*2+1];
				Bitmap markerBitmap;
				ImageView markerView;
				if (partIndex==0)
				{
					markerBitmap=leftEyeBitmap;
					markerView=eyeLeftImage;
				}else if (partIndex==1)
				{
					markerBitmap=rightEyeBitmap;
					markerView=eyeRightImage;
				}else
				{
					markerBitmap=mouthBitmap;
					markerView=mouthImage;
				}
				// Translation that puts the marker bitmap's centre on the offset, rounded by
				// adding 0.5 before the int cast. Example: offset 100.3 with a 40 px wide marker
				// gives 100.3 - 20 + 0.5 = 80.8, cast to 80. Subtracting the view's layout left
				// and top turns this into a shift from its laid-out place.
				int left=(int) (eyeMouthOffsets[partIndex*2]-markerBitmap.getWidth()/2.0+0.5);
				int top=(int) (eyeMouthOffsets[partIndex*2+1]-markerBitmap.getHeight()/2.0+0.5);
				ViewHelper.setTranslationX(markerView, left-view.getLeft());
				ViewHelper.setTranslationY(markerView, top-view.getTop());
				previewRound.setFeature(lastRawX, lastRawY, bitmap, partIndex, currentScale,
						facePoints[partIndex*2], facePoints[partIndex*2+1]);
				break;
			default:
				break;
			}
			// Consumes every event, so the move and up events of the same gesture keep arriving at
			// this listener.
			return true;
		}
	};

	
	/**
	 * Releases the open camera and opens the other lens. openCamera updates cameraFacing, so the
	 * second test reads the lens actually opened: asking for a missing front lens falls back to
	 * the back one, which then gets backCameraAngle. While cameraFacing is still -1, nothing is
	 * opened.
	 */
	private void switchCamera() throws IOException{
		releaseCamera();
		if(cameraFacing == 1){
			camera = openCamera(2);
		}else if(cameraFacing == 2){
			camera = openCamera(1);
		}
		if(cameraFacing == 1){
			surfaceView.setCamera(camera,frontCameraAngle);
		}else if(cameraFacing == 2){
			surfaceView.setCamera(camera,backCameraAngle);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoader.getInstance().clearMemoryCache();
		menuDetail = (MenuDetialEntity) getIntent().getSerializableExtra("bean");
		// The menu, type and item ids of the incoming entity are overwritten with fixed values
		// before any stats call, so every report and the detail link use them. The entity must be
		// in the intent under bean, or these lines throw.
		menuDetail.menuId="33";
		menuDetail.typeId="31";
		menuDetail.itemId="0";
		stepCount=2;
		photoIndex=0;
		needsInit=true;
		setContentView(R.layout.activity_takephoto_changeface);
		StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId, String.valueOf(menuDetail.id),
				"enter_" + menuDetail.menuId + "_" + menuDetail.id,actionFrom);
		// Without storage or a camera the screen ends at once. Otherwise the files directory that
		// native detection needs is recorded, and the start layout is shown.
		if (!CameraAngles.isSdCardAvailable()) {
			Toast.makeText(getApplicationContext(), "SD存储卡不可用，试衣功能无法使用", Toast.LENGTH_SHORT).show();
			finish();
		} else if (!CameraAngles.hasCamera(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "未检测到摄像头，试衣功能无法使用", Toast.LENGTH_SHORT).show();
			finish();
		}else
		{
			filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();
			loadDressingData();
		}
	}

	private String filesDirPath;
	
	/**
	 * Mirrors the audioswitch preference, default true, on the speaker icon; called at startup and
	 * after each toggle.
	 */
	private void updateAudioIcon() {
		if(PrefsUtil.getBoolean("audioswitch", true).booleanValue())
		{
			audioSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.audio_open));
		}else
		{
			audioSwitchIcon.setImageDrawable(getResources().getDrawable(R.drawable.audio_close));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.log("----", "onresume");
		//分享数据打点
		if (shareInfo!= null && ShareHelper.shareStatus != 0)
		{
			// Share results come back through the static ShareHelper.shareStatus when the user
			// returns: 1 reports success and -1 reports failure. Then both the status and
			// shareInfo are cleared, so a share is reported once. shareInfo is non-null only after
			// this screen's share button, so only shares started here are reported.
			if (ShareHelper.shareStatus == 1)
			{
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"share_" + menuDetail.menuId + "_" + menuDetail.id + "_success_" + shareChannel + "_" + photoSource, actionFrom);
			} else if (ShareHelper.shareStatus == -1)
			{
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"share_" + menuDetail.menuId + "_" + menuDetail.id + "_fail_" + shareChannel + "_" + photoSource, actionFrom);
			}
			shareInfo = null;
			ShareHelper.shareStatus = 0;
		}
		// onPause releases the camera, so it is reopened here when the user returns to capture
		// mode.
		if(currentState==stateCamera)
		{
			restartCamera();
		}

	}

	/**
	 * Re-enables the shutter button. If a camera is open, it detaches the preview and surface
	 * callbacks, stops and releases the camera, clears the field, resets the flash label and hands
	 * the null camera to the preview. Any exception is swallowed; one thrown before camera = null
	 * leaves the old reference in place.
	 */
	public void releaseCamera() {
		takeButton.setEnabled(true);
		if (camera != null) {
			try{
			camera.setPreviewCallback(null);
			surfaceView.getHolder().removeCallback(surfaceView);
			camera.stopPreview();
			camera.release();
			camera = null;
			flashText.setText("OFF");
			surfaceView.setCamera(camera,frontCameraAngle);
			}catch(Exception e)
			{
				
			}
		}
	}

	/**
	 * Reopens the lens named by cameraFacing. openCamera updates cameraFacing before the angle
	 * test, so the angle matches the lens actually opened; any value other than 1 gets
	 * backCameraAngle. A null camera from openCamera is passed on to the preview unchanged.
	 */
	public void restartCamera() {
			camera = openCamera(cameraFacing);
			if(cameraFacing == 1){
				surfaceView.setCamera(camera,frontCameraAngle);
			}else{
				surfaceView.setCamera(camera,backCameraAngle);
			}
	}

	@TargetApi(9)
	public Camera openCamera(int type) {
		Camera openedCamera = null;
		int  frontCameraId = -1;
		int  backCameraId = -1;
			try {
				int numberOfCameras = Camera.getNumberOfCameras();
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						frontCameraId = i;
						frontCameraAngle=CameraAngles.getDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_FRONT, this, cameraInfo);
						LogUtil.log("-------------angel front ", ""+frontCameraAngle);

					} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						backCameraId = i;
						backCameraAngle=CameraAngles.getDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_BACK, this, cameraInfo);
						LogUtil.log("-------------angel back ", ""+backCameraAngle);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (type==1 && frontCameraId == -1) {
				DialogUtil.showToast("未检测到前置摄像头...");
				type=2;
			}

			if (type == -1) {
				if (frontCameraId != -1) {
					cameraFacing = 1;
					flashText.setText("OFF");
					flashLayout.setVisibility(View.GONE);
					try {
						openedCamera = Camera.open(frontCameraId);
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtil.showCameraPermissionDialog(this);
						openedCamera=null;
					}
				} else if (backCameraId != -1) {
					cameraFacing = 2;
					flashLayout.setVisibility(View.VISIBLE);
					try {
						openedCamera = Camera.open(backCameraId);
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtil.showCameraPermissionDialog(this);
					}
				} else {
					DialogUtil.showToast("您的手机真的有摄像头吗？");
				}
			} else if (type == 1 && frontCameraId != -1) {
				cameraFacing = 1;
				flashText.setText("OFF");
				flashLayout.setVisibility(View.GONE);
				try {
					openedCamera = Camera.open(frontCameraId);
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showCameraPermissionDialog(this);
				}
			} else if (type == 2 && backCameraId != -1) {
				cameraFacing = 2;
				flashLayout.setVisibility(View.VISIBLE);
				try {
					openedCamera = Camera.open(backCameraId);
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.showCameraPermissionDialog(this);
				}
			}
		return openedCamera;
	}
	@Override
	protected void initData() {
	}
	/**
	 * Closes the capture tip and the two-finger tip and unchecks the tip toggle. Most actions call
	 * it first, so these overlays never stay over the next screen.
	 */
	public void hideOverlays() {
		takeTipLayout.setVisibility(View.GONE);
		doubleTipLayout.setVisibility(View.GONE);
		tipCheckBox.setChecked(false);
	}

	private LinearLayout hechengLoadingLayout;
	private TextView hechengProgressText;
	
	@Override
	protected void initViews() {
		hechengProgressText=(TextView) findViewById(R.id.hechengprogressbar);
		hechengLoadingLayout=(LinearLayout) findViewById(R.id.hechengloading);
		loadingText=(TextView) findViewById(R.id.loading_progress_txt);
		loadingText.setText("努力加载中...");
		commonLoadingLayout=(RelativeLayout) findViewById(R.id.layout_common_loaing);
		commonLoadingLayout.setVisibility(View.GONE);
		failLayout=(RelativeLayout) findViewById(R.id.layout_fail);
		failReloadLayout=(RelativeLayout) findViewById(R.id.layout_fail_reload);
		failReloadLayout.setOnClickListener(this);
		loadFailBackImage=(ImageView) findViewById(R.id.btn_loadfail_actionbar_back);
		loadFailBackImage.setOnClickListener(this);
		//初始化主面板
		mainLayout=(RelativeLayout) findViewById(R.id.layout_takephoto_mainui);
		//初始化预览
		surfaceView = (MySurfaceView) findViewById(R.id.surfaceview);
		
		//初始化显示拍照的
		takeAllLayout=(RelativeLayout) findViewById(R.id.layout_all_take);
		takeTipLayout=(RelativeLayout) findViewById(R.id.layout_take_tip_all);
		takeTipLayout.setOnClickListener(this);
		tipCheckBox=(RadioButton) findViewById(R.id.rap_takephoto_showtip);
		flashText=(TextView) findViewById(R.id.camera_falsh_text);
		takeButton=(ImageView) findViewById(R.id.camera_take);
		demoImage=(ImageView) findViewById(R.id.img_demo);
		flashLayout=(LinearLayout) findViewById(R.id.camera_flash);
		takeBackButton=(ImageView) findViewById(R.id.btn_take_actionbar_back);
		changeCameraButton=(ImageView) findViewById(R.id.camera_change);
		backgroundImage=(ImageView) findViewById(R.id.img_backgroud);
		showTipLayout=(RelativeLayout) findViewById(R.id.layout_takephoto_showtip);
		bottomBgLayout=(RelativeLayout) findViewById(R.id.layout_takephoto_bottom_bg);
		actionBarLayout=(RelativeLayout) findViewById(R.id.layout_takephoto_actiobar);
		beginnerGuideText=(TextView) findViewById(R.id.btn_takephoto_xinshouzhinan);
		beginnerGuideText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		faceImage=(ImageView) findViewById(R.id.bg_changeface_takephoto_face);
		bodyImage=(ImageView) findViewById(R.id.bg_changeface_takephoto_body);
		
		//中间的屏幕显示
		adjustAllLayout=(RelativeLayout) findViewById(R.id.layout_all_adjust);
		kuangLayout=(RelativeLayout) findViewById(R.id.kuang2);
		doubleTipLayout=(RelativeLayout) findViewById(R.id.layout_shuangzhicaozuotishi);
		touchImage=(TouchImageViewWithoutRotation) findViewById(R.id.touchimgview);
		touchImageAnim=(ImageView) findViewById(R.id.touchimgview_anim);
		((ImageView) findViewById(R.id.abulm_back_to_takephoto)).setOnClickListener(this);
		finishChangeFaceButton=(TextView) findViewById(R.id.camera_adjust_hecheng_finish_changeface);
		halfChangeFaceButton=(TextView) findViewById(R.id.camera_adjust_hecheng_half_changeface);
		finishChangeFaceButton.setOnClickListener(this);
		halfChangeFaceButton.setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_actionbar_adjust)).setText(""+menuDetail.miscConf.promptTitle);
		((TextView)findViewById(R.id.tv_actionbar_result)).setText(""+menuDetail.miscConf.successTitle);
		((RelativeLayout) findViewById(R.id.layout_takephoto_adjust_showtip)).setOnClickListener(this);
		//初始化点击选项
		chooseAllLayout=(RelativeLayout) findViewById(R.id.layout_choose_all);
		chooseTakeLayout=(LinearLayout) findViewById(R.id.btn_choose_take);
		chooseAlbumLayout=(LinearLayout) findViewById(R.id.btn_choose_ablumb);
		chooseBackImage=(ImageView) findViewById(R.id.btn_choose_actionbar_back);
		chooseWhiteBgImage=(ImageView) findViewById(R.id.img_choose_bg_white);
		chooseTakeLayout.setOnClickListener(this);
		chooseAlbumLayout.setOnClickListener(this);
		chooseBackImage.setOnClickListener(this);
		chooseWhiteBgImage.setOnClickListener(this);
		
		//初始化结果屏幕
		resultLayout=(RelativeLayout) findViewById(R.id.layout_takephoto_mainui_result);
		showResultActionbar=(RelativeLayout) findViewById(R.id.showresult_actionbar);
		resultTouchImage=(TouchImageViewWithoutRotation) findViewById(R.id.img_result);
		resultAnimImage=(ImageView) findViewById(R.id.img_result_anim);
		resultBackButton=(ImageView) findViewById(R.id.camera_back_result);
		bottomTakeLayout=(RelativeLayout) findViewById(R.id.layout_bottom_takephoto);
		bottomShareLayout=(RelativeLayout) findViewById(R.id.layout_bottom_share);
		shareButton=(ImageView) findViewById(R.id.camera_share_share);
		saveButton=(ImageView) findViewById(R.id.camera_share_save);
		lookDetailText=(TextView) findViewById(R.id.tv_takephoto_lookdetail);
		finishButton=(ImageView) findViewById(R.id.tv_takephoto_finish);
		animImage=(ImageView) findViewById(R.id.img_anim);
		// 发光动画
		resultAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_takephoto);
		resultAnimImage.setBackgroundDrawable(resultAnim);
		
		// One stream at a time on the system stream; the two sounds are stored under keys 1 and 2
		// for the shutter and result callbacks.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 3);
		soundIds = new HashMap<Integer, Integer>();
		soundIds.put(1, soundPool.load(this, R.raw.sound_takephoto, 1));
		soundIds.put(2, soundPool.load(this, R.raw.sound_takephoto_anim, 1));
		
		//上传活动图片
		uploadingLayout=(LinearLayout) findViewById(R.id.layout_addhuodong_uploadimg_uploading);
		uploadFailLayout=(LinearLayout) findViewById(R.id.layout_addhuodong_uploadimg_fail);
		huodongTitleText=(TextView)findViewById(R.id.tv_huodong_title);
		uploadFailCancelButton=(Button) findViewById(R.id.btn_shiyihuodong_fail_quxiao);
		uploadCancelButton=(Button) findViewById(R.id.btn_shiyihuodong_quxiaoupload);
		uploadRetryButton=(Button) findViewById(R.id.btn_shiyihuodong_fail_tryagain);
		uploadCancelButton.setOnClickListener(this);
		uploadRetryButton.setOnClickListener(this);
		uploadFailCancelButton.setOnClickListener(this);
		huodongDescriptionText=(TextView)findViewById(R.id.tv_huodong_description);
		addHuodongLayout=(RelativeLayout) findViewById(R.id.layout_addhuodong);
		uploadAllLayout=(RelativeLayout) findViewById(R.id.layout_upload_all);
		uploadProgressBar=(NumberProgressBar) findViewById(R.id.uploadbar);
		addHuodongLayout.setOnClickListener(this);
		//底部动画
		animAfterBigAllLayout=(RelativeLayout) findViewById(R.id.layout_animafterbig_all);
		animAfterBigLeftLayout=(RelativeLayout) findViewById(R.id.layout_animafterbig_left);
		chooseBottomLayout=(RelativeLayout) findViewById(R.id.canzhaowu_choose_bottomalllayout);
		//缺省的镂空
		defaultAllLayout=(RelativeLayout)findViewById(R.id.layout_default_all);
		defaultFaceButton=(RelativeLayout)findViewById(R.id.btn_default_face);
		defaultBgButton=(RelativeLayout)findViewById(R.id.btn_default_bg);
		defaultFaceButton.setOnClickListener(this);
		defaultBgButton.setOnClickListener(this);
		defaultFaceImage=(ImageView)findViewById(R.id.img_default_face);
		defaultBgImage=(ImageView)findViewById(R.id.img_default_bg);
		// Both slots start with the remote default images from the menu config; picUrl1 is loaded
		// into the face slot again whenever the first photo is discarded.
		ImageLoader.getInstance().displayImage(menuDetail.miscConf.picUrl1, defaultFaceImage);
		ImageLoader.getInstance().displayImage(menuDetail.miscConf.picUrl2, defaultBgImage);
		cameraPreviewLayout=(FrameLayout) findViewById(R.id.layout_camera_preview);
		// The preview is 1.25 × screen width tall and the bottom bar gets the rest. On a 1080 ×
		// 1920 screen that gives 1350 and 570; touchImage gets the same view size, so its fitting
		// in detectFaces uses this height.
		previewHeight=(int) (ScreenUtil.getScreenWidth()*2.5/2.0);
		bottomHeight=(int) (ScreenUtil.getScreenHeight()-previewHeight);
		findViewById(R.id.kuang2).getLayoutParams().height=previewHeight;
		cameraPreviewLayout.getLayoutParams().height=previewHeight;
		touchImage.getLayoutParams().height=previewHeight;
		touchImage.setViewSize((int) ScreenUtil.getScreenWidth(), previewHeight);
		bottomTakeLayout.getLayoutParams().height=bottomHeight;
		kuangLayout.getLayoutParams().height=previewHeight;
		animAfterRightLayout=(RelativeLayout) findViewById(R.id.layout_animafterbig_right);
		animAfterLeftSmallLayout=(RelativeLayout) findViewById(R.id.layout_animafterbig_left_small);
		jiahaoAfterRightImage=(ImageView) findViewById(R.id.jiahao_animafter_right);
		jiahaoAfterLeftImage=(ImageView) findViewById(R.id.jiahao_animafter_left);
		jiahaoBeforeImage=(ImageView) findViewById(R.id.jiahao_animbefore);
		eyeLeftImage=(ImageView) findViewById(R.id.eye_left);
		eyeRightImage=(ImageView) findViewById(R.id.eye_right);
		mouthImage=(ImageView) findViewById(R.id.mouth);
		previewRound=(PreviewViewRound2) findViewById(R.id.show_xuanfu);
		// All three markers share one listener, which tells them apart by view id.
		eyeLeftImage.setOnTouchListener(eyeMouthTouchListener);
		eyeRightImage.setOnTouchListener(eyeMouthTouchListener);
		mouthImage.setOnTouchListener(eyeMouthTouchListener);
		leftEyeBitmap=((BitmapDrawable) getResources().getDrawable(R.drawable.ic_xuanfu_lefteye)).getBitmap();
		rightEyeBitmap=((BitmapDrawable) getResources().getDrawable(R.drawable.ic_xuanfu_righteye)).getBitmap();
		mouthBitmap=((BitmapDrawable) getResources().getDrawable(R.drawable.ic_xuanfu_mouth)).getBitmap();
		xuanfuTipLayout=(RelativeLayout) findViewById(R.id.layout_xuanfu_tip);
		xuanfuTipBackButton=(ImageView) findViewById(R.id.btn_back_xuanfutip);
		takeXuanfuButtonLayout=(LinearLayout) findViewById(R.id.btn_choose_take_xuanfu);
		albumXuanfuButtonLayout=(LinearLayout) findViewById(R.id.btn_choose_ablumb_xuanfu);
		albumXuanfuButtonLayout.setOnClickListener(this);
		takeXuanfuButtonLayout.setOnClickListener(this);
		xuanfuTipBackButton.setOnClickListener(this);
		xuanfuTipLayout.setOnClickListener(this);
		
		//展示镂空照片
		resultBeforeImage=(ImageView) findViewById(R.id.img_result_anim_before);
		hechengStepImage=(ImageView) findViewById(R.id.img_anim_hechengstep1);
		//音频开关
		audioSwitchIcon=(ImageView) findViewById(R.id.audio_switch);
		updateAudioIcon();

	}

	@Override
	public void onScale(float scale, float x, float y) {
		if(photoIndex==0)
		{
			// 两个眼睛和嘴巴，相对于图像归一化的脸部位置
			float xl = leftFacePoints[0]+(x-eyeMouthOffsets[0])/currentScale;
			float yl = leftFacePoints[1]+(y-eyeMouthOffsets[1])/currentScale;
			leftFacePoints[0] = xl + (leftFacePoints[0] - xl)/scale;
			leftFacePoints[1] = yl + (leftFacePoints[1] - yl)/scale;
			leftFacePoints[2] = xl + (leftFacePoints[2] - xl)/scale;
			leftFacePoints[3] = yl + (leftFacePoints[3] - yl)/scale;
			leftFacePoints[4] = xl + (leftFacePoints[4] - xl)/scale;
			leftFacePoints[5] = yl + (leftFacePoints[5] - yl)/scale;
		}else
		{
			float xl = rightFacePoints[0]+(x-eyeMouthOffsets[0])/currentScale;
			float yl = rightFacePoints[1]+(y-eyeMouthOffsets[1])/currentScale;
			rightFacePoints[0] = xl + (rightFacePoints[0] - xl)/scale;
			rightFacePoints[1] = yl + (rightFacePoints[1] - yl)/scale;
			rightFacePoints[2] = xl + (rightFacePoints[2] - xl)/scale;
			rightFacePoints[3] = yl + (rightFacePoints[3] - yl)/scale;
			rightFacePoints[4] = xl + (rightFacePoints[4] - xl)/scale;
			rightFacePoints[5] = yl + (rightFacePoints[5] - yl)/scale;
		}
		currentScale *= scale;
		
	}
	@Override
	public void onDrag(float x, float y) {
		if(photoIndex==0)
		{
			leftFacePoints[0] -= (x) / currentScale;
			leftFacePoints[1] -= (y) / currentScale;
			
			leftFacePoints[2] -= (x) / currentScale;
			leftFacePoints[3] -= (y) / currentScale;
			
			leftFacePoints[4] -= (x) / currentScale;
			leftFacePoints[5] -= (y) / currentScale;
		} else
		{
			rightFacePoints[0] -= (x) / currentScale;
			rightFacePoints[1] -= (y) / currentScale;
			
			rightFacePoints[2] -= (x) / currentScale;
			rightFacePoints[3] -= (y) / currentScale;
			
			rightFacePoints[4] -= (x) / currentScale;
			rightFacePoints[5] -= (y) / currentScale;
		}
	}
	/**
	 * Copies the six detected coordinates into the current step's point array, so pan and zoom
	 * start from the detector's output.
	 */
	public void resetFacePoints()
	{
		if (photoIndex==0)
		{
			leftFacePoints[0]=detectedPoints[0];
			leftFacePoints[1]=detectedPoints[1];
			leftFacePoints[2]=detectedPoints[2];
			leftFacePoints[3]=detectedPoints[3];
			leftFacePoints[4]=detectedPoints[4];
			leftFacePoints[5]=detectedPoints[5];
		}else
		{
			rightFacePoints[0]=detectedPoints[0];
			rightFacePoints[1]=detectedPoints[1];
			rightFacePoints[2]=detectedPoints[2];
			rightFacePoints[3]=detectedPoints[3];
			rightFacePoints[4]=detectedPoints[4];
			rightFacePoints[5]=detectedPoints[5];
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogUtil.log("------------", "onWindowFocusChanged "+hasFocus+"-----------"+needsInit);
		if(hasFocus&&needsInit){
			initAnimations();
			playStateAnimation(0);
			needsInit=false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}
	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		// A Dialog stored as the clicked view's tag is cancelled before the action runs.
		if (obj != null && obj instanceof Dialog) {
			((Dialog) obj).cancel();
		}
		switch (v.getId()) {
		case R.id.img_backgroud:
			// Tapping the background hides the tips only while the face frame layout is gone.
			if(kuangLayout.getVisibility()==View.GONE)
			{
				hideOverlays();
				
			}
			break;
		case R.id.abulm_back_to_takephoto:
			// Leaving the adjust screen recycles the current step's bitmap and returns to the
			// chooser; photoIndex stays the same.
			if(photoIndex==0)
			{
				FileUtils.recycleBitmap(leftPhotoBitmap);
			}else
			{
				FileUtils.recycleBitmap(rightPhotoBitmap);
			}
			switchState(stateMain);
			break;
		case R.id.layout_takephoto_adjust_showtip:	
			if (doubleTipLayout.getVisibility()==View.VISIBLE)
			{
				doubleTipLayout.setVisibility(View.GONE);
			}else{
				//试衣引导
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"tips_" + menuDetail.menuId + "_" + menuDetail.id+"_null_null_null_"+(photoIndex+1), actionFrom);
				doubleTipLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.audio_switch://开启关闭声音
			PrefsUtil.putBoolean("audioswitch", !PrefsUtil.getBoolean("audioswitch", true).booleanValue());
			updateAudioIcon();
			break;
		case R.id.layout_shuangzhicaozuotishi:
			hideOverlays();
			break;
		case R.id.btn_choose_actionbar_back:
			// On the first step this closes the screen. On the second step it drops the second
			// photo, restores the default face image, goes back to photoIndex 0 and plays
			// animation 2, which moves the face slot back to the large position.
			if (photoIndex==0)
			{
				finish();
			}else
			{
				ImageLoader.getInstance().displayImage(menuDetail.miscConf.picUrl1, defaultFaceImage);
				FileUtils.recycleBitmap(rightPhotoBitmap);
				photoIndex--;
				playStateAnimation(2);
			}
			break;
		case R.id.btn_choose_take:
			// photoSource labels later stats events with the camera or file origin of the photo.
			photoSource = "photo";
			switchState(stateCamera);
			break;
		case R.id.btn_choose_ablumb:
			photoSource = "file";
			// Request code 3 pairs with the responseCode 200 branch in onActivityResult, which
			// reads the picked path from the loadimagepath extra; maxCount 1 limits the pick to
			// one image.
			Intent intent = new Intent(this, SelectPhotoActivity.class);
			intent.putExtra("issns", false);
			intent.putExtra("maxCount", 1);
			startActivityForResult(intent, 3);
			break;
		case R.id.btn_take_actionbar_back:
			switchState(stateMain);
			break;
		case R.id.camera_flash:
			// Toggles only on the back lens, switching between off and torch, so the light stays
			// on through the preview. A null flash mode means the camera reports no flash, and
			// nothing changes.
			hideOverlays();
			if (camera != null) {
				if (cameraFacing == 1) {
					Toast toast =Toast.makeText(getApplicationContext(), "前置摄像头不支持闪光灯", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Camera.Parameters parameters = camera.getParameters();
					Log.e("TakePhotoChangeFaceActivity", parameters.getFlashMode()+"---now modl");
					if (parameters.getFlashMode() == null) {
						break;
					}
					if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						flashText.setText("ON");
					} else{
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						flashText.setText("OFF");
					}
					Log.e("TakePhotoChangeFaceActivity", parameters.getFlashMode()+"---change modl");
					camera.setParameters(parameters);
				}
			}
			break;
		case R.id.camera_change:
			hideOverlays();
			try {
				// switchCamera releases and reopens, so a second tap flips back; an IOException is
				// only logged.
				switchCamera();
			} catch (IOException e) {
				Log.e("TakePhotoChangeFaceActivity","change excep "+e.toString());
				e.printStackTrace();
			}
			break;
		case R.id.layout_takephoto_showtip:	
			// The tip area and the toggle both flip the capture tip; showing it reports a tips
			// event.
			if (takeTipLayout.getVisibility()==View.VISIBLE)
			{
				tipCheckBox.setChecked(false);
				takeTipLayout.setVisibility(View.GONE);
			}else{
				tipCheckBox.setChecked(true);
				//拍摄引导计数
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"tips_" + menuDetail.menuId + "_" + menuDetail.id, actionFrom);
				takeTipLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rap_takephoto_showtip:	
			if (takeTipLayout.getVisibility()==View.VISIBLE)
			{
				tipCheckBox.setChecked(false);
				takeTipLayout.setVisibility(View.GONE);
			}else{
				tipCheckBox.setChecked(true);
				takeTipLayout.setVisibility(View.VISIBLE);

				if(menuDetail!=null)
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"tips_" + menuDetail.menuId + "_" + menuDetail.id, actionFrom);
			}
			break;
		case R.id.layout_takephoto_bottom_bg:
			hideOverlays();
			break;
		
		case R.id.camera_take:
			// The shutter stays disabled until the shot is handled, which blocks a second
			// takePicture while one is pending. switchState into adjust mode calls releaseCamera,
			// which enables it again; a failed call enables it at once.
			takeButton.setEnabled(false);
			hideOverlays();
			if (camera != null) {
				try{
					camera.takePicture(shutterCallback, null, pictureCallback);
				}catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(this, "拍照失败,请重试", Toast.LENGTH_SHORT).show();
					takeButton.setEnabled(true);
				}
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
				"photo_" + menuDetail.menuId + "_" + menuDetail.id+"_null_null_null_"+(photoIndex+1), actionFrom);
			}
			break;
			case R.id.layout_take_tip_all:
				hideOverlays();
				break;
			case R.id.btn_takephoto_xinshouzhinan://新手指南
				hideOverlays();
				// Opens the guide page in WebViewActivity with sharing turned off.
				Intent webIntent=new Intent();
				webIntent.setClass(this, WebViewActivity.class);
				HomeListItemEntity commonMenuEntity=new HomeListItemEntity();
				commonMenuEntity.typeName="新手指南";
				commonMenuEntity.contentUrl="http://www.help.example/paizhaojiqiao_";
				commonMenuEntity.canShare=0;
				webIntent.putExtra("webview-intent", commonMenuEntity);
				startActivity(webIntent);
				break;
			case R.id.camera_back_result:
				// Leaving the result recycles the merged bitmap and the second photo. photoIndex
				// stays 1, so the next photo replaces the second one and is merged again with the
				// first.
				FileUtils.recycleBitmap(resultBitmap);
				FileUtils.recycleBitmap(rightPhotoBitmap);
				switchState(stateMain);
				break;
			case R.id.tv_takephoto_finish:
				finish();
				break;
			case R.id.camera_share_share://分享
				// A fresh shareInfo marks that a share has started, which onResume checks. The
				// watermarked file is written before the channel menu opens, so each channel
				// button can send shareFilePath.
				shareInfo=new ShareInfoEntity();
				shareFilePath=saveWatermarkedImage(cutPath);
				DialogUtil.showShareMenu(this, this);
				break;
			case R.id.camera_share_save://保存相册
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"save_" + menuDetail.menuId + "_" + menuDetail.id+"_null_null_"+photoSource, actionFrom);
				// Saves a watermarked copy of resultBitmap to the album. The watermark and the
				// copy are recycled right away, while resultBitmap stays for further saves or
				// shares.
				Bitmap water = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shuiyin);
				Bitmap result = CameraAngles.addWatermark(resultBitmap, water, this);
				FileUtils.recycleBitmap(water);
				FileUtils.saveToAlbum(getApplicationContext(), result);
				Toast.makeText(getApplicationContext(), "已保存到相册", Toast.LENGTH_SHORT).show();
				FileUtils.recycleBitmap(result);
				break;
			case R.id.tv_takephoto_lookdetail://跳转到详情页
				// Opens the detail page with itemId, which onCreate fixed.
				Intent detailIntent=new Intent();
				detailIntent.setClass(getApplicationContext(), DetailActivity.class);
				detailIntent.putExtra("detail-action-from", actionFrom.toString());
				detailIntent.putExtra("detail-intent", menuDetail.itemId);
				startActivity(detailIntent);
				break;	
			case R.id.layout_addhuodong:
				// Shows the upload panel, writes the watermarked result to a file, puts its path
				// into the upload entry and starts the upload. uploadHandler then shows the fail
				// view or opens the result page. This layout is visible only when loadDressingData
				// found a non-null huodongEntity.
				uploadAllLayout.setVisibility(View.VISIBLE);
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"upload_" + menuDetail.menuId + "_" + menuDetail.id+"_click_null_"+photoSource, actionFrom);
				shareFilePath=saveWatermarkedImage(cutPath);
				huodongEntity.Filedata=shareFilePath;
				PhotoUploader.uploadActivityPic(this, uploadHandler, huodongEntity);
				break;	
			case R.id.btn_loadfail_actionbar_back:
				finish();
				break;
			case R.id.layout_fail_reload:
				// Reload from the fail panel runs the start sequence again.
				loadDressingData();
				break;
			case R.id.btn_shiyihuodong_quxiaoupload:
				// Cancels the requests tied to this context, then resets the panel to its
				// uploading view so the next attempt starts clean.
				RequestManager.cancelRequests(this);
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"upload_" + menuDetail.menuId + "_" + menuDetail.id+"_cancel_null_"+photoSource, actionFrom);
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
				// A retry writes a new watermarked file before uploading again.
				uploadFailLayout.setVisibility(View.GONE);
				uploadingLayout.setVisibility(View.VISIBLE);
				shareFilePath=saveWatermarkedImage(cutPath);
				huodongEntity.Filedata=shareFilePath;
				PhotoUploader.uploadActivityPic(this, uploadHandler, huodongEntity);
				break;
			case R.id.camera_adjust_hecheng_finish_changeface:
				LogUtil.log("--------------------", "hecheng");
				// Last step: shows the merging text and starts ChangeFaceTask on a new thread, so
				// the native merge runs off the UI thread. The task posts back through uiHandler
				// to open the result screen.
				finishChangeFaceButton.setEnabled(false);
				if (hechengLoadingLayout!=null)
				{
					hechengProgressText.setText(getResources().getString(R.string.hechengingchangeface));
					hechengLoadingLayout.setVisibility(View.VISIBLE);
				}
				
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"deal_" + menuDetail.menuId + "_" + menuDetail.id+"_null_null_"+photoSource, actionFrom);
				hideOverlays();
				
				Bitmap capturedBitmap = touchImage.captureBitmap();
				Thread changeFaceThread=new Thread(new ChangeFaceTask(capturedBitmap, 0));
				changeFaceThread.start();
				finishChangeFaceButton.setEnabled(true);
				break;
			case R.id.camera_adjust_hecheng_half_changeface:
				LogUtil.log("--------------------", "half");
				try {
					// The isEnabled test ignores a tap while the button is disabled. Moving on
					// frees cutBitmap, returns to the chooser, advances photoIndex to 1 and plays
					// the animation that shrinks the first photo into its slot.
					if ( halfChangeFaceButton.isEnabled())
					{
						halfChangeFaceButton.setEnabled(false);
						if (hechengLoadingLayout!=null)
						{
							hechengLoadingLayout.setVisibility(View.VISIBLE);
						}
						hideOverlays();

						FileUtils.recycleBitmap(cutBitmap);
						hechengLoadingLayout.setVisibility(View.GONE);
							
						halfChangeFaceButton.setEnabled(true);
						hechengProgressText.setText("");
						switchState(stateMain);
						photoIndex++;
						playFaceEnterAnimation();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.btn_default_face://镂空脸部换真人头像
				// Tapping either default slot shows the floating tip; its own take and album
				// buttons start the same flows as the chooser.
				xuanfuTipLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_default_bg:
				xuanfuTipLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.layout_xuanfu_tip:
				xuanfuTipLayout.setVisibility(View.GONE);
				break;
			case R.id.btn_back_xuanfutip:
				xuanfuTipLayout.setVisibility(View.GONE);
				break;
			case R.id.btn_choose_take_xuanfu:
				xuanfuTipLayout.setVisibility(View.GONE);
				photoSource = "photo";
				switchState(stateCamera);
				break;
			case R.id.btn_choose_ablumb_xuanfu:
				xuanfuTipLayout.setVisibility(View.GONE);
				photoSource = "file";
				Intent albumIntent = new Intent(this, SelectPhotoActivity.class);
				albumIntent.putExtra("issns", false);
				albumIntent.putExtra("maxCount", 1);
				startActivityForResult(albumIntent, 3);
				break;
				
			// Each share button records the channel for stats and for onResume, then passes the
			// saved watermarked file to ShareHelper with a numeric channel code.
			case R.id.dialog_share_menu_friends://微信好友
				shareChannel = "friend";
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"share_" + menuDetail.menuId + "_" + menuDetail.id + "_click_" + shareChannel +"_"+photoSource, actionFrom);
				ShareHelper.shareMenuDetail(this, 1, new File(shareFilePath), menuDetail);
				break;
			case R.id.dialog_share_menu_circle://微信朋友圈
				shareChannel = "circle";
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"share_" + menuDetail.menuId + "_" + menuDetail.id + "_click_" + shareChannel +"_"+photoSource, actionFrom);
				ShareHelper.shareMenuDetail(this, 2, new File(shareFilePath), menuDetail);
				break;
			case R.id.layout_dialog_wxcircle: // 微信朋友圈
				shareChannel = "circle";
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id
						+ "", "share_" + menuDetail.menuId + "_" + menuDetail.id + "_click_" + shareChannel +"_"+photoSource, actionFrom);
				ShareHelper.shareMenuDetail(this, 2, new File(shareFilePath), menuDetail);				
				break;
			case R.id.layout_dialog_wxfriend: // 微信朋友
				shareChannel = "friend";
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id
						+ "", "share_" + menuDetail.menuId + "_" + menuDetail.id + "_click_" + shareChannel+"_"+photoSource, actionFrom);
				ShareHelper.shareMenuDetail(this, 1, new File(shareFilePath), menuDetail);
				break;
			case R.id.layout_dialog_qqfriend: // qq好友
				shareChannel = "qq";
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id
						+ "", "share_" + menuDetail.menuId + "_" + menuDetail.id + "_click_" + shareChannel+"_"+photoSource, actionFrom);
				ShareHelper.shareMenuDetail(this, 3, new File(shareFilePath), menuDetail);
				break;
			case R.id.layout_dialog_sina: // 微博
				shareChannel = "weibo";
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id
						+ "", "share_" + menuDetail.menuId + "_" + menuDetail.id + "_click_" + shareChannel+"_"+photoSource, actionFrom);
				ShareHelper.shareMenuDetail(this, 5, new File(shareFilePath), menuDetail);
				break;
			case R.id.layout_dialog_qqzone: // qq空间
				shareChannel = "qzone";
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id
						+ "", "share_" + menuDetail.menuId + "_" + menuDetail.id + "_click_" + shareChannel+"_"+photoSource, actionFrom);
				ShareHelper.shareMenuDetail(this, 4, new File(shareFilePath), menuDetail);
				break;
			default:
				break;
		}
	}
	/**
	 * Writes a watermarked copy of resultBitmap under the given folder and returns its path, or an
	 * empty string when saving fails, so callers never get null. The watermark and the copy are
	 * recycled, and resultBitmap is kept; a merged result has to be loaded first.
	 */
	public  String saveWatermarkedImage(String cutPath)
	{
		Bitmap water = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shuiyin);
		Bitmap result = CameraAngles.addWatermark(resultBitmap, water, this);
		FileUtils.recycleBitmap(water);
		String tempImagePath = FileUtils.saveBitmap(result, "", cutPath, true, 0);
		LogUtil.log("local memory ", ""+FileUtils.getBitmapSize(result));
		FileUtils.recycleBitmap(result);
		if(tempImagePath==null)
		{
			tempImagePath="";
		}
		return tempImagePath;
	}
	@Override
	protected void initListeners() {
		audioSwitchIcon.setOnClickListener(this);
		tipCheckBox.setOnClickListener(this);
		takeButton.setOnClickListener(this);
		flashLayout.setOnClickListener(this);
		changeCameraButton.setOnClickListener(this);
		takeBackButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		resultBackButton.setOnClickListener(this);
		lookDetailText.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		beginnerGuideText.setOnClickListener(this);
		showTipLayout.setOnClickListener(this);
		bottomBgLayout.setOnClickListener(this);
	}
	/**
	 * Upload entry from the menu, or null when the menu has none. Its Filedata is set to the file
	 * to upload, and after a success it carries the parsed response to WebViewActivity.
	 */
	private HuodongEntity huodongEntity=null;
	/**
	 * Shows the upload entry only when the menu carries one. It copies the menu id into the entry,
	 * fills the title and description with each literal backslash-n turned into a line break,
	 * hides the detail link, and enters start mode 4.
	 */
	public void loadDressingData() {
		huodongEntity=menuDetail.dressingActivity;
		if (huodongEntity!=null) {
			addHuodongLayout.setVisibility(View.VISIBLE);
			huodongEntity.dre_id=menuDetail.id;
			if(!TextUtils.isEmpty(huodongEntity.title))
			{
				huodongTitleText.setText(huodongEntity.title);
			}
			if(!TextUtils.isEmpty(huodongEntity.description))
			{
				huodongDescriptionText.setText(huodongEntity.description.replace("\\n", "\n"));
			}
		}else
		{
			addHuodongLayout.setVisibility(View.GONE);
		}
		lookDetailText.setVisibility(View.GONE);
		switchState(4);
	}
	/**
	 * Each call first hides every panel, touchImage and the tips and clears resultShown, then
	 * shows only what the new mode needs, so modes never stack. Capture mode opens the camera; the
	 * chooser, start and adjust modes release it; the result mode leaves it alone.
	 */
	public void switchState(int state){
		currentState=state;
		animImage.setVisibility(View.GONE);
		touchImage.setVisibility(View.GONE);
		surfaceView.setVisibility(View.VISIBLE);
		hideOverlays();
		resultShown=false;
		mainLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		chooseAllLayout.setVisibility(View.GONE);
		takeAllLayout.setVisibility(View.GONE);
		adjustAllLayout.setVisibility(View.GONE);
		chooseWhiteBgImage.setVisibility(View.GONE);
		defaultAllLayout.setVisibility(View.GONE);
		showResultActionbar.setVisibility(View.GONE);
		switch(state) {
		case stateMain:
			mainLayout.setVisibility(View.VISIBLE);
			chooseAllLayout.setVisibility(View.VISIBLE);
			surfaceView.setVisibility(View.GONE);
			releaseCamera();
			defaultAllLayout.setVisibility(View.VISIBLE);
			animAfterBigAllLayout.setVisibility(View.INVISIBLE);
			chooseBottomLayout.setVisibility(View.VISIBLE);				
			break;
		case stateResult:
			showResultActionbar.setVisibility(View.VISIBLE);
			resultShown=true;
			resultLayout.setVisibility(View.VISIBLE);
			break;
		case stateAdjust:
			chooseAllLayout.setVisibility(View.INVISIBLE);
			defaultAllLayout.setVisibility(View.INVISIBLE);
			animAfterBigAllLayout.setVisibility(View.INVISIBLE);
			doubleTipLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.VISIBLE);
			adjustAllLayout.setVisibility(View.VISIBLE);
			// With stepCount 2, photoIndex 0 shows the half button, which moves on to the second
			// photo, and photoIndex 1 shows the finish button, which starts the merge.
			if(photoIndex<stepCount-1)
			{
				halfChangeFaceButton.setVisibility(View.VISIBLE);
				finishChangeFaceButton.setVisibility(View.GONE);
			}else
			{
				finishChangeFaceButton.setVisibility(View.VISIBLE);
				halfChangeFaceButton.setVisibility(View.GONE);	
			}
			releaseCamera();
			touchImage.setVisibility(View.VISIBLE);
			surfaceView.setVisibility(View.GONE);
			break;
		case stateCamera:
			mainLayout.setVisibility(View.VISIBLE);
			takeAllLayout.setVisibility(View.VISIBLE);
			if (photoIndex == 0) {
				faceImage.setVisibility(View.VISIBLE);
				bodyImage.setVisibility(View.GONE);
				// The first photo uses the front lens and the second the back lens; restartCamera
				// opens whatever cameraFacing now says.
				cameraFacing = 1;
				
			} else {
				faceImage.setVisibility(View.GONE);
				bodyImage.setVisibility(View.VISIBLE);
				cameraFacing = 2;
			}
			restartCamera();
			break;	
		// Start mode, shown before the first face animation; that animation's end handler makes
		// the bottom choose bar visible.
		case 4:
			mainLayout.setVisibility(View.VISIBLE);
			chooseAllLayout.setVisibility(View.VISIBLE);
			surfaceView.setVisibility(View.GONE);
			releaseCamera();
			defaultAllLayout.setVisibility(View.VISIBLE);
			animAfterBigAllLayout.setVisibility(View.INVISIBLE);
			chooseBottomLayout.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * Moves the face slot, background slot and plus sign together. 0 and 2 grow the face into the
	 * large slot, shrink the background to the right and move the plus right. 1 shrinks the face
	 * to the small left slot, grows the background into the large slot and moves the plus left. 3
	 * returns all three home. initAnimations must have run first.
	 */
	public void playStateAnimation(int state){
		switch(state){
		case 0:
			faceEnterSetA.start();	
			bgShrinkSetA.start();
			jiahaoMoveSetA.start();
			break;
		case 1:
			faceShrinkSetA.start();
			bgEnterSetA.start();
			jiahaoLeftSet.start();
			break;
		case 2:
			faceEnterSetB.start();
			bgShrinkSetB.start();
			jiahaoMoveSetB.start();
			break;
		case 3:
			faceResetSetA.start();
			bgResetSetA.start();
			jiahaoResetSet.start();
			break;
		default:
			break;
		}
	}
		
	/**
	 * Left empty without the super call, so nothing, including view state, is written to the
	 * bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	/**
	 * Builds every slot animation from the distance between a view's laid-out corner and its
	 * target's corner. Pivots are set to 0, so scaling grows from the top-left corner, which lands
	 * on the target corner after the shift. Scale 1.25 is the large slot and 0.625 the small one.
	 * Children are added only on API 11 and above, and each set lasts 1200 ms.
	 */
	public void initAnimations(){
		LogUtil.log("++++initAnim+++++++", defaultFaceButton.getLeft()+"----------"+animAfterBigLeftLayout.getLeft());
		// Example: a face slot at left 40 and a large slot at left 20 give faceDelX -20, so the
		// face moves 20 px left while it grows.
		float faceDelX=animAfterBigLeftLayout.getLeft()-defaultFaceButton.getLeft();
		float faceDelY=animAfterBigLeftLayout.getTop()-defaultFaceButton.getTop();
		faceEnterSetA=new AnimatorSet();
		ObjectAnimator faceSetScaleXA=ObjectAnimator.ofFloat(defaultFaceButton, "scaleX", 1.25f);
		ObjectAnimator faceSetScaleYA=ObjectAnimator.ofFloat(defaultFaceButton, "scaleY", 1.25f);
		ObjectAnimator faceSetPivotXA=ObjectAnimator.ofFloat(defaultFaceButton, "pivotX", 0);
		ObjectAnimator faceSetPivotYA=ObjectAnimator.ofFloat(defaultFaceButton, "pivotY", 0);
		ObjectAnimator facesSetTransXA=ObjectAnimator.ofFloat(defaultFaceButton, "translationX", faceDelX);
		ObjectAnimator facesSetTransYA=ObjectAnimator.ofFloat(defaultFaceButton, "translationY", faceDelY);
		if(Build.VERSION.SDK_INT >= 11){
		faceEnterSetA.playTogether(faceSetPivotXA, faceSetPivotYA, faceSetScaleXA, faceSetScaleYA, facesSetTransXA, facesSetTransYA);	
		}
		faceEnterSetA.setDuration(1200);
		faceEnterSetA.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animator) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				// When the face reaches the large slot, the chooser bar appears and only the face
				// slot stays tappable.
				chooseBottomLayout.setVisibility(View.VISIBLE);
				defaultFaceButton.setEnabled(true);
				defaultBgButton.setEnabled(false);
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}
		});
		// 进去右半部分
		faceEnterSetB=new AnimatorSet();
		ObjectAnimator faceSetScaleXB=ObjectAnimator.ofFloat(defaultFaceButton, "scaleX", 1.25f);
		ObjectAnimator faceSetScaleYB=ObjectAnimator.ofFloat(defaultFaceButton, "scaleY", 1.25f);
		ObjectAnimator faceSetPivotXB=ObjectAnimator.ofFloat(defaultFaceButton, "pivotX", 0);
		ObjectAnimator faceSetPivotYB=ObjectAnimator.ofFloat(defaultFaceButton, "pivotY", 0);
		ObjectAnimator facesSetTransXB=ObjectAnimator.ofFloat(defaultFaceButton, "translationX", faceDelX);
		ObjectAnimator facesSetTransYB=ObjectAnimator.ofFloat(defaultFaceButton, "translationY", faceDelY);
		if(Build.VERSION.SDK_INT >= 11){
			faceEnterSetB.playTogether(faceSetPivotXB, faceSetPivotYB, faceSetScaleXB, faceSetScaleYB, facesSetTransXB, facesSetTransYB);	
			}		
		faceEnterSetB.setDuration(1200);
		faceEnterSetB.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animator) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animator) {
						chooseBottomLayout.setVisibility(View.VISIBLE);
						defaultFaceButton.setEnabled(true);
						defaultBgButton.setEnabled(false);
					}
					
					@Override
					public void onAnimationCancel(Animator animator) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animator) {
						
					}
				});
		//返回大图时脸的位置
		faceResetSetA=new AnimatorSet();
		ObjectAnimator faceSetScaleXResetA=ObjectAnimator.ofFloat(defaultFaceButton, "scaleX", 1.0f);
		ObjectAnimator faceSetScaleYResetA=ObjectAnimator.ofFloat(defaultFaceButton, "scaleY", 1.0f);
		ObjectAnimator faceSetPivotXResetA=ObjectAnimator.ofFloat(defaultFaceButton,	"pivotX", 0);
		ObjectAnimator faceSetPivotYResetA=ObjectAnimator.ofFloat(defaultFaceButton,	"pivotY", 0);
		ObjectAnimator facesSetTransXResetA=ObjectAnimator.ofFloat(defaultFaceButton, "translationX",  0);
		ObjectAnimator facesSetTransYResetA=ObjectAnimator.ofFloat(defaultFaceButton,	"translationY",  0);
		if (Build.VERSION.SDK_INT >= 11) {
			faceResetSetA.playTogether(faceSetPivotXResetA, faceSetPivotYResetA,
					facesSetTransXResetA, facesSetTransYResetA, faceSetScaleXResetA, faceSetScaleYResetA);
			}
		faceResetSetA.setDuration(1200);
		//合成后左侧脸的位置
		float hechengDelX=animAfterLeftSmallLayout.getLeft()-defaultFaceButton.getLeft();
		float hechengDelY=animAfterLeftSmallLayout.getTop()-defaultFaceButton.getTop();
		faceShrinkSetA=new AnimatorSet();
		ObjectAnimator facesSetScaleXSmallA=ObjectAnimator.ofFloat(defaultFaceButton, "scaleX", 0.625f);
		ObjectAnimator facesSetScaleYSmallA=ObjectAnimator.ofFloat(defaultFaceButton, "scaleY", 0.625f);
		ObjectAnimator facesSetPivotXSmallA=ObjectAnimator.ofFloat(defaultFaceButton,	"pivotX", 0);
		ObjectAnimator facesSetPivotYSmallA=ObjectAnimator.ofFloat(defaultFaceButton,	"pivotY", 0);
		ObjectAnimator facesSetTransXSmallA=ObjectAnimator.ofFloat(defaultFaceButton, "translationX",  hechengDelX);
		ObjectAnimator facesSetTransYSmallA=ObjectAnimator.ofFloat(defaultFaceButton,	"translationY",  hechengDelY);
		if (Build.VERSION.SDK_INT >= 11) {
			faceShrinkSetA.playTogether(facesSetPivotXSmallA, facesSetPivotYSmallA,
					facesSetTransXSmallA, facesSetTransYSmallA, facesSetScaleXSmallA,
					facesSetScaleYSmallA);
		}
		faceShrinkSetA.setDuration(1200);
		faceShrinkSetA.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animator) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animator) {
						// After the face shrinks, the background slot becomes the tappable one and
						// the face slot is disabled.
						chooseBottomLayout.setVisibility(View.VISIBLE);
						defaultFaceButton.setEnabled(false);
						defaultBgButton.setEnabled(true);
					}
					
					@Override
					public void onAnimationCancel(Animator animator) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animator) {
						
					}
				});
		float bgDelX=animAfterBigLeftLayout.getLeft()-defaultBgButton.getLeft();
		float bgDelY=animAfterBigLeftLayout.getTop()-defaultBgButton.getTop();
	
		bgEnterSetA=new AnimatorSet();
		ObjectAnimator bgSetScaleXA=ObjectAnimator.ofFloat(defaultBgButton, "scaleX", 1.25f);
		ObjectAnimator bgSetScaleYA=ObjectAnimator.ofFloat(defaultBgButton, "scaleY", 1.25f);
		ObjectAnimator bgSetPivotXA=ObjectAnimator.ofFloat(defaultBgButton, "pivotX", 0);
		ObjectAnimator bgSetPivotYA=ObjectAnimator.ofFloat(defaultBgButton, "pivotY", 0);
		ObjectAnimator bgSetTransXA=ObjectAnimator.ofFloat(defaultBgButton, "translationX", bgDelX);
		ObjectAnimator bgSetTransYA=ObjectAnimator.ofFloat(defaultBgButton, "translationY", bgDelY);
		if(Build.VERSION.SDK_INT >= 11){
		bgEnterSetA.playTogether(bgSetPivotXA, bgSetPivotYA, bgSetTransXA, bgSetTransYA, bgSetScaleXA, bgSetScaleYA);	
		}
		bgEnterSetA.setDuration(1200);
		// 恢复
		bgResetSetA=new AnimatorSet();
		ObjectAnimator bgSetScaleXResetA=ObjectAnimator.ofFloat(defaultBgButton, "scaleX", 1.0f);
		ObjectAnimator bgSetScaleYResetA=ObjectAnimator.ofFloat(defaultBgButton, "scaleY", 1.0f);
		ObjectAnimator bgSetPivotXResetA=ObjectAnimator.ofFloat(defaultBgButton,	"pivotX", 0);
		ObjectAnimator bgSetPivotYResetA=ObjectAnimator.ofFloat(defaultBgButton,	"pivotY", 0);
		ObjectAnimator bgSetTransXResetA=ObjectAnimator.ofFloat(defaultBgButton, "translationX",  0);
		ObjectAnimator bgSetTransYResetA=ObjectAnimator.ofFloat(defaultBgButton,	"translationY",  0);
		if (Build.VERSION.SDK_INT >= 11) {
			bgResetSetA.playTogether(bgSetPivotXResetA, bgSetPivotYResetA,
					bgSetTransXResetA, bgSetTransYResetA, bgSetScaleXResetA, bgSetScaleYResetA);
			}
		bgResetSetA.setDuration(1200);
		//合成后右侧背景的位置
		float hechengBgDelX=animAfterRightLayout.getLeft()-defaultBgButton.getLeft();
		float hechengBgDelY=animAfterRightLayout.getTop()-defaultBgButton.getTop();
		bgShrinkSetA=new AnimatorSet();
		ObjectAnimator bgSetScaleXSmallA=ObjectAnimator.ofFloat(defaultBgButton, "scaleX", 0.625f);
		ObjectAnimator bgSetScaleYSmallA=ObjectAnimator.ofFloat(defaultBgButton, "scaleY", 0.625f);
		ObjectAnimator bgSetPivotXSmallA=ObjectAnimator.ofFloat(defaultBgButton,	"pivotX", 0);
		ObjectAnimator bgSetPivotYSmallA=ObjectAnimator.ofFloat(defaultBgButton,	"pivotY", 0);
		ObjectAnimator bgSetTransXSmallA=ObjectAnimator.ofFloat(defaultBgButton, "translationX",  hechengBgDelX);
		ObjectAnimator bgSetTransYSmallA=ObjectAnimator.ofFloat(defaultBgButton,	"translationY",  hechengBgDelY);
		if (Build.VERSION.SDK_INT >= 11) {
			bgShrinkSetA.playTogether(bgSetScaleXSmallA, bgSetScaleYSmallA,
					bgSetPivotXSmallA, bgSetPivotYSmallA, bgSetTransXSmallA,
					bgSetTransYSmallA);
		}
		bgShrinkSetA.setDuration(1200);
		bgShrinkSetB=new AnimatorSet();
		ObjectAnimator bgSetScaleXSmallB=ObjectAnimator.ofFloat(defaultBgButton, "scaleX", 0.625f);
		ObjectAnimator bgSetScaleYSmallB=ObjectAnimator.ofFloat(defaultBgButton, "scaleY", 0.625f);
		ObjectAnimator bgSetPivotXSmallB=ObjectAnimator.ofFloat(defaultBgButton,	"pivotX", 0);
		ObjectAnimator bgSetPivotYSmallB=ObjectAnimator.ofFloat(defaultBgButton,	"pivotY", 0);
		ObjectAnimator bgSetTransXSmallB=ObjectAnimator.ofFloat(defaultBgButton, "translationX",  hechengBgDelX);
		ObjectAnimator bgSetTransYSmallB=ObjectAnimator.ofFloat(defaultBgButton,	"translationY",  hechengBgDelY);
		if (Build.VERSION.SDK_INT >= 11) {
			bgShrinkSetB.playTogether(bgSetScaleXSmallB, bgSetScaleYSmallB,
					bgSetPivotXSmallB, bgSetPivotYSmallB, bgSetTransXSmallB,
					bgSetTransYSmallB);
		}
		bgShrinkSetB.setDuration(1200);
		//+号的运动
		LogUtil.log("----------move---", jiahaoAfterRightImage.getLeft()+"---"+jiahaoBeforeImage.getLeft());
		jiahaoMoveSetA=new AnimatorSet();
		// The plus sign moves by the distance to the right marker image; jiahaoLeftSet below uses
		// the left one.
		ObjectAnimator jiahaoSetTransXA=ObjectAnimator.ofFloat(jiahaoBeforeImage, "translationX", jiahaoAfterRightImage.getLeft()-jiahaoBeforeImage.getLeft());
		ObjectAnimator jiahaoSetTransYA=ObjectAnimator.ofFloat(jiahaoBeforeImage, "translationY", jiahaoAfterRightImage.getTop()-jiahaoBeforeImage.getTop());
		if (Build.VERSION.SDK_INT >= 11) {
			jiahaoMoveSetA.playTogether(jiahaoSetTransXA, jiahaoSetTransYA);
			}
		jiahaoMoveSetA.setDuration(1200);
		jiahaoMoveSetB=new AnimatorSet();
		ObjectAnimator jiahaoSetTransXB=ObjectAnimator.ofFloat(jiahaoBeforeImage, "translationX", jiahaoAfterRightImage.getLeft()-jiahaoBeforeImage.getLeft());
		ObjectAnimator jiahaoSetTransYB=ObjectAnimator.ofFloat(jiahaoBeforeImage, "translationY", jiahaoAfterRightImage.getTop()-jiahaoBeforeImage.getTop());
		if (Build.VERSION.SDK_INT >= 11) {
			jiahaoMoveSetB.playTogether(jiahaoSetTransXB, jiahaoSetTransYB);
			}
		jiahaoMoveSetB.setDuration(1200);
		//+号恢复
		jiahaoResetSet=new AnimatorSet();
		ObjectAnimator jiahaoSetTransXReset=ObjectAnimator.ofFloat(jiahaoBeforeImage, "translationX", 0);
		ObjectAnimator jiahaoSetTransYReset=ObjectAnimator.ofFloat(jiahaoBeforeImage, "translationY", 0);
		if (Build.VERSION.SDK_INT >= 11) {
			jiahaoResetSet.playTogether(jiahaoSetTransXReset, jiahaoSetTransYReset);
			}
		jiahaoResetSet.setDuration(1200);
		jiahaoLeftSet=new AnimatorSet();
		ObjectAnimator jiahaoSetTransXupper=ObjectAnimator.ofFloat(jiahaoBeforeImage, "translationX", jiahaoAfterLeftImage.getLeft()-jiahaoBeforeImage.getLeft());
		ObjectAnimator jiahaoSetTransYupper=ObjectAnimator.ofFloat(jiahaoBeforeImage, "translationY", jiahaoAfterLeftImage.getTop()-jiahaoBeforeImage.getTop());
		if (Build.VERSION.SDK_INT >= 11) {
			jiahaoLeftSet.playTogether(jiahaoSetTransXupper, jiahaoSetTransYupper);
			}
		jiahaoLeftSet.setDuration(1200);
		
	}

	/**
	 * Merged image as read back from resultImagePath. It is the source for save, share and upload,
	 * and is recycled when leaving the result screen and in onDestroy.
	 */
	private Bitmap resultBitmap =null;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.log("+++++++++++++++++", "++++++++++++");
		FileUtils.recycleBitmap(cachedBitmapA);
		FileUtils.recycleBitmap(cachedBitmapB);
		FileUtils.recycleBitmap(resultBitmap );
		FileUtils.recycleBitmap(cutBitmap );
		FileUtils.recycleBitmap(leftPhotoBitmap );
		FileUtils.recycleBitmap(rightPhotoBitmap );
		FileUtils.deleteCache(cutPath);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		try {
			if (responseCode == Activity.RESULT_OK	&& requestCode == 4) {
				touchImage.setImageBitmap(null);
				if (photoIndex==0)
				{
					ImageLoader.getInstance().displayImage(menuDetail.miscConf.picUrl1, defaultFaceImage);
					FileUtils.recycleBitmap(leftPhotoBitmap);
					//左
				}else
				{
					FileUtils.recycleBitmap( rightPhotoBitmap );
				}
				if(menuDetail!=null)
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"file_" + menuDetail.menuId + "_" + menuDetail.id+"_null_null_null_"+(photoIndex+1), actionFrom);
				Uri imageUri = intent.getData();
				LogUtil.log("----abulm",""+imageUri.toString());
				selectedImagePath = FileUtils.getPathFromUri(this, imageUri);
				LogUtil.log("-------------",selectedImagePath+"");
				if (photoIndex==0)
				{
					leftPhotoBitmap=FileUtils.loadBitmap(selectedImagePath);
				}else
				{
					rightPhotoBitmap=FileUtils.loadBitmap(selectedImagePath);
				}
				switchState(stateAdjust);
				detectFaces(selectedImagePath);
				
			} else if (responseCode == 200	&& requestCode == 3) {
				touchImage.setImageBitmap(null);
				if (photoIndex==0)
				{
					ImageLoader.getInstance().displayImage(menuDetail.miscConf.picUrl1, defaultFaceImage);
					FileUtils.recycleBitmap(leftPhotoBitmap);
				}else
				{
					FileUtils.recycleBitmap( rightPhotoBitmap );
				}
				if(menuDetail!=null)
				StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"file_" + menuDetail.menuId + "_" + menuDetail.id+"_null_null_null_"+(photoIndex+1), actionFrom);
				selectedImagePath = intent.getStringExtra("loadimagepath");
				LogUtil.log("-------------",selectedImagePath+"");
				if (photoIndex==0)
				{
					leftPhotoBitmap=FileUtils.loadBitmap(selectedImagePath);
				}else
				{
					rightPhotoBitmap=FileUtils.loadBitmap(selectedImagePath);
				}
				switchState(stateAdjust);
				detectFaces(selectedImagePath);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * A null path skips EXIF rotation, as for camera shots; a file path rotates the bitmap by its
	 * stored degree first. The photo is saved under cutPath and its path kept for the merge.
	 * Detection fills the point and box arrays, the box is fitted into the touch view with its
	 * top-left at the view origin, the markers are placed, and a copy view animates into that fit
	 * before touchImage appears.
	 */
	public void detectFaces(String detectPath)	{
		LogUtil.log("++++++++++++", "lookingforeye");
			// Nothing happens when the current step's bitmap failed to load.
			if ((photoIndex==0)?leftPhotoBitmap !=null:rightPhotoBitmap!=null) {
				if (detectPath != null) {
					int rotation = FileUtils.readPictureDegree(detectPath);
					if (rotation != 0) {
						if (photoIndex==0)
						{
							leftPhotoBitmap = FileUtils.rotateBitmap(
									rotation, leftPhotoBitmap);
						} else
						{
							rightPhotoBitmap = FileUtils.rotateBitmap(
									rotation, rightPhotoBitmap);
						}
					}
				}
				detectedPoints = new int[6];
				detectedSize=new int[6];
				boolean result;
				if (photoIndex==0)
				{
					// The saved path goes into leftFaceSourcePath or rightFaceSourcePath, which
					// ChangeFaceTask later passes to the native merge.
					leftFaceSourcePath=FileUtils.saveBitmap(leftPhotoBitmap, "", cutPath, false, 0);
					result=faceJni.detectFace(leftFaceSourcePath, filesDirPath, detectedPoints,detectedSize);
				}else 
				{
					rightFaceSourcePath=FileUtils.saveBitmap(rightPhotoBitmap, "", cutPath, false, 0);
					result=faceJni.detectFace(rightFaceSourcePath, filesDirPath, detectedPoints,detectedSize);
				}
				LogUtil.log("face detect ", result+"---"+filesDirPath);
				LogUtil.log(TAG, detectedPoints[0]+"-----"+detectedPoints[1]+"-----"+detectedPoints[2]+"-----"+detectedPoints[3]
						+"-----"+detectedPoints[4]+"-----"+detectedPoints[5]	);
				LogUtil.log(TAG, detectedSize[0]+"-----"+detectedSize[1]+"-----"+detectedSize[2]+"-----"+detectedSize[3]	);
				resetFacePoints();
				touchImage.setVisibility(View.GONE);
				// The face box is fitted to the smaller of two scales. scale1 fits the box width
				// to the screen width. scale2 fits the box height to the preview height (1.25 ×
				// width) less 45 dp. Example: a 1080 px wide screen at density 3 gives 1350 - 135
				// = 1215. A 540 × 600 box gives scale1 2.0 and scale2 2.025, so the scale is 2.0.
				// A failed detection or an empty box falls back to the whole bitmap as the box.
				if (!result || detectedSize[2] <= 0 || detectedSize[3] <= 0) {
					Bitmap photo = (photoIndex==0) ? leftPhotoBitmap : rightPhotoBitmap;
					detectedSize[0] = 0;
					detectedSize[1] = 0;
					detectedSize[2] = photo.getWidth();
					detectedSize[3] = photo.getHeight();
				}
				float scale1=ScreenUtil.getScreenWidth()/(float)detectedSize[2];
				float scale2=(float)((ScreenUtil.getScreenWidth()*1.25-ScreenUtil.dpToPx(45.0f))/detectedSize[3]);
				float scale=scale1<scale2?scale1:scale2;
				faceScale=scale;
				currentScale = scale;
				// Shifting by the box corner times the scale puts the face box's top-left at the
				// view origin. Example: a box at x 100 with scale 2.0 gives dx -200.
				float dx=0-(float)detectedSize[0]*scale;
				float dy=0-(float)detectedSize[1]*scale;			
				if (photoIndex==0) {
					touchImage.setImageWithState(leftPhotoBitmap,dx,
							dy, scale, scale,this);
				}else {					
					touchImage.setImageWithState(rightPhotoBitmap,dx,
							dy, scale, scale,this);
				}
				// Marker offsets are the detected points relative to the box corner, scaled to
				// view pixels. Example: eye x 370, box x 100, scale 2.0 give 540; subtracting half
				// of a 40 px marker gives translationX 520.
				eyeMouthOffsets = new float[6];
				eyeMouthOffsets[0] = (detectedPoints[0]-detectedSize[0])*scale;
				eyeMouthOffsets[1] = (detectedPoints[1]-detectedSize[1])*scale;
				
				eyeMouthOffsets[2] = (detectedPoints[2]-detectedSize[0])*scale;
				eyeMouthOffsets[3] = (detectedPoints[3]-detectedSize[1])*scale;
				
				eyeMouthOffsets[4] = (detectedPoints[4]-detectedSize[0])*scale;
				eyeMouthOffsets[5] = (detectedPoints[5]-detectedSize[1])*scale;
				RelativeLayout.LayoutParams leftEyelp=(RelativeLayout.LayoutParams) eyeLeftImage.getLayoutParams();
				leftEyelp.setMargins(0, 0, leftEyelp.width-eyeLeftImage.getWidth(), leftEyelp.height-eyeLeftImage.getHeight());
				eyeLeftImage.setLayoutParams(leftEyelp);
				RelativeLayout.LayoutParams rightEyelp=(RelativeLayout.LayoutParams) eyeRightImage.getLayoutParams();
				rightEyelp.setMargins(0, 0, rightEyelp.width-eyeRightImage.getWidth(), rightEyelp.height-eyeRightImage.getHeight());
				eyeRightImage.setLayoutParams(rightEyelp);
				RelativeLayout.LayoutParams mouthlp=(RelativeLayout.LayoutParams) mouthImage.getLayoutParams();
				mouthlp.setMargins(0, 0, mouthlp.width-mouthImage.getWidth(), mouthlp.height-mouthImage.getHeight());
				mouthImage.setLayoutParams(mouthlp);
			
				ViewHelper.setTranslationX(eyeLeftImage, (float)((detectedPoints[0]-detectedSize[0])*scale-leftEyeBitmap.getWidth()/2.0));
				ViewHelper.setTranslationY(eyeLeftImage, (float)((detectedPoints[1]-detectedSize[1])*scale-leftEyeBitmap.getHeight()/2.0));
				ViewHelper.setTranslationX(eyeRightImage, (detectedPoints[2]-detectedSize[0])*scale-rightEyeBitmap.getWidth()/2);
				ViewHelper.setTranslationY(eyeRightImage, (detectedPoints[3]-detectedSize[1])*scale-rightEyeBitmap.getHeight()/2);
				ViewHelper.setTranslationX(mouthImage, (detectedPoints[4]-detectedSize[0])*scale-mouthBitmap.getWidth()/2);
				ViewHelper.setTranslationY(mouthImage, (detectedPoints[5]-detectedSize[1])*scale-mouthBitmap.getHeight()/2);
				LogUtil.log("------lookforeye-------", scale+"---"+dx+"----------"+dy+"---"+eyeLeftImage.getWidth()+"----"+eyeLeftImage.getLeft());
				if (photoIndex==0)
				{
					// 匹配touch预览图
					touchImageAnim.getLayoutParams().width=leftPhotoBitmap.getWidth();
					touchImageAnim.getLayoutParams().height=leftPhotoBitmap.getHeight();
					touchImageAnim.setImageBitmap(leftPhotoBitmap);
				}else {
					touchImageAnim.getLayoutParams().width=rightPhotoBitmap.getWidth();
					touchImageAnim.getLayoutParams().height=rightPhotoBitmap.getHeight();
					touchImageAnim.setImageBitmap(rightPhotoBitmap);
				}
				touchImageAnim.setVisibility(View.VISIBLE);
				// The copy view starts at the bitmap's own size and animates over 1200 ms to the
				// scale and shift just given to touchImage. At the end touchImage takes over, and
				// the copy view is cleared and returned to identity in 100 ms for the next photo.
				AnimatorSet afterAnimSetA=new AnimatorSet();
				ObjectAnimator animafterSetScaleXA=ObjectAnimator.ofFloat(touchImageAnim, "scaleX", scale);
				ObjectAnimator animafterSetScaleYA=ObjectAnimator.ofFloat(touchImageAnim, "scaleY", scale);
				ObjectAnimator animafterSetTransXA=ObjectAnimator.ofFloat(touchImageAnim, "translationX", dx);
				ObjectAnimator animafterSetTransYA=ObjectAnimator.ofFloat(touchImageAnim, "translationY",  dy );
				ObjectAnimator animafterSetPivotXA=ObjectAnimator.ofFloat(touchImageAnim, "pivotX",  0);
				ObjectAnimator animafterSetPivotYA=ObjectAnimator.ofFloat(touchImageAnim, "pivotY",  0);
				afterAnimSetA.playTogether(animafterSetScaleXA, animafterSetScaleYA, animafterSetTransXA,animafterSetTransYA, animafterSetPivotXA, animafterSetPivotYA );
				afterAnimSetA.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						touchImage.setVisibility(View.VISIBLE);
						touchImageAnim.setVisibility(View.GONE);
						touchImageAnim.setImageBitmap(null);
						AnimatorSet afterAnimSetB=new AnimatorSet();
						ObjectAnimator animafterSetScaleXB=ObjectAnimator.ofFloat(touchImageAnim, "scaleX", 1.0f);
						ObjectAnimator animafterSetScaleYB=ObjectAnimator.ofFloat(touchImageAnim, "scaleY", 1.0f);
						ObjectAnimator animafterSetPivotXB=ObjectAnimator.ofFloat(touchImageAnim, "pivotX", 0);
						ObjectAnimator animafterSetPivotYB=ObjectAnimator.ofFloat(touchImageAnim, "pivotY", 0);
						ObjectAnimator animafterSetTransXB=ObjectAnimator.ofFloat(touchImageAnim, "translationX", 0f);
						ObjectAnimator animafterSetTransYB=ObjectAnimator.ofFloat(touchImageAnim, "translationY", 0f);
						
						afterAnimSetB.playTogether(animafterSetPivotXB, animafterSetPivotYB, animafterSetTransXB,animafterSetTransYB, animafterSetScaleXB, animafterSetScaleYB );
						afterAnimSetB.setDuration(100);
						afterAnimSetB.start();

					}
					
					@Override
					public void onAnimationCancel(Animator animator) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animator) {
						
					}
				});
				afterAnimSetA.setDuration(1200);
				afterAnimSetA.start();
			}
			
	}

	
	/**
	 * Flies the first photo from full width into the 140 × 200 dp large slot. Its height is screen
	 * width × 200/140, so both scales come to the same factor: at 1080 px and density 3 the height
	 * is 1542, and the scales are 420/1080 and 600/1542, both about 0.39. The photo then becomes
	 * the face slot's image, and animation 1 moves the slots.
	 */
	public void playFaceEnterAnimation(){
		float scaleX;
		float scaleY;
		float delX;
		float delY;
		hechengStepImage.getLayoutParams().height=(int)(ScreenUtil.getScreenWidth()*ScreenUtil.dpToPx(200.0f)/ScreenUtil.dpToPx(140.0f));
		hechengStepImage.setImageBitmap(leftPhotoBitmap);
		hechengStepImage.setVisibility(View.VISIBLE);
		scaleX=ScreenUtil.dpToPx(140.0f)/ScreenUtil.getScreenWidth();
		scaleY=1.0f*ScreenUtil.dpToPx(200.0f)/hechengStepImage.getLayoutParams().height;
		// The shift equals the large slot's own left and top, as measured in its parent.
		delX=animAfterBigLeftLayout.getLeft()+0;
		delY=animAfterBigLeftLayout.getTop()+0;
		
		AnimatorSet afterAnimSetA=new AnimatorSet();
		ObjectAnimator animafterSetScaleXA=ObjectAnimator.ofFloat(hechengStepImage, "scaleX", scaleX);
		ObjectAnimator animafterSetScaleYA=ObjectAnimator.ofFloat(hechengStepImage, "scaleY", scaleY);
		ObjectAnimator animafterSetTransXA=ObjectAnimator.ofFloat(hechengStepImage, "translationX", delX);
		ObjectAnimator animafterSetTransYA=ObjectAnimator.ofFloat(hechengStepImage, "translationY",  delY);
		ObjectAnimator animafterSetPivotXA=ObjectAnimator.ofFloat(hechengStepImage, "pivotX",  0f);
		ObjectAnimator animafterSetPivotYA=ObjectAnimator.ofFloat(hechengStepImage, "pivotY",  0f);
		afterAnimSetA.playTogether(animafterSetScaleXA, animafterSetScaleYA, animafterSetTransXA,animafterSetTransYA, animafterSetPivotXA, animafterSetPivotYA );
		afterAnimSetA.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				defaultFaceImage.setImageBitmap(leftPhotoBitmap);
				playStateAnimation(1);
				hechengStepImage.setVisibility(View.GONE);
				hechengStepImage.setImageBitmap(null);
				AnimatorSet afterAnimSetB=new AnimatorSet();
				ObjectAnimator animafterSetScaleXB=ObjectAnimator.ofFloat(hechengStepImage, "scaleX", 1.0f);
				ObjectAnimator animafterSetScaleYB=ObjectAnimator.ofFloat(hechengStepImage, "scaleY", 1.0f);
				ObjectAnimator animafterSetPivotXB=ObjectAnimator.ofFloat(hechengStepImage, "pivotX", 0);
				ObjectAnimator animafterSetPivotYB=ObjectAnimator.ofFloat(hechengStepImage, "pivotY", 0);
				ObjectAnimator animafterSetTransXB=ObjectAnimator.ofFloat(hechengStepImage, "translationX", 0f);
				ObjectAnimator animafterSetTransYB=ObjectAnimator.ofFloat(hechengStepImage, "translationY", 0f);
				
				afterAnimSetB.playTogether(animafterSetPivotXB, animafterSetPivotYB, animafterSetTransXB,animafterSetTransYB, animafterSetScaleXB, animafterSetScaleYB );
				afterAnimSetB.setDuration(100);
				afterAnimSetB.start();

			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}
		});
		afterAnimSetA.setDuration(1200);
		afterAnimSetA.start();
	}
	
	  /**
	   * Runs the native merge off the UI thread. Message 0 opens the result screen with the second
	   * photo and loading shown. A result path is made under cutPath, and both point arrays are
	   * truncated to ints, so 125.9 becomes 125. Message 1 follows a second after the merge. All
	   * UI work goes through uiHandler, which was created on the UI thread.
	   */
	  class ChangeFaceTask implements Runnable
	  {
		Bitmap bitmap;
		int mode;
		ChangeFaceTask(Bitmap bitmap, int mode)
		{
			this.bitmap=bitmap;
			this.mode=mode;
		}
		@Override
		public void run()
		{
			uiHandler.sendEmptyMessage(0);
				
			LogUtil.log("-------------------------", "合成结果");
			resultImagePath=FileUtils.createFilePath("", cutPath, true);
			LogUtil.log("-------------------------",  leftFaceSourcePath+"---"+rightFaceSourcePath+"---"+resultImagePath );
			for (int i=0;i<6;i++)
				LogUtil.log("-------------------------", leftFacePoints[i]+"-----"+rightFacePoints[i]);
			int[] leftPoints=new int[6];
			int[] rightPoints=new int[6];
			for (int i=0;i<leftPoints.length;i++)
			{
				leftPoints[i]=(int) leftFacePoints[i];
				rightPoints[i]=(int) rightFacePoints[i];
			}
			faceJni.getPicForChangeFace(leftFaceSourcePath, rightFaceSourcePath, resultImagePath, leftPoints
					, rightPoints);
			uiHandler.sendEmptyMessageDelayed(1, 1*1000);
		}
	  }
	/**
	 * Turns the camera's JPEG bytes into the step's bitmap, screen width wide and 1.25 × width
	 * tall, cropped from the top. A 320 × 240 frame on a screen of another size gets the
	 * permission dialog and no photo. Portrait frames are cropped directly, and front shots pass
	 * through flipBitmap. Landscape frames are first rotated by the lens angle. Detection then
	 * runs with no path, so there is no EXIF rotation.
	 */
	public void processPhoto(byte[] data){
		Log.e("TakePhotoChangeFaceActivity", "拍照完成");
		if (data != null) {
			photoRate = 1.25f;
			LogUtil.log("====", "mrate "+photoRate);
			Bitmap fullPhotoBitmap = null;
			if (data != null) {
				fullPhotoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			if(fullPhotoBitmap!=null)
			{
				LogUtil.log(TAG, "原始图"+fullPhotoBitmap.getWidth()+"---"+fullPhotoBitmap.getHeight());
				if (fullPhotoBitmap.getWidth( )==320
						&&fullPhotoBitmap.getHeight()==240
						&&fullPhotoBitmap.getWidth( )!=(int)ScreenUtil.getScreenWidth()
						&&fullPhotoBitmap.getHeight()!=(int)ScreenUtil.getScreenHeight())
				{
					DialogUtil.showCameraPermissionDialog(this);
				}else if (fullPhotoBitmap.getWidth()< fullPhotoBitmap.getHeight()) 
				{
					if (cameraFacing == 2){
						Bitmap halfbodyBitmap = Bitmap.createBitmap(fullPhotoBitmap, 
								0, 0, fullPhotoBitmap.getWidth(),
								(int)(fullPhotoBitmap.getWidth()*photoRate));
						FileUtils.recycleBitmap(fullPhotoBitmap);
						if (photoIndex==0)
						{ //左
							leftPhotoBitmap=FileUtils.scaleBitmap(halfbodyBitmap,(int)ScreenUtil.getScreenWidth(), 
									(int)(ScreenUtil.getScreenWidth()*photoRate),true);					
							touchImage.setImageWithCallback(leftPhotoBitmap, this);
						} else
						{ //右
							rightPhotoBitmap=FileUtils.scaleBitmap(halfbodyBitmap,(int)ScreenUtil.getScreenWidth(), 
									(int)(ScreenUtil.getScreenWidth()*photoRate),true);
							touchImage.setImageWithCallback(rightPhotoBitmap, this);
						}
					}
					else{
						//调整方向
						Bitmap matrixNormalBitmap=FileUtils.flipBitmap(fullPhotoBitmap, 0);
						FileUtils.recycleBitmap(fullPhotoBitmap);
						Bitmap halfbodyBitmap =Bitmap.createBitmap(matrixNormalBitmap, 
								0, 0,matrixNormalBitmap.getWidth(),
								(int)(matrixNormalBitmap.getWidth()*photoRate));
						FileUtils.recycleBitmap(matrixNormalBitmap);
						if (photoIndex==0)
						{
							//左
							leftPhotoBitmap=FileUtils.scaleBitmap(halfbodyBitmap,(int)ScreenUtil.getScreenWidth(), 
									(int)(ScreenUtil.getScreenWidth()*photoRate),true);
							touchImage.setImageWithCallback(leftPhotoBitmap,  this);
						}else
						{
							//右
							rightPhotoBitmap=FileUtils.scaleBitmap(halfbodyBitmap,(int)ScreenUtil.getScreenWidth(), 
											(int)(ScreenUtil.getScreenWidth()*photoRate),true);
							touchImage.setImageWithCallback(rightPhotoBitmap,  this);
						}
					}
					detectFaces(null);
				}else
				{
					Bitmap halfbodyBitmap;
					if (cameraFacing == 2)
					{
						// The back lens is rotated by its display angle; the front lens angle is
						// used positive or negated as ScreenUtil.isFrontRotationPositive says.
						Bitmap rotatedBitmap=FileUtils.rotateBitmap(fullPhotoBitmap, (float) backCameraAngle);
						FileUtils.recycleBitmap(fullPhotoBitmap);
						halfbodyBitmap=Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(),
								(int)(rotatedBitmap.getWidth()*photoRate));
						FileUtils.recycleBitmap(rotatedBitmap);
					}else
					{
						Bitmap rotatedBitmap;
						if (ScreenUtil.isFrontRotationPositive())
						{
							rotatedBitmap=FileUtils.rotateBitmap(fullPhotoBitmap, (float) frontCameraAngle);
						}else
						{
							rotatedBitmap=FileUtils.rotateBitmap(fullPhotoBitmap, (float) -frontCameraAngle);
						}
						FileUtils.recycleBitmap(fullPhotoBitmap);
						Bitmap croppedBitmap;
						// The front crop keeps width × 1.25 rows when the rotated image is tall
						// enough, or else every row but the last. Example: 960 × 1280 keeps 1200
						// rows; 1080 × 1200 would need 1350, so 1199 are kept.
						if ((int)(rotatedBitmap.getWidth()*photoRate)<=rotatedBitmap.getHeight())
						{
							croppedBitmap=Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(),
									(int)(rotatedBitmap.getWidth()*photoRate));
						}else
						{
							croppedBitmap=Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(),
									rotatedBitmap.getHeight()-1);
						}
						FileUtils.recycleBitmap(rotatedBitmap);
						halfbodyBitmap=FileUtils.flipBitmap(croppedBitmap, 0);
						FileUtils.recycleBitmap(croppedBitmap);
					}
					if (photoIndex==0)
					{
						leftPhotoBitmap=FileUtils.scaleBitmap(halfbodyBitmap,(int)ScreenUtil.getScreenWidth(), 
								(int)(ScreenUtil.getScreenWidth()*photoRate),true);
						LogUtil.log("-------------------------------------", leftPhotoBitmap.getWidth()+"--"+leftPhotoBitmap.getHeight());
					}else
					{
						rightPhotoBitmap=FileUtils.scaleBitmap(halfbodyBitmap,(int)ScreenUtil.getScreenWidth(), 
								(int)(ScreenUtil.getScreenWidth()*photoRate),true);
					}
					detectFaces(null);
				}
			}
		}
	}

	private String leftFaceSourcePath;
	private String rightFaceSourcePath;

	@Override
	public void onFirstTouch() {
		LogUtil.log("activity ", "统计这次行为 ---------------------");
		//统计直接第一次移动图片
		if(menuDetail!=null)
		{
		StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
				"adjust_" + menuDetail.menuId + "_" + menuDetail.id+"_null_null_"+photoSource+"_"+(photoIndex+1), actionFrom);
		}
		
	}
	/**
	 * "photo" for camera shots and "file" for album picks; appended to share, save, upload and
	 * adjust stats labels.
	 */
	private String photoSource = null;
	private static final int hechengingMsg = 0;
	private static final int hechengSuccessMsg = 1;
	private static final int setImageMsg = 2;
	private static final int startShareMsg = 7;
	private static final int getCameraMsg = 110;
	private Bitmap cachedBitmapA=null;
	private Bitmap cachedBitmapB=null;
	private boolean photoReady=true;
	private String shareChannel="";
	/**
	 * Receives the merged image once ImageLoader has read it from resultImagePath, keeps it as
	 * resultBitmap and fits it centred on the screen. Example: 1080 × 1350 on a 1080 × 1920 screen
	 * gives scales 1.0 and about 1.42, so 1.0 with offsets 0 and 285.
	 */
	ImageLoadingListener imageLoadingListener=new ImageLoadingListener() {
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			resultBitmap=loadedImage;

			float scale1 = ScreenUtil.getScreenWidth() / (float) resultBitmap.getWidth();
			float scale2 = ScreenUtil.getScreenHeight() / (float) resultBitmap.getHeight();
			float scale = scale1 < scale2 ? scale1 : scale2;

			float transX = (float) ((ScreenUtil.getScreenWidth() - resultBitmap.getWidth() * scale) / 2.0);
			float transY = (float) ((ScreenUtil.getScreenHeight() - resultBitmap.getHeight() * scale) / 2.0);
			
			resultTouchImage.setImageWithState(resultBitmap, transX, transY, scale, scale, null);
			
		}
	};
	/**
	 * Runs the merge progress on the UI thread as a chain. 0 shows the result screen with the
	 * second photo fitted but hidden and a before image visible. 1, a second after the merge,
	 * hides loading, starts the glow and sound and schedules 2. 2 loads the merged file, shows it
	 * and shows the share bar. 7 opens the page delayed after an upload.
	 */
	private Handler uiHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case hechengingMsg:
				switchState(stateResult);
				hechengLoadingLayout.setVisibility(View.VISIBLE);
				bottomShareLayout.setVisibility(View.GONE);
				float scale1=ScreenUtil.getScreenWidth()/ (float) rightPhotoBitmap.getWidth();
				float scale2=ScreenUtil.getScreenHeight() / (float) rightPhotoBitmap.getHeight();
				float scale=scale1<scale2?scale1:scale2;
				
				float transX=(float) ((ScreenUtil.getScreenWidth()-rightPhotoBitmap.getWidth()*scale)/2.0);
				float transY=(float) ((ScreenUtil.getScreenHeight()-rightPhotoBitmap.getHeight()*scale)/2.0);
				resultTouchImage.setImageWithState(rightPhotoBitmap,transX,transY, scale, scale,null);	
				resultTouchImage.setVisibility(View.GONE);		
				resultBeforeImage.setImageBitmap(rightPhotoBitmap);
				resultBeforeImage.setVisibility(View.VISIBLE);
				break;
			case hechengSuccessMsg:
				hechengLoadingLayout.setVisibility(View.GONE);
				resultAnimImage.setVisibility(View.VISIBLE);
				resultAnim.start();
				if(PrefsUtil.getBoolean("audioswitch", true).booleanValue()) {
					soundPool.play(soundIds.get(2), 1, 1, 1, 0, 1);
				}

				// The pause before the merged image loads is 1000 ms on API 11 and above and 500
				// ms below it.
				if (Build.VERSION.SDK_INT >= 11) {
					uiHandler.sendEmptyMessageDelayed(setImageMsg, 1000);
				} else {
					uiHandler.sendEmptyMessageDelayed(setImageMsg, 500);
				}
				break;
			case setImageMsg:
				ImageLoader.getInstance().displayImage("file://"+resultImagePath, resultTouchImage,imageLoadingListener);
				resultTouchImage.setVisibility(View.VISIBLE);
				resultAnim.stop();
				resultAnimImage.setVisibility(View.GONE);
				resultBeforeImage.setVisibility(View.GONE);
				bottomShareLayout.setVisibility(View.VISIBLE);
				
				break;
			case startShareMsg:
				Intent pageIntent=(Intent) msg.obj;
				startActivity(pageIntent);
				
				break;
			case getCameraMsg:		
				commonLoadingLayout.setVisibility(View.GONE);
				camera=(Camera) msg.obj;
				surfaceView.setCamera(camera,frontCameraAngle);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * processPhoto builds the bitmap and runs detection before switchState moves to adjust mode;
	 * leaving capture mode there also releases the camera and re-enables the shutter.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera paramCamera) {
			processPhoto(data);
			switchState(stateAdjust);
			}
	};

	/**
	 * Drives the upload panel. Progress shows four fifths of the bytes sent, so the last fifth
	 * fills on success: 500 of 1000 bytes shows 400 of 1000. The response is parsed into
	 * HuodongResultEntity and passed with the entry to WebViewActivity.
	 */
	AsyncHttpResponseHandler uploadHandler=new AsyncHttpResponseHandler() {
		 int lastTotal;//注意这里没有赋初值
	        @Override
	        public void onProgress(int bytesWritten, int totalSize) {
	            super.onProgress(bytesWritten, totalSize);
	            LogUtil.log("--onProgress--",totalSize + "-----" + bytesWritten);
	            // Kept so that onSuccess can fill the bar to the total last reported.
	            lastTotal=totalSize;
	            //下面这一个函数是百分比进度条显示的方法
	            uploadProgressBar.setMax(totalSize);
	            uploadProgressBar.setProgress(bytesWritten*4/5);
	        }
	        
	        @Override
	        public void onSuccess(int statusCode, Header[] headers,
	        		byte[] responseBody) {
	        	uploadProgressBar.setProgress(lastTotal);
	        	StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
							"upload_" + menuDetail.menuId + "_" + menuDetail.id+"_success_null_"+photoSource, actionFrom);

	        	String responseString=new String(responseBody);
	        	LogUtil.log("return  net ",responseString);
	        	if (responseString!=null) {
		        		HuodongResultEntity huodongResultEntity = new Gson().fromJson(responseString, HuodongResultEntity.class);
		        		huodongEntity.huodongResultEntity=huodongResultEntity;
		        		huodongEntity.id=menuDetail.id;
		        		Intent pageIntent = new Intent();
		        		pageIntent.setClass(TakePhotoChangeFaceActivity.this, WebViewActivity.class);
		    			pageIntent.putExtra("webview-intent", huodongEntity);
		    			// From API 19 the page opens one second later through message 7; on older
		    			// versions it opens at once. The upload panel is hidden in both cases.
		    			boolean needDelay=Build.VERSION.SDK_INT >= 19;
		    			uploadAllLayout.setVisibility(View.GONE);
		    			if(needDelay)
		    			{
		    				Message delayedMsg=new Message();
			    			delayedMsg.obj=pageIntent;
			    			delayedMsg.what=startShareMsg;
			    			uiHandler.sendMessageDelayed(delayedMsg, 1*1000);
		    			}else
		    			{
		    				startActivity(pageIntent);
		    			}
		}
	    }
	        
	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
	        		Throwable error) {
	    		LogUtil.log("onFailure", ""+error);
	    		
	    		StatsReporter.reportAction("dressing", menuDetail.menuId, menuDetail.typeId + "", menuDetail.id + "",
						"upload_" + menuDetail.menuId + "_" + menuDetail.id+"_fail_null_"+photoSource, actionFrom);
	            // A failure swaps the uploading view for the fail view with its retry and cancel
	            // buttons, and resets the bar to zero.
	            uploadFailLayout.setVisibility(View.VISIBLE);
				uploadProgressBar.setProgress(0);
				uploadingLayout.setVisibility(View.GONE);
	        }

	    };
}
