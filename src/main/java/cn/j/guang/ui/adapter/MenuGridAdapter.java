/*
 * Fills a two-column grid of menu cells from a list of MenuDetialEntity, sizing every cell once in
 * the constructor from the screen width. getView inflates or recycles a cell and shows either the
 * entry's title and remote image, or a local "more" icon when the title is empty. It also toggles
 * a red-corner badge through StartConfigManager, keyed by "Dressing|" plus the item id. A click on
 * a titled cell picks a target screen from dreType and openType, records analytics and starts that
 * screen, then clears the badge using the key and badge view stored in the cell's tag.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.MenuDetialEntity;
import cn.j.guang.ui.activity.LockListActivity;
import cn.j.guang.ui.activity.TakePhotoChangeFaceActivity;
import cn.j.guang.ui.activity.WebViewActivity;
import cn.zendador.ui.util.AnalyticsUtil;
import com.library.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuGridAdapter extends BaseAdapter {
	private Context context;
	private List<MenuDetialEntity> menuList;
	/**
	 * Never reassigned here, so every click report passes Dressing.
	 */
	private ActionFrom actionFrom = ActionFrom.Dressing;
	private int itemWidth;
	private int itemHeight;
	private RelativeLayout.LayoutParams itemLayoutParams;

	public MenuGridAdapter(Context context, List<MenuDetialEntity> menuList) {
		super();
		this.context = context;
		this.menuList = menuList;
		// Half of the screen width after an 18 dp allowance is removed. For a 1080 px screen where
		// dpToPx(18) returns 54, the cell is (1080 - 54) / 2 = 513 px wide, truncated by the int
		// cast.
		itemWidth = (int) ((ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(18.0f)) / 2.0f);
		// Cells are 40 dp taller than wide; with dpToPx(40) = 120, the 513 px cell above is 633 px
		// tall.
		itemHeight = itemWidth + ScreenUtil.dpToPx(40.0f);
		// One LayoutParams instance is built here and handed to every cell in getView, so all
		// cells share the same size.
		itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemHolder menuHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_shiyi_grid_item, null);
			menuHolder = new MenuItemHolder();
			menuHolder.layoutAll = (RelativeLayout) convertView.findViewById(R.id.adapter_shiyi_grid_item_layoutall);
			menuHolder.icon = (ImageView) convertView.findViewById(R.id.adapter_shiyi_grid_item_img);
			menuHolder.title = (TextView) convertView.findViewById(R.id.adapter_shiyi_grid_item_text);
			menuHolder.redCorner = (TextView) convertView.findViewById(R.id.adapter_shiyi_grid_item_redcorner);
			convertView.setTag(menuHolder);
		} else {
			menuHolder = (MenuItemHolder) convertView.getTag();
		}
		final MenuDetialEntity item = menuList.get(position);
		menuHolder.layoutAll.setLayoutParams(itemLayoutParams);
		// An empty or null title marks the "more" cell: it has no title text, uses a local icon,
		// and gets a click listener that does nothing.
		if (!TextUtils.isEmpty(item.title)) {
			menuHolder.title.setVisibility(View.VISIBLE);
			menuHolder.title.setText(item.title);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.mainImgUrl, menuHolder.icon, DailyNew.imageOptions);
		} else {
			// 展示更多的布局
			menuHolder.title.setVisibility(View.GONE);
			menuHolder.icon.setImageResource(R.drawable.ic_tabshiyi_more);
		}
		String tagString = "Dressing|" + item.itemId;
		if (StartConfigManager.hasRedCorner(tagString)) {
			menuHolder.redCorner.setVisibility(View.VISIBLE);
		} else {
			menuHolder.redCorner.setVisibility(View.GONE);
		}
		// The badge key and this cell's badge view travel in the click target's tag, so the
		// listener clears the badge of the cell that was tapped.
		List<Object> tag = new ArrayList<Object>();
		tag.add(tagString);
		tag.add(menuHolder.redCorner);
		menuHolder.layoutAll.setTag(tag);
		// A fresh listener is set on every bind so it captures the item shown now, not the one a
		// recycled view showed before.
		menuHolder.layoutAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(item.title)) {
					Intent intent = new Intent();
					// Checks run in order. dreType 1 wins over any openType; "Schema" opens the
					// item's url through an ACTION_VIEW intent; "Webview" hands the item to
					// WebViewActivity; anything else opens LockListActivity with the menu id,
					// title, column count and lock type. Only the two openType branches call
					// StatsReporter.
					if (item.dreType == 1) {
						intent.setClass(context, TakePhotoChangeFaceActivity.class);
						intent.putExtra("bean", item);
					} else if (!TextUtils.isEmpty(item.openType) && item.openType.equals("Schema")) {
						String url = item.url;
						// Replaces the intent created above, so the share extras below are added
						// to this ACTION_VIEW intent.
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						StatsReporter.reportClick(item.typeId, item.itemId, actionFrom);
					} else if (!TextUtils.isEmpty(item.openType) && item.openType.equals("Webview")) {
						intent.setClass(context, WebViewActivity.class);
						intent.putExtra("webview-intent", item);
						StatsReporter.reportClick(item.typeId, item.itemId, actionFrom);
					} else {
						intent.setClass(context, LockListActivity.class);
						intent.putExtra("menu_id", item.itemId);
						intent.putExtra("title_name", item.title);
						intent.putExtra("columns", item.column);
						intent.putExtra("locktype", item.lockType);
					}
					intent.putExtra("imgShareTitle", item.imgShareTitle);
					intent.putExtra("imgShareDefaultText", item.imgShareDefaultText);
					HashMap<String, String > map = new HashMap<String, String>();
					map.put("type", item.title);
					AnalyticsUtil.trackEventWithHash(context, "DressingMenu_Click", map);
					context.startActivity(intent);

					List<Object> tag = (List<Object>) v.getTag();
					String tagString = (String) tag.get(0);
					TextView redCorner = (TextView) tag.get(1);
					// 如果有红点
					if (StartConfigManager.hasRedCorner(tagString)) {
						StartConfigManager.markRedCornerClicked(tagString);
						redCorner.setVisibility(View.GONE);
					}
				}
			}
		});
		return convertView;
	}

	static class MenuItemHolder {
		RelativeLayout layoutAll;
		ImageView icon;
		TextView title;
		TextView redCorner;
	}
}
