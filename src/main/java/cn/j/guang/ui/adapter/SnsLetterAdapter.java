/*
 * Binds each SnsMsgSysEntity to a row showing the sender, time, link-parsed text and any attached
 * pictures. getView either inflates the row and caches its views in a LetterHolder tag or reuses a
 * recycled row, then sets every part again. Sender id 1 gets a fixed system icon and title; other
 * senders get an avatar, a nickname and a level badge. Each picture becomes an ImageView scaled to
 * the screen width. Tapping one calls openGallery with the row's url array and that picture's
 * index.
 */
package cn.j.guang.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.sns.SnsMsgSysEntity;
import cn.j.guang.ui.activity.GalleryUrlActivity;
import cn.zendador.ui.util.LinkParser;
import cn.zendador.ui.util.LogUtil;
import com.library.util.DensityUtil;

import java.util.List;

/*
 * 我的消息-私信adapter
 */
public class SnsLetterAdapter extends BaseAdapter {

	private Context context;
	private List<SnsMsgSysEntity> entities;

	public SnsLetterAdapter(Context context, List<SnsMsgSysEntity> entities) {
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
		LetterHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sns_msg_letter, null);
			holder = new LetterHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.type_sns_msg_sys);
			holder.title = (TextView) convertView.findViewById(R.id.title_sns_msg_sys);
			holder.time = (TextView) convertView.findViewById(R.id.time_sns_msg_sys);
			holder.content = (TextView) convertView.findViewById(R.id.content_sns_msg_sys);
			holder.replyBtn = (TextView) convertView.findViewById(R.id.replybtn_sns_msg_my);
			holder.levelIcon = (ImageView) convertView.findViewById(R.id.operator_level_icon);// 用户等级ICON
			holder.levelText = (TextView) convertView.findViewById(R.id.operator_level_text);// 等级图片上的文字
			holder.picturesLayout = (LinearLayout) convertView.findViewById(R.id.pictures_layout_activity_group_detail);// 显示图片LL
			convertView.setTag(holder);
		} else {
			holder = (LetterHolder) convertView.getTag();
		}
		final SnsMsgSysEntity entity = entities.get(position);
		// User id 1 is the system sender: fixed icon, fixed title, and the level badge is hidden.
		if (entity.user.id == 1) {
			// 如果是来自系统
			holder.icon.setImageResource(R.drawable.ic_letter_sys);
			holder.title.setText("管理员");
			holder.levelIcon.setVisibility(View.GONE);
			holder.levelText.setVisibility(View.GONE);
		} else {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(entity.user.headUrl, holder.icon, DailyNew.avatarImageOptions);
			holder.title.setText(entity.user.nickName + "");
			holder.levelIcon.setVisibility(View.VISIBLE);
			holder.levelText.setVisibility(View.VISIBLE);
			// Levels 0 to 10 each pick their own drawable and label. Text colour falls in three
			// bands: green for 0 to 3, light blue for 4 to 7, and red-orange for 8 to 10. Any
			// other level leaves the icon and label untouched, so a recycled row keeps its
			// previous badge.
			switch (entity.user.level) {
			case 0:
				holder.levelIcon.setImageResource(R.drawable.level_0);
				holder.levelText.setTextColor(Color.rgb(150, 184, 79));
				holder.levelText.setText("民女");
				break;
			case 1:
				holder.levelIcon.setImageResource(R.drawable.level_1);
				holder.levelText.setTextColor(Color.rgb(150, 184, 79));
				// 土绿色 96b84f
				holder.levelText.setText("秀女");
				break;
			case 2:
				holder.levelIcon.setImageResource(R.drawable.level_2);
				holder.levelText.setTextColor(Color.rgb(150, 184, 79));
				holder.levelText.setText("答应");
				break;
			case 3:
				holder.levelIcon.setImageResource(R.drawable.level_3);
				holder.levelText.setTextColor(Color.rgb(150, 184, 79));
				holder.levelText.setText("常在");
				break;
			case 4:
				holder.levelIcon.setImageResource(R.drawable.level_4);
				// 贵人浅蓝色 51d0f3
				holder.levelText.setTextColor(Color.rgb(81, 208, 243));
				holder.levelText.setText("贵人");
				break;
			case 5:
				holder.levelIcon.setImageResource(R.drawable.level_5);
				holder.levelText.setTextColor(Color.rgb(81, 208, 243));
				holder.levelText.setText("嫔");
				break;
			case 6:
				holder.levelIcon.setImageResource(R.drawable.level_6);
				holder.levelText.setTextColor(Color.rgb(81, 208, 243));
				holder.levelText.setText("侧妃");
				break;
			case 7:
				holder.levelIcon.setImageResource(R.drawable.level_7);
				holder.levelText.setTextColor(Color.rgb(81, 208, 243));
				holder.levelText.setText("妃");
				break;
			case 8:
				holder.levelIcon.setImageResource(R.drawable.level_8);
				holder.levelText.setTextColor(Color.rgb(234, 98, 67));
				holder.levelText.setText("贵妃");
				break;
			case 9:
				holder.levelIcon.setImageResource(R.drawable.level_9);
				holder.levelText.setTextColor(Color.rgb(234, 98, 67));
				holder.levelText.setText("皇贵妃");
				break;
			case 10:
				holder.levelIcon.setImageResource(R.drawable.level_10);
				holder.levelText.setTextColor(Color.rgb(234, 98, 67));
				holder.levelText.setText("皇后");
				break;
			default:
				break;
			}
		}
		holder.time.setText("" + entity.dealTimeInfo);
		// The text passes through LinkParser.parseLinks; the LinkMovementMethod set below is what
		// lets clickable spans in a TextView respond to taps.
		SpannableStringBuilder ss = new SpannableStringBuilder(entity.contentWithoutPics);
		SpannableStringBuilder builder = LinkParser.parseLinks(context, ss);
		holder.content.setText(builder);
		holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		// A null or empty picture list hides the picture area instead.
		if (null != entity.newPicUrls && entity.newPicUrls.size() > 0) {
			final String[] urls = new String[entity.newPicUrls.size()];
			// A recycled row still holds the previous entry's ImageViews, so they are removed
			// before new ones are added.
			holder.picturesLayout.removeAllViews();
			for (int i = 0; i < entity.newPicUrls.size(); i++) {
				try {
					String imgUrl = entity.newPicUrls.get(i).pic_url;
					final int index = i;
					// The url is stored before width and height are parsed. A picture whose sizes
					// fail to parse is left out of the row but stays in the array the gallery
					// receives.
					urls[i] = entity.newPicUrls.get(i).pic_url;
					ImageView imageView = new ImageView(context);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openGallery(urls, index);
						}
					});
					// Width and height arrive as strings. A non-numeric value throws
					// NumberFormatException, and a zero width throws ArithmeticException in the
					// division below; the catch then skips that picture and moves on to the next.
					int widthOfPic = Integer.parseInt(entity.newPicUrls.get(i).width);
					int height = Integer.parseInt(entity.newPicUrls.get(i).height);
					LogUtil.log(widthOfPic + "---" + widthOfPic, "---height---" + height);
					// Display width minus 40 dp of margin: on a 1080 px screen at density 3.0 this
					// is 1080 - 120 = 960.
					int show_width = DensityUtil.toInt(DailyNew.displayMetrics.widthPixels - 40.0F * DailyNew.density);
					// Integer math keeps the picture's aspect ratio: an 800 x 600 picture at 960
					// px wide gives 600 * 960 / 800 = 720 px high.
					int show_height = DensityUtil.toInt(height * show_width / widthOfPic);
					LinearLayout.LayoutParams picLP;
					// A height that comes out as 0, for example from a reported height of 0, falls
					// back to WRAP_CONTENT.
					if (show_height == 0) {
						picLP = new LinearLayout.LayoutParams(show_width, LinearLayout.LayoutParams.WRAP_CONTENT);
					} else {
						picLP = new LinearLayout.LayoutParams(show_width, show_height);
					}
					// setMargins takes pixels, so the 20 px gap above each picture does not scale
					// with density.
					picLP.setMargins(0, 20, 0, 0);
					picLP.gravity = Gravity.CENTER_HORIZONTAL;
					imageView.setLayoutParams(picLP);
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgUrl, imageView, DailyNew.imageOptions);
					holder.picturesLayout.addView(imageView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.e("------newPicUrls------", entity.newPicUrls.get(0).toString());
			holder.picturesLayout.setVisibility(View.VISIBLE);
		} else {
			holder.picturesLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Starts GalleryUrlActivity with every url of the row, and the tapped index under "item". The
	 * cast to Activity requires the adapter's context to be an Activity; the fade animations then
	 * replace the default transition.
	 */
	private void openGallery(String[] urls, int position) {
		Intent intent = new Intent(context, GalleryUrlActivity.class);
		intent.putExtra("urls", urls);
		intent.putExtra("item", position);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private static class LetterHolder {
		ImageView icon;
		TextView title;
		TextView time;
		TextView content;
		TextView replyBtn;
		ImageView levelIcon;
		TextView levelText;
		LinearLayout picturesLayout;
	}
}
