/*
 * Shows a swipeable full-screen gallery of image URLs passed in the intent extra "urls", opening
 * at index "item", and lets the user save the current image to external storage. In onCreate the
 * UrlPagerAdapter's item-change callback keeps currentIndex and the "n/total" label in step, and
 * the download button reads currentIndex to pick the URL. downloadImage builds a target path from
 * the URL's last segment and skips files that already exist. It then streams the response body on
 * an AsyncTask background thread and, on success, broadcasts a media-scan request for the saved
 * file.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class GalleryUrlActivity extends Activity {
	/**
	 * List copy of urlArray used by the adapter and the page label; both hold the same entries in
	 * the same order.
	 */
	List<String> urls;
	String urlArray[];
	/**
	 * Zero-based index of the page on screen, written by the adapter callback and read by the
	 * download button.
	 */
	int currentIndex;
	private GalleryViewPager viewPager;
	private TextView pageNumberView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_bbs);
		urlArray = getIntent().getStringArrayExtra("urls");
		// Falls back to the first page when the caller sends no "item".
		currentIndex = getIntent().getIntExtra("item", 0);
		urls = new ArrayList<String>();
		Collections.addAll(urls, urlArray);
		pageNumberView = (TextView) findViewById(R.id.page_number_gallery);
		// Java adds left to right, so the int sum comes before the string join: index 2 of 5 gives
		// 2 + 1 = 3, shown as "3/5".
		pageNumberView.setText(currentIndex + 1 + "/" + urls.size());
		UrlPagerAdapter adapter = new UrlPagerAdapter(this, urls);
		adapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

			@Override
			public void onItemChange(int currentPosition) {
				pageNumberView.setText(currentPosition + 1 + "/" + urls.size());
				currentIndex = currentPosition;
			}
		});
		viewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps only one page on each side of the current one loaded.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentIndex);
		findViewById(R.id.back_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				closeWithFade();
			}
		});
		findViewById(R.id.image_down_load_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Indexing urlArray with currentIndex matches the shown page because urls was
				// filled from urlArray in the same order.
				downloadImage(urlArray[currentIndex]);
			}
		});
	}

	private final String tag = "==GalleryUrlActivity==";

	private void downloadImage(String photoUrl) {
		if (TextUtils.isEmpty(photoUrl)) {
			return;
		}
		// The file name is the text after the last "/": "img/a/b.jpg" saves as
		// ".../dailynew_down/b.jpg". With no "/", lastIndexOf gives -1, so the whole URL is used.
		final String downPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dailynew_down/"
				+ photoUrl.substring(photoUrl.lastIndexOf("/") + 1, photoUrl.length());
		final File file = new File(downPath);
		// Two URLs that end in the same file name map to one path, so the second one is reported
		// as already downloaded.
		if (file.exists()) {
			Toast.makeText(this, "该图片亲已经下载过了~" + downPath, Toast.LENGTH_LONG).show();
			return;
		} else {
			// The folder is created up front so createNewFile on the background thread can
			// succeed.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
		}
		new AsyncTask<String, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onProgressUpdate(Integer... progresses) {
				super.onProgressUpdate(progresses);
			}

			@Override
			protected Boolean doInBackground(String... params) {
				InputStream is = null;
				FileOutputStream fos = null;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(params[0]);
				try {
					HttpResponse response = httpClient.execute(httpGet);
					// Only status 200 is written to disk; any other code is shown as a toast and
					// the task returns false.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						try {
							is = entity.getContent();
							float total = (float) entity.getContentLength();
							float count = 0;
							if (is != null) {
								file.createNewFile();
								fos = new FileOutputStream(file);
								byte[] buf = new byte[1024];
								int ch = -1;
								while ((ch = is.read(buf)) != -1) {
									fos.write(buf, 0, ch);
									count += ch;
									// Progress is a whole percent: after 512 of 2048 bytes, 512 /
									// 2048 * 100 publishes 25.
									publishProgress((int) (count / total * 100f));
								}
								fos.flush();
								return true;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Deleting the partial file keeps the exists check above from blocking
							// a later retry.
							file.delete();
						} finally {
							try {
								if (is != null) {
									is.close();
								}
								if (fos != null) {
									fos.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						final int statusCode = response.getStatusLine().getStatusCode();
						// Toasts must be shown from the main thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "" + statusCode, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached on a non-200 status, a null content stream, or any caught exception.
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// The scan request makes the new file visible to other apps that browse media.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(new File(downPath)));
					sendBroadcast(intent);
					Toast.makeText(getApplicationContext(), "保存成功~" + downPath, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "保存失败~", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(photoUrl);
	}

	private void closeWithFade() {
		finish();
		// Called right after finish so the fade applies to this screen's closing transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
