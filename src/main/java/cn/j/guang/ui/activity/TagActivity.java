/*
 * Shows a paged feed of items for either a tag or a shop, in a one-column list or a two-column
 * grid, with an optional shop banner above it. onCreate reads the intent, starts the first page
 * load through loadList, then wires the shop banner. Each list page comes back through a Volley
 * request whose handler appends to the shared items list, advances nextStart by 10 and chooses
 * which of the two list views is visible. The list and the grid share one adapter but each has its
 * own inflated banner and footer, so every banner and footer change is made twice. Favorite
 * toggles are written to the local CollectionDao first and then reported to the server, and
 * sharing fills the shareInfo field before the share menu reads it.
 */
package cn.j.guang.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.CollectionDao;
import cn.j.guang.data.ShareHelper;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.HeadersJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.CollectionMixEntity;
import cn.j.guang.entity.HomeListEntity;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.entity.ShareInfoEntity;
import cn.j.guang.entity.detail.DetailEntity;
import cn.j.guang.entity.shop.ShopEntity;
import cn.j.guang.ui.adapter.TimelineAdapter;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.AnalyticsUtil;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.library.util.DensityUtil;
import com.library.util.IoUtil;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;
import com.library.pulltorefresh.PullToRefreshListView;
import com.library.two_columns.MultiColumnListView;
import com.library.two_columns.PLA_AbsListView;
import com.library.two_columns.PLA_AdapterView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The framework hooks initViews, initData and initListeners are overridden here. loadList and
 * initShopBanner use views that initViews creates, so initViews must have run before onCreate
 * calls them.
 */
public class TagActivity extends BaseFooterActivity implements OnClickListener {

    /**
     * Found in the layout but always hidden in initViews. It is still told that a refresh is
     * complete whenever a first page finishes loading or fails.
     */
    private PullToRefreshListView pullRefreshList = null;

    private ListView listView = null;
    private ProgressBar loadingBar = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyImageText = null;
    private TextView emptyText = null;
    private LinearLayout listFooterDate = null;
    private TextView listFooterNoMore = null;
    private TimelineAdapter adapter = null;
    /**
     * Holds every item loaded since the last first-page load. loadList clears it when start is 0,
     * and handleList appends each new page and hands this same list to the adapter.
     */
    private List<HomeListItemEntity> items = new ArrayList<HomeListItemEntity>();

    /**
     * Filled by onShare just before the share menu opens, and read later by shareMenuListener when
     * a share target is tapped.
     */
    private ShareInfoEntity shareInfo = null;

    private String title = "";
    /**
     * Only one of tagData and shopId is set from the "tagact-data" extra, chosen by the
     * "tagact-istag" flag. The other stays "" and is sent empty in the list URL.
     */
    private String tagData = "";
    private String shopId = "";
    /**
     * Passed through to the list request, and written as "" when it is null or empty.
     */
    private String sessionData = "";

    private boolean refreshing = false;
    /**
     * Set once a page comes back with no items. The scroll listeners then stop asking for more
     * until a first-page load resets it.
     */
    private boolean noMoreData = false;
    /**
     * True while a list request is in flight. The scroll listeners check it so one scroll cannot
     * fire several loads for the same page.
     */
    private boolean loadingMore = false;
    /**
     * The offset for the next page. It becomes start + 10 after each non-empty page, matching
     * count=10 in the URL, and is used by the scroll triggers and the "add more" footers.
     */
    private int nextStart = 0;
    /**
     * Sent to the detail screen, the share info and the fav_modify request as the origin of the
     * user's action.
     */
    private ActionFrom actionFrom = ActionFrom.List;


    //收藏商店的LinearLayout包含imagview和textview
    private LinearLayout linearcollectshop;
    //收藏图片
    private ImageView favshopImage;
    //收藏商店文字
    private TextView favshopText;

    private RelativeLayout dingbutall_shop;//整个商店banner
    private ImageView publicmain_avarter;//头像
    private ImageView ivLevel;//等级
    private TextView publicmain_shopnameText;//商店名字
    private RelativeLayout dingbutop;
    private RadioGroup rptab;//中间按钮
    private RadioButton rpnew, rphot;//最新  最热
    private ImageView publicmain_mainimg;//商品主图

    private RadioGroup bottomrptab;//中间按钮
    private RadioButton rpnew1, rphot1;//最新  最热

    /**
     * The same banner controls again, this time taken from listBannerView. The one-column list has
     * its own copy of the banner, separate from the grid's.
     */
    private RelativeLayout dingbutall_shop1;//整个商店banner
    private RelativeLayout dingbutop1;
    private ImageView publicmain_avarter1;//头像
    private ImageView ivLevel1;//等级
    private TextView publicmain_shopnameText1;//商店名字
    private ImageView publicmain_mainimg1;//商品主图


    //收藏商店

    private LinearLayout linearcollectshop1;//收藏
    private ImageView ivIcollection1;//收藏图标
    private TextView txtccollection1;//收藏文案

    //商店信息
    private DetailEntity shopDetail;
    /**
     * Filled by loadShopInfo's response and used only to load the main image and the logo into
     * both banners.
     */
    private ShopEntity shopEntity;


