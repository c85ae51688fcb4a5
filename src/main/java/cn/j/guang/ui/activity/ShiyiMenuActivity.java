/*
 * Shows a paged grid of menu entries fetched from the server for a parent id taken from the
 * launching scheme intent, with a grid footer that shows loading, end-of-list or a tap-to-retry
 * prompt. loadMenus builds each request from the paging cursor freshRecord. An empty cursor asks
 * for the first page, whose response replaces menuList; a non-empty one appends the next page. The
 * loading flag keeps the refresh controls and scroll paging from starting overlapping requests.
 * hasNext, set from each response's size, lets onScrollStateChanged fetch more when the grid rests
 * on its last position. A short final page also gets a native ad attached as an extra footer.
 */
package cn.j.guang.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.entity.MenuDetialEntity;
import cn.j.guang.entity.MenuEntity;
import cn.j.guang.entity.SchemeInfoEntity;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.ui.adapter.MenuGridAdapter;
import cn.zendador.ui.util.AdClickHandler;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.j.guang.ui.util.view.GridViewWithHeaderAndFooter;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.library.util.NetworkUtil;
import com.library.util.DensityUtil;
import com.library.util.PrefsUtil;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拾艺的菜单页
 */
public class ShiyiMenuActivity extends BaseFooterActivity implements OnScrollListener {
    private RelativeLayout loadingLayout = null;
    private RelativeLayout noDataLayout = null;
    private GridViewWithHeaderAndFooter gridView = null;
    private LinearLayout mainLayout = null;

    /**
     * Rebuilt on every loadMenus call from the current cursor, parent id and its value.
     */
    private String requestUrl = null;
    private MenuGridAdapter adapter = null;
    private List<MenuDetialEntity> menuList = null;
    private MenuDetialEntity placeholderEntity = null;

    private Gson gson = new Gson();
    /**
     * Paging cursor returned by the server; an empty value means the next request is for the first
     * page. Both refresh actions reset it to "" before loading.
     */
    private String freshRecord = "";
    /**
     * True only when the latest page held at least the 10 requested items; onScrollStateChanged
     * reads it before loading more.
     */
    private boolean hasNext = false;
    /**
     * Set while a request is in flight and cleared in every exit of loadMenus and its callbacks.
     * The title refresh, the no-data view and scroll paging skip loading while it is true.
     */
    private boolean loading = false;
    /**
     * parentId, title and its stay empty strings when the activity is started without scheme info.
     */
    private String parentId = "";
    private String title = "";
    private String its = "";

