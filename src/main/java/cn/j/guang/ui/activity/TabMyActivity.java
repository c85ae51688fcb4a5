/*
 * Drives a "my" tab screen: a ListView with an account header on top, a menu list in the middle
 * and one native ad as the footer. The menu is always rebuilt in one order: the favorites entry,
 * three local defaults, filtered server items, then the version entry. The server items come from
 * a cached JSON string at setup and from a Volley GET that runs when the user taps refresh or when
 * the last success is over an hour old. The account header is reloaded from UserAccountStore on
 * every resume. Ads are pulled from StartConfigManager or pushed by a broadcast that carries a
 * list index.
 */
package cn.j.guang.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.data.UserAccountStore;
import cn.j.guang.entity.MenuDetialEntity;
import cn.j.guang.entity.MenuEntity;
import cn.j.guang.entity.userdata.AccountInfoEntity;
import cn.j.guang.net.GsonObjectRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.ui.adapter.MenuListAdapter;
import cn.zendador.ui.util.AdClickHandler;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.ChannelUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.library.util.DensityUtil;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 我的界面
 */
public class TabMyActivity extends BaseTabActivity {
	/**
	 * loadingLayout and mainContentLayout are switched as a pair: while a refresh is in flight
	 * only the loading view shows, and both callbacks switch back.
	 */
	private RelativeLayout loadingLayout = null;
	private ListView settingListView = null;
	private LinearLayout mainContentLayout = null;
	private String requestUrl = null;
	private MenuListAdapter menuAdapter = null;
	/**
	 * The same list object is handed to MenuListAdapter, so every rebuild clears and refills it in
	 * place and then calls notifyDataSetChanged; putting a new list in this field would leave the
	 * adapter showing the old one.
	 */
	private List<MenuDetialEntity> menuItems = null;
	private MenuDetialEntity favoriteMenu = null;
	private Gson gson = new Gson();

	/**
	 * When true, server items whose itemId is "5" are dropped from the menu.
	 */
	private boolean hideSpecialItem = false;

	// 广点通广告相关组件
	private RelativeLayout adView = null;
	private ImageView adLargeImage;
	private TextView adDescText;
	private ImageView adIconImage;
	private TextView adTitleText;
	private TextView adDownloadButton;
	/**
	 * Holds a RatingBar; only the ProgressBar methods setMax and setProgress are used on it.
	 */
	private ProgressBar adRatingBar;
	private RelativeLayout adDescLayout;
	private RelativeLayout adContainer;
	private RelativeLayout adCenterLayout;

	/**
	 * Registered in onResume and unregistered in onPause, so ads pushed by broadcast only reach
	 * the screen while it is in the foreground.
	 */
	private BroadcastReceiver gdtAdReceiver = null;
	private IntentFilter gdtAdFilter;

	/**
	 * Shared by the login, profile-edit and profile screens, so whichever one returns RESULT_OK
	 * makes the header reload.
	 */
	private final int loginRequestCode = 3;

	private View headView;
	private RelativeLayout userHeadLayout;
	private ImageView userHeadImage;
	private TextView usernameText;
	private TextView loginPlaceText;

	// 用户账号信息
	private AccountInfoEntity accountInfo = null;

