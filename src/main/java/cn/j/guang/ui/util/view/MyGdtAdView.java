/*
 * Shows one native ad inside a list row, built from an inflated layout. init finds the child views
 * once. bindAd fills them from an ad object, choosing between the app layout (icon, title, rating
 * and action button) and the plain image-and-description layout. It then reports an exposure and
 * attaches the click handler. bindAd can run again on a recycled view, and each call reports a new
 * exposure.
 */
package cn.j.guang.ui.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.zendador.ui.util.AdClickHandler;
import cn.zendador.ui.util.AnalyticsUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.util.HashMap;

/**
 * 列表中的广点通原生广告（话题列表、话题详情楼层）。
 */
public class MyGdtAdView extends FrameLayout {

	private View adContainer;
	private ImageView adLargeImage;
	private TextView adDescText;
	private View adCenterLayout;
	private ImageView adIconImage;
	private TextView adTitleText;
	private RatingBar adRatingBar;
	private TextView adDownloadButton;

	public MyGdtAdView(Context context) {
		super(context);
		init();
	}

	public MyGdtAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.mygdt_adview, this, true);
		adContainer = view.findViewById(R.id.ad_layout_ad_all);
		adLargeImage = (ImageView) view.findViewById(R.id.ad_largeImg);
		adDescText = (TextView) view.findViewById(R.id.ad_desc);
		adCenterLayout = view.findViewById(R.id.adCenter);
		adIconImage = (ImageView) view.findViewById(R.id.ad_icon);
		adTitleText = (TextView) view.findViewById(R.id.ad_title);
		adRatingBar = (RatingBar) view.findViewById(R.id.ad_ratingBar);
		adDownloadButton = (TextView) view.findViewById(R.id.ad_downbt);
	}

	/**
	 * @param ad 要显示的广告
	 * @param page 广告所在页面（1 话题详情，4 话题列表），随曝光事件上报
	 */
	public void bindAd(GDTNativeAdDataRef ad, int page) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 大图高度比例为 560/1000
		adLargeImage.getLayoutParams().height = (int) ((metrics.widthPixels - 40 * metrics.density) * 560 / 1000);

		if (ad.isApp()) {
			adCenterLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(ad.getIconUrl(), adIconImage, DailyNew.adImageOptions);
			adTitleText.setText("" + ad.getTitle());
			// 评分为 0 到 10
			adRatingBar.setMax(10);
			adRatingBar.setProgress(ad.getAppScore());
			// The app status code picks the button label; code 4 shows the download progress as a
			// percent, and any unlisted code falls back to the browse label.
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
		ImageLoader.getInstance().displayImage(ad.getImgUrl(), adLargeImage, DailyNew.adImageOptions);
		adDescText.setText("" + ad.getDesc());

		// 曝光
		ad.onExposured(adContainer);
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("type", "GDT_AD_Showed");
		hash.put("page", "" + page);
		AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "GDT_AD", hash);

		// 点击时取tag中的广告，列表复用时总是当前绑定的那条
		adContainer.setTag(ad);
		// A new listener is set on each bind, but it captures nothing from this bind; it passes
		// the clicked view's own context and tag to the click handler.
		adContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdClickHandler.handleClick(v.getContext(), (GDTNativeAdDataRef) v.getTag());
			}
		});
	}
}
