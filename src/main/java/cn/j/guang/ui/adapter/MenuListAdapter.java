/*
 * Renders the menu list and routes each item's clicks. getView picks the icon, title and accessory
 * views by matching the item title against fixed strings, treats position 0 as the favourites
 * entry, and shows the bottom shortcut section only on that first row. The three bottom shortcuts
 * open MyFavTabActivity on tab 0, 1 or 2. The main row either runs the update check, opens the
 * shop SDK's cart, order or feedback screen, or opens favourites or a web page. The favourites and
 * web-page paths log a "my_click" analytics event keyed by the item title before starting an
 * activity.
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
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.MenuDetialEntity;
import cn.j.guang.ui.activity.MyFavTabActivity;
import cn.j.guang.ui.activity.WebViewActivity;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.jalranix.sdk.android.TtgInterface;

import com.library.util.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 菜单list的适配器
 */
public class MenuListAdapter extends BaseAdapter {

	private Context context;
	private boolean flagged=false;
	/**
	 * Held by reference, and getView rewrites the title of the first entry, so the caller's list
	 * changes too.
	 */
	private List<MenuDetialEntity> menuItems;

	public MenuListAdapter(Context context, List<MenuDetialEntity> menuItems) {
		this.context = context;
		this.menuItems = menuItems;
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder caches findViewById results on the row's tag so recycled rows skip the
		// lookups. Each branch below must set every visibility it depends on, because a recycled
		// row keeps the previous item's state.
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_setting_item, null);
			holder = new ViewHolder();
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.adapter_setting_item_imgleft);
			holder.rightArrow = (ImageView) convertView.findViewById(R.id.adapter_setting_item_imgright);
			holder.newVersionTipView = (ImageView) convertView.findViewById(R.id.adapter_setting_item_imgnewversiontip);
			holder.titleText = (TextView) convertView.findViewById(R.id.adapter_setting_item_tv);
			holder.newVersionText = (TextView) convertView.findViewById(R.id.adapter_setting_item_tvnewversion);
			holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_adapter_setting_item_bottom);
			holder.aboveLayout = (RelativeLayout) convertView.findViewById(R.id.layout_adapter_setting_item_above);
			holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.layout_adapter_setting_type_good);
			holder.shopLayout = (LinearLayout) convertView.findViewById(R.id.layout_adapter_setting_type_shop);
			holder.mixLayout = (LinearLayout) convertView.findViewById(R.id.layout_adapter_setting_type_mix);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MenuDetialEntity menuItem = menuItems.get(position);

		if ("版本更新".equals(menuItem.title)) {
			holder.leftIcon.setImageResource(R.drawable.ic_my_newversion);
			holder.titleText.setText(menuItem.title);
			holder.rightArrow.setVisibility(View.GONE);
			holder.newVersionText.setVisibility(View.VISIBLE);
			holder.newVersionText.setText("V" + DailyNew.versionName);
			// DailyNew.hasUmengUpdate drives both this new-version dot and the click below; when
			// it is false the click only shows a toast.
			if (DailyNew.hasUmengUpdate) {
				holder.newVersionTipView.setVisibility(View.VISIBLE);
			} else {
				holder.newVersionTipView.setVisibility(View.GONE);
			}
		} else if ("购物车".equals(menuItem.title) || "我的订单".equals(menuItem.title) || "购物反馈".equals(menuItem.title)) {
			holder.leftIcon.setImageResource(menuItem.localResIcon);
			holder.titleText.setText(menuItem.title);
			holder.rightArrow.setVisibility(View.VISIBLE);
			holder.newVersionText.setVisibility(View.GONE);
			holder.newVersionTipView.setVisibility(View.GONE);
		} else {
			holder.rightArrow.setVisibility(View.VISIBLE);
			holder.newVersionText.setVisibility(View.GONE);
			holder.newVersionTipView.setVisibility(View.GONE);
			// The first row is always shown as the favourites entry, whatever its data says. Its
			// title is overwritten with the localized string, so the click analytics report that
			// string.
			if (position == 0) {
				holder.leftIcon.setImageResource(R.drawable.ic_setting_fav);
				menuItem.title = this.context.getResources().getString(R.string.myfav);
				holder.titleText.setText(this.context.getString(R.string.myfav));
			} else {
				// Only the "肤色测试" entry without an icon URL uses the bundled icon; any other entry
				// loads its icon from the network with UrlUtil's version parameter appended.
				if (TextUtils.isEmpty(menuItem.iconUrl)&&"肤色测试".equals(menuItem.title)) {
					holder.leftIcon.setImageResource(R.drawable.ic_setting_skin_corlor);
					holder.titleText.setText(menuItem.title);
				} else {
					ImageLoader.getInstance().displayImage(UrlUtil.appendVersion(menuItem.iconUrl), holder.leftIcon, DailyNew.avatarImageOptions);
					holder.titleText.setText(menuItem.title);
				}
			}
		}
		// Only the first row shows the bottom section holding the three favourites shortcuts.
		if (position == 0) {
			holder.bottomLayout.setVisibility(View.VISIBLE);
			holder.aboveLayout.setVisibility(View.VISIBLE);
		} else {
			holder.aboveLayout.setVisibility(View.VISIBLE);
			holder.bottomLayout.setVisibility(View.GONE);
		}
		// The tabselected extra chooses which tab MyFavTabActivity opens; the three shortcut
		// listeners differ only in this number, 0, 1 or 2.
		holder.goodLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MyFavTabActivity.class);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", menuItem.title);
				AnalyticsUtil.trackEventWithHash(context, "my_click", map);
				intent.putExtra("tabselected", 0);
				context.startActivity(intent);
			}
		});

		holder.shopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MyFavTabActivity.class);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", menuItem.title);
				AnalyticsUtil.trackEventWithHash(context, "my_click", map);
				intent.putExtra("tabselected", 1);
				context.startActivity(intent);
			}
		});
		holder.mixLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MyFavTabActivity.class);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", menuItem.title);
				AnalyticsUtil.trackEventWithHash(context, "my_click", map);
				intent.putExtra("tabselected", 2);
				context.startActivity(intent);
			}
		});
		holder.aboveLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// The update item returns before the analytics and startActivity steps at the end,
				// so it never starts an activity here.
				if ("版本更新".equals(menuItem.title)) {
					if (DailyNew.hasUmengUpdate) {
						if (NetworkUtil.isNetworkAvailable(context)) {
							// Configures the update SDK to show its dialog automatically, allow
							// non-Wi-Fi networks and use delta updates, then forces an immediate
							// check.
							UmengUpdateAgent.setUpdateAutoPopup(true);
							UmengUpdateAgent.setUpdateOnlyWifi(false);
							UmengUpdateAgent.setDeltaUpdate(true);
							UmengUpdateAgent.forceUpdate(context);
						} else {
							Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// Position 0 opens favourites on its first tab whatever the title. Other rows
				// check titles in order: the three shop titles return early, and anything else
				// falls through to WebViewActivity with the whole entity as the extra.
				if (position == 0) {
					intent.setClass(context, MyFavTabActivity.class);
					intent.putExtra("tabselected", 0);
				} else {
					if ("购物车".equals(menuItem.title)) {
						TtgInterface.openBcCarts(context);
						return;
					}
					if ("我的订单".equals(menuItem.title)) {
						TtgInterface.openBcOrders(context);
						return;
					}
					if ("购物反馈".equals(menuItem.title)) {
						TtgInterface.openTtgFeedBack(context);
						return;
					}
					intent.setClass(context, WebViewActivity.class);
					// Passing the entity through putExtra requires MenuDetialEntity to be
					// Serializable or Parcelable.
					intent.putExtra("webview-intent", menuItem);
				}
				// Only the favourites and web-page paths reach this point; the shop SDK paths
				// return without logging.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", menuItem.title);
				AnalyticsUtil.trackEventWithHash(context, "my_click", map);
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView leftIcon;
		ImageView newVersionTipView;
		TextView titleText;
		ImageView rightArrow;
		TextView newVersionText;
		RelativeLayout aboveLayout;
		LinearLayout bottomLayout;
		LinearLayout goodLayout;
		LinearLayout shopLayout;
		LinearLayout mixLayout;
	}
}
