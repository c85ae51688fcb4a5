/* Working replacement for TouchGallery's UrlPagerAdapter (ru.truba.touchgallery, not served by any
 * registry): one zoomable page per picture URL, each loading its picture when it is created. */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import ru.truba.touchgallery.TouchView.UrlTouchImageView;

public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		UrlTouchImageView page = new UrlTouchImageView(mContext);
		page.setUrl(mResources.get(position));
		container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return page;
	}
}
