/*
 * Binds each SnsMsgSysEntity to a system-message row. The icon comes from IconResUtil.getMsgIcon
 * for the entry's typeClass, and the title is its typeName. getView inflates the row once, caches
 * its views in a SysMsgHolder tag, and resets the icon, title, time, content and reply button on
 * every bind.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.SnsMsgSysEntity;
import cn.zendador.ui.util.IconResUtil;
import cn.zendador.ui.util.LogUtil;

import java.util.List;

/*
 * 我的消息-系统消息adapter
 */
public class SnsSysMsgAdapter extends BaseAdapter {

	private Context context;
	private List<SnsMsgSysEntity> entities;

	public SnsSysMsgAdapter(Context context, List<SnsMsgSysEntity> entities) {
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
		// The position is returned as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.log("_______________________", "getView");
		SysMsgHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sns_msg_sys, null);
			holder = new SysMsgHolder();
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.type_sns_msg_sys);
			holder.title = (TextView) convertView.findViewById(R.id.title_sns_msg_sys);
			holder.time = (TextView) convertView.findViewById(R.id.time_sns_msg_sys);
			holder.content = (TextView) convertView.findViewById(R.id.content_sns_msg_sys);
			holder.replyBtn = (TextView) convertView.findViewById(R.id.replybtn_sns_msg_my);
			convertView.setTag(holder);
		} else {
			holder = (SysMsgHolder) convertView.getTag();
		}
		SnsMsgSysEntity entity = entities.get(position);
		holder.typeIcon.setImageResource(IconResUtil.getMsgIcon(entity.typeClass));
		holder.title.setText(entity.typeName + "");
		holder.time.setText(entity.dealTimeInfo + "");
		// typeClass 11 is the only type that shows the reply button, and it shows the content
		// alone. Every other type hides the button and prefixes the content with the group name,
		// so a null group name prints "null".
		if (entity.typeClass == 11) {
			holder.replyBtn.setVisibility(View.VISIBLE);
			holder.content.setText(entity.content + "");
		} else {
			holder.replyBtn.setVisibility(View.GONE);
			holder.content.setText(entity.groupName + " " + entity.content);
		}
		return convertView;
	}

	private static class SysMsgHolder {
		ImageView typeIcon;
		TextView title;
		TextView time;
		TextView content;
		TextView replyBtn;
	}
}
