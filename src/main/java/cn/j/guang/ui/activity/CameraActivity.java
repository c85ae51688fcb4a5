/*
 * Full-screen photo capture that returns a saved image path to its caller. onResume resets the
 * controls and opens the camera through refreshPreview, and onPause releases it. A capture stores
 * the JPEG bytes in pictureData, releases the camera and reveals the retake and upload buttons.
 * Upload rotates the image by the recorded orientation, saves it and finishes with result code
 * 200. cameraFacing (1 front, 2 back) is shared by openCamera, refreshPreview, switchCamera and
 * processPicture to choose the camera and the rotation.
 */
package cn.j.guang.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.MyCamera.MySurfaceView;
import cn.j.guang.MyCamera.CameraHelper;
import cn.j.guang.MyCamera.CameraAngles;
import cn.j.guang.R;
import cn.zendador.ui.util.FileUtils;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.DialogUtil;

import com.library.util.PrefsUtil;

import java.io.IOException;

/**
 * 
 *拍照界面
 */
@SuppressLint("NewApi")
public class CameraActivity extends BaseFooterActivity implements OnClickListener{
    
	/**
	 * Null whenever the camera has been released or failed to open.
	 */
	private Camera camera;
	
	private ImageView takePictureButton;
	
	private TextView uploadView,rePreviewView;

    private ImageView changeCameraButton;
    
    private TextView flashText;
	
	private MySurfaceView previewSurface; 

	CameraHelper cameraHelper=new CameraHelper();
	
    /**
     * JPEG bytes from the last capture. Null until a picture is taken, and cleared again on resume
     * and on camera switch.
     */
    byte[] pictureData=null;

	/**
	 * The views are bound and wired in onCreate, so these hooks are left empty.
	 */
	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initListeners() {
	}

	/**
	 * Releasing here frees the device while the activity is paused. onResume reopens it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView, which the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_camera);
		
		previewSurface = (MySurfaceView) findViewById(R.id.previewsurfaceview);
		
		findViewById(R.id.close).setOnClickListener(this);
		
		takePictureButton=(ImageView) findViewById(R.id.takepicture);
		
		takePictureButton.setOnClickListener(this);
		
		uploadView=(TextView) findViewById(R.id.upload);
		
		uploadView.setOnClickListener(this);
		
		rePreviewView=(TextView) findViewById(R.id.repreview);
		
		rePreviewView.setOnClickListener(this);
		
		// Retake and upload stay hidden until onPictureTaken reveals them.
		rePreviewView.setVisibility(View.INVISIBLE);
		
		uploadView.setVisibility(View.INVISIBLE);
		
		changeCameraButton=(ImageView) findViewById(R.id.changecamera);

		changeCameraButton.setOnClickListener(this);
		
	    flashText=(TextView) findViewById(R.id.camera_falsh_text);
	    
	    flashText.setOnClickListener(this);
		
		// Makes the first refreshPreview, called from onResume, open the back camera.
		cameraFacing=2;
	}
    /**
     * Display orientations recorded during openCamera's scan. They are used for the preview and,
     * for the front camera, to rotate the saved image.
     */
    private int frontAngle=0,backAngle=0;
    
