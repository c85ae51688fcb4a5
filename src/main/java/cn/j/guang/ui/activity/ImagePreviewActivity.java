/*
 * Pages through local image files given in the "photoPath" list extra, opening at "curPos". One
 * ImageView is created per path up front, and the adapter adds and removes those same views
 * instead of making new ones. ImageLoader fills a view only for the first page shown and for each
 * page selected afterwards.
 */
package cn.j.guang.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.j.guang.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseFooterActivity {
	List<String> photoPaths = new ArrayList<String>();
	List<ImageView> photoViews = new ArrayList<ImageView>();

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		List<String> list = getIntent().getStringArrayListExtra("photoPath");
		int position = getIntent().getIntExtra("curPos", 0);
		// A null or empty list leaves photoPaths empty, so the pager has no pages.
		if (list != null && list.size() != 0) {
			photoPaths.addAll(list);
		}
		for (int i = 0; i < photoPaths.size(); i++) {
			ImageView imageView = new ImageView(this);
			photoViews.add(imageView);
		}
		ViewPager imageViewPager = (ViewPager) findViewById(R.id.photoviewpager);
		imageViewPager.setAdapter(new ImagePageAdapter());
		imageViewPager.setCurrentItem(position);
		// The listener is attached after setCurrentItem, so the first page will not trigger
		// onPageSelected and must be loaded here. The bounds check skips loading when curPos is
		// out of range.
		if (position >= 0 && position < photoPaths.size()) {
			ImageLoader.getInstance().displayImage("file://" + photoPaths.get(position), photoViews.get(position));
		}
		imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Neighbour pages that the pager adds ahead of time stay blank until they are
				// selected.
				ImageLoader.getInstance().displayImage("file://" + photoPaths.get(position), photoViews.get(position));
			}
		});
	}

	class ImagePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in photoViews, so when the page comes back the same view is reused
			// along with any image already loaded into it.
			container.removeView(photoViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = photoViews.get(position);
			container.addView(view);
			return view;
		}
	}
}
