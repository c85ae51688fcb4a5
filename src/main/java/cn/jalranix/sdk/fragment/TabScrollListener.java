/*
 * Follows scrolling of the tab's special list to show a floating counter or back-to-top icon and
 * to page in more specials. While the list moves past the fifth row a counter shows the last
 * visible row out of specialCount; when scrolling stops the counter gives way to the back-to-top
 * icon, and stopping on the last row loads the next page.
 */
package cn.jalranix.sdk.fragment;

import android.view.View;
import android.widget.AbsListView;

class TabScrollListener implements AbsListView.OnScrollListener {
	final TtgTabFragment fragment;

	TabScrollListener(TtgTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		fragment.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		fragment.lastItem = totalItemCount - 1;

		if (firstVisibleItem + visibleItemCount - 1 >= 5) {
			fragment.iconLayout.setVisibility(View.VISIBLE);
			if (fragment.isScrolling) {
				fragment.numLayout.setVisibility(View.VISIBLE);
				fragment.backTopView.setVisibility(View.GONE);
				fragment.numView.setText((fragment.lastVisibleItem > fragment.specialCount ? fragment.specialCount
						: fragment.lastVisibleItem) + "");
				fragment.sumNumView.setText(fragment.specialCount + "");
			}
		} else {
			fragment.iconLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {

			case SCROLL_STATE_FLING:
				fragment.isScrolling = true;
				break;

			case SCROLL_STATE_IDLE:
				if (fragment.lastVisibleItem > 5) {
					fragment.backTopView.setVisibility(View.VISIBLE);
					fragment.iconLayout.setVisibility(View.VISIBLE);
					fragment.numLayout.setVisibility(View.GONE);
				}
				// pageLoaded is cleared before loadNextPage, so stopping at the end again does
				// nothing until pageLoaded is set true again.
				if (fragment.lastVisibleItem == fragment.lastItem && fragment.pageLoaded) {
					fragment.pageLoaded = false;
					fragment.loadNextPage();
				}
				fragment.isScrolling = false;
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				fragment.isScrolling = true;
				break;
		}
	}
}
