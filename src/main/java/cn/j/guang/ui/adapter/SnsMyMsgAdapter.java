/*
 * Binds each SnsMsgMyEntity to a reply row: avatar, nickname, reply text, a "from group, time"
 * line, and a quoted line naming what was replied to. getView inflates the row once and keeps its
 * views in a MyMsgHolder tag. Recycled rows reuse those views, and every field is reset on each
 * bind.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.sns.SnsMsgMyEntity;

import java.util.List;

/*
 * 我的消息-我的回复adapter
 */
public class SnsMyMsgAdapter extends BaseAdapter {

	private Context context;
	private List<SnsMsgMyEntity> entities;

	public SnsMyMsgAdapter(Context context, List<SnsMsgMyEntity> entities) {
		super();
		this.context = context;
		this.entities = entities;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyMsgHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sns_msg_my, null);
			holder = new MyMsgHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.head_sns_msg_my);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname_sns_msg_my);
			holder.content = (TextView) convertView.findViewById(R.id.content_sns_msg_my);
			holder.bottom = (TextView) convertView.findViewById(R.id.bottom_sns_msg_my);
			holder.replyBtn = (TextView) convertView.findViewById(R.id.replybtn_sns_msg_my);
			holder.replyContent = (TextView) convertView.findViewById(R.id.replycontent_sns_msg_my);
			convertView.setTag(holder);
		} else {
			holder = (MyMsgHolder) convertView.getTag();
		}
		SnsMsgMyEntity entity = entities.get(position);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(entity.headUrl, holder.head, DailyNew.avatarImageOptions);
		// Appending "" shows a null nickname or content as the text "null" instead of passing null
		// to setText.
		holder.nickname.setText(entity.nickName + "");
		holder.content.setText(entity.msgPostContent + "");
		// Built by concatenation, so a null group title or time appears as "null".
		holder.bottom.setText("来自  " + entity.msgGroupTitle + "  " + entity.dealTimeInfo);
		// Visibility follows msgPostContent, while the quoted text comes from msgMainContent.
		// parentId 0 marks a reply to the user's topic; any other value marks a reply to the
		// user's comment.
		if (TextUtils.isEmpty(entity.msgPostContent)) {
			holder.replyContent.setVisibility(View.GONE);
		} else {
			holder.replyContent.setVisibility(View.VISIBLE);
			if (entity.parentId == 0) {
				holder.replyContent.setText("回复我的主题: " + entity.msgMainContent);
			} else {
				holder.replyContent.setText("回复我的评论: " + entity.msgMainContent);
			}
		}
		return convertView;
	}

	private static class MyMsgHolder {
		ImageView head;
		TextView nickname;
		TextView content;
		TextView bottom;
		TextView replyBtn;
		TextView replyContent;
	}
}