    /**
     * 0 adds sortType=CTimeDesc to the list URL. 1 adds no sort parameter. Both banner tab groups
     * set it before reloading from offset 0.
     */
    private int sortType;//排序选择的种类


    /**
     * Banner inflated for the one-column ListView, while columnBannerView belongs to the
     * two-column grid. Being list headers, they take position 0, which openItemAt skips.
     */
    private View listBannerView;//普通列表视图的头部
    private View columnBannerView;
    // 2列listView的控件
    private MultiColumnListView columnListView;//2列listView

    /**
     * These values are compared with the server's showColumn. updateListVisibility shows the
     * ListView only for MODE_LIST (1), and shows the grid for any other value.
     */
    private final int MODE_LIST = 1;
    private final int MODE_GRID = 0;
    /**
     * Starts as MODE_LIST and is replaced on each successful first-page response by
     * entity.showColumn.
     */
    private int columnMode = MODE_LIST;

    private LinearLayout columnFooterDate = null;
    private TextView columnFooterNoMore = null;
    private TextView listFooterAddMore = null;
    private TextView columnFooterAddMore = null;

    /**
     * The first load starts before the banner is wired. The request itself is asynchronous, so its
     * response still lands after initShopBanner has set up the banner views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getIntent().getStringExtra("tagact-data-title");
        shopDetail = (DetailEntity) getIntent().getSerializableExtra("tagact-entity");

        setContentView(R.layout.activity_catlist);

        // The intent extra tells whether the screen shows a tag or a shop. The same "tagact-data"
        // extra then becomes either the tag id or the shop id.
        boolean isTag = getIntent().getBooleanExtra("tagact-istag", false);
        if (isTag) {
            tagData = getIntent().getStringExtra("tagact-data");
        } else {
            shopId = getIntent().getStringExtra("tagact-data");
        }
        // Read before loadList, because the first request's URL includes it.
        sessionData = getIntent().getStringExtra("tagact-session-data");
        sortType = 0;
        // Uses nextStart, which is 0 here, so this takes the full-refresh path with the loading
        // bar and cleared items.
        loadList(nextStart);//一进来就获取数据
        // isTag decides whether the shop banner, the favorite state and the sort tabs are shown at
        // all.
        initShopBanner(isTag);//商店的banner及点击事件
    }

    // 初始化商店banner  以及 点击事件
    public void initShopBanner(boolean isTag) {
        //顶部banner
        dingbutall_shop = (RelativeLayout) columnBannerView.findViewById(R.id.shop_banner_layoutall);
        // Looks up the same ids in columnBannerView and, further down, in listBannerView. Every
        // banner control therefore exists twice, and each later change has to be applied to both
        // copies.
        dingbutop = (RelativeLayout) columnBannerView.findViewById(R.id.shop_banner_top);

        publicmain_avarter = (ImageView) columnBannerView.findViewById(R.id.shop_banner_avaster);//图标
        publicmain_mainimg = (ImageView) columnBannerView.findViewById(R.id.shop_banner_mainimg);//主图
        publicmain_shopnameText = (TextView) columnBannerView.findViewById(R.id.shop_banner_shopname);//名字

        linearcollectshop = (LinearLayout) columnBannerView.findViewById(R.id.shop_banner_collection_layout);//收藏
        favshopImage = (ImageView) columnBannerView.findViewById(R.id.shop_banner_collection_icon);//收藏图片
        favshopText = (TextView) columnBannerView.findViewById(R.id.shop_banner_collection_txt);//收藏文字

        ivLevel = (ImageView) columnBannerView.findViewById(R.id.shop_banner_shopdengji);//等级

        rptab = (RadioGroup) columnBannerView.findViewById(R.id.rap_banner_tab_radiogroup);
        rphot = (RadioButton) columnBannerView.findViewById(R.id.rdo_shop_banner_tab_hot);//最热
        rpnew = (RadioButton) columnBannerView.findViewById(R.id.rdo_shop_banner_tab_new);//最新


        //底部banner
        dingbutall_shop1 = (RelativeLayout) listBannerView.findViewById(R.id.shop_banner_layoutall);
        // The second set comes from listBannerView, the header of the one-column list.
        dingbutop1 = (RelativeLayout) listBannerView.findViewById(R.id.shop_banner_top);

        publicmain_avarter1 = (ImageView) listBannerView.findViewById(R.id.shop_banner_avaster);//图标
        publicmain_mainimg1 = (ImageView) listBannerView.findViewById(R.id.shop_banner_mainimg);//主图
        publicmain_shopnameText1 = (TextView) listBannerView.findViewById(R.id.shop_banner_shopname);//名字

        linearcollectshop1 = (LinearLayout) listBannerView.findViewById(R.id.shop_banner_collection_layout);//收藏
        ivIcollection1 = (ImageView) listBannerView.findViewById(R.id.shop_banner_collection_icon);//收藏图片
        txtccollection1 = (TextView) listBannerView.findViewById(R.id.shop_banner_collection_txt);//收藏文字

        ivLevel1 = (ImageView) listBannerView.findViewById(R.id.shop_banner_shopdengji);//等级

        bottomrptab = (RadioGroup) listBannerView.findViewById(R.id.rap_banner_tab_radiogroup);
        rphot1 = (RadioButton) listBannerView.findViewById(R.id.rdo_shop_banner_tab_hot);//最热
        rpnew1 = (RadioButton) listBannerView.findViewById(R.id.rdo_shop_banner_tab_new);//最新


        //标签过来的就隐藏banner
        if (isTag) {
            // For a tag there is no shop, so both banners' top area, tabs and main image are
            // hidden and no shop request, favorite lookup or tab listener is set up.
            dingbutall_shop.setVisibility(View.GONE);
            dingbutop.setVisibility(View.GONE);
            rptab.setVisibility(View.GONE);
            publicmain_mainimg.setVisibility(View.GONE);

            dingbutall_shop1.setVisibility(View.GONE);
            dingbutop1.setVisibility(View.GONE);
            bottomrptab.setVisibility(View.GONE);
            publicmain_mainimg1.setVisibility(View.GONE);
        } else {
            //显示头部
            dingbutall_shop.setVisibility(View.VISIBLE);
            dingbutop.setVisibility(View.VISIBLE);
            rptab.setVisibility(View.VISIBLE);
            publicmain_mainimg.setVisibility(View.VISIBLE);

            dingbutall_shop1.setVisibility(View.VISIBLE);
            dingbutop1.setVisibility(View.VISIBLE);
            bottomrptab.setVisibility(View.VISIBLE);
            publicmain_mainimg1.setVisibility(View.VISIBLE);

            // Only shop pages request the shop details. The response fills images into both
            // banners asynchronously.
            loadShopInfo(); //加载商店详情


            // The name and the rank badge come from the DetailEntity passed in the intent, not
            // from the loadShopInfo response. Without that extra, the name and badge are left as
            // they are in the layout.
            if (shopDetail != null) {
                publicmain_shopnameText.setText(shopDetail.shopName);
                publicmain_shopnameText1.setText(shopDetail.shopName);
                // Builds the asset file name from the level and its detail. For example, level 3
                // with detail 2 gives "3_2.png", which loadRankBadge opens under "rank/".
                loadRankBadge("" + shopDetail.shopLevel + "_" + shopDetail.shopLevelDetail + ".png");
            }

            //设置收藏状态
            updateFavoriteState("-4", shopId);

            //点击事件

            linearcollectshop.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Looks up a favorite row for this shop keyed by itemId = shopId and typeId
                    // "". An empty result means the tap should add the favorite.
                    HomeListItemEntity entity = new HomeListItemEntity();
                    entity.typeId = "";
                    entity.itemId = shopId;
                    List<CollectionMixEntity> list = CollectionDao.queryCollections(new String[]{"itemId", "typeId"}, new String[]{entity.itemId, entity.typeId}, CollectionMixEntity.class);
                    // list.isEmpty() becomes toggleFavorite's fav flag: true adds, false removes.
                    // Only this banner's icon and text are passed in to be updated.
                    toggleFavorite(entity, list.isEmpty(), favshopImage, favshopText);
                }
            });

            // Same handler for the list banner's copy, which updates that copy's icon and text.
            linearcollectshop1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    HomeListItemEntity entity = new HomeListItemEntity();
                    entity.typeId = "";
                    entity.itemId = shopId;
                    List<CollectionMixEntity> list = CollectionDao.queryCollections(new String[]{"itemId", "typeId"}, new String[]{entity.itemId, entity.typeId}, CollectionMixEntity.class);
                    toggleFavorite(entity, list.isEmpty(), ivIcollection1, txtccollection1);
                }
            });


            //按钮选项
            rptab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                // Both tab groups map the same two ids to sortType. Any other id leaves sortType
                // unchanged but still reloads.
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rdo_shop_banner_tab_new:
                            sortType = 0;
                            break;
                        case R.id.rdo_shop_banner_tab_hot:
                            sortType = 1;
                            break;
                        default:
                            break;
                    }

                    // Clears the adapter at once so old rows vanish before loadList(0) fetches the
                    // list in the new order.
                    adapter.resetItems(new ArrayList<HomeListItemEntity>());
                    loadList(0);

                }
            });

            //底部

            bottomrptab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                // Mirror of the grid banner's tab listener, for the list banner's RadioGroup.
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rdo_shop_banner_tab_new:
                            sortType = 0;
                            break;
                        case R.id.rdo_shop_banner_tab_hot:
                            sortType = 1;
                            break;
                        default:
                            break;
                    }

                    adapter.resetItems(new ArrayList<HomeListItemEntity>());
                    loadList(0);

                }
            });

        }

    }

    //加载商店详情
    public void loadShopInfo() {
        // Asks for shop details using the member id stored under the "Member-miei" preference
        // (empty if absent) and the current shopId.
        String requestUrl = String.format(
                "%s/?method=shop&uid=%s&itemId=%s", DailyNew.apiBaseUrl,
                PrefsUtil.getString("Member-miei", ""),
                shopId);
        requestUrl = UrlUtil.appendVersion(requestUrl);
        LogUtil.log("url ", requestUrl);
        // The response is parsed into a ShopEntity by GsonRequest. Errors are ignored, which
        // leaves the banner images as the layout shows them.
        GsonRequest<ShopEntity> request = new GsonRequest<ShopEntity>(requestUrl, ShopEntity.class, new Listener<ShopEntity>() {

            @Override
            public void onResponse(ShopEntity response) {
                handleShop(response);

            }

            // Stores the response and, when it is not null, loads the main image and the logo into
            // both banners with the shared display options.
            public void handleShop(ShopEntity entity) {
                shopEntity = entity;

                if (shopEntity != null) {

                    ImageLoader.getInstance().displayImage(shopEntity.mainImgUrl, publicmain_mainimg, DailyNew.mainImageOptions);

                    ImageLoader.getInstance().displayImage(shopEntity.logoUrl, publicmain_avarter, DailyNew.logoImageOptions);

                    ImageLoader.getInstance().displayImage(shopEntity.mainImgUrl, publicmain_mainimg1, DailyNew.mainImageOptions);

                    ImageLoader.getInstance().displayImage(shopEntity.logoUrl, publicmain_avarter1, DailyNew.logoImageOptions);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Queues the request through PhotoUploader with this activity as the second argument.
        PhotoUploader.addRequest(request, this);
    }

    /**
     * 更新收藏状态
     */
    private void updateFavoriteState(String typeId, String itemId) {
        // Starts as favorited and is cleared when either key is empty or the lookup finds no row.
        // setFavoriteViews is then called exactly once in each branch.
        boolean isFavorated = true;
        // With an empty key no database query is made, and the state is shown as not favorited.
        if (TextUtils.isEmpty(typeId) || TextUtils.isEmpty(itemId)) {
            isFavorated = false;
            setFavoriteViews(isFavorated);
        } else {
            // Matches rows on both itemId and typeId. A null or empty result counts as not
            // favorited.
            List<CollectionMixEntity> list = CollectionDao.queryCollections(new String[]{"itemId", "typeId"}, new String[]{itemId, typeId}, CollectionMixEntity.class);
            if (list == null || list.size() <= 0) {
                isFavorated = false;
            }
            setFavoriteViews(isFavorated);
        }
    }

