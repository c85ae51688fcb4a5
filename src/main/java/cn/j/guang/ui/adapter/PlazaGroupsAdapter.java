/*
 * Shows a list of groups with a title, the newest post's text, a reply count, a banner image and
 * an optional owner icon, and opens CircleListActivity for the tapped group. It uses the same
 * circle_item layout as PlazaAdapter but fills the reply count and owner icon. The constructor
 * keeps the caller's list, so changes to it appear after notifyDataSetChanged. Each click logs a
 * "group_click" event with the group id, then starts the activity with the id, a source tag and
 * URL-encoded session data.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.CircleDetailEntity;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.j.guang.ui.util.view.ViewFinder;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 小组列表适配器
 * 
 * 
 */

public class PlazaGroupsAdapter extends BaseAdapter {

	private Context context;

	private List<CircleDetailEntity> circles = new ArrayList<CircleDetailEntity>();

	public PlazaGroupsAdapter(Context context, List<CircleDetailEntity> circles) {
		this.context = context;
		this.circles = circles;

	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		return circles.size();
	}

	@Override
	public Object getItem(int position) {
		return circles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_item, null);
		}
		final TextView circle_title = ViewFinder.find(convertView, R.id.circle_title);
		final TextView circle_sub_title = ViewFinder.find(convertView, R.id.circle_sub_title);
		final TextView top_recommend_title = ViewFinder.find(convertView, R.id.top_recommend_title);
		top_recommend_title.setVisibility(View.GONE);
		final ImageView circle_image = ViewFinder.find(convertView, R.id.circle_image);
		final TextView circle_nreplies = ViewFinder.find(convertView, R.id.circle_nreplies);
		final LinearLayout top_recommend = ViewFinder.find(convertView, R.id.top_recommend);
		final RelativeLayout mGroupLayout = ViewFinder.find(convertView, R.id.layout_recommend_bottom);
		final ImageView ownerImg = (ImageView) convertView.findViewById(R.id.owner_btn_left);
		final CircleDetailEntity circle = circles.get(position);

		circle_title.setText(circle.title);
		// Groups without a newest post get an empty subtitle, which also clears text left on a
		// recycled row.
		if (circle.newest != null) {
			circle_sub_title.setText(circle.newest.content_without_pics);
		} else {
			circle_sub_title.setText("");
		}
		// Only position 0 shows the top-recommend block; the else branch resets it for recycled
		// rows.
		if (position == 0)
			top_recommend.setVisibility(View.VISIBLE);
		else {
			top_recommend.setVisibility(View.GONE);
		}
		// The count follows a fixed prefix: nReplies 12 gives "今日 12".
		circle_nreplies.setText("今日 " + circle.nReplies);
		// When picUrl is null or empty, no load starts and the image view is left as it was.
		if (circle.picUrl != null && !circle.picUrl.equals("")) {
			ImageLoader.getInstance().displayImage(circle.picUrl, circle_image, DailyNew.bannerOptions);
		}
		// groupIcon is dereferenced unconditionally, so every entry needs a non-null groupIcon.
		// The owner icon appears only when its URL is non-empty.
		if (!TextUtils.isEmpty(circle.groupIcon.url)) {
			ownerImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(circle.groupIcon.url, ownerImg, DailyNew.picImageOptions);
		} else {
			ownerImg.setVisibility(View.GONE);
		}
		mGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", circle.id + "");
				AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "group_click", map);
				Intent intent = new Intent(context, CircleListActivity.class);
				// Unlike PlazaAdapter, only the id is passed under CircleListActivity.groupIdKey,
				// with no title extra.
				intent.putExtra(CircleListActivity.groupIdKey, circle.id + "");
				intent.putExtra("request_from", "groups_recommend");
				try {
					// If encoding throws, the exception is only printed and the activity starts
					// without the sessionData extra.
					String session = URLEncoder.encode(circle.sessionData, "UTF-8");
					intent.putExtra("sessionData", session);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				context.startActivity(intent);

			}
		});
		return convertView;
	}
}
