/*
 * Static camera helpers: they check for mounted external storage and a camera feature, and compute
 * the preview rotation from the display rotation and the sensor orientation. They also draw new
 * ARGB_8888 bitmaps that overlay a watermark or a second image onto a source image, without
 * modifying the inputs.
 */
package cn.j.guang.MyCamera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;

/**
 * 相机相关的判断、角度计算与图片合成
 */
public class CameraAngles {

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * 预览的显示角度
	 *
	 * @param facing 1 前置（Camera.CameraInfo.CAMERA_FACING_FRONT），0 后置
	 */
	public static int getDisplayOrientation(int facing, Activity activity, Camera.CameraInfo info) {
		// Rotation values outside the four cases leave degrees at 0.
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		// Front example: sensor 270 and display 90 give (270+90)%360 = 0, then the mirror step
		// gives (360-0)%360 = 0. Back example: sensor 90 and display 270 give (90-270+360)%360 =
		// 180. The facing argument, not info.facing, picks the branch.
		if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // 前置摄像头是镜像
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * 在图片右下角加水印，水印按图片与屏幕的宽度比缩放；原图不回收
	 */
	public static Bitmap addWatermark(Bitmap src, Bitmap watermark, Activity activity) {
		int width = src.getWidth();
		int height = src.getHeight();
		// Example: a 1080-wide image on a 720px screen gives scale 1.5, so a 100x40 watermark
		// becomes 150x60. At density 2, the 10dp margin becomes 30px, and the mark fills (900,
		// h-90) to (1050, h-30).
		float scale = (float) width / activity.getResources().getDisplayMetrics().widthPixels;
		int markWidth = (int) (watermark.getWidth() * scale);
		int markHeight = (int) (watermark.getHeight() * scale);
		int margin = (int) (10 * activity.getResources().getDisplayMetrics().density * scale);

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.drawBitmap(watermark, null, new Rect(width - margin - markWidth, height - margin - markHeight,
				width - margin, height - margin), null);
		return result;
	}

	/**
	 * 把 top 图贴到 bottom 图的 (left, top) 处，返回新图；两张原图都不回收
	 */
	public static Bitmap composite(Bitmap bottom, Bitmap top, int left, int topOffset) {
		Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bottom, 0, 0, null);
		// top is drawn at its own size; any part beyond bottom's bounds is clipped.
		canvas.drawBitmap(top, left, topOffset, null);
		return result;
	}
}