    /**
     * 打开摄像头，type: 1 前置, 2 后置, -1 优先前置
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public Camera openCamera(int type) 
    {     
        // Every camera is scanned, and the last front index and last back index found are kept.
        // For example, type 1 with no front camera shows a toast and falls back to type 2. Type -1
        // prefers the front camera, then the back one. The method returns null when no camera
        // matches or when Camera.open throws; the throw path also shows the permission dialog. On
        // success it sets cameraFacing, and the flash label is hidden for the front camera.
        Camera mCamera=null;   
        int cameraCount = 0;    
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();   
        int camIdx_front=-1,camIdx_back=-1;
		try {
			cameraCount=Camera.getNumberOfCameras();
			for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) 
			{    
				Camera.getCameraInfo(camIdx, cameraInfo); 
				if(cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					frontAngle=CameraAngles.getDisplayOrientation(1, this, cameraInfo);
					LogUtil.log("-------------angel front ", ""+frontAngle);
					camIdx_front=camIdx;
				}
				else if(cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_BACK)
				{
					backAngle=CameraAngles.getDisplayOrientation(0, this, cameraInfo);
					LogUtil.log("-------------angel back ", ""+backAngle);
					camIdx_back=camIdx;
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
        // This fallback runs before the branches below, so they see type 2.
        if(type==1&&camIdx_front==-1)
        {
        	DialogUtil.showToast("未检测到前置摄像头...");
        	type=2;
        }
        if(type==-1)
        {
          if(camIdx_front!=-1)
        	{
        		  cameraFacing=1;
        		  flashText.setText("OFF");
        		  flashText.setVisibility(View.GONE);
        	      try {
        	    	  mCamera=Camera.open(camIdx_front);
       			    } catch (Exception e) {
       			      e.printStackTrace();
       			       DialogUtil.showCameraPermissionDialog(this);
       			    }
        	}
        	else if (camIdx_back!=-1)
        	{
        		  cameraFacing=2;
        		  flashText.setVisibility(View.VISIBLE);
        		  try {
        			  mCamera=Camera.open(camIdx_back);
        			} catch (Exception e) {
        			     e.printStackTrace();
        			     DialogUtil.showCameraPermissionDialog(this);
        			}
        	}
        	else
        	{
				DialogUtil.showToast("您的手机真的有摄像头吗？");
        	}
        }
        else if(type==1&&camIdx_front!=-1)
        {
        	  cameraFacing=1;
        	  flashText.setText("OFF");
    		  flashText.setVisibility(View.GONE);
        	  try {
        		  mCamera=Camera.open(camIdx_front);
        		} catch (Exception e) {
        			e.printStackTrace();
        			DialogUtil.showCameraPermissionDialog(this);
        		}
        }
        else if(type==2&&camIdx_back!=-1) 
        {
        	  cameraFacing=2;
        	  flashText.setVisibility(View.VISIBLE);
        	  try {
        	   mCamera=Camera.open(camIdx_back);
        	  } catch (Exception e) {
        	   e.printStackTrace();
        	   DialogUtil.showCameraPermissionDialog(this);
        	  }
        }
        return mCamera;
    }
    
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.upload:
				 processPicture(pictureData);
				break;
			case R.id.takepicture:
				// The shutter button stays disabled until retake, switch or resume re-enables it,
				// which blocks a second capture while one is pending. A failed call re-enables it
				// at once.
				if (camera != null) {
					takePictureButton.setEnabled(false);
					try {
						camera.takePicture(shutterCallback, null, pictureCallback);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(CameraActivity.this, "拍照失败,请重试", Toast.LENGTH_SHORT).show();
						takePictureButton.setEnabled(true);
					}
				}
				break;

			// Reopens the camera with the current cameraFacing, because onPictureTaken released
			// it.
			case R.id.repreview:
				refreshPreview();
				takePictureButton.setEnabled(true);
				rePreviewView.setVisibility(View.INVISIBLE);
				uploadView.setVisibility(View.INVISIBLE);
				break;
			case R.id.close:
				finish();
				break;
			// Switching throws away any captured picture, so an upload cannot send an image from
			// the other camera.
			case R.id.changecamera:
				try {
					switchCamera();
				} catch (IOException e) {
					e.printStackTrace();
				}
				rePreviewView.setVisibility(View.GONE);
				uploadView.setVisibility(View.GONE);
				takePictureButton.setEnabled(true);
				pictureData=null;
				break;
				case R.id.camera_falsh_text:
					// Needs an open camera and a non-null flash mode; only the "OFF" mode
					// switches to torch, and any other mode switches to off.
					if(camera==null)
						break;
					Camera.Parameters p =camera.getParameters();
					if(p.getFlashMode()==null)
						break;
					if(p.getFlashMode().equals(Parameters.FLASH_MODE_OFF))
					{
						  p.setFlashMode(Parameters.FLASH_MODE_TORCH);
						  flashText.setText("ON");
					}
					else
					{
						 p.setFlashMode(Parameters.FLASH_MODE_OFF);
						 flashText.setText("OFF");
					}
					camera.setParameters(p);
					break;
			default:
				break;
			}
	}
     /**
	 * 快门回调
	 */
	private ShutterCallback shutterCallback = new ShutterCallback() {
		
		@Override
		public void onShutter() {
			if(PrefsUtil.getBoolean("audioswitch", true)){
			}
		}
	};
	
