/*
 * Builds multipart RequestParams for activity pictures, post photos and account avatars, and posts
 * them through RequestManager.upload, which uses one shared AsyncHttpClient. The two post-photo
 * methods decode the image, undo its stored rotation, shrink wide images to 1080 pixels and send
 * JPEG bytes from memory; the other two attach the file itself. Errors while building params are
 * printed, and the upload is still posted with whatever fields were set.
 */
package cn.j.guang.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import cn.j.guang.DailyNew;
import cn.j.guang.entity.HuodongEntity;
import cn.zendador.ui.util.FileUtils;
import cn.zendador.ui.util.LogUtil;

import com.android.volley.Request;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.library.util.PrefsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

public class PhotoUploader {

	/**
	 * Uses the context as the Volley tag, so RequestManager.cancelRequests(context) can drop it.
	 */
	public static void addRequest(Request<?> request, Context context) {
		RequestManager.addRequest(request, context);
	}

	/**
	 * Always returns null; the outcome reaches the handler asynchronously.
	 */
	public static String uploadActivityPic(Context context, AsyncHttpResponseHandler handler, HuodongEntity entity) {
		// The host is fixed here (the guang.server property replaces it) and does not use DailyNew.baseUrl like the other uploads.
		String url = String.format("%s/dressing/activity/uploadPic", System.getProperty("guang.server", "http://www.dressup.example"));
		RequestParams params = new RequestParams();
		try {
			// Filedata is put first, so a missing file skips every later field.
			params.put("Filedata", new File(entity.Filedata));
			params.put("menu_id", entity.menuId);
			params.put("activity_id", entity.activityId);
			params.put("model_name", entity.modelName);
			params.put("dre_id", entity.dre_id);
			// Sent as an empty string when no member value is stored.
			params.put("client_uid", PrefsUtil.getString("Member-miei", ""));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		LogUtil.log("upload img", "" + entity.toString());

		RequestManager.upload(context, url, params, handler);
		return null;
	}

	public static void uploadPostPhoto(Activity context, String photoPath, AsyncHttpResponseHandler handler) {
		// An empty or null path returns before any request, so the handler is never called.
		if (TextUtils.isEmpty(photoPath)) {
			return;
		}
		final String uploadPostPhotoUrl = String.format("%s/api/uploadPost", DailyNew.baseUrl);
		RequestParams params = new RequestParams();
		try {
			Bitmap bmp = BitmapFactory.decodeFile(photoPath);
			// A file that cannot be decoded as an image also ends here without an upload.
			if (bmp == null) {
				return;
			}
			// Rotating by the stored degree first means the width test below sees the upright
			// width.
			final int degree = FileUtils.readPictureDegree(photoPath);
			if (degree != 0) {
				bmp = FileUtils.rotateBitmap(degree, bmp);
			}

			int imgWidth = bmp.getWidth();
			int imgHeight = bmp.getHeight();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 宽度超过1080时等比缩放到1080宽
			if (imgWidth > 1080) {
				Matrix matrix = new Matrix();
				// Both factors come from the width, so the aspect ratio is kept; for 2160x1440 the
				// scale is 0.5 and the result is 1080x720.
				float sx = 1080 / (float) imgWidth;
				float sy = 1080 / (float) imgWidth;
				matrix.postScale(sx, sy);
				bmp = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, true);
				// Downscaled images are saved at quality 75, others at 100.
				bmp.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			} else {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			}

			params.put("Filedata", new ByteArrayInputStream(baos.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestManager.upload(context, uploadPostPhotoUrl, params, handler);
	}

	/**
	 * Same steps and endpoint as uploadPostPhoto.
	 */
	public static void uploadPostImage(Activity context, String photoPath, AsyncHttpResponseHandler handler) {
		if (TextUtils.isEmpty(photoPath)) {
			return;
		}
		final String uploadPostPhotoUrl = String.format("%s/api/uploadPost", DailyNew.baseUrl);
		RequestParams params = new RequestParams();
		try {
			Bitmap bmp = BitmapFactory.decodeFile(photoPath);
			if (bmp == null) {
				return;
			}
			final int degree = FileUtils.readPictureDegree(photoPath);
			if (degree != 0) {
				bmp = FileUtils.rotateBitmap(degree, bmp);
			}

			int imgWidth = bmp.getWidth();
			int imgHeight = bmp.getHeight();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 宽度超过1080时等比缩放到1080宽
			if (imgWidth > 1080) {
				Matrix matrix = new Matrix();
				float sx = 1080 / (float) imgWidth;
				float sy = 1080 / (float) imgWidth;
				matrix.postScale(sx, sy);
				bmp = Bitmap.createBitmap(bmp, 0, 0, imgWidth, imgHeight, matrix, true);
				bmp.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			} else {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			}

			params.put("Filedata", new ByteArrayInputStream(baos.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestManager.upload(context, uploadPostPhotoUrl, params, handler);
	}

	public static void uploadAccountAvatar(Activity context, String filepath, AsyncHttpResponseHandler handler) {
		if (TextUtils.isEmpty(filepath)) {
			return;
		}
		// The member values go in the query string, each as an empty string when unset; the file
		// goes unchanged as Filedata.
		String url = String.format("%s/api/accountAvatar/?jcnappid=%s&jcnuserid=%s", DailyNew.baseUrl,
				PrefsUtil.getString("Member-miei", ""), PrefsUtil.getString("Member-jcnuserid", ""));
		RequestParams params = new RequestParams();
		try {
			params.put("Filedata", new File(filepath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		RequestManager.upload(context, url, params, handler);
	}
}
