/*
 * Shows one product's detail page. It reads an item id or a scheme request from the launching
 * intent, requests the detail JSON over Volley as a DetailEntity, and fills in the title, price,
 * shop rank, thumbnails, reviewer tags, comments and recommended items. loadDetail drives each
 * load, and its success callback hands the entity to showDetail, which stores it in detailEntity
 * and shareInfo and rebinds the three repeated favourite, share and buy bars through parallel
 * arrays. Favourites are kept locally through CollectionDao and sent to the server by a request
 * whose reply is used only for performance reporting. A native ad from StartConfigManager is bound
 * on every networked load.
 */
package cn.j.guang.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.CollectionDao;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.HeadersJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.CollectionMixEntity;
import cn.j.guang.entity.SchemeInfoEntity;
import cn.j.guang.entity.ShareInfoEntity;
import cn.j.guang.entity.detail.DetailCommentsEntity;
import cn.j.guang.entity.detail.DetailEntity;
import cn.j.guang.entity.detail.DetailRecommendItemsEntity;
import cn.j.guang.entity.detail.DetailTagsEntity;
import cn.j.guang.entity.detail.DetailThumbnailsEntity;
import cn.zendador.ui.util.AdClickHandler;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.jalranix.sdk.android.TtgInterface;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.library.util.DateUtil;
import com.library.util.DensityUtil;
import com.library.util.IOUtil;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc 详情页
 */
public class DetailActivity extends BaseFooterActivity implements OnClickListener {

	/**
	 * 进度条
	 */
	private ProgressBar loadingBar = null;

	/**
	 * 无数据
	 */
	private RelativeLayout noDataLayout = null;

	private TextView noDataImageView;

	private TextView noDataText = null;

	/**
	 * 内容整体
	 */
	private ScrollView scrollView = null;

	/**
	 * 容器
	 */
	private LinearLayout contentLayout = null;

	private LinearLayout extraLayout = null;

	/**
	 * 商品名称
	 */
	private TextView titleView = null;
	/**
	 * 商品价格
	 */
	private TextView priceView = null;
	/**
	 * 商品销量
	 */
	private TextView volumeView = null;
	/**
	 * 店铺等级图标
	 */
	private ImageView shopLevelIcon = null;
	/**
	 * 店铺名
	 */
	private TextView shopNameView = null;

	/**
	 * 收藏、分享、购买（按钮0）
	 */
	private LinearLayout shareLayout0 = null;
	private LinearLayout collectionLayout0 = null;
	private ImageView collectionIcon0 = null;
	private TextView collectionText0 = null;

	private Button buyButton0 = null;

	/**
	 * 商品图片
	 */
	private LinearLayout imageContainer = null;
	/**
	 * 查看更多图片
	 */
	private LinearLayout moreImagesButton = null;

	/**
	 * 收藏、分享、购买（按钮1）
	 */
	private LinearLayout shareLayout1 = null;
	private LinearLayout collectionLayout1 = null;
	private ImageView collectionIcon1 = null;
	private TextView collectionText1 = null;

	private Button buyButton1 = null;

	/**
	 * 选款师头像
	 */
	private ImageView xksIcon = null;
	/**
	 * 选款师名
	 */
	private TextView xksNameView = null;
	/**
	 * 选款师评语
	 */
	private LinearLayout xksMessageLayout = null;

	/**
	 * 评论
	 */
	private LinearLayout commentsLayout = null;
	/**
	 * 查看更多评论
	 */
	private LinearLayout moreCommentsButton = null;

	/**
	 * 收藏、分享、购买（按钮2）
	 */
	private LinearLayout shareLayout2 = null;
	private LinearLayout collectionLayout2 = null;
	private ImageView collectionIcon2 = null;
	private TextView collectionText2 = null;

	private Button buyButton2 = null;

	private LinearLayout recommendLayout = null;

	/**
	 * Item id from the "detail-intent" extra; it stays null when the activity is opened through a
	 * scheme entity.
	 */
	private String itemId = null;

	/**
	 * Session data from the intent, replaced by an empty string when absent so that String.format
	 * never writes the text "null" into the request.
	 */
	private String itemSessionData = null;

	/**
	 * Last entity passed to showDetail; the shop-name click and recommended-item clicks read it,
	 * so it is null until the first successful load.
	 */
	private DetailEntity detailEntity = null;

	/**
	 * 商品图片列表
	 */
	private List<DetailThumbnailsEntity> thumbnails = null;
	/**
	 * 评论信息
	 */
	private List<DetailCommentsEntity> comments = null;

	/**
	 * Number of thumbnails rendered; it starts at 5, grows by 3 per "more" click and is clamped to
	 * the list size in showThumbnails. Reloading the page does not reset it.
	 */
	private int visibleImageCount = 5;
	/**
	 * Number of comments rendered; it starts at 6, grows by 6 per "more" click and is clamped to
	 * the list size in showComments.
	 */
	private int visibleCommentCount = 6;

	/**
	 * Parallel arrays indexed 0 to 2, one slot per repeated action bar, filled in initViews so
	 * showDetail and updateFavIcons can treat the three bars alike.
	 */
	private Button buttons[] = new Button[3];
	private LinearLayout collectionLayouts[] = new LinearLayout[3];
	private ImageView collectionIcons[] = new ImageView[3];
	private TextView collectionTexts[] = new TextView[3];
	private LinearLayout shareLayouts[] = new LinearLayout[3];
	private LinearLayout extraLayouts[] = new LinearLayout[4];

