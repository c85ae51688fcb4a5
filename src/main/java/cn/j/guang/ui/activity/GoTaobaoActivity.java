/*
 * Acts as a loading screen while an item's detail is fetched. It starts a looping animation, reads
 * the item id, session data and action source from the launching intent, and requests a
 * DetailEntity from DailyNew.apiHost. handleDetail then closes the screen and either opens the
 * item through TtgInterface when DailyNew.useTtgSdk is set, reporting the action through
 * StatsReporter, or starts BuyActivity. No network, a request error, a null detail or an empty
 * itemId each end in showErrorAndFinish, which closes the screen and shows a toast. The animation
 * is stopped when the detail arrives and again in onDestroy.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.StatsReporter;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.detail.DetailEntity;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;
import cn.zendador.ui.util.PointHolder;
import cn.zendador.ui.util.ToastUtil;
import cn.jalranix.sdk.android.TtgInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;

public class GoTaobaoActivity extends BaseActivity {

    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;

    @Override
    protected void initData() {
        setTitleText(getString(R.string.app_name));
        setTitleLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        loadingImage = (ImageView) findViewById(R.id.gotaobao_img_loading);
        loadingImage.setImageResource(R.drawable.gotaobao_loading);
        // The cast needs gotaobao_loading to be an animation-list drawable; the animation keeps
        // running until stopLoadingAnimation is called.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gotaobao);

        // The request starts as soon as the screen is created; nothing else on the screen triggers
        // it.
        handleIntent();
    }

    private void handleIntent() {
        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        String itemId = intent.getStringExtra("detail-intent");
        String sessionData = intent.getStringExtra("detail-intent-session");
        // A missing session is replaced with "" because formatting null with %s would put the text
        // "null" into the query.
        if (sessionData == null) {
            sessionData = "";
        }
        String actionFrom = intent.getStringExtra("detail-action-from");

        loadDetail(itemId, sessionData, actionFrom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoadingAnimation();
    }

    private void stopLoadingAnimation() {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    private void loadDetail(String itemId, String sessionData, String actionFrom) {
        // A null or empty source falls back to ActionFrom.Unknown.
        if (TextUtils.isEmpty(actionFrom)) {
            actionFrom = ActionFrom.Unknown.toString();
        }
        // The uid and coordinates come from stored preferences and default to empty strings; a
        // missing itemId is formatted as "null".
        String url = String.format("%s/?method=detailv2&uid=%s&imgSize=mid2&longitude=%s&latitude=%s&" +
                "actionFrom=%s&itemId=%s&sessionData=%s",
                DailyNew.apiHost, PrefsUtil.get("Member-miei", ""), PrefsUtil.get("Location_Longitude", ""),
                PrefsUtil.get("Location_Latitude", ""), actionFrom, itemId, sessionData);
        url = UrlUtil.appendVersion(url);

        // Checked after the URL is built, so being offline sends no request and only shows the
        // network error.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showErrorAndFinish(getString(R.string.netlinkerror));
            return;
        }

        GsonRequest<DetailEntity> detailRequest = new GsonRequest<DetailEntity>(url, DetailEntity.class, new Response.Listener<DetailEntity>() {

            @Override
            public void onResponse(DetailEntity response) {
                onDetailLoaded(response);
            }

            public void onDetailLoaded(DetailEntity detail) {
                handleDetail(detail);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("tag", error.getMessage());
                showErrorAndFinish(getString(R.string.netlinkerror));
            }
        });
        PhotoUploader.addRequest(detailRequest, this);

    }

    private void handleDetail(DetailEntity detail) {
        // Calling finish before branching closes this screen in every outcome, including the
        // success paths that then start another screen.
        stopLoadingAnimation();
        finish();

        if (detail == null) {
            showErrorAndFinish("未知错误，请重试");
            return;
        }

        if (TextUtils.isEmpty(detail.itemId)) {
            showErrorAndFinish("该宝贝已下架！");
            return;
        }

        if (DailyNew.useTtgSdk) {
            openTmallItem(detail.numId);
            StatsReporter.reportItemAction(this, detail.bidUrl, detail.itemId, ActionFrom.Stream);
        } else {
            openBuyPage(detail.buyUrl, detail.openType, detail.bidUrl, detail.sessionData, detail.itemId);
        }

    }

    private void showErrorAndFinish(String msg) {
        // The toast still uses this activity as its context after finish has been called.
        finish();
        ToastUtil.showToast(this, msg);
    }

    private void openTmallItem(String numId) {
        // An empty numId opens nothing, but the caller still reports the item action.
        if (!TextUtils.isEmpty(numId)) {
            // Jalranix app id goes here
            TtgInterface.openTsqItem(this, numId, 0);
            PointHolder.set(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void openBuyPage(String url, String type, String actionUrl, String sessionData, String itemId) {
        Intent intent = new Intent(getApplicationContext(), BuyActivity.class);
        intent.putExtra("buy-url", url);
        // The open type, bid URL and item id are added only when both type and actionUrl are
        // non-empty; otherwise BuyActivity receives only "buy-url".
        if (!(TextUtils.isEmpty(type) || TextUtils.isEmpty(actionUrl))) {
            intent.putExtra("buy-openType", type);
            intent.putExtra("buy-bidUrl", actionUrl);
            intent.putExtra("itemId", itemId);
        }
        startActivity(intent);
    }
}
