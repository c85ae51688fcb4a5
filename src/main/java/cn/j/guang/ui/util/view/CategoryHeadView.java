/*
 * Header view for a topic list: it inflates a fixed group section and appends a container of
 * pinned-post rows below it. bindData fills the group picture, name, online count and follower
 * text, and toggles the little-groups area. It then rebuilds one clickable row per pinned post,
 * and each row opens the topic detail screen for a result with request code 200.
 */
package cn.j.guang.ui.util.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.CommListEntity;
import cn.j.guang.entity.GroupEntity;
import cn.j.guang.ui.activity.GroupDetailActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 话题列表的头部：圈子的图片、名称、在线人数、关注数，小组标签（little_groups），以及置顶话题。
 */
public class CategoryHeadView extends LinearLayout {

	private Activity activity;
	private ImageView groupImage;
	private TextView groupName;
	private TextView onlineCount;
	private TextView attentionButton;
	private View littleGroups;
	private LinearLayout topListLayout;

	public CategoryHeadView(Activity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		// Inflated with attachToRoot true, so the layout becomes a child of this view and the
		// lookups below search inside it.
		View view = LayoutInflater.from(activity).inflate(R.layout.category_head_view, this, true);
		groupImage = (ImageView) view.findViewById(R.id.image_category_head_view);
		groupName = (TextView) view.findViewById(R.id.name_category_head_view);
		onlineCount = (TextView) view.findViewById(R.id.online_count);
		attentionButton = (TextView) view.findViewById(R.id.attention_button);
		littleGroups = view.findViewById(R.id.little_groups);
		// 置顶话题放在头部最下面
		topListLayout = new LinearLayout(activity);
		topListLayout.setOrientation(VERTICAL);
		addView(topListLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param topList 置顶话题，点击进入话题详情
	 * @param group 圈子信息，为空时不更新圈子部分
	 * @param source 圈子的 sessionData
	 * @param hasMore 是否有小组标签要显示
	 */
	public void bindData(ArrayList<CommListEntity> topList, final GroupEntity group, String source, boolean hasMore) {
		if (group != null) {
			// Uses the avatar options, so a missing or failing picture shows the default head
			// image.
			ImageLoader.getInstance().displayImage(group.picUrl, groupImage, DailyNew.avatarImageOptions);
			groupName.setText("" + group.title);
			onlineCount.setText("" + group.onlineCnt);
			attentionButton.setText("" + group.attention);
		}
		// Visibility is set on every bind, whether or not group is null.
		littleGroups.setVisibility(hasMore ? View.VISIBLE : View.GONE);

		// Cleared first so repeated binds do not stack duplicate rows; a null list leaves the
		// section empty.
		topListLayout.removeAllViews();
		if (topList == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < topList.size(); i++) {
			final CommListEntity topPost = topList.get(i);
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// Uses 10dp padding, e.g. 20px at density 2.
			int padding = (int) (10 * density);
			row.setPadding(padding, padding, padding, padding);

			ImageView icon = new ImageView(activity);
			icon.setImageResource(R.drawable.zhiding);
			row.addView(icon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView title = new TextView(activity);
			title.setSingleLine();
			title.setEllipsize(TextUtils.TruncateAt.END);
			title.setPadding((int) (6 * density), 0, 0, 0);
			title.setText("" + topPost.contentWithoutPics);
			// Width 0 with weight 1 lets the title take the space left after the icon, on one line
			// ending in an ellipsis.
			row.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, GroupDetailActivity.class);
					intent.putExtra("id", topPost.id);
					intent.putExtra("request_from", "group");
					// group is captured at bind time; with a null group, the detail screen gets no
					// detailSort.
					if (group != null) {
						intent.putExtra("detailSort", group.detailSort);
					}
					try {
						// sessionData is passed URL-encoded as UTF-8; if encoding throws, the
						// extra is simply missing.
						intent.putExtra("sessionData", URLEncoder.encode(topPost.sessionData, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					activity.startActivityForResult(intent, 200);
				}
			});
			topListLayout.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
