/*
 * Handles one page of the feedback history loaded from the server: it works out whether more pages
 * remain, appends the entries to the fragment's shared feedbackList and binds them to the list
 * view, creating the adapter on first use. The list footer's load state becomes INIT when more can
 * be loaded and FINISH at the end, and unread feedback triggers loadAllFeedback.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.adapter.FeedbackAdapter;
import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.Feedback;
import cn.jalranix.sdk.pojo.FeedbackList;
import cn.jalranix.sdk.pojo.Page;
import cn.jalranix.sdk.util.PageUtil;
import cn.jalranix.sdk.view.IUpdateView;
import cn.jalranix.sdk.view.pullview.AutoPullableListView;

import java.util.List;

class FeedbackListUpdater implements IUpdateView {
	final FeedbackFragment fragment;

	FeedbackListUpdater(FeedbackFragment fragment) {
		this.fragment = fragment;
	}


	public void onFeedbackListLoaded(CommPojo<FeedbackList> pojo) {
		if (pojo != null) {
			FeedbackList list = pojo.getData();
			if (list != null) {
				Page<Feedback> pagedFeedback = list.getFeedback();
				// A positive value is stored in fragment.page as the page to request next; zero or
				// less is treated as the end of the list.
				int nextPage = PageUtil.nextIndexInclusive(pagedFeedback.getCurrent_page(), pagedFeedback.getLast_page());
				if (nextPage > 0) {
					fragment.page = nextPage;
					fragment.listView.setLoadState(AutoPullableListView.INIT);
				} else {
					fragment.listView.setFinshText("已经到底了哦!");
					fragment.listView.setLoadState(AutoPullableListView.FINISH);
				}
				List<Feedback> feedbacks = pagedFeedback.getData();

				if (feedbacks.size() > 0) {
					fragment.feedbackList.addAll(feedbacks);
					if (fragment.feedbackAdapter == null) {
						fragment.feedbackAdapter = new FeedbackAdapter(fragment.getActivity(), fragment.feedbackList);
						fragment.listView.setAdapter(fragment.feedbackAdapter);
					} else {
						fragment.feedbackAdapter.setItems(fragment.feedbackList);
					}
				} else {
					fragment.listView.setFinshText("已经到底了哦");
					fragment.listView.setLoadState(AutoPullableListView.FINISH);

					fragment.listView.setmIsLoadFlag(false);
				}
				if (list.getUnRead() > 0) {
					fragment.loadAllFeedback();
				}

			} else {
				fragment.listView.setFinshText("已经到底了哦");
				fragment.listView.setLoadState(AutoPullableListView.FINISH);
				fragment.listView.setmIsLoadFlag(false);
			}
		} else {
			// A null result resets the footer to INIT rather than FINISH, so loading can be
			// attempted again.
			fragment.listView.setLoadState(AutoPullableListView.INIT);
		}


	}

	@Override
	public void updateView(Object data) {
		this.onFeedbackListLoaded((CommPojo<FeedbackList>) data);
	}
}
