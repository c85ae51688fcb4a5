/*
 * Shows a list of recommended groups, each with a title, description and icon, and opens the
 * group's screen when its bottom area is tapped. The constructor keeps the caller's list itself,
 * so changes to it show up after notifyDataSetChanged. Only the first row shows the top-recommend
 * block. Each click logs a "group_click" event with the group id, then starts PlazasGroupsActivity
 * with the group's title, id, a source tag and URL-encoded session data.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
import cn.j.guang.ui.activity.PlazasGroupsActivity;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.j.guang.ui.util.view.ViewFinder;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广场小组适配器
 * 
 * 
 */
public class PlazaAdapter extends BaseAdapter {

	private Context context;

	private List<CircleDetailEntity> circles = new ArrayList<CircleDetailEntity>();

	public PlazaAdapter(Context context, List<CircleDetailEntity> circles) {
		this.context = context;
		this.circles = circles;
	}

	/**
	 * Returning false makes the list check isEnabled per row, which this class leaves at
	 * BaseAdapter's default.
	 */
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
		final TextView mCircleTitle = ViewFinder.find(convertView, R.id.circle_title);
		final TextView mCircleSubTitle = ViewFinder.find(convertView, R.id.circle_sub_title);
		final TextView mTopTitle = ViewFinder.find(convertView, R.id.top_recommend_title);
		// The header title and the reply count are always hidden here; PlazaGroupsAdapter uses the
		// same layout and fills the reply count.
		mTopTitle.setVisibility(View.GONE);
		final ImageView mCircleIcon = ViewFinder.find(convertView, R.id.circle_image);
		final TextView mNReplies = ViewFinder.find(convertView, R.id.circle_nreplies);
		final LinearLayout mTopRecommend = ViewFinder.find(convertView, R.id.top_recommend);
		final RelativeLayout mGroupLayout = ViewFinder.find(convertView, R.id.layout_recommend_bottom);
		
		final CircleDetailEntity circle = circles.get(position);
		mNReplies.setVisibility(View.GONE);
		mCircleTitle.setText(circle.title);

		mCircleSubTitle.setText(circle.description);

		// Only position 0 shows the top-recommend block; the else branch hides it again on
		// recycled views.
		if (position == 0)
			mTopRecommend.setVisibility(View.VISIBLE);
		else {
			mTopRecommend.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(circle.picUrl, mCircleIcon, DailyNew.avatarImageOptions);
		mGroupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Appending an empty string turns the id into text for both the analytics map and
				// the intent extra.
				map.put("type", circle.id + "");
				AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "group_click", map);
				Intent intent = new Intent(context, PlazasGroupsActivity.class);
				intent.putExtra(PlazasGroupsActivity.groupTitleExtra, circle.title);
				intent.putExtra(PlazasGroupsActivity.groupIdExtra, circle.id + "");
				intent.putExtra("request_from", "groups_recommend");
				try {
					// Encoding failure is only printed, so the activity would still start, just
					// without the sessionData extra.
					intent.putExtra("sessionData", URLEncoder.encode(circle.sessionData, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				context.startActivity(intent);
			}
		}

		);
		return convertView;
	}

}
