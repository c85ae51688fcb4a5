/*
 * Builds file paths under external storage or the app cache directory, saves and deletes image
 * files, and loads, rotates, flips and scales bitmaps. createFilePath creates the folder and picks
 * a timestamped name when none is given, and saveBitmap writes to that path. Matrix transforms go
 * through newBitmap and scaling makes the same check, so each returns a bitmap distinct from its
 * input and the caller can recycle the original.
 */
package cn.zendador.ui.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.j.guang.DailyNew;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件的读、写、旋转、缩放
 */
public class FileUtils {

	// 释放位图
	public static void recycleBitmap(Bitmap bitmap) {
		// Skips null and already-recycled bitmaps, so calling this twice is harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	// 位图占用的字节数
	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	// 建好目录
	public static void prepareDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			// mkdirs also creates any missing parent folders.
			dir.mkdirs();
		}
	}

	/**
	 * 目录 dir 的根：external 为 true 时是 SD 卡（其他应用也能读，用于分享、结果图），否则是本应用的缓存目录
	 */
	private static File rootDir(boolean external) {
		return external ? Environment.getExternalStorageDirectory() : DailyNew.appContext.getCacheDir();
	}

	/**
	 * 生成文件路径（不建文件），目录不存在就建好
	 * 
	 * @param fileName
	 *            文件名，空时按时间生成 .jpg 文件名
	 * @param dir
	 *            相对目录，如 dailynew/takephoto
	 */
	public static String createFilePath(String fileName, String dir, boolean external) {
		return createFilePath(fileName, dir, external, ".jpg");
	}

	private static String createFilePath(String fileName, String dir, boolean external, String suffix) {
		File folder = new File(rootDir(external), dir);
		prepareDir(folder.getAbsolutePath());
		if (fileName == null || fileName.length() == 0) {
			// An empty name becomes the current time in milliseconds plus the suffix, so two calls
			// within the same millisecond produce the same path.
			fileName = System.currentTimeMillis() + suffix;
		}
		return new File(folder, fileName).getAbsolutePath();
	}

	/**
	 * 保存位图
	 * 
	 * @param format
	 *            1 存成 PNG，其他存成 JPEG
	 * @return 文件路径，失败时为 null
	 */
	public static String saveBitmap(Bitmap bitmap, String fileName, String dir, boolean external, int format) {
		boolean png = format == 1;
		// The suffix follows the format, so an unnamed PNG ends in .png; a given fileName is used
		// exactly as passed.
		String path = createFilePath(fileName, dir, external, png ? ".png" : ".jpg");
		FileOutputStream out = null;
		try {
			// The stream is closed in finally on success and on failure alike, and any IOException
			// turns into a null result.
			out = new FileOutputStream(path);
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存拍好的照片到 SD 卡 dailynew/takephoto 下
	 */
	public static String saveBitmap(Activity activity, Bitmap bitmap) {
		// An empty name gives a timestamped .jpg, and format 0 selects JPEG.
		return saveBitmap(bitmap, "", "dailynew/takephoto", true, 0);
	}

	/**
	 * 删掉目录 dir（SD 卡和缓存目录下的）里的文件
	 */
	public static void deleteCache(String dir) {
		deleteFiles(new File(rootDir(true), dir));
		deleteFiles(new File(rootDir(false), dir));
	}

	private static void deleteFiles(File folder) {
		File[] files = folder.listFiles();
		// For a missing folder listFiles gives null and nothing happens; subfolders and their
		// contents are left in place.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/**
	 * 存到系统相册
	 */
	public static boolean saveToAlbum(Context context, Bitmap bitmap) {
		String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
				"" + System.currentTimeMillis(), "");
		// insertImage returns the new image's content URI as a string, or null when the insert
		// fails.
		return url != null;
	}

	// 读取图片
	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 读取图片，长边缩到不超过 maxSize（按 2 的幂缩小）
	 */
	public static Bitmap loadScaledBitmap(String path, float maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the image size and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// For a 4000x3000 image with maxSize 1000, the sample size goes 1 (4000), 2 (2000), then 4
		// (1000, not greater than the limit), giving about 1000x750.
		while (longSide / (float) sampleSize > maxSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 照片 EXIF 里的旋转角度：0、90、180、270
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed orientations fall through to 0, as does a read failure.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 旋转 degree 度
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		return rotateBitmap(bitmap, (float) degree);
	}

	/**
	 * 旋转 degree 度，总是返回新的位图（调用方会释放原图）
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return newBitmap(bitmap, matrix);
	}

	/**
	 * 镜像翻转：0 左右翻转，其他上下翻转
	 */
	public static Bitmap flipBitmap(Bitmap bitmap, int mode) {
		Matrix matrix = new Matrix();
		if (mode == 0) {
			// An x scale of -1 mirrors the image left to right; a y scale of -1 mirrors it top to
			// bottom.
			matrix.postScale(-1, 1);
		} else {
			matrix.postScale(1, -1);
		}
		return newBitmap(bitmap, matrix);
	}

	/**
	 * 缩放到 width x height，总是返回新的位图
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, filter);
		// createScaledBitmap can return the source itself when the size is unchanged; in that case
		// a mutable copy is returned, so the result is always a separate bitmap.
		return scaled == bitmap ? bitmap.copy(bitmap.getConfig(), true) : scaled;
	}

	private static Bitmap newBitmap(Bitmap bitmap, Matrix matrix) {
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// A 0-degree rotation is an identity matrix, for which createBitmap may hand back the
		// source; the copy still lets the caller recycle the input.
		return result == bitmap ? bitmap.copy(bitmap.getConfig(), true) : result;
	}

	/**
	 * 选图返回的 Uri 对应的文件路径
	 */
	public static String getPathFromUri(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			// file URIs already carry the path.
			return uri.getPath();
		}
		String path = null;
		// Content URIs are resolved through the MediaStore DATA column. A null cursor or an empty
		// result leaves path null, and getColumnIndexOrThrow throws if the provider lacks that
		// column.
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	public static Uri getUriFromFile(Activity activity, File file) {
		return Uri.fromFile(file);
	}
}
