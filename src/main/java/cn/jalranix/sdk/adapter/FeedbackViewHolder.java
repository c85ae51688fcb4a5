/*
 * Holds the six views of a feedback row, which are looked up once at inflation and reused on every
 * later bind.
 */
package cn.jalranix.sdk.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

class FeedbackViewHolder {

    final FeedbackAdapter adapter;

    // 其他变量
    TextView timeView;
    TextView questionView;
    TextView askedView;
    RelativeLayout answerLayout;
    TextView verticalLineView;
    TextView answerView;

    FeedbackViewHolder(FeedbackAdapter feedbackAdapter) {
        adapter = feedbackAdapter;
    }

}
