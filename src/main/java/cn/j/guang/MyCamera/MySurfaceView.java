/*
 * SurfaceView that starts the camera preview once both a camera and a live surface exist,
 * whichever arrives second. setCamera stores the camera and rotation and starts the preview at
 * once if the surface is ready; otherwise surfaceCreated does it. surfaceChanged restarts the
 * preview, and surfaceDestroyed only clears the ready flag.
 */
package cn.j.guang.MyCamera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览：拿到相机和显示角度后，在 surface 可用时开始预览
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;
	/** 预览显示角度（Camera.setDisplayOrientation） */
	private int angle;
	private boolean surfaceReady = false;

	public MySurfaceView(Context context) {
		super(context);
		init();
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		getHolder().addCallback(this);
		// Deprecated and ignored on newer platforms, but old ones need it for camera preview
		// surfaces.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 换相机时沿用上次的角度；传 null 表示相机已释放
	 */
	public void setCamera(Camera camera) {
		// With null, the stored angle is kept and startPreview returns early.
		setCamera(camera, angle);
	}

	public void setCamera(Camera camera, int angle) {
		this.camera = camera;
		this.angle = angle;
		// 释放相机时调用方会移除本回调，重新拿到相机时再加上
		getHolder().removeCallback(this);
		getHolder().addCallback(this);
		if (surfaceReady) {
			startPreview();
		}
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		// Camera failures are printed and swallowed, which leaves the view without a preview.
		try {
			camera.setPreviewDisplay(getHolder());
			camera.setDisplayOrientation(angle);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null) {
			return;
		}
		try {
			camera.stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
}