    /**
     * The ad views below stay null until a short final page inflates the ad layout, and are
     * replaced on each later short page.
     */
    private View adView = null;
    private ImageView adImage;
    private TextView adDesc;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adDownButton;
    private ProgressBar adRatingBar;
    private RelativeLayout adLayout;
    private RelativeLayout adCenter;
    private View footerView;
    private RelativeLayout footAllLayout = null;
    private LinearLayout dateLayout = null;
    private TextView noMoreText = null;
    private TextView clickToAddMoreText = null;
    /**
     * Wrapper added to the grid as a second footer around the ad view; once set, later pages check
     * it and remove it again.
     */
    RelativeLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentParams();
        setContentView(R.layout.activity_shiyimenu);
    }

    /**
     * Fills parentId, title and its from query keys of the scheme request URI, so loadMenus and
     * the title bar can use them.
     */
    private void readIntentParams() {
        SchemeInfoEntity intentInfo = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
        if (intentInfo != null) {
            LogUtil.log("scheme ", intentInfo.requestHost + "--" + intentInfo.requestUri);
            LogUtil.log("scheme ", "" + intentInfo.list.toString());
            String url = intentInfo.requestUri;
            parentId = getUrlParam(url, "parent_id");
            title = getUrlParam(url, "title");
            its = getUrlParam(url, "its");
        }
    }

    @Override
    protected void initData() {
        setTitleText(title);
        setTitleRefreshClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the cursor makes the response replace the whole list instead of
                // appending to it.
                if (!loading) {
                    freshRecord = "";
                    loadMenus();
                }
            }
        });

        setTitleLeftClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Highlights the bottom tab that MainTabActivity currently records as selected.
        selectBottomTab(MainTabActivity.currentTab);
    }

    @Override
    protected void initViews() {
        placeholderEntity = new MenuDetialEntity();
        placeholderEntity.title = "";
        loadingLayout = (RelativeLayout) this.findViewById(R.id.layout_common_loaing);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout = (RelativeLayout) this.findViewById(R.id.layout_common_nodata);
        noDataLayout.setVisibility(View.GONE);
        mainLayout = (LinearLayout) this.findViewById(R.id.layout_activity_setting_mainui);
        mainLayout.setVisibility(View.VISIBLE);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.lv_grid);
        // Footer is inflated once; it holds the loading/date row, the no-more text and the
        // tap-to-retry text that loadMenus toggles.
        footerView = View.inflate(getApplicationContext(), R.layout.common_footer_shiyi_menu, null);
        dateLayout = (LinearLayout) footerView.findViewById(R.id.layout_refresh_date);
        footAllLayout = (RelativeLayout) footerView.findViewById(R.id.layout_refresh_footall);
        noMoreText = (TextView) footerView.findViewById(R.id.layout_refresh_no_more);
        clickToAddMoreText = (TextView) footerView.findViewById(R.id.layout_refresh_click_to_add_more);
        clickToAddMoreText.setVisibility(View.GONE);
        // Retry keeps the current cursor, so after a failed later page it asks for that same page
        // again rather than restarting from the top.
        clickToAddMoreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMenus();
            }
        });
        gridView.addFooterView(footerView);
        menuList = new ArrayList<MenuDetialEntity>();
        // The adapter is built over menuList itself, so the callbacks change that list and then
        // call notifyDataSetChanged to redraw.
        adapter = new MenuGridAdapter(this, menuList);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(this);
        // First load runs with the empty initial cursor, so the full-screen loading view is shown.
        loadMenus();
    }

    @Override
    protected void initListeners() {
        // The no-data view doubles as a retry button after a failed or offline first page.
        noDataLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!loading) {
                    freshRecord = "";
                    loadMenus();
                }
            }
        });
    }

    /**
     * Starts one page request. With an empty cursor it hides the main layout, shows the
     * full-screen loading view and scrolls the grid to the top. With a cursor it only shows the
     * footer's loading row under the existing items.
     */
    public void loadMenus() {
        loading = true;
        footAllLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
        clickToAddMoreText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(freshRecord)) {
            mainLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            gridView.smoothScrollToPosition(0);
        } else {
            dateLayout.setVisibility(View.VISIBLE);
        }

        // Offline, no request is sent: a first page shows the no-data view, a later page keeps the
        // grid and offers tap-to-retry, and loading is cleared before returning.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            if (TextUtils.isEmpty(freshRecord)) {
                noDataLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                clickToAddMoreText.setVisibility(View.VISIBLE);

                noMoreText.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);
                clickToAddMoreText.setVisibility(View.VISIBLE);
            }
            loading = false;
            return;
        } else {
            // Page size is fixed at 10, matching the size test in onResponse. The uid comes from
            // the "Member-miei" preference, empty if unset. Example: cursor "" and parentId "7"
            // give ...&count=10&freshRecord=&parentId=7.
            requestUrl = String.format("%s/?method=dreMenuv3&uid=%s&count=10&freshRecord=%s&parentId=%s", DailyNew.baseUrl,
                    PrefsUtil.getString("Member-miei", ""), freshRecord, parentId);
            // The its parameter is added only when the scheme supplied one.
            if(!TextUtils.isEmpty(its)) {
            	requestUrl = requestUrl.concat("&its=").concat(its);
            }
            LogUtil.log("------", " " + requestUrl);
            // The version is appended after logging, so the logged URL lacks it.
            requestUrl = UrlUtil.appendVersion(requestUrl);
        }
        PhotoUploader.addRequest(new GsonRequest<MenuEntity>(requestUrl, MenuEntity.class, new Listener<MenuEntity>() {

            @Override
            public void onResponse(MenuEntity response) {
                loading = false;
                dateLayout.setVisibility(View.GONE);
                clickToAddMoreText.setVisibility(View.GONE);
                if (response != null) {
                    // The old cursor decides whether this response is a first page, so this check
                    // must run before freshRecord is overwritten below.
                    if (TextUtils.isEmpty(freshRecord)) {
                        menuList.clear();
                    }
                    List<MenuDetialEntity> list = response.myMenuList;
                    // The server's cursor becomes the next request's cursor; if it comes back
                    // empty, the next call is treated as a first page again.
                    freshRecord = response.freshRecord;
                    // A null list ends paging; the page is still shown below.
                    if (list == null) {
                        hasNext = false;
                        footAllLayout.setVisibility(View.GONE);
                        noMoreText.setVisibility(View.VISIBLE);
                    } else if (list.size() < 10) {
                        hasNext = false;
                        noMoreText.setVisibility(View.VISIBLE);
                        // 最低下，这时修改
                        gridView.removeFooterView(footerView);

                        // Any ad footer from an earlier short page is removed first so only one ad
                        // footer is attached.
                        if (adContainer != null) {
                            gridView.removeFooterView(adContainer);
                            adLayout.setVisibility(View.GONE);
                        }
                        // 显示广点通广告
                        adView = View.inflate(getApplicationContext(), R.layout.ad_gdt_old, null);
                        adImage = (ImageView) adView.findViewById(R.id.ad_largeImg);
                        adDesc = (TextView) adView.findViewById(R.id.ad_desc);
                        adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                        adTitle = (TextView) adView.findViewById(R.id.ad_title);
                        adDownButton = (TextView) adView.findViewById(R.id.ad_downbt);
                        adRatingBar = (RatingBar) adView.findViewById(R.id.ad_ratingBar);
                        adLayout = (RelativeLayout) adView.findViewById(R.id.ad_layout_ad_all);
                        adCenter = (RelativeLayout) adView.findViewById(R.id.ad_center);
                        adContainer = new RelativeLayout(ShiyiMenuActivity.this);
                        // Keeps the ad's child views from taking focus while they sit inside the
                        // grid's footer.
                        adContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        adContainer.addView(adView);
                        gridView.addFooterView(adContainer);
                        // Asks StartConfigManager for a native ad; a null result means none is
                        // available and the new ad footer is removed again below.
                        GDTNativeAdDataRef gdtData = StartConfigManager.getNativeAd(-1, 1);
                        if (gdtData != null) {
                            adLayout.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams lp = adImage.getLayoutParams();
                            // Image height is 56% of the screen width less 40 * density. Example:
                            // 1080 px wide at density 3 gives (1080 - 120) * 560 / 1000 = 537.6,
                            // then rounded by DensityUtil.roundPx.
                            lp.height = DensityUtil.roundPx((DailyNew.displayMetrics.widthPixels - 40 * DailyNew.density) * 560 / 1000);
                            // Only app ads show the icon, title, rating and action-button block;
                            // other ads hide it and show just the image and description.
                            if (!gdtData.isApp()) {
                                adCenter.setVisibility(View.GONE);
                            } else {
                                adCenter.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(gdtData.getIconUrl(), adIcon, DailyNew.imageOptions);
                                adTitle.setText(gdtData.getTitle() + "");
                                // Rating bar runs from 0 to 10 and shows the ad's app score
                                // directly.
                                adRatingBar.setMax(10);
                                adRatingBar.setProgress(gdtData.getAppScore());

                                // Maps the ad's app status to the button label: 0 download, 1
                                // open, 2 update, 4 the download progress such as "45%", 8
                                // install, 16 download failed and retry, anything else browse.
                                switch (gdtData.getAppStatus()) {
                                case 0:
                                    adDownButton.setText("下载");
                                    break;
                                case 1:
                                    adDownButton.setText("启动");
                                    break;
                                case 2:
                                    adDownButton.setText("更新");
                                    break;
                                case 4:
                                    adDownButton.setText(gdtData.getProgress() + "%");
                                    break;
                                case 8:
                                    adDownButton.setText("安装");
                                    break;
                                case 16:
                                    adDownButton.setText("下载失败，重新下载");
                                    break;
                                default:
                                    adDownButton.setText("浏览");
                                    break;
                                }
                            }
                            ImageLoader.getInstance().displayImage(gdtData.getImgUrl(), adImage, DailyNew.imageOptions);
                            adDesc.setText(gdtData.getDesc() + "");
                            // Reports the impression through the ad object, then logs a
                            // "GDT_AD_Showed" analytics event.
                            gdtData.onExposured(adLayout);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "GDT_AD_Showed");
                            AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "GDT_AD", map);
                            // The ad object is stored as the view's tag so the click listener
                            // reads it back from the clicked view.
                            adLayout.setTag(gdtData);
                            adLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GDTNativeAdDataRef data = (GDTNativeAdDataRef) v.getTag();
                                    AdClickHandler.handleClick(ShiyiMenuActivity.this, data);
                                }
                            });
                        } else if (adContainer != null) {
                            gridView.removeFooterView(adContainer);
                            adLayout.setVisibility(View.GONE);
                        }

                    } else {
                        // A full page means more may follow; the ad footer is shown only after a
                        // final page, so any existing one is removed.
                        hasNext = true;
                        if (adContainer != null) {
                            gridView.removeFooterView(adContainer);
                            adLayout.setVisibility(View.GONE);
                        }
                    }
                    // A null list adds nothing, but the views below are still refreshed.
                    if (list != null) {
                        LogUtil.log("----", list.size() + " hasnext " + hasNext);
                        menuList.addAll(list);
                    }
                }
                // Runs even for a null response so the full-screen loading view is always replaced
                // by the grid.
                adapter.notifyDataSetChanged();
                gridView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed first page shows the no-data retry view; a failed later page keeps the
                // loaded items and shows tap-to-retry, with the cursor unchanged.
                loading = false;
                if (TextUtils.isEmpty(freshRecord)) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    clickToAddMoreText.setVisibility(View.VISIBLE);
                    noMoreText.setVisibility(View.GONE);
                    dateLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                }
            }
        }), this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            LogUtil.log("+++++", view.getLastVisiblePosition() + "-------------------->" + view.getCount());
            // Loads more only when scrolling has stopped with the last position visible, has more
            // pages and no request is running.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (hasNext && !loading) {
                    loadMenus();
                }
            }
        }
    }

    /**
     * Paging is checked only when scrolling stops, so this callback does nothing.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

}
