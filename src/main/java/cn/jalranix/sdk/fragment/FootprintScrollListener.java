/*
 * Tracks scrolling of the footprint list to drive its floating action area: past the fifth row the
 * area shows, while a touch or fling moves the list it shows a position counter, and when
 * scrolling settles it swaps the counter for a back-to-top icon.
 */
package cn.jalranix.sdk.fragment;

import android.view.View;
import android.widget.AbsListView;

class FootprintScrollListener implements AbsListView.OnScrollListener {
	final FootprintFragment fragment;

	FootprintScrollListener(FootprintFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		// Example: first visible row 3 and 4 visible rows give lastVisibleItem 6, which passes the
		// >= 5 test below; the counter then reads 6 of totalCount, capped at totalCount.
		fragment.lastVisibleItem = (firstVisibleItem + visibleItemCount) - 1;
		fragment.lastItem = totalItemCount - 1;
		if (fragment.adapter != null) {

			fragment.totalCount = fragment.adapter.getCount();
		}

		if (firstVisibleItem + visibleItemCount - 1 >= 5) {
			fragment.llAction.setVisibility(View.VISIBLE);

			if (fragment.showLoading) {
				fragment.numLayout.setVisibility(View.VISIBLE);
				fragment.backTopIcon.setVisibility(View.GONE);
				fragment.numText.setText((fragment.lastVisibleItem > fragment.totalCount ? fragment.totalCount
						: fragment.lastVisibleItem) + "");
				fragment.sumNumText.setText(fragment.totalCount + "");

			}
		} else {
			fragment.llAction.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		switch (arg1) {
			case SCROLL_STATE_FLING:
				fragment.showLoading = true;
				break;
			case SCROLL_STATE_IDLE:
				// Strictly greater than 5 here, unlike the >= 5 test in onScroll, so at exactly 5
				// the counter is not swapped for the icon.
				if (fragment.lastVisibleItem > 5) {
					fragment.backTopIcon.setVisibility(View.VISIBLE);
					fragment.llAction.setVisibility(View.VISIBLE);
					fragment.numLayout.setVisibility(View.GONE);
				}
				fragment.showLoading = false;
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				fragment.showLoading = true;
				break;
		}
	}
}
