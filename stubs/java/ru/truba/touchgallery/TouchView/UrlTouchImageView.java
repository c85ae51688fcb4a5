/* Working replacement for TouchGallery's page view (ru.truba.touchgallery, not served by any
 * registry): loads a picture from its URL in the background, shows a progress circle meanwhile,
 * then shows the picture in a zoomable TouchImageView. The picture is sampled down to about the
 * screen's size. */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlTouchImageView extends FrameLayout {

	private final TouchImageView imageView;
	private final ProgressBar progressBar;

	public UrlTouchImageView(Context context) {
		super(context);
		imageView = new TouchImageView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setUrl(String url) {
		new ImageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		private final int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);

		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					conn.disconnect();
				}
				byte[] data = out.toByteArray();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				int sample = 1;
				while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
					sample *= 2;
				}
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
				return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			progressBar.setVisibility(GONE);
			// A failed load only hides the progress circle here and leaves the page empty, whereas
			// TouchGallery's own page view shows its placeholder "no photo" picture when loading
			// fails.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
