/* Working replacement for TouchGallery's GalleryViewPager (ru.truba.touchgallery, not served by
 * any registry): a ViewPager of zoomable pictures. A zoomed picture pans until its edge before the
 * pager turns the page (ViewPager asks the picture's canScrollHorizontally), and a pinch never
 * turns it. */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