	/**
	 * Head images use rounded corners of radius 10 and skip the memory cache; a failed load or an
	 * empty URL falls back to the default head drawable.
	 */
	private DisplayImageOptions headDisplayOptions = new DisplayImageOptions.Builder()//
	.resetViewBeforeLoading(false).cacheInMemory(false).showImageOnFail(R.drawable.ic_my_userhead)//
	.showImageForEmptyUri(R.drawable.ic_my_userhead).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))//
	.build();

	/**
	 * Compared by exact string equality with each server item's url; a matching item gets "2"
	 * appended to its url.
	 */
	private String pickUrl = "http://www.shop.example/m/pickxks_app";
	private String skinUrl = "http://www.shop.example/skin/skin_color";

	private MenuDetialEntity emptyMenu = null;
	private MenuDetialEntity feedbackMenu = null;
	private MenuDetialEntity versionMenu = null;
	/**
	 * These titles are match keys for filtering server items; orderTitle also names the local
	 * default entry, so the order entry appears only once.
	 */
	private final String feedbackTitle = "用户反馈";
	private final String orderTitle = "我的订单";
	private final String versionTitle = "版本更新";
	private final String myCoinTitle = "我的金币";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only sets the layout; all view lookups and list setup happen in initViews.
		setContentView(R.layout.activity_tab_my);
	}

	@Override
	protected void initData() {
		setTitleText(getString(R.string.tab_my));

		// A manual refresh fetches at once and ignores the one-hour limit applied in onResume.
		setTitleRefreshClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshMyMenu();
			}
		});
	}

	@Override
	protected void initViews() {
		// Set before the cached menu below is filtered, because that filter reads it.
		hideSpecialItem = ChannelUtil.isAnzhiChannel();

		loadingLayout = (RelativeLayout) findViewById(R.id.layout_common_loaing);
		loadingLayout.setVisibility(View.GONE);
		mainContentLayout = (LinearLayout) findViewById(R.id.layout_activity_setting_mainui);
		mainContentLayout.setVisibility(View.VISIBLE);

		favoriteMenu = new MenuDetialEntity();
		favoriteMenu.title = getString(R.string.myfav);

		feedbackMenu = new MenuDetialEntity();
		feedbackMenu.title = feedbackTitle;

		versionMenu = new MenuDetialEntity();
		versionMenu.title = versionTitle;

		settingListView = (ListView) findViewById(R.id.lv_setting);
		// Inflated with no parent and added as a header before setAdapter further down, which
		// older ListView versions require.
		headView = LayoutInflater.from(this).inflate(R.layout.headview_tabmy_account, null);
		userHeadLayout = (RelativeLayout) headView.findViewById(R.id.layout_adapter_setting_item_userhead);
		userHeadImage = (ImageView) headView.findViewById(R.id.adapter_setting_item_imgleft_userhead);
		usernameText = (TextView) headView.findViewById(R.id.adapter_setting_item_tv_username);
		loginPlaceText = (TextView) headView.findViewById(R.id.adapter_setting_item_tv_loginplace);

		userHeadLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				// An id of 0 means logged out. When logged in, status 0 opens profile editing with
				// the head URL; any other status opens the profile with the whole account entity.
				if (accountInfo != null && accountInfo.id != 0) {
					if (accountInfo.status == 0) {
						intent = new Intent(TabMyActivity.this, MyProfileEditActivity.class);
						intent.putExtra("headurl", accountInfo.headUrl);
					} else {
						intent = new Intent(TabMyActivity.this, MyProfileActivity.class);
						intent.putExtra("accountinfo", accountInfo);
					}
				} // 未登录 
				else {
					intent = new Intent(TabMyActivity.this, MyLoginActivity.class);
				}
				startActivityForResult(intent, loginRequestCode);
			}
		});
		settingListView.addHeaderView(headView);

		// 广点通的广告view

		gdtAdReceiver = new GdtAdReceiver();
		gdtAdFilter = new IntentFilter();
		// Must match the action string the broadcaster sends; onReceive checks it again.
		gdtAdFilter.addAction("cn.j.guang.gdtad");

		adView = (RelativeLayout) View.inflate(getApplicationContext(), R.layout.ad_gdt_old, null);
		adLargeImage = (ImageView) adView.findViewById(R.id.ad_largeImg);
		adDescText = (TextView) adView.findViewById(R.id.ad_desc);
		adIconImage = (ImageView) adView.findViewById(R.id.ad_icon);
		adTitleText = (TextView) adView.findViewById(R.id.ad_title);
		adDownloadButton = (TextView) adView.findViewById(R.id.ad_downbt);
		adRatingBar = (RatingBar) adView.findViewById(R.id.ad_ratingBar);
		adDescLayout = (RelativeLayout) adView.findViewById(R.id.canzhao_desc);
		adContainer = (RelativeLayout) adView.findViewById(R.id.ad_layout_ad_all);
		adCenterLayout = (RelativeLayout) adView.findViewById(R.id.ad_center);

		RelativeLayout adLayout = new RelativeLayout(this);
		// Blocks focus from the ad's child views so the wrapper sits in the list as one footer
		// row; clicks are handled by adContainer's listener.
		adLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		adLayout.addView(adView);

		// Added as a footer before setAdapter, like the header.
		settingListView.addFooterView(adLayout);

		// Fills the footer at once; a null ad hides all four ad sections.
		showAd(StartConfigManager.getNativeAd(-1, 1));

		menuItems = new ArrayList<MenuDetialEntity>();
		menuItems.add(favoriteMenu);
		menuAdapter = new MenuListAdapter(this, menuItems);
		settingListView.setAdapter(menuAdapter);

		// Holds the raw response of the last successful fetch, so the menu can be shown without
		// waiting for the network.
		String myMenuCacheData = PrefsUtil.getString("key_my_menu_data", "");
		// Drops the favorites-only list used at adapter creation and rebuilds it in the standard
		// order.
		menuItems.clear();
		menuItems.add(favoriteMenu);
		addDefaultMenuItems();
		if (myMenuCacheData != null && !"".equals(myMenuCacheData)) {
			MenuEntity menuEntity = gson.fromJson(myMenuCacheData, MenuEntity.class);
			if (menuEntity != null) {
				List<MenuDetialEntity> serverMenuList = menuEntity.myMenuList;
				// An explicit iterator is used so unwanted server items can be removed during the
				// loop.
				for (Iterator<MenuDetialEntity> it = serverMenuList.iterator(); it.hasNext();) {
					MenuDetialEntity item = it.next();
					// The URL rewrite runs before the title checks, so it also touches items that
					// are then removed.
					if (pickUrl.equals(item.url)) {
						item.url = pickUrl + "2";
					}

					if (feedbackTitle.equals(item.title)) {
						// Several checks can match the same item, and a second it.remove() on one
						// element throws IllegalStateException, so only the first rule that matches
						// removes it.
						it.remove();
					} else if (orderTitle.equals(item.title)) {
						it.remove();
					} else if ("5".equals(item.itemId) && hideSpecialItem) {
						it.remove();
					}
				}
				// Surviving server items go after the three local defaults and before the version
				// entry.
				menuItems.addAll(serverMenuList);
			}
		}
		menuItems.add(versionMenu);
		menuAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends the order, cart and feedback entries with local drawables; every caller clears the
	 * list first, so they never repeat.
	 */
	private void addDefaultMenuItems() {
		MenuDetialEntity orderMenu = new MenuDetialEntity();
		orderMenu.title = orderTitle;
		orderMenu.localResIcon = R.drawable.ic_my_order;
		menuItems.add(orderMenu);
		MenuDetialEntity gwcMenu = new MenuDetialEntity();
		gwcMenu.title = "购物车";
		gwcMenu.localResIcon = R.drawable.ic_my_gwc;
		menuItems.add(gwcMenu);
		MenuDetialEntity fkMenu = new MenuDetialEntity();
		fkMenu.title = "购物反馈";
		fkMenu.localResIcon = R.drawable.ic_my_fk;
		menuItems.add(fkMenu);
	}

	/**
	 * A null ad hides the container, image, center and description views. A non-null ad shows
	 * them, fills them, reports an exposure, logs an analytics event and stores itself as the
	 * container's tag.
	 */
	public void showAd(GDTNativeAdDataRef ad) {
		LogUtil.log("----------ad is null", "" + ad);
		if (null != ad) {
			adContainer.setVisibility(View.VISIBLE);
			adLargeImage.setVisibility(View.VISIBLE);
			adCenterLayout.setVisibility(View.VISIBLE);
			adDescLayout.setVisibility(View.VISIBLE);

			// 设置大图的高度 
			android.view.ViewGroup.LayoutParams params = adLargeImage.getLayoutParams();
			// 高度比例为 560/1000 
			params.height = DensityUtil.round(((DailyNew.displayMetrics.widthPixels - 40 * DailyNew.density) * 560) / 1000);

			// App ads show the center strip with icon, title, score and a status button; other ads
			// hide that strip.
			if (ad.isApp()) {
				adCenterLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(ad.getIconUrl(), adIconImage, DailyNew.defaultImageOptions);
				adTitleText.setText("" + ad.getTitle());
				// The score is drawn against a maximum of 10, so getAppScore is read on that
				// scale.
				adRatingBar.setMax(10);
				adRatingBar.setProgress(ad.getAppScore());

				// Maps the app status to the button label. Status 4 shows the download progress,
				// so a progress of 35 reads "35%"; any status not listed gets the default label.
				switch (ad.getAppStatus()) {
					case 0:
						adDownloadButton.setText("下载");
						break;
					case 1:
						adDownloadButton.setText("启动");
						break;
					case 2:
						adDownloadButton.setText("更新");
						break;
					case 4:
						adDownloadButton.setText(ad.getProgress() + "%");
						break;
					case 8:
						adDownloadButton.setText("安装");
						break;
					case 16:
						adDownloadButton.setText("下载失败，重新下载");
						break;
					default:
						adDownloadButton.setText("浏览");
						break;
				}
			} else {
				adCenterLayout.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(ad.getImgUrl(), adLargeImage, DailyNew.defaultImageOptions);
			adDescText.setText("" + ad.getDesc());
			// The exposure report and the analytics event run on every call with a non-null ad,
			// including each menu refresh.
			ad.onExposured(adContainer);
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("type", "GDT_AD_Showed");
			AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "GDT_AD", hash);
			// The click listener reads the ad back from the view tag, so each later showAd call
			// sets both the tag and the ad that the click opens.
			adContainer.setTag(ad);

			adContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GDTNativeAdDataRef itemAd = (GDTNativeAdDataRef) v.getTag();
					AdClickHandler.handleClick(TabMyActivity.this, itemAd);
				}
			});

		} else {
			adContainer.setVisibility(View.GONE);
			adLargeImage.setVisibility(View.GONE);
			adCenterLayout.setVisibility(View.GONE);
			adDescLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 广点通Receiver
	 */
	private class GdtAdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.j.guang.gdtad")) {
				LogUtil.log("--------------------------", "ACTION_GDT_GETAD");
				int pos = intent.getIntExtra("ad_pos", -1);
				// Only an index inside nativeAds is used. The ad is removed from that shared list
				// after it is shown, so the same broadcast index points to a different ad next
				// time.
				if (pos != -1 && pos >= 0 && pos < StartConfigManager.nativeAds.size()) {
					GDTNativeAdDataRef ad = StartConfigManager.nativeAds.get(pos);
					showAd(ad);
					StartConfigManager.nativeAds.remove(pos);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with loginRequestCode reloads the account; onResume reloads it again
		// anyway once this screen comes back.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case loginRequestCode:
					refreshAccountInfo();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the register in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two must stay matched.
		unregisterReceiver(gdtAdReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(gdtAdReceiver, gdtAdFilter);
		refreshAccountInfo();

		// The timestamp is only written after a parsed server response, so failed fetches are
		// retried on the next resume. Example: 1,800,000 ms since the last success is not over
		// 3,600,000, so no fetch runs.
		long lastTime = PrefsUtil.getLong("key_my_refresh_lasttime", 0L);
		Date nowDate = new Date();
		if ((nowDate.getTime() - lastTime) > 3600000L) // 1 小时刷新 
		{
			refreshMyMenu();
		}
	}

	/**
	 * 加载我的
	 */
	public void refreshMyMenu() {
		// With no network, a toast is the only effect; the current list and view state stay as
		// they are.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {//没有网络 
			Toast.makeText(DailyNew.appContext, getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
		} else {
			mainContentLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);

			// The uid comes from the "Member-miei" preference, or an empty string when that is
			// unset, before the version parameter is appended.
			requestUrl = String.format("%s/?method=myMenu&uid=%s", DailyNew.apiHost, PrefsUtil.getString("Member-miei", ""));
			requestUrl = UrlUtil.appendVersion(requestUrl);
			LogUtil.log("url", "" + requestUrl);

			// 更新广告 
			showAd(StartConfigManager.getNativeAd(-1, 1));

			PhotoUploader.addRequest(new GsonObjectRequest(Request.Method.GET, requestUrl, new Response.Listener<JsonObject>() {

				@Override
				public void onResponse(JsonObject response) {
					// On success the list is rebuilt from scratch. The cache and timestamp are
					// written only when the response parses to a non-null entity.
					menuItems.clear();
					menuItems.add(favoriteMenu);
					addDefaultMenuItems();
					if (response != null) {
						MenuEntity menuEntity = gson.fromJson(response, MenuEntity.class);
						if (menuEntity != null) {
							List<MenuDetialEntity> serverMenuList = menuEntity.myMenuList;
							for (Iterator<MenuDetialEntity> it = serverMenuList.iterator(); it.hasNext();) {
								MenuDetialEntity item = it.next();
								if (pickUrl.equals(item.url)) {
									item.url = pickUrl + "2";
								}

								if (feedbackTitle.equals(item.title)) {
									it.remove();
								} else if (orderTitle.equals(item.title)) {
									it.remove();
								} else if ("5".equals(item.itemId) && hideSpecialItem) {
									it.remove();
								}
							}
							menuItems.addAll(serverMenuList);

							PrefsUtil.putLong("key_my_refresh_lasttime", new Date().getTime());
							// Stores the raw JSON that initViews parses on the next setup.
							PrefsUtil.putString("key_my_menu_data", response.toString());
						}
					}
					menuItems.add(versionMenu);
					menuAdapter.notifyDataSetChanged();
					loadingLayout.setVisibility(View.GONE);
					mainContentLayout.setVisibility(View.VISIBLE);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On error only the favorites and the local defaults are shown: no server
					// items and no version entry. The cache and timestamp are left unchanged.
					menuItems.clear();
					menuItems.add(favoriteMenu);
					addDefaultMenuItems();

					menuAdapter.notifyDataSetChanged();
					loadingLayout.setVisibility(View.GONE);
					mainContentLayout.setVisibility(View.VISIBLE);
				}
			}), this);
		}
	}

	/**
	 * Builds a new account entity from the stored strings and passes it to updateAccountView. An
	 * empty id or status becomes 0; a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void refreshAccountInfo() {
		AccountInfoEntity accountInfo = new AccountInfoEntity();

		final String accountId = UserAccountStore.getUserId();
		final String nickname = UserAccountStore.getNickname();
		final String headUrl = UserAccountStore.getHeadUrl();
		final String nowStatus = UserAccountStore.getStatus();
		final String loginPlace = UserAccountStore.getLoginPlatform();

		if (TextUtils.isEmpty(accountId)) {
			accountInfo.id = 0;
		} else {
			accountInfo.id = Integer.parseInt(accountId);
		}

		if (TextUtils.isEmpty(nowStatus)) {
			accountInfo.status = 0;
		} else {
			accountInfo.status = Integer.parseInt(nowStatus);
		}
		accountInfo.platformStr = loginPlace;
		accountInfo.nickName = nickname;
		accountInfo.headUrl = headUrl;

		LogUtil.log("--onresume ", accountInfo.toString());

		// 刷新显示状态 
		updateAccountView(accountInfo);
	}

	/**
	 * Saves the entity into the field that the header click handler reads. A null entity or id 0
	 * shows the login prompt and default head. Otherwise it shows the nickname or a placeholder
	 * and a platform label: "QQ" or "WEIBO" matched without regard to case, and any other platform
	 * left blank.
	 */
	public void updateAccountView(AccountInfoEntity _accountInfo) {
		this.accountInfo = _accountInfo;

		if (accountInfo == null || accountInfo.id == 0) // 没有登录的情况或者实体数据为 null 
		{
			usernameText.setText("请登录");
			loginPlaceText.setText("设置你的个性化头像");
			userHeadImage.setImageResource(R.drawable.ic_my_userhead);
		} else {
			usernameText.setText(TextUtils.isEmpty(accountInfo.nickName) ? "暂无姓名" : accountInfo.nickName);
			String loginText = "";
			if ("QQ".equalsIgnoreCase(accountInfo.platformStr)) {
				loginText = "QQ账号登陆";
			} else if ("WEIBO".equalsIgnoreCase(accountInfo.platformStr)) {
				loginText = "微博账号登陆";
			} else {
				loginText = "";
			}

			loginPlaceText.setText("" + loginText);
			ImageLoader.getInstance().displayImage(accountInfo.headUrl, userHeadImage, headDisplayOptions);
		}
	}
}