	/**
	 * Built in showDetail and shared by the share-to-friends clicks and shareMenuListener, so
	 * sharing before the first load passes null.
	 */
	private ShareInfoEntity shareInfo = null;

	/**
	 * Query fragment appended to the detail URL: either the scheme entity's requestUri or an
	 * itemId and sessionData pair.
	 */
	private String requestParams = null;

	/**
	 * Fixed origin tag sent with favourite changes and handed on to recommended items as their
	 * detail-action-from extra.
	 */
	private ActionFrom actionFrom = ActionFrom.Detail;

	/**
	 * Root of the native ad block; initViews finds every other ad view inside it.
	 */
	private View adView = null;
	private ImageView adLargeImageView;
	private TextView adDescView;
	private ImageView adIconView;
	private TextView adTitleView;
	private TextView adDownloadText;
	private ProgressBar adRatingBar;

	private RelativeLayout adLayout;
	private RelativeLayout adReferenceLayout;
	private RelativeLayout adCenterLayout;

	RelativeLayout shopNameLayout = null;
	LinearLayout shareToFriendsLayout = null;
	LinearLayout shareToFriendsOnlyLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		syncCookieWithPage(true, (WebView) findViewById(R.id.detail_webview_view));
		parseIntent();
	}

	/**
	 * A scheme entity takes precedence over the plain item extras. Example: itemId "123" with no
	 * session extra yields requestParams "&itemId=123&sessionData=". Either path ends in
	 * loadDetail, which touches loadingBar and noDataLayout, so the views must already be bound
	 * when this runs.
	 */
	private void parseIntent() {
		SchemeInfoEntity schemeEntity = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");

		if (schemeEntity != null) {
			requestParams = schemeEntity.requestUri;
			loadDetail();
		} else {

			itemId = getIntent().getStringExtra("detail-intent");
			itemSessionData = getIntent().getStringExtra("detail-intent-session");
			// An empty id shows a toast and finishes the activity; finish only schedules the
			// close, so the lines below run as well.
			if (TextUtils.isEmpty(itemId)) {
				Toast.makeText(getApplicationContext(), "没有商品详情！", Toast.LENGTH_SHORT).show();
				finish();
			}
			if (TextUtils.isEmpty(itemSessionData)) {
				itemSessionData = "";
			}

			requestParams = String.format("&itemId=%s&sessionData=%s", itemId, itemSessionData);

			loadDetail();
		}
	}

	@Override
	protected void initData() {
		setTitleText("");
		setTitleLeftClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailActivity.this.finish();
			}
		});

		// Refresh hides the current content and shows the spinner before reloading, because
		// loadDetail itself does not hide the scroll view.
		setTitleRefreshClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "Detail");
				AnalyticsUtil.trackEventWithHash(getApplicationContext(), "refresh_new_list", map);
				scrollView.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				loadDetail();
			}
		});

		selectBottomTab(MainTabActivity.currentTab);

	}

	@Override
	protected void initViews() {
		loadingBar = (ProgressBar) findViewById(R.id.activity_detail_loading);

		noDataLayout = (RelativeLayout) findViewById(R.id.activity_detail_nohave_data);
		noDataImageView = (TextView) findViewById(R.id.activity_detail_nohave_data_image);
		noDataText = (TextView) findViewById(R.id.activity_detail_nohave_data_text);

		scrollView = (ScrollView) findViewById(R.id.activity_detail_scrollview);

		contentLayout = (LinearLayout) findViewById(R.id.activity_detail_layout);

		titleView = (TextView) findViewById(R.id.activity_detail_title);
		priceView = (TextView) findViewById(R.id.activity_detail_price);
		volumeView = (TextView) findViewById(R.id.activity_detail_volume);

		shopLevelIcon = (ImageView) findViewById(R.id.activity_detail_shopdengji);
		shopNameView = (TextView) findViewById(R.id.activity_detail_shopName);

		// 收藏、分享、购买（按钮0）
		shopNameLayout = (RelativeLayout) findViewById(R.id.layout_activity_detail_shopname);

		shareToFriendsLayout = (LinearLayout) findViewById(R.id.layout_activity_detail_sharetofriends2);
		shareToFriendsOnlyLayout = (LinearLayout) findViewById(R.id.layout_activity_detail_sharetofriends1_onlyfriend);

		shareLayout0 = (LinearLayout) findViewById(R.id.activity_detail_share_0);

		collectionLayout0 = (LinearLayout) findViewById(R.id.activity_detail_collection_0);
		collectionIcon0 = (ImageView) findViewById(R.id.activity_detail_collection_icon_0);
		collectionText0 = (TextView) findViewById(R.id.activity_detail_collection_txt_0);

		buyButton0 = (Button) findViewById(R.id.activity_detail_to_buy_button_0);

		imageContainer = (LinearLayout) findViewById(R.id.activity_detail_image_layout);
		moreImagesButton = (LinearLayout) findViewById(R.id.activity_detail_more_button_1);

		// 收藏、分享、购买（按钮1）
		shareLayout1 = (LinearLayout) findViewById(R.id.activity_detail_share_1);

		collectionLayout1 = (LinearLayout) findViewById(R.id.activity_detail_collection_1);
		collectionIcon1 = (ImageView) findViewById(R.id.activity_detail_collection_icon_1);
		collectionText1 = (TextView) findViewById(R.id.activity_detail_collection_txt_1);

		buyButton1 = (Button) findViewById(R.id.activity_detail_to_buy_button_1);

		xksIcon = (ImageView) findViewById(R.id.activity_detail_xks_icon);
		xksNameView = (TextView) findViewById(R.id.activity_detail_xks_name);
		xksMessageLayout = (LinearLayout) findViewById(R.id.activity_detail_xks_message);

		commentsLayout = (LinearLayout) findViewById(R.id.activity_detail_comments_layout);
		moreCommentsButton = (LinearLayout) findViewById(R.id.activity_detail_more_button_2);

		// 收藏、分享、购买（按钮2）
		shareLayout2 = (LinearLayout) findViewById(R.id.activity_detail_share_2);

		collectionLayout2 = (LinearLayout) findViewById(R.id.activity_detail_collection_2);
		collectionIcon2 = (ImageView) findViewById(R.id.activity_detail_collection_icon_2);
		collectionText2 = (TextView) findViewById(R.id.activity_detail_collection_txt_2);

		buyButton2 = (Button) findViewById(R.id.activity_detail_to_buy_button_2);

		recommendLayout = (LinearLayout) findViewById(R.id.activity_detail_recommendItems);

		collectionLayouts[0] = collectionLayout0;
		collectionLayouts[1] = collectionLayout1;
		collectionLayouts[2] = collectionLayout2;

		collectionIcons[0] = collectionIcon0;
		collectionIcons[1] = collectionIcon1;
		collectionIcons[2] = collectionIcon2;

		collectionTexts[0] = collectionText0;
		collectionTexts[1] = collectionText1;
		collectionTexts[2] = collectionText2;

		shareLayouts[0] = shareLayout0;
		shareLayouts[1] = shareLayout1;
		shareLayouts[2] = shareLayout2;

		buttons[0] = buyButton0;
		buttons[1] = buyButton1;
		buttons[2] = buyButton2;

		// View.findViewById also matches the view itself, so adLayout below is the same object as
		// adView, since both use the id ad_layout_ad_all.
		adView = findViewById(R.id.ad_layout_ad_all);

		adLargeImageView = (ImageView) adView.findViewById(R.id.ad_largeImg);
		adDescView = (TextView) adView.findViewById(R.id.ad_desc);
		adIconView = (ImageView) adView.findViewById(R.id.ad_icon);
		adTitleView = (TextView) adView.findViewById(R.id.ad_title);
		adDownloadText = (TextView) adView.findViewById(R.id.ad_downbt);
		adRatingBar = (RatingBar) adView.findViewById(R.id.ad_ratingBar);
		adReferenceLayout = (RelativeLayout) adView.findViewById(R.id.canzhao_desc);
		adLayout = (RelativeLayout) adView.findViewById(R.id.ad_layout_ad_all);
		adCenterLayout = (RelativeLayout) adView.findViewById(R.id.ad_center);
	}

	@Override
	protected void initListeners() {
		moreImagesButton.setOnClickListener(this);
		moreCommentsButton.setOnClickListener(this);
		shopNameLayout.setOnClickListener(this);
		noDataLayout.setOnClickListener(this);
		shareToFriendsLayout.setOnClickListener(this);
		shareToFriendsOnlyLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views inside a dialog may carry that dialog in their tag; cancelling it first closes the
		// dialog whichever branch follows.
		Object tag = v.getTag();
		if (tag != null && tag instanceof Dialog)
			((Dialog) tag).cancel();

		switch (v.getId()) {
			// The no-data panel doubles as a retry button.
			case R.id.activity_detail_nohave_data :
				loadDetail();
				break;
			// Opens the shop's listing as a non-tag TagActivity; it reads detailEntity, which
			// showDetail sets.
			case R.id.layout_activity_detail_shopname : {
				Intent intent = new Intent(getApplicationContext(), TagActivity.class);
				intent.putExtra("tagact-istag", false);
				intent.putExtra("tagact-data-title", "" + detailEntity.shopName + "");
				intent.putExtra("tagact-data", "" + detailEntity.shopId);
				intent.putExtra("tagact-session-data", detailEntity.sessionData);

				intent.putExtra("tagact-entity", detailEntity);

				intent.putExtra("tabselected", getIntent().getIntExtra("tabselected", 0));

				startActivity(intent);
				break;
			}
			case R.id.activity_detail_more_button_1 :
				// Reveals three more thumbnails; showThumbnails clamps the count and hides this
				// button once all are shown.
				visibleImageCount += 3;
				showThumbnails();
				break;
			case R.id.activity_detail_more_button_2 :
				visibleCommentCount += 6;
				showComments();
				break;
			case R.id.layout_activity_detail_sharetofriends2 :
				ShareHelper.share(this, shareInfo, 1, true, 1, false, 0);
				break;
			case R.id.layout_activity_detail_sharetofriends1_onlyfriend :
				ShareHelper.share(this, shareInfo, 1, true, 2, true, 0);
				break;
			default :
				break;
		}
	}

	/**
	 * A null entity only reveals noDataText and leaves earlier content as it was. Otherwise the
	 * method stores the entity, builds shareInfo, scrolls to the top and renders each section. The
	 * final loop replaces the listeners on all three bars so they capture this entity.
	 */
	private void showDetail(final DetailEntity detail) {
		if (detail == null) {
			noDataText.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.VISIBLE);
			this.detailEntity = detail;

			shareInfo = new ShareInfoEntity();
			shareInfo.infoClass = detail.infoClass;
			shareInfo.typeId = detail.typeId;
			shareInfo.typeName = detail.typeName;
			shareInfo.itemId = detail.itemId;
			shareInfo.actionFrom = actionFrom;
			shareInfo.weiboCopywriter = detail.weiboCopywriter;
			shareInfo.otherCopywriter = detail.otherCopywriter;
			// Mixed list items bring their own share title, description, image and link. Other
			// items get a description made of price plus title, a product link built from itemId,
			// and the first full image if there is one.
			if (!TextUtils.isEmpty(detailEntity.infoClass)
					&& detailEntity.infoClass.equals("ListMixItem")) {
				// 混合item项带分享字段
				shareInfo.shareTitle = detail.shareTitle;
				shareInfo.shareDesc = detail.shareDescription;
				shareInfo.shareImage = detail.imgUrl;
				shareInfo.shareUrl = detail.shareUrl;
				shareInfo.issue = detail.issue;
			} else {
				shareInfo.shareDesc = "" + detail.price + " " + detail.title;
				shareInfo.shareUrl = "http://www.shop.example/m/product/" + detail.itemId + "";
				if (detail.imgUrls != null && detail.imgUrls.size() > 0)
					shareInfo.shareImage = detail.imgUrls.get(0);
			}

			scrollView.scrollTo(0, 0);
			contentLayout.setVisibility(View.VISIBLE);

			thumbnails = detail.thumbnails;
			comments = detail.comments;

			// The favourite icons follow the local collection table, not a field of the entity.
			refreshFavState(detail.typeId, detail.itemId);
			titleView.setText(detail.title);
			priceView.setText("" + detail.price);
			volumeView.setText("" + detail.volume + "");
			// The rank asset name joins shopLevel and shopLevelDetail with an underscore; for
			// example, levels 3 and 2 load rank/3_2.png.
			loadRankIcon("" + detail.shopLevel + "_" + detail.shopLevelDetail + ".png");
			shopNameView.setText("" + detail.shopName + "");

			showThumbnails();

			// The reviewer avatar file is the reviewer id plus ".jpg"; loadXksIcon picks the image
			// host from its hash.
			loadXksIcon(detail.xksId + ".jpg");

			xksNameView.setText(
					Html.fromHtml("选款师<font color='#33ccff'><b>" + detail.xksName + "</b></font>点评"));
			showTags(detail.tags);
			showComments();

			showRecommendItems(detail.recommendItems);

			for (int i = 0; i < 3; i++) {
				collectionLayouts[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Add or remove is decided by a fresh query at click time, so repeated
						// clicks toggle: no stored row means add, and any row means remove.
						boolean shouldAdd = false;
						if (TextUtils.isEmpty(detail.itemId)) {
							// An item without an id cannot be stored, so only a toast is shown.
							Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
						} else {
							List<CollectionMixEntity> fav = CollectionDao.queryCollections(
									new String[]{"itemId", "typeId"}, new String[]{detail.itemId, detail.typeId}, CollectionMixEntity.class);
							shouldAdd = fav == null || fav.size() == 0;

							updateFavorite(detail, shouldAdd);
						}
					}
				});

				shareLayouts[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.showShareMenu(DetailActivity.this, shareMenuListener);
					}
				});

				buttons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The global flag chooses between opening the item through the SDK by
						// numId, with an action report, and the in-app BuyActivity.
						if (DailyNew.useTtgSdk) {
							openTsqItem(detail.numId);
							StatsReporter.reportItemAction(DetailActivity.this, detail.bidUrl,
									detail.itemId, ActionFrom.Detail);
						} else {
							startBuy(detail.buyUrl, detail.openType, detail.bidUrl,
									detail.sessionData, detail.itemId);
						}

					}
				});
			}
		}
	}

	/**
	 * If either key is empty, the item is treated as not favourited without a query; otherwise one
	 * or more matching rows selects the remove state.
	 */
	private void refreshFavState(String typeId, String itemId) {
		if (!TextUtils.isEmpty(typeId) && !TextUtils.isEmpty(itemId)) {
			List<CollectionMixEntity> fav = CollectionDao.queryCollections(
					new String[]{"itemId", "typeId"}, new String[]{itemId, typeId}, CollectionMixEntity.class);
			updateFavIcons(fav != null && fav.size() > 0);
		} else {
			updateFavIcons(false);
		}
	}

	/**
	 * Sets all three bars to the same state: a selected icon with remove text for a favourite, and
	 * an unselected icon with add text otherwise.
	 */
	private void updateFavIcons(boolean isFav) {
		for (int i = 0; i < 3; i++) {
			if (!isFav) {
				collectionIcons[i].setSelected(false);
				collectionTexts[i].setText(getString(R.string.add_to_fav));
			} else {
				collectionIcons[i].setSelected(true);
				collectionTexts[i].setText(getString(R.string.remove_from_fav));
			}
		}
	}

	/**
	 * Does nothing when numId is empty.
	 */
	private void openTsqItem(String numId) {
		if (!TextUtils.isEmpty(numId)) {
			TtgInterface.openTsqItem(this, numId, 66792532);
		}
	}

	/**
	 * The open type, bid URL and item id are sent only together, when both openType and bidUrl are
	 * non-empty; otherwise BuyActivity gets just the buy URL.
	 */
	private void startBuy(String buyUrl, String openType, String bidUrl, String sessionData, String itemId) {
		Intent intent = new Intent(getApplicationContext(), BuyActivity.class);
		intent.putExtra("buy-url", buyUrl);

		if (!TextUtils.isEmpty(openType) && !TextUtils.isEmpty(bidUrl)) {
			intent.putExtra("buy-openType", openType);
			intent.putExtra("buy-bidUrl", bidUrl);
			intent.putExtra("itemId", itemId);
		}

		startActivity(intent);
	}

	/**
	 * Loads the rank image from the assets folder rank/, fixes its height at 15 dp and scales its
	 * width by the bitmap's aspect ratio. Example: at density 2, a 40×20 bitmap gives a height of
	 * 30 px and a width of round(15·2·40/20) = 60 px. The LayoutParams cast expects a LinearLayout
	 * parent. Any exception, such as a missing asset, is swallowed and leaves the icon as it was;
	 * the stream is closed in every case.
	 */
	private void loadRankIcon(String fileName) {
		InputStream is = null;
		try {
			is = getAssets().open("rank/" + fileName);
			Bitmap rankIcon = BitmapFactory.decodeStream(is);
			int width = DensityUtil
					.round(15f * DailyNew.density * rankIcon.getWidth() / rankIcon
							.getHeight());
			LayoutParams ls = (LayoutParams) shopLevelIcon
					.getLayoutParams();
			ls.width = width;
			ls.height = DensityUtil.round(15f * DailyNew.density);
			shopLevelIcon.setLayoutParams(ls);
			shopLevelIcon.setImageBitmap(rankIcon);
		} catch (Exception e) {

		} finally {
			IOUtil.closeQuietly(is);
		}
	}

	/**
	 * Masking with Integer.MAX_VALUE clears the sign bit, so the remainder lies in 0 to 6.
	 * Remainders 0 and 1 leave the host number empty, and 2 to 6 insert that digit; a remainder of
	 * 4, for example, puts "4" into the host name.
	 */
	private void loadXksIcon(String fileName) {
		Integer xksHash = (fileName.hashCode() & Integer.MAX_VALUE) % 7;
		String url = String.format("http://image%s.cdn.shop.example/images/xks/app/%s",
				xksHash < 2 ? "" : xksHash.toString(), fileName);
		ImageLoader.getInstance().displayImage(url, xksIcon, DailyNew.defaultImageOptions);
	}

	/**
	 * Rebuilds the image list from scratch on every call, so the "more" click can simply raise
	 * visibleImageCount and call again. A null or empty list hides the button and shows a centred
	 * placeholder text instead.
	 */
	private void showThumbnails() {
		imageContainer.removeAllViews();
		if (thumbnails == null || thumbnails.isEmpty()) {
			moreImagesButton.setVisibility(View.GONE);
			TextView text = new TextView(getApplicationContext());
			LayoutParams ls = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(ls);
			text.setText("");
			text.setTextColor(Color.parseColor("#333333"));
			text.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					DensityUtil.round(15f * 2 * DailyNew.density));
			text.setPadding(0, DensityUtil.round(15f * DailyNew.density), 0,
					DensityUtil.round(10f * 2 * DailyNew.density));
			text.setGravity(Gravity.CENTER);
			imageContainer.addView(text);
		} else {
			// Clamping keeps the loop inside the list and hides the button once everything is
			// visible. With 7 thumbnails, 5 are shown first; after one click the count of 8 is
			// clamped to 7.
			if (visibleImageCount >= thumbnails.size()) {
				visibleImageCount = thumbnails.size();
				moreImagesButton.setVisibility(View.GONE);
			} else {
				moreImagesButton.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < visibleImageCount; i++) {
				DetailThumbnailsEntity thumbnail = thumbnails.get(i);
				View view = View.inflate(getApplicationContext(),
						R.layout.adapter_detail_images, null);
				RelativeLayout imageLayout = (RelativeLayout) view
						.findViewById(R.id.adapter_detail_images_image_layout);
				ImageView image = (ImageView) view
						.findViewById(R.id.adapter_detail_images_image);
				RelativeLayout.LayoutParams ls = (RelativeLayout.LayoutParams) image
						.getLayoutParams();
				// Each image is as wide as the screen minus 25 dp on each side, and its height
				// keeps the thumbnail's aspect ratio. Example: a 1080 px screen at density 3
				// leaves 930 px of width, so a 400×600 thumbnail gets round(930·600/400) = 1395
				// px.
				ls.height = DensityUtil
						.round((DailyNew.displayMetrics.widthPixels - 25f * 2 * DailyNew.density)
								* thumbnail.height
								/ thumbnail.width);

				ImageLoader.getInstance().displayImage(
						thumbnail.imgUrl, image, DailyNew.detailImageOptions);
				imageContainer.addView(view);
			}
		}
	}

	/**
	 * Lays tag chips out in horizontal rows inside xksMessageLayout, wrapping by estimated width;
	 * the whole tag section is hidden when there are no tags.
	 */
	private void showTags(List<DetailTagsEntity> tags) {
		xksMessageLayout.removeAllViews();

		if (tags == null || tags.isEmpty()) {
			findViewById(R.id.layout_tags).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_tags).setVisibility(View.VISIBLE);

			LinearLayout layout = new LinearLayout(getApplicationContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			xksMessageLayout.addView(layout);

			// The usable row width is the screen minus 40 dp; each chip is budgeted its measured
			// text width plus 80 dp for padding and margins.
			float fTotalWidth = DailyNew.displayMetrics.widthPixels - 40f * DailyNew.density;
			float fChW = 80f * DailyNew.density;
			int i = 0;
			float fTotalWidthLeft = 0f;
			while (i < tags.size()) {
				DetailTagsEntity itemModel = tags.get(i);

				Paint paint = new Paint();
				// Text is measured at 28 dp-scaled pixels while the chips draw at 26, so the
				// estimate is a little wider than the drawn text.
				paint.setTextSize(DensityUtil.round(14f * 2 * DailyNew.density));
				float fValueWidth = paint.measureText(itemModel.tagName);

				// 当前行放不下时换行，再放置同一个标签
				if (fTotalWidthLeft > 0f && fValueWidth + fTotalWidthLeft + fChW > fTotalWidth) {
					layout = new LinearLayout(getApplicationContext());
					layout.setOrientation(LinearLayout.HORIZONTAL);
					xksMessageLayout.addView(layout);
					fTotalWidthLeft = 0f;
					continue;
				}

				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				TextView tagView = new TextView(getApplicationContext());
				tagView.setText(itemModel.tagName);
				tagView.setTextColor(Color.parseColor("#333333"));
				tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.round(13f * 2 * DailyNew.density));
				tagView.setBackgroundResource(R.drawable.activity_detail_review_txt_bg);
				tagView.setPadding(DensityUtil.round(30f * DailyNew.density), DensityUtil.round(20f * DailyNew.density),
						DensityUtil.round(30f * DailyNew.density), DensityUtil.round(20f * DailyNew.density));
				layoutParams.setMargins(DensityUtil.round(10f * DailyNew.density), DensityUtil.round(10f * DailyNew.density),
						DensityUtil.round(10f * DailyNew.density), DensityUtil.round(10f * DailyNew.density));
				tagView.setLayoutParams(layoutParams);
				// The tag entity is stored in the view's tag so the listener knows which tag was
				// clicked.
				tagView.setTag(itemModel);
				tagView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DetailTagsEntity itemModel = (DetailTagsEntity)v.getTag();
						Intent intent = new Intent(getApplicationContext(), TagActivity.class);
						intent.putExtra("tagact-istag", true);
						intent.putExtra("tagact-data-title", itemModel.tagName);
						intent.putExtra("tagact-data", "" + itemModel.tagId);
						intent.putExtra("tabselected", getIntent().getIntExtra("tabselected", 0));

						startActivity(intent);
					}
				});
				layout.addView(tagView);
				i++;
				fTotalWidthLeft = fTotalWidthLeft + fValueWidth + fChW;
			}
		}
	}

	/**
	 * Follows the same rebuild-and-clamp pattern as showThumbnails, starting at six comments and
	 * growing by six per click.
	 */
	private void showComments() {
		commentsLayout.removeAllViews();
		if (comments == null || comments.isEmpty()) {
			moreCommentsButton.setVisibility(View.GONE);
			TextView text = new TextView(getApplicationContext());
			LayoutParams ls = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(ls);
			text.setText("");
			text.setTextColor(Color.parseColor("#333333"));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
			text.setPadding(0, DensityUtil.round(15f * DailyNew.density),
					0, DensityUtil.round(10f * 2 * DailyNew.density));
			text.setGravity(Gravity.CENTER);
			commentsLayout.addView(text);
		} else {
			if (visibleCommentCount >= comments.size()) {
				visibleCommentCount = comments.size();
				moreCommentsButton.setVisibility(View.GONE);
			} else {
				moreCommentsButton.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < visibleCommentCount; i++) {

				View commentView = View.inflate(getApplicationContext(),
						R.layout.adapter_detail_comment, null);
				TextView commentMsg = (TextView) commentView
						.findViewById(R.id.adapter_detail_comment_msg);
				TextView dateText = (TextView) commentView
						.findViewById(R.id.adapter_detail_comment_date);
				TextView line = (TextView) commentView
						.findViewById(R.id.adapter_detail_comment_line);
				DetailCommentsEntity comment = comments.get(i);

				commentMsg.setText(comment.content);
				// comment.time is in seconds; multiplying by 1000L converts it to milliseconds in
				// long arithmetic, so large values do not overflow int.
				dateText.setText(""
						+ comment.user
						+ " "
						+ DateUtil
						.format(new Date(comment.time * 1000L)));

				// The last visible comment hides its divider; INVISIBLE keeps the divider's space,
				// unlike GONE.
				if (i == visibleCommentCount - 1)
					line.setVisibility(View.INVISIBLE);

				commentsLayout.addView(commentView);
			}
		}
	}

	/**
	 * Shows recommended items three to a row. Each index divisible by three opens a new centred
	 * row before its item is added, so items 0 to 2 share one row, items 3 to 5 the next, and so
	 * on.
	 */
	private void showRecommendItems(List<DetailRecommendItemsEntity> recommendItems) {
		recommendLayout.removeAllViews();
		if (recommendItems == null || recommendItems.isEmpty()) {

			TextView text = new TextView(getApplicationContext());
			LayoutParams ls = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(ls);
			text.setText("");
			text.setTextColor(Color.parseColor("#333333"));
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil
					.round(15f * 2 * DailyNew.density));
			text.setPadding(0, DensityUtil.round(15f * DailyNew.density),
					0, DensityUtil.round(10f * 2 * DailyNew.density));
			text.setGravity(Gravity.CENTER);
			recommendLayout.addView(text);
		} else {
			LinearLayout layout = new LinearLayout(getApplicationContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER);

			recommendLayout.addView(layout);

			for (int i = 0; i < recommendItems.size(); i++) {
				View subView = View.inflate(getApplicationContext(),
						R.layout.adapter_detail_recommenditems, null);
				ImageView subIV = (ImageView) subView
						.findViewById(R.id.adapter_detail_recommenditems_image);
				TextView subPriceTV = (TextView) subView
						.findViewById(R.id.adapter_detail_recommenditems_text);
				DetailRecommendItemsEntity subItem = recommendItems.get(i);

				ImageLoader.getInstance().displayImage(
						subItem.imgUrl, subIV, DailyNew.defaultImageOptions);
				subPriceTV.setText("" + subItem.price);

				subIV.setTag(subItem);
				subIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens another DetailActivity for the chosen item. It passes the selected
						// tab, the current page's session data when that is non-empty, and this
						// activity's origin tag.
						DetailRecommendItemsEntity subItem = (DetailRecommendItemsEntity)v
								.getTag();
						Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
						intent.putExtra("detail-intent", subItem.itemId);
						intent.putExtra("tabselected", getIntent().getIntExtra("tabselected", 0));
						if (detailEntity != null && !TextUtils.isEmpty(detailEntity.sessionData))
							intent.putExtra("detail-intent-session", detailEntity.sessionData);
						intent.putExtra("detail-action-from", actionFrom.toString());
						startActivity(intent);
					}
				});

				if (i % 3 == 0) {
					layout = new LinearLayout(getApplicationContext());
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER);

					recommendLayout.addView(layout);
				}

				layout.addView(subView);

			}
		}
	}

	/**
	 * Here isFav means "make it a favourite": true adds a dated row and logs an analytics event,
	 * and false removes the row. Afterwards the icons are re-read from the table and the server is
	 * told about the change.
	 */
	private void updateFavorite(final DetailEntity detail, boolean isFav) {
		CollectionMixEntity itemModel = new CollectionMixEntity();
		itemModel.itemId = detail.itemId;
		itemModel.typeId = detail.typeId;
		String toastMsg = getString(R.string.toast_fav_success);

		if (!isFav) {
			toastMsg = getString(R.string.toast_fav_fail);
			CollectionDao.removeCollection(itemModel);
		} else {
			itemModel.date = new Date().getTime();
			CollectionDao.addCollection(itemModel);
			if (detail.infoClass != null && detail.infoClass.equals("ListMixItem")) {
				AnalyticsUtil.trackEventWithHash(getApplicationContext(), "", null);
			} else {
				AnalyticsUtil.trackEvent(getApplicationContext(), "");
			}
		}
		Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
		refreshFavState(detail.typeId, detail.itemId);

		// Stores the request start time under the same key that is later passed to
		// reportHttpPerformance on success or error.
		PrefsUtil.put("fav_modify_time", new Date().getTime());

		// The query carries add or del, the price, the stored member id and the origin tag; the
		// response is used only for performance reporting.
		String url = UrlUtil.appendVersion(String.format("%s/?method=fav_modify&typeId=%s&itemId=%s&action=%s&price=%s&uid=%s&actionFrom=%s",
				DailyNew.baseUrl, detail.typeId, detail.itemId, isFav ? "add"
						: "del", detail.price, PrefsUtil.getString("Member-miei", ""), actionFrom.toString()));

		PhotoUploader.addRequest(
				new HeadersJsonRequest(Method.GET, url, null,
						new Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {
                                onFavModified(jsonObject);
                            }

							public void onFavModified(JSONObject response) {
								reportHttpPerformance(
										"fav_modify_time", null);
							}
						}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						reportHttpPerformance(
								"fav_modify_time", volleyError);
					}
				}), this);
	}

	/**
	 * Starts one detail load. It hides the no-data views, shows the spinner and records the start
	 * time. Then it either shows the retry panel when offline, or binds an ad and queues the
	 * Volley request.
	 */
	private void loadDetail() {

		AnalyticsUtil.trackEventWithHash(getApplicationContext(), "detail_view_hash", null);

		loadingBar.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);
		PrefsUtil.put("detailv2_time", new Date().getTime());

		// An absent origin extra is sent as ActionFrom.Unknown.
		String actionFromIntent = getIntent().getStringExtra("detail-action-from");
		if (TextUtils.isEmpty(actionFromIntent))
			actionFromIntent = ActionFrom.Unknown.toString();

		// requestParams is appended after appendVersion, so its item or scheme parameters come
		// after the version parameters.
		String url = UrlUtil.appendVersion(String.format(
				"%s/?method=detailv2&uid=%s&imgSize=mid2&longitude=%s&latitude=%s&actionFrom=%s",
				DailyNew.baseUrl, PrefsUtil.getString("Member-miei", ""),
				PrefsUtil.getString("Location_Longitude", ""),
				PrefsUtil.getString("Location_Latitude", ""),
				actionFromIntent
				)
				+ requestParams);

		// Offline, no request is queued; tapping the no-data panel retries through onClick.
		if (!NetworkUtil.isConnected(getApplicationContext())) {
			noDataLayout.setVisibility(View.VISIBLE);
		} else {

			// A native ad is taken from the start config and bound each time a networked load
			// begins.
			showAd(StartConfigManager.getNativeAd(-1, 1));

			PhotoUploader.addRequest(
					new GsonRequest(url, DetailEntity.class,
							new Listener<DetailEntity>() {
								@Override
								public void onResponse(DetailEntity detail) {
                                    onDetailLoaded(detail);
                                }

								public void onDetailLoaded(DetailEntity detail) {
									reportHttpPerformance(
											"detailv2_time", null);

									loadingBar.setVisibility(View.GONE);

									if (detail == null) {
										noDataLayout.setVisibility(View.VISIBLE);

									} else {
										// An entity without an item id means the item is gone: a
										// toast is shown and the screen is finished.
										if (TextUtils.isEmpty(detail.itemId)) {
											Toast.makeText(getApplicationContext(), "该宝贝已下架！", Toast.LENGTH_SHORT).show();
											finish();
										}

										showDetail(detail);
									}
								}
							}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Errors also hide the spinner and show the retry panel.
							reportHttpPerformance(
									"detailv2_time", volleyError);
							loadingBar.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					})
					, this);
		}

	}

	/**
	 * Handles the share dialog's buttons. It cancels the dialog carried in the tag, then maps each
	 * button id to a ShareHelper channel number; two pairs of ids share channels 1 and 2.
	 */
	android.view.View.OnClickListener shareMenuListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null && tag instanceof Dialog)
				((Dialog) tag).cancel();

			switch (v.getId()) {
				case R.id.dialog_share_menu_friends :
					ShareHelper.share(DetailActivity.this, shareInfo, 1, false, 0, false, 0);
					break;
				case R.id.dialog_share_menu_circle :
					ShareHelper.share(DetailActivity.this, shareInfo, 2, false, 0, false, 0);
					break;
				case R.id.layout_dialog_wxcircle :
					ShareHelper.share(DetailActivity.this, shareInfo, 2, false, 0, false, 0);
					break;
				case R.id.layout_dialog_wxfriend :
					ShareHelper.share(DetailActivity.this, shareInfo, 1, false, 0, false, 0);
					break;
				case R.id.layout_dialog_qqfriend :
					ShareHelper.share(DetailActivity.this, shareInfo, 3, false, 0, false, 0);
					break;
				case R.id.layout_dialog_sina :
					ShareHelper.share(DetailActivity.this, shareInfo, 5, false, 0, false, 0);
					break;
				case R.id.layout_dialog_qqzone :
					ShareHelper.share(DetailActivity.this, shareInfo, 4, false, 0, false, 0);
					break;

				default :
					break;
			}
		}
	};

	/**
	 * 展示广告
	 */
	public void showAd(GDTNativeAdDataRef ad) {
		// Binds an ad to the ad block, or hides the block when there is none. For app ads, the
		// centre row shows the icon, the title, a 0 to 10 score on the rating bar and a status
		// text; status 4 shows the download percentage.
		LogUtil.log("----------ad is null", "" + ad);
		if (ad != null) {
			adLayout.setVisibility(View.VISIBLE);
			adLargeImageView.setVisibility(View.VISIBLE);
			adCenterLayout.setVisibility(View.VISIBLE);
			adReferenceLayout.setVisibility(View.VISIBLE);

			// The large image height is 56% of the screen width minus 40 dp; a 1080 px screen at
			// density 3 gives round(960·560/1000) = 538 px.
			adLargeImageView.getLayoutParams().height = DensityUtil.round((DailyNew.displayMetrics.widthPixels - 40f
					* DailyNew.density) * 560 / 1000);

			// Non-app ads have no icon, title, score or download status, so the centre row is
			// hidden.
			if (!ad.isApp()) {
				adCenterLayout.setVisibility(View.GONE);
			} else {
				adCenterLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(ad.getIconUrl(),
						adIconView, DailyNew.defaultImageOptions);
				adTitleView.setText("" + ad.getTitle());
				adRatingBar.setMax(10);
				adRatingBar.setProgress(ad.getAppScore());
				switch (ad.getAppStatus()) {
					case 0 :
						adDownloadText.setText("");
						break;

					case 1 :
						adDownloadText.setText("");
						break;

					case 2 :
						adDownloadText.setText("");
						break;

					case 4 :
						adDownloadText.setText(ad.getProgress() + "%");
						break;

					case 8 :
						adDownloadText.setText("");
						break;

					case 16 :
						adDownloadText.setText("下载失败，重新下载");
						break;

					default :
						adDownloadText.setText("");
						break;
				}

			}

			ImageLoader.getInstance().displayImage(ad.getImgUrl(),
					adLargeImageView, DailyNew.defaultImageOptions);
			adDescView.setText("" + ad.getDesc());
			// Exposure is reported against adLayout each time an ad is bound.
			ad.onExposured(adLayout);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "");
			AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "", map);

			// The ad object is kept in the view tag so the click listener can pass the bound ad to
			// AdClickHandler.
			adLayout.setTag(ad);
			adLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GDTNativeAdDataRef ad = (GDTNativeAdDataRef)v.getTag();
					AdClickHandler.handleClick(DetailActivity.this, ad);
				}
			});
		} else {
			// With no ad, all four ad parts are hidden.
			adLayout.setVisibility(View.GONE);
			adLargeImageView.setVisibility(View.GONE);
			adCenterLayout.setVisibility(View.GONE);
			adReferenceLayout.setVisibility(View.GONE);
		}
	}
}