    /**
     * 设置收藏效果
     */
    private void setFavoriteViews(boolean isFavorated) {
        //头部
        if (!isFavorated) {
            // Sets the grid banner's icon selection and its add or remove label. The block below
            // does the same for the list banner's copy, so the two never disagree.
            favshopImage.setSelected(false);
            favshopText.setText(getString(R.string.add_to_fav));
        } else {
            favshopImage.setSelected(true);
            favshopText.setText(getString(R.string.remove_from_fav));
        }


        //底部
        if (!isFavorated) {
            // Same rule for the list banner: not favorited shows add_to_fav, favorited shows
            // remove_from_fav.
            ivIcollection1.setSelected(false);
            txtccollection1.setText(getString(R.string.add_to_fav));
        } else {
            ivIcollection1.setSelected(true);
            txtccollection1.setText(getString(R.string.remove_from_fav));
        }
    }

    /**
     * Loads a level badge from the app assets and sizes it to a fixed height with the bitmap's
     * aspect ratio kept. Any exception, such as a missing asset, is swallowed and leaves the badge
     * views unchanged.
     */
    private void loadRankBadge(String imgName) {
        InputStream is = null;
        try {
            is = getAssets().open("rank/" + imgName);
            Bitmap bmp = BitmapFactory.decodeStream(is);

            // The height is 15 times the screen density, and the width follows the image ratio.
            // For example, density 2 and a 60x20 bitmap give height 30 and width 30 * 60 / 20 =
            // 90, and both are then passed through DensityUtil.dpToPx.
            float height = 15 * DailyNew.density;
            float width = height * bmp.getWidth() / bmp.getHeight();

            // The cast assumes the badge view sits inside a RelativeLayout. Otherwise a
            // ClassCastException is thrown and swallowed by the catch below.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivLevel.getLayoutParams();
            params.width = DensityUtil.dpToPx(width);
            params.height = DensityUtil.dpToPx(height);
            ivLevel.setLayoutParams(params);
            ivLevel.setImageBitmap(bmp);


            // Sizes the list banner's badge from the same width and height values and shows the
            // same bitmap.
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) ivLevel1.getLayoutParams();
            params1.width = DensityUtil.dpToPx(width);
            params1.height = DensityUtil.dpToPx(height);
            ivLevel1.setLayoutParams(params);
            ivLevel1.setImageBitmap(bmp);

        } catch (Exception e) {
        } finally {
            // Runs on success and on failure, so the asset stream is closed either way.
            IoUtil.closeQuietly(is);
        }
    }

    /**
     * Sets the title from the intent extra, makes the back control finish the activity, and makes
     * the refresh control restart the list from offset 0.
     */
    @Override
    protected void initData() {
        setTitleText(title);
        setTitleLeftClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Highlights the bottom tab that matches MainTabActivity.currentTab.
        selectBottomTab(MainTabActivity.currentTab);


        // Clears the adapter first so stale rows are not shown while the first page reloads.
        setTitleRefreshClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.resetItems(new ArrayList<HomeListItemEntity>());
                loadList(0);
            }
        });
    }

    /**
     * Builds two views over one adapter: a plain ListView and a MultiColumnListView. Each gets its
     * own banner header and footer, and updateListVisibility later shows only one of them.
     */
    @Override
    protected void initViews() {
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.activity_home_timeline_listview);
        listView = (ListView) findViewById(R.id.timeline_list_no_update);
        loadingBar = (ProgressBar) findViewById(R.id.activity_home_timeline_loading);
        emptyLayout = (RelativeLayout) findViewById(R.id.activity_home_timeline_nohave);
        emptyImageText = (TextView) findViewById(R.id.activity_home_timeline_nohave_image);
        emptyText = (TextView) findViewById(R.id.activity_home_timeline_nohave_text);
        // The pull-to-refresh list is hidden, and the plain ListView is used for the one-column
        // mode.
        pullRefreshList.setVisibility(View.GONE);

        listView.setVisibility(View.VISIBLE);
        // Each footer holds a loading row, a "no more" text and a tap-to-load-more text. loadList
        // toggles these during paging.
        View footer = View.inflate(getApplicationContext(), R.layout.common_footer, null);
        listBannerView = View.inflate(getApplicationContext(), R.layout.common_shop_banner, null);
        listFooterDate = (LinearLayout) footer.findViewById(R.id.layout_refresh_date);
        listFooterNoMore = (TextView) footer.findViewById(R.id.layout_refresh_no_more);
        // The header must be added before setAdapter for this ListView. It shifts every item
        // position by one, as openItemAt assumes.
        listView.addHeaderView(listBannerView);
        listView.addFooterView(footer);
        listFooterAddMore = (TextView) footer.findViewById(R.id.layout_refresh_click_to_add_more);
        listFooterAddMore.setVisibility(View.GONE);
        // Shown only after a failed or offline page load past the first page. Tapping it retries
        // from nextStart.
        listFooterAddMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadList(nextStart);
            }
        });
        // Grid counterpart of the list setup, with its own footer and banner inflated from the
        // same layouts.
        columnListView = (MultiColumnListView) findViewById(R.id.activity_home_timeline_two_columns);
        View footerView = View.inflate(getApplicationContext(), R.layout.common_footer, null);
        columnBannerView = View.inflate(getApplicationContext(), R.layout.common_shop_banner, null);
        columnFooterDate = (LinearLayout) footerView.findViewById(R.id.layout_refresh_date);
        columnFooterNoMore = (TextView) footerView.findViewById(R.id.layout_refresh_no_more);
        columnFooterAddMore = (TextView) footerView.findViewById(R.id.layout_refresh_click_to_add_more);


        columnFooterAddMore.setVisibility(View.GONE);
        columnFooterAddMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadList(nextStart);
            }
        });

        // 头部banner与底部footer
        columnListView.addHeaderView(columnBannerView);
        // Header and footer are added before the adapter is set on the grid below.
        columnListView.addFooterView(footerView);

        columnListView.setVisibility(View.GONE);
        // One adapter serves both views. Its column count is set in handleList from the server's
        // showColumn.
        adapter = new TimelineAdapter(getApplicationContext(), new ItemActionCallback());
        adapter.setShowDate(false);

        // Both views share the adapter, so a resetItems call updates whichever one is visible.
        listView.setAdapter(adapter);
        columnListView.setAdapter(adapter);

        // Both click listeners pass the raw position, header included, to openItemAt.
        columnListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                openItemAt(position);
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItemAt(position);
            }
        });

        // Loads the next page when the rows left after the visible ones reach exactly 4. For
        // example, first 10 plus visible 10 plus 4 equals a total of 24, which triggers the load.
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The extra checks stop a load when the list is empty, when the end is reached, or
                // when a request is already running.
                if (firstVisibleItem + visibleItemCount + 4 == totalItemCount && totalItemCount > 0 && !noMoreData
                        && !loadingMore && items.size() > 0) {
                    refreshing = false;
                    loadList(nextStart);
                }
            }
        });
        //2列
        columnListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Same trigger as the ListView, but the grid also fires when exactly 3 rows
                // remain. For example, 10 + 11 + 3 = 24 triggers as well.
                if ((firstVisibleItem + visibleItemCount + 4 == totalItemCount && totalItemCount > 0 || (firstVisibleItem + visibleItemCount + 3 == totalItemCount && totalItemCount > 0)) && !noMoreData
                        && !loadingMore && items.size() > 0) {
                    refreshing = false;
                    loadList(nextStart);
                }

            }
        });

    }

    /**
     * Position 0 is the banner header, so item positions are shifted by one. For example, a tap at
     * position 1 opens adapter item 0.
     */
    private void openItemAt(int position) {
        if (0 == position)
            return;// 头部listview点击
        // Looks up the tapped item in the adapter. A null entity is ignored.
        HomeListItemEntity entity = (HomeListItemEntity) adapter.getItem(position - 1);
        if (entity != null) {
            if (!TextUtils.isEmpty(entity.openType) && "".equals(entity.openType)
                    && !TextUtils.isEmpty(entity.detailId) && !entity.detailId.equals("0")) {
                startGoTaobao(entity,actionFrom.toString());
            } else {
                openDetail(entity);
            }
        }
    }

    /**
     * Opens DetailActivity with the item id, the item's session data and the action origin.
     */
    private void openDetail(HomeListItemEntity entity) {
        Intent intentDetail = new Intent(getApplicationContext(), DetailActivity.class);
        intentDetail.putExtra("detail-intent", entity.itemId);
        intentDetail.putExtra("detail-intent-session", entity.sessionData);
        intentDetail.putExtra("detail-action-from", actionFrom.toString());
        // Forwards this screen's own "tabselected" extra (default 0) so the detail screen keeps
        // the same tab.
        intentDetail.putExtra("tabselected", getIntent().getIntExtra("tabselected", 0));
        startActivity(intentDetail);
    }

    /**
     * Only the empty-state layout is registered here, so the onClick switch below handles only
     * that id.
     */
    @Override
    protected void initListeners() {
        emptyLayout.setOnClickListener(this);
    }

    /**
     * A view tagged with a Dialog cancels that dialog first, and then the id decides the action.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (null != tag && tag instanceof Dialog) {
            ((Dialog) tag).cancel();
        }
        // Tapping the empty-state layout retries the first page.
        switch (v.getId()) {
            case R.id.activity_home_timeline_nohave:
                loadList(0);
                break;
            default:
                break;
        }

    }

    /**
     * Rebinds the rows each time the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    /**
     * start 0 means a full refresh: it clears items, resets noMoreData and shows the loading bar.
     * Any other start appends a page and shows the footer loading rows. Each outcome (no network,
     * null or empty response, error) sets both footers the same way.
     */
    private void loadList(final int start) {
        // Hides every retry, "no more" and empty-state view up front, so the outcome of this
        // request alone decides what is shown next.
        listFooterAddMore.setVisibility(View.GONE);
        columnFooterAddMore.setVisibility(View.GONE);
        emptyText.setText("");
        AnalyticsUtil.trackEventWithHash(getApplicationContext(), "list_fresh_hash", null);
        emptyLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        listFooterNoMore.setVisibility(View.GONE);
        columnFooterNoMore.setVisibility(View.GONE);
        // The first-page branch clears the shared items list before the request, so the response
        // handler appends onto an empty list.
        if (start == 0) {
            refreshing = true;
            noMoreData = false;
            items.clear();
            loadingBar.setVisibility(View.VISIBLE);// 加载动画
        } else {


            // Footer loading rows appear only when paging, on both the list and the grid.
            listFooterDate.setVisibility(View.VISIBLE);
            columnFooterDate.setVisibility(View.VISIBLE);
        }
        // Set before the network check. Only the response and error callbacks below set it back to
        // false.
        loadingMore = true;
        long time = new Date().getTime() / 1000;
        // Asks for 10 items from offset start, filtered by tid (tagData) or shopId, with the
        // member id and the stored longitude and latitude preferences (each "" if absent).
        String requestUrl = String.format(
                "%s/?method=listv4&tid=%s&shopId=%s&start=%d&count=10&uid=%s&imgSize=mid2&longitude=%s&latitude=%s" +
                        "&sessionData=%s",
                DailyNew.apiBaseUrl,
                tagData,
                shopId,
                start,
                PrefsUtil.getString("Member-miei", ""),
                PrefsUtil.getString("Location_Longitude", ""),
                PrefsUtil.getString("Location_Latitude", ""),
                (TextUtils.isEmpty(sessionData) ? "" : sessionData));



        // 排序
        if (sortType == 0) {
            // The newest-first parameter is added only for sortType 0. Hot order sends no sort
            // parameter.
            requestUrl = requestUrl + "&sortType=CTimeDesc";
        }

        // Applied after the sort parameter so that one is also in the URL.
        requestUrl = UrlUtil.appendVersion(requestUrl);



        // With no network no request is sent. A first page shows the empty layout, and a later
        // page shows the retry footers.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            // 没网络情况 刷新状态
            if (start == 0) {
                // Empties the adapter so no rows remain under the empty-state view.
                adapter.resetItems(new ArrayList<HomeListItemEntity>());
                listView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                // Keeps the current list mode visible and offers the tap-to-retry footer in place
                // of the loading row.
                updateListVisibility();
                listFooterAddMore.setVisibility(View.VISIBLE);
                columnFooterAddMore.setVisibility(View.VISIBLE);

                listFooterNoMore.setVisibility(View.GONE);
                columnFooterNoMore.setVisibility(View.GONE);
                listFooterDate.setVisibility(View.GONE);
                columnFooterDate.setVisibility(View.GONE);
            }
        } else {

            // The response is parsed into a HomeListEntity. start is captured by the callbacks, so
            // they know whether they are handling a first page.
            GsonRequest<HomeListEntity> request = new GsonRequest<HomeListEntity>(requestUrl, HomeListEntity.class,
                    new Listener<HomeListEntity>() {

                        @Override
                        public void onResponse(HomeListEntity response) {
                            handleList(response);

                        }

                        // Hides the loading indicators and clears loadingMore before anything
                        // else, so every path below leaves paging able to run again.
                        public void handleList(HomeListEntity entity) {
                            loadingBar.setVisibility(View.GONE);
                            listFooterDate.setVisibility(View.GONE);
                            columnFooterDate.setVisibility(View.GONE);
                            // Must be cleared here, or the scroll listeners would never load
                            // another page.
                            loadingMore = false;
                            if (start == 0) {
                                pullRefreshList.onRefreshComplete();
                            }
                            // A null response is handled like a failure. The first page shows the
                            // empty layout, later pages show the retry footers.
                            if (null == entity) {
                                if (start == 0) {
                                    pullRefreshList.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    columnListView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    updateListVisibility();
                                    listFooterAddMore.setVisibility(View.VISIBLE);
                                    columnFooterAddMore.setVisibility(View.VISIBLE);

                                    listFooterNoMore.setVisibility(View.GONE);
                                    columnFooterNoMore.setVisibility(View.GONE);
                                    listFooterDate.setVisibility(View.GONE);
                                    columnFooterDate.setVisibility(View.GONE);
                                }
                                return;
                            }
                            // Only the first page decides the display mode. For example,
                            // showColumn 0 switches to the grid and 1 to the single list, and
                            // later pages keep that choice.
                            if (start == 0) {
                                columnMode = entity.showColumn;
                                adapter.setColumns(columnMode);
                            }
                            // Runs after columnMode is set, so the right view becomes visible
                            // before the items change.
                            updateListVisibility();
                            // An empty page ends paging and shows "no more" in both footers.
                            // nextStart and items stay as they were.
                            if (null == entity.itemList || entity.itemList.size() == 0) {
                                listFooterNoMore.setVisibility(View.VISIBLE);
                                columnFooterNoMore.setVisibility(View.VISIBLE);
                                noMoreData = true;
                            } else {
                                if (start == 0 && (null == entity.itemList || entity.itemList.size() == 0)) {
                                    adapter.resetItems(new ArrayList<HomeListItemEntity>());
                                    emptyText.setVisibility(View.VISIBLE);
                                } else {

                                    // Advances by the page size. For example, a page loaded from
                                    // 10 sets nextStart to 20.
                                    nextStart = start + 10;

                                    // Appends to the shared list, so later pages grow the list
                                    // rather than replace it.
                                    items.addAll(entity.itemList);

                                    adapter.resetItems(items);   //添加数据  adapter

                                    // A new first page scrolls both views back to the top, so the
                                    // reloaded list starts at its first row.
                                    if (start == 0) {
                                        listView.setSelection(0);
                                        columnListView.scrollToPosition(0);
                                        columnListView.setSelection(0);
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                // Mirrors the null-response path: it stops the loading indicators, clears
                // loadingMore, and shows either the empty layout or the retry footers.
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingBar.setVisibility(View.GONE);
                    listFooterDate.setVisibility(View.GONE);
                    columnFooterDate.setVisibility(View.GONE);
                    loadingMore = false;
                    // A failed first page hides all three list views and shows the tappable empty
                    // layout, which retries through onClick.
                    if (start == 0) {
                        pullRefreshList.onRefreshComplete();
                        pullRefreshList.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        columnListView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        updateListVisibility();
                        listFooterAddMore.setVisibility(View.VISIBLE);
                        columnFooterAddMore.setVisibility(View.VISIBLE);
                        listFooterNoMore.setVisibility(View.GONE);
                        columnFooterNoMore.setVisibility(View.GONE);
                        listFooterDate.setVisibility(View.GONE);
                        columnFooterDate.setVisibility(View.GONE);
                    }
                }
            });
            // Queued with this activity, like the other requests in this screen.
            PhotoUploader.addRequest(request, this);
        }

    }

    /**
     * Exactly one of the two views is visible. columnMode 1 shows the ListView, and any other
     * value shows the grid.
     */
    public void updateListVisibility() {
        if (columnMode == MODE_LIST) {
            listView.setVisibility(View.VISIBLE);
            columnListView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            columnListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives share and favorite taps from the adapter's rows.
     */
    private class ItemActionCallback implements TimelineAdapter.OnItemActionListener {

        @Override
        public void onShare(HomeListItemEntity entity) {
            // Items marked offline (offline == 1) are not shared. The user gets a toast instead.
            if (entity.offline == 1) {
                Toast.makeText(getApplicationContext(), "该宝贝当前是下架状态，请稍后再分享！", Toast.LENGTH_SHORT).show();
                return;
            }

            // A new ShareInfoEntity is built for each share, so fields from an earlier item do not
            // carry over.
            shareInfo = new ShareInfoEntity();

            shareInfo.infoClass = entity.infoClass;
            shareInfo.typeId = entity.typeId;
            shareInfo.typeName = entity.typeName;
            shareInfo.itemId = entity.itemId;
            shareInfo.actionFrom = actionFrom;
            shareInfo.weiboCopywriter = entity.weiboCopywriter;
            shareInfo.otherCopywriter = entity.otherCopywriter;
            // Mixed items (infoClass "ListMixItem") carry their own share title, description,
            // image, URL and issue. Other items get a description built from price and title,
            // their url as the image, and a product page address ending in the item id.
            if (!TextUtils.isEmpty(entity.infoClass) && entity.infoClass.equals("ListMixItem")) {
                shareInfo.shareTitle = entity.shareTitle;
                shareInfo.shareDesc = entity.shareDescription;
                shareInfo.shareImage = entity.imgUrl;
                shareInfo.shareUrl = entity.shareUrl;
                shareInfo.issue = entity.issue;
            } else {
                // For example, price 59 and title "Bag" give the description "59 Bag".
                shareInfo.shareDesc = "" + entity.price + " " + entity.title;
                shareInfo.shareImage = entity.url;
                shareInfo.shareUrl = "http://www.product-share.example/m/product/" + entity.itemId + "";
            }

            // The menu's taps go to shareMenuListener, which reads the shareInfo just set.
            DialogUtil.showShareMenu(TagActivity.this, shareMenuListener);
        }

        /**
         * Decides add or remove from whether a favorite row exists for the item's itemId and
         * typeId. An empty result means add.
         */
        @Override
        public void onFavorite(HomeListItemEntity entity, ImageView iconView, TextView textView) {
            List<CollectionMixEntity> list = CollectionDao.queryCollections(new String[]{"itemId", "typeId"}, new String[]{entity.itemId, entity.typeId}, CollectionMixEntity.class);
            toggleFavorite(entity, list.isEmpty(), iconView, textView);
        }
    }

    /**
     * fav true adds a favorite row stamped with the current time, and false removes the row
     * matching typeId and itemId. The toast, the passed views and a fav_modify request follow in
     * that order, and the server reply does not change the local state.
     */
    private void toggleFavorite(final HomeListItemEntity entity, final boolean fav, final ImageView iconView, final TextView textView) {
        CollectionMixEntity collection = new CollectionMixEntity();
        collection.typeId = entity.typeId;
        collection.itemId = entity.itemId;
        String msg = getString(R.string.toast_fav_success);
        // On removal the toast uses the toast_fav_fail text, and the row is deleted before the
        // request is sent.
        if (!fav) {
            msg = getString(R.string.toast_fav_fail);
            CollectionDao.removeCollection(collection);
        } else {
            // The stored date is in milliseconds since the epoch, from Date.getTime.
            collection.date = new Date().getTime();
            CollectionDao.addCollection(collection);
            if (null != entity.infoClass && entity.infoClass.equals("ListMixItem")) {
                AnalyticsUtil.trackEventWithHash(getApplicationContext(), "", null);
            } else {
                AnalyticsUtil.trackEvent(getApplicationContext(), "");
            }
        }
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        // Updates only the icon and text passed in. The other banner copy, or other rows, are not
        // touched here.
        if (!fav) {
            iconView.setSelected(false);
            textView.setText(getString(R.string.add_to_fav));
        } else {
            iconView.setSelected(true);
            textView.setText(getString(R.string.remove_from_fav));
        }


        // Reports the change with action "add" or "del", plus the item's type, id, price and the
        // action origin.
        String requestUrl = String.format(
                "%s/?method=fav_modify&typeId=%s&itemId=%s&action=%s&price=%s&uid=%s&actionFrom=%s",
                DailyNew.apiBaseUrl, entity.typeId, entity.itemId, fav ? "add" : "del", entity.price,
                PrefsUtil.getString("Member-miei", ""), actionFrom.toString());
        requestUrl = UrlUtil.appendVersion(requestUrl);
        // The response and error handlers are empty, so a server failure leaves the local favorite
        // change in place.
        HeadersJsonRequest request = new HeadersJsonRequest(Method.GET, requestUrl, null, new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleFavorite(response);
            }

            public void handleFavorite(JSONObject jo) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Queued with this activity.
        PhotoUploader.addRequest(request, this);
    }

    /**
     * Handles taps in the share menu. Each target passes the shared shareInfo and a channel code
     * to ShareHelper.share, and the other arguments stay the same.
     */
    OnClickListener shareMenuListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tapped view may carry its dialog as a tag, and that dialog is cancelled before
            // sharing.
            Object tag = v.getTag();
            if (null != tag && tag instanceof Dialog) {
                ((Dialog) tag).cancel();
            }
            // Two ids lead to channel 1 and two to channel 2, so both layouts of the same target
            // share the same way.
            switch (v.getId()) {
                case R.id.dialog_share_menu_friends:
                    // Channel 1, used by both dialog_share_menu_friends and
                    // layout_dialog_wxfriend.
                    ShareHelper.share(TagActivity.this, shareInfo, 1, false, 0, false,
                            -1);
                    break;
                case R.id.dialog_share_menu_circle:
                    ShareHelper.share(TagActivity.this, shareInfo, 2, false, 0,
                            false, -1);
                    break;
                // Same call as dialog_share_menu_circle, with channel 2.
                case R.id.layout_dialog_wxcircle:
                    ShareHelper.share(TagActivity.this, shareInfo, 2, false, 0,
                            false, -1);
                    break;
                case R.id.layout_dialog_wxfriend:
                    ShareHelper.share(TagActivity.this, shareInfo, 1, false, 0, false,
                            -1);
                    break;
                case R.id.layout_dialog_qqfriend:
                    ShareHelper.share(TagActivity.this, shareInfo, 3, false, 0, false,
                            -1);
                    break;
                case R.id.layout_dialog_sina:
                    ShareHelper.share(TagActivity.this, shareInfo, 5, false, 0, false, -1);
                    break;
                case R.id.layout_dialog_qqzone:
                    ShareHelper.share(TagActivity.this, shareInfo, 4, false, 0, false,
                            -1);
                    break;
                default:
                    break;
            }

        }
    };

}
