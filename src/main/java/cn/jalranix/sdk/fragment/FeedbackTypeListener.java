/*
 * Callback that is handed the feedback type once one has been chosen.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.pojo.FeedbackType;

public interface FeedbackTypeListener {
    public void onFeedbackTypeSelected(FeedbackType type);
}