	/**
	 * 拍照回调
	 */
	private PictureCallback pictureCallback = new PictureCallback() {
		
		// Releasing the camera stops the preview on the captured frame. Retake reopens it.
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			pictureData=data;
			releaseCamera();
			rePreviewView.setVisibility(View.VISIBLE);
			uploadView.setVisibility(View.VISIBLE);
		}
	};
	
	
	/* 处理图片 */
	protected void processPicture(byte[] data)
	{
		if(data!=null){
			Bitmap cameraBitmap = BitmapFactory.decodeByteArray(data, 0,
					data.length);
			if (cameraBitmap != null) {
				if (cameraFacing == 2) {
					cameraBitmap = FileUtils.rotateBitmap(cameraBitmap, 90f);
				} else {
					cameraBitmap = FileUtils.rotateBitmap(cameraBitmap, (float) -frontAngle);
					cameraBitmap=FileUtils.flipBitmap(cameraBitmap, 0);
				}
			}
			if (cameraBitmap != null) {
				String imgPath = FileUtils.saveBitmap(this, cameraBitmap);
				FileUtils.recycleBitmap(cameraBitmap);//释放位图资源
				if (!TextUtils.isEmpty(imgPath)) {
					Intent intent = new Intent();
					intent.putExtra("loadimagepath", imgPath);
					this.setResult(200, intent);
					finish();
				}
			}
		}
	}
	
	
	
	/**
	 * 1 front, 2 back, -1 prefer front. openCamera overwrites it with the camera it actually
	 * opened.
	 */
	private int cameraFacing=-1;
	
	/**
	 * If openCamera returns null, the preview surface is handed a null camera with the matching
	 * angle.
	 */
	public void refreshPreview()
	{
		camera = openCamera(cameraFacing);
		
		if(cameraFacing==1)
		{
			previewSurface.setCamera(camera,frontAngle);
		}
		else
		{
			previewSurface.setCamera(camera,backAngle);
		}
	}
	
	/**
	 * Releases first, so only one camera is open at a time. With cameraFacing -1 neither branch
	 * runs and camera stays null. This setCamera call passes no angle, unlike refreshPreview.
	 */
	private void switchCamera() throws IOException 
	{
		releaseCamera();
		
		if(cameraFacing==1)
		{
			camera = openCamera(2);
		}
		else if(cameraFacing==2)
		{
			camera = openCamera(1);
		}
		previewSurface.setCamera(camera);
	  }
	   
	    /**
	     * The preview callback and surface callback are detached before stopPreview and release.
	     * The surface is then told the camera is gone, so nothing uses the released instance.
	     */
	    public void releaseCamera() 
	    {   
	    	if(camera!=null){
	    	try {
	    		camera.setPreviewCallback(null); 
                previewSurface.getHolder().removeCallback(previewSurface);
	            camera.stopPreview();  
	            camera.release();  
	            camera=null;
	    		previewSurface.setCamera(camera);
	    		} catch (Exception e) {
	    		}
	    	}
	    }  
	   
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Resets the controls and any captured picture, then opens the camera again, since onPause
	 * released it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		rePreviewView.setVisibility(View.GONE);
		uploadView.setVisibility(View.GONE);
		takePictureButton.setEnabled(true);
		pictureData=null;
		refreshPreview();
	}
}
