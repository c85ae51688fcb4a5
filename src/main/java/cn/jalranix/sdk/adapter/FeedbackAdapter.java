/*
 * Renders feedback entries as rows that show the creation time, the question type, the asked
 * content and, when there is one, the reply. Row views are looked up once per inflated layout and
 * cached in a FeedbackViewHolder on the view's tag. Each bind sets every shown field's text or
 * visibility explicitly, so a reused row carries nothing over from its previous entry.
 */
package cn.jalranix.sdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.pojo.Feedback;
import cn.jalranix.sdk.util.CommonUtils;

import java.util.List;

public class FeedbackAdapter extends ItemListAdapter<Feedback> {

    private static final String TAG = FeedbackAdapter.class.getSimpleName();

    public FeedbackAdapter(Activity activity, List<Feedback> orders) {
        super(activity, orders);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeedbackViewHolder holder = null;
        if (convertView == null) {
            holder = new FeedbackViewHolder(this);
            convertView = View.inflate(activity, R.layout.ttg_item_feedback_list, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.questionView = (TextView) convertView.findViewById(R.id.tv_question);
            holder.askedView = (TextView) convertView.findViewById(R.id.tv_asked);
            holder.answerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_answer);
            holder.verticalLineView = (TextView) convertView.findViewById(R.id.tv_vline);
            holder.answerView = (TextView) convertView.findViewById(R.id.tv_answer);
            convertView.setTag(holder);
        } else {
            holder = (FeedbackViewHolder) convertView.getTag();
        }

        Feedback feedback = items.get(position);

        // With no reply, both the answer block and its vertical line are hidden. With a reply,
        // both are shown and the reply text is filled in.
        if (CommonUtils.isEmpty(feedback.getReplyContent())) {
            holder.answerLayout.setVisibility(View.GONE);
            holder.verticalLineView.setVisibility(View.GONE);
        }
        else {

            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.verticalLineView.setVisibility(View.VISIBLE);
            holder.answerView.setText(feedback.getReplyContent());
        }

        // An empty create time is shown as an empty string.
        holder.timeView.setText(CommonUtils.isEmpty(feedback.getCreateTime()) ? "" : feedback.getCreateTime());

        // When there is no type object, the label falls back to the fixed text 提问.
        if (feedback.getType() != null) {
            holder.questionView.setText(feedback.getType().getType());
        }
        else {
            holder.questionView.setText("提问");
        }

        holder.askedView.setText(feedback.getContent());

        return convertView;
    }

}
