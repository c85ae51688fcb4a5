/*
 * Shows a paged grid of menu entries loaded over the network, with a footer that either loads more
 * or says there is nothing more, and a native ad footer once the last page arrives. loadMenus
 * drives everything: an empty freshRecord means a first-page load, and the freshRecord returned by
 * each response is sent back to fetch the following page. The loading flag is set at the start of
 * every load and cleared in each outcome, which stops the title button, the no-data view and the
 * scroll listener from starting overlapping requests. Scrolling to the end calls loadMenus again
 * while hasNext is true.
 */
package cn.j.guang.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.StartConfigManager;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.entity.MenuDetialEntity;
import cn.j.guang.entity.MenuEntity;
import cn.j.guang.entity.SchemeInfoEntity;
import cn.j.guang.ui.adapter.MenuGridAdapter;
import cn.zendador.ui.util.AdClickHandler;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.j.guang.ui.util.view.GridViewWithHeaderAndFooter;

import com.android.volley.Response;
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

public class TabShiyiActivity extends BaseTabActivity implements AbsListView.OnScrollListener {
    private RelativeLayout loadingLayout = null;
    private RelativeLayout noDataLayout = null;
    private GridViewWithHeaderAndFooter gridView = null;
    private LinearLayout mainLayout = null;
    private String requestUrl = null;
    private MenuGridAdapter adapter = null;
    private List<MenuDetialEntity> menuList = null;
    private Gson gson = new Gson();
    /**
     * Paging cursor taken from the last response; when it is empty the next load replaces the list
     * from the top instead of appending.
     */
    private String freshRecord = "";
    /**
     * True only after a response returned a full page of 10 items, which lets the scroll listener
     * request more.
     */
    private boolean hasNext = false;
    /**
     * Guards against overlapping requests; it is cleared in the offline branch, the success
     * callback and the error callback.
     */
    private boolean loading = false;
    /**
     * Sent as the parentId query parameter; it stays empty unless the launching scheme intent
     * carries parent_id.
     */
    private String parentId = "";
    private LinearLayout refreshDateLayout = null;
    private RelativeLayout refreshFootLayout = null;
    private TextView noMoreText = null;
    private TextView clickToAddMoreText = null;
    private View adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scheme extra is optional; when present, the parent_id in its URI narrows the menu
        // request.
        SchemeInfoEntity schemeInfo = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
        if (schemeInfo != null) {
            LogUtil.log("scheme ", schemeInfo.requestHost + "--" + schemeInfo.requestUri);
            LogUtil.log("scheme ", "" + schemeInfo.list.toString());
            parentId = getUrlParam(schemeInfo.requestUri, "parent_id");
        }
        setContentView(R.layout.activity_tab_shiyijian);
    }

    @Override
    protected void initData() {
        setTitleText(getString(R.string.tab_shiyi));
        // The title refresh resets the cursor so the load replaces the list, and it is ignored
        // while a request is in flight.
        setTitleRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!loading) {
                    freshRecord = "";
                    loadMenus();
                }
            }
        });
    }

    @Override
    protected void initViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_common_loaing);
        loadingLayout.setVisibility(View.GONE);
        noDataLayout = (RelativeLayout) findViewById(R.id.layout_common_nodata);
        noDataLayout.setVisibility(View.GONE);
        mainLayout = (LinearLayout) findViewById(R.id.layout_activity_setting_mainui);
        mainLayout.setVisibility(View.VISIBLE);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.lv_grid);
        // The footer holds the loading-more row, the no-more text and the tap-to-retry text that
        // loadMenus toggles.
        footerView = View.inflate(getApplicationContext(), R.layout.common_footer_shiyi_menu, null);
        refreshDateLayout = (LinearLayout) footerView.findViewById(R.id.layout_refresh_date);
        refreshFootLayout = (RelativeLayout) footerView.findViewById(R.id.layout_refresh_footall);
        noMoreText = (TextView) footerView.findViewById(R.id.layout_refresh_no_more);
        clickToAddMoreText = (TextView) footerView.findViewById(R.id.layout_refresh_click_to_add_more);
        clickToAddMoreText.setVisibility(View.GONE);
        // Retries the next page after an offline or failed append; freshRecord is left unchanged,
        // so the load appends.
        clickToAddMoreText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadMenus();
            }
        });
        gridView.addFooterView(footerView);
        // The adapter shares this list object, so the later clear and addAll calls followed by
        // notifyDataSetChanged update the grid.
        menuList = new ArrayList<>();
        adapter = new MenuGridAdapter(this, menuList);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(this);
        // The first load runs with an empty freshRecord, so it shows the full-screen loading view.
        loadMenus();
    }

    @Override
    protected void initListeners() {
        // Tapping the empty view retries from the first page, unless a request is already running.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    freshRecord = "";
                    loadMenus();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Starts one page request and needs the views bound in initViews. With an empty freshRecord it
     * hides the grid behind the loading view and scrolls to the top; otherwise it shows the
     * footer's loading row under the existing items.
     */
    public void loadMenus() {
        loading = true;
        refreshFootLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
        clickToAddMoreText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(freshRecord)) {
            mainLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            gridView.smoothScrollToPosition(0);
        } else {
            refreshDateLayout.setVisibility(View.VISIBLE);
        }

        // Offline: a first-page load shows the no-data view, while an append keeps the grid and
        // offers tap-to-retry. In both cases loading is cleared at once because no request is
        // sent.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            if (TextUtils.isEmpty(freshRecord)) {
                noDataLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                clickToAddMoreText.setVisibility(View.VISIBLE);
                noMoreText.setVisibility(View.GONE);
                refreshDateLayout.setVisibility(View.GONE);
            }
            loading = false;
        } else {
            // Requests 10 items per page. For example, a second page sends the freshRecord from
            // the first response together with the member id from preferences and parentId.
            requestUrl = DailyNew.baseUrl + String.format("/?method=dreMenuv3&uid=%s&count=10&freshRecord=%s&parentId=%s", PrefsUtil.getString("Member-miei", ""),
                    freshRecord, parentId);

            requestUrl = UrlUtil.appendVersion(requestUrl);

            // The request is queued through PhotoUploader with this activity passed along; both
            // callbacks run when the response is delivered and update the same views.
            PhotoUploader.addRequest(new GsonRequest<MenuEntity>(requestUrl, MenuEntity.class, new Response.Listener<MenuEntity>() {
                @Override
                public void onResponse(MenuEntity response) {
                    loading = false;
                    refreshDateLayout.setVisibility(View.GONE);
                    clickToAddMoreText.setVisibility(View.GONE);
                    if (response != null) {
                        // Whether to clear is decided from the cursor before it is overwritten
                        // below, so only a first-page response replaces the list.
                        if (TextUtils.isEmpty(freshRecord)) {
                            menuList.clear();
                        }
                        List<MenuDetialEntity> list = response.myMenuList;
                        // The new cursor is stored even when the list is null, so a later load
                        // continues from it.
                        freshRecord = response.freshRecord;
                        if (null == list) {
                            hasNext = false;
                            refreshFootLayout.setVisibility(View.GONE);
                            noMoreText.setVisibility(View.VISIBLE);
                        } else if (list.size() < 10) {
                            hasNext = false;
                            gridView.removeFooterView(footerView);
                            // Any ad footer from an earlier last page is removed first, so the
                            // grid never carries two.
                            if (adContainer != null) {
                                gridView.removeFooterView(adContainer);
                                adLayout.setVisibility(View.GONE);
                            }
                            //  添加广点通广告
                            adView = View.inflate(getApplicationContext(), R.layout.ad_gdt_old, null);
                            adImage = (ImageView) adView.findViewById(R.id.ad_largeImg);
                            adDesc = (TextView) adView.findViewById(R.id.ad_desc);
                            adDownloadBtn = (TextView) adView.findViewById(R.id.ad_downbt);
                            adIcon = (ImageView) adView.findViewById(R.id.ad_icon);
                            adTitle = (TextView) adView.findViewById(R.id.ad_title);
                            adRatingBar = (RatingBar) adView.findViewById(R.id.ad_ratingBar);
                            adLayout = (RelativeLayout) adView.findViewById(R.id.ad_layout_ad_all);
                            adCenter = (RelativeLayout) adView.findViewById(R.id.ad_center);
                            adContainer = new RelativeLayout(TabShiyiActivity.this);
                            // Blocking descendant focus keeps the ad's views from taking focus
                            // inside the grid footer.
                            adContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            adContainer.addView(adView);

                            gridView.addFooterView(adContainer);
                            // When this returns null, the else branch below takes the freshly
                            // added container off the grid again.
                            GDTNativeAdDataRef nativeAdDataRef = StartConfigManager.getNativeAd(-1, 1);

                            LogUtil.log("", "" + (nativeAdDataRef == null));

                            if (nativeAdDataRef != null) {
                                adLayout.setVisibility(View.VISIBLE);
                                // The image height is 56% of the width left after 40dp of margins;
                                // on a 1080px screen at density 3 that is (1080 - 120) * 560 /
                                // 1000 = 537.6 before DensityUtil.round.
                                adImage.getLayoutParams().height = DensityUtil.round((DailyNew.displayMetrics.widthPixels - 40 * DailyNew.density) * 560 / 1000);
                                // The icon, title, rating and download row are shown only for app
                                // ads.
                                if (!nativeAdDataRef.isApp()) {
                                    adCenter.setVisibility(View.GONE);
                                } else {
                                    adCenter.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage(nativeAdDataRef.getIconUrl(), adIcon, DailyNew.imageOptions);
                                    adTitle.setText(nativeAdDataRef.getTitle() + "");
                                    // With a maximum of 10, the app score maps directly onto the
                                    // bar's progress.
                                    adRatingBar.setMax(10);
                                    adRatingBar.setProgress(nativeAdDataRef.getAppScore());
                                    switch (nativeAdDataRef.getAppStatus()) {
                                        case 0:
                                            adDownloadBtn.setText("");
                                            break;
                                        case 1:
                                            adDownloadBtn.setText("");
                                            break;
                                        case 2:
                                            adDownloadBtn.setText("");
                                            break;
                                        case 4:
                                            // Case 4 shows getProgress as a percentage, and case
                                            // 16 shows a download-failed label; the other cases
                                            // set fixed labels.
                                            adDownloadBtn.setText(nativeAdDataRef.getProgress() + "%");
                                            break;
                                        case 8:
                                            adDownloadBtn.setText("");
                                            break;
                                        case 16:
                                            adDownloadBtn.setText("下载失败，重新下载");
                                            break;
                                        default:
                                            adDownloadBtn.setText("");
                                            break;
                                    }


                                }

                                ImageLoader.getInstance().displayImage(nativeAdDataRef.getImgUrl(), adImage, DailyNew.imageOptions);
                                adDesc.setText(nativeAdDataRef.getDesc() + "");
                                // Reports the exposure and logs an event as soon as the ad is
                                // bound, before any click.
                                nativeAdDataRef.onExposured(adLayout);
                                HashMap<String, String> posMap = new HashMap<>();
                                posMap.put("type", "");
                                AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "", posMap);
                                // The ad object rides on the view's tag, so the click listener
                                // hands the one bound here to AdClickHandler.
                                adLayout.setTag(nativeAdDataRef);
                                adLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        GDTNativeAdDataRef nativeAdDataRef = (GDTNativeAdDataRef) v.getTag();
                                        AdClickHandler.handleClick(TabShiyiActivity.this, nativeAdDataRef);

                                    }
                                });
                            } else {
                                if (adContainer != null) {
                                    gridView.removeFooterView(adContainer);
                                    adLayout.setVisibility(View.GONE);
                                }


                            }

                            noMoreText.setVisibility(View.VISIBLE);
                        } else {
                            // A full page means more may follow, so any ad footer left from an
                            // earlier short page is taken away.
                            hasNext = true;
                            if (adContainer != null) {
                                gridView.removeFooterView(adContainer);
                                adLayout.setVisibility(View.GONE);
                            }
                        }

                        // Items are appended either to the just-cleared list (first page) or to
                        // the existing items (later pages).
                        if (list != null) {
                            LogUtil.log("----", list.size() + " hasnext " + hasNext);
                            menuList.addAll(list);
                        }
                    }

                    // This also runs for a null response, which leaves the list unchanged but
                    // reveals the grid.
                    adapter.notifyDataSetChanged();
                    gridView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    // A failed first page shows the no-data view for retry; a failed append keeps
                    // the items and shows tap-to-retry.
                    if (TextUtils.isEmpty(freshRecord)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    } else {
                        clickToAddMoreText.setVisibility(View.VISIBLE);
                        noMoreText.setVisibility(View.GONE);
                        refreshDateLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        loadingLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                    }


                }
            }), TabShiyiActivity.this);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page is requested only when scrolling stops with the last position visible, the
        // previous page was full and no request is running.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (hasNext && !loading) {
                    loadMenus();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * The ad views are rebound on each short page; a non-null adContainer is how the code tells
     * that an ad footer may be attached.
     */
    RelativeLayout adContainer;
    private TextView adDownloadBtn;
    private ImageView adIcon;
    private ImageView adImage;
    private RelativeLayout adLayout;
    private RelativeLayout adCenter;
    private TextView adTitle;
    private TextView adDesc;
    private ProgressBar adRatingBar;
    private View footerView;
}
