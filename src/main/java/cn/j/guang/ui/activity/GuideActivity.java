/*
 * Builds a swipeable welcome sequence from inflated page layouts and adds a promotional install
 * page only when a given package is absent and Wi-Fi is connected. Indicator dots follow the
 * selected page. Selecting the third page loads stored partner JSON once to fill the promotional
 * page. The last page's button may queue a download, record the install mode and download id in
 * preferences, log an analytics event and open the main tab screen.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.zendador.download.DownloadHelper;
import cn.j.guang.entity.PartnerConfigEntity;
import cn.zendador.ui.util.DeviceUtil;
import cn.zendador.ui.util.AnalyticsUtil;

import com.google.gson.Gson;
import com.library.util.ScreenUtil;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 简介：欢迎页和营销页
 */
public class GuideActivity extends BaseActivity {

	/**
	 * Adapter position shown first; index 0 is also the dot drawn as selected when the dots are
	 * built.
	 */
	private final int startPage = 0;

	/**
	 * List order fixes the pager positions: three fixed pages, the optional promotional page at
	 * index 3, then the final page.
	 */
	List<View> pageViews = new ArrayList<View>();

	/**
	 * Ensures the partner config is applied at most once, even if the user swipes back to the
	 * third page again.
	 */
	private boolean partnerLoaded = false;
	private CheckBox installCheckBox;
	private TextView topTitleView;
	private TextView topDescView;
	private TextView bottomTitleView;
	private TextView bottomDescView;
	/**
	 * Default download link and name; the partner config may replace both before the final button
	 * reads them.
	 */
	private String apkUrl = "https://download.example/apk/CleanMaster-2010002452.apk";
	private String appName = "猎豹清理大师";
	private String downloadStatus = "Download";
	/**
	 * Reused for every analytics event, so it only ever holds the latest downloadStatus.
	 */
	HashMap<String, String> statusMap = new HashMap<String, String>();

	/**
	 * These hooks stay empty because all setup happens directly in onCreate.
	 */
	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);

		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		LinearLayout curpoint = (LinearLayout) findViewById(R.id.curpoint);
		LayoutInflater inflater = LayoutInflater.from(this);
		View pageOneView = inflater.inflate(R.layout.pageone, null);
		View pageTwoView = inflater.inflate(R.layout.pagetwo, null);
		View pageThreeView = inflater.inflate(R.layout.pagethree, null);
		final View pageFourView = inflater.inflate(R.layout.pagefour, null);
		// 营销页
		topTitleView = (TextView) pageFourView.findViewById(R.id.admerit);
		bottomDescView = (TextView) pageFourView.findViewById(R.id.addsc);
		bottomTitleView = (TextView) pageFourView.findViewById(R.id.adrank);
		topDescView = (TextView) pageFourView.findViewById(R.id.adname);
		installCheckBox = (CheckBox) pageFourView.findViewById(R.id.installad);
		installCheckBox.setChecked(true);
		// Screens 480 wide or narrower get 30 of left padding on the checkbox; wider screens get
		// 15.
		if (ScreenUtil.getScreenWidth() <= 480.0f) {
			installCheckBox.setPadding(30, 0, 0, 0);
		} else {
			installCheckBox.setPadding(15, 0, 0, 0);
		}
		View pageFiveView = inflater.inflate(R.layout.pagefive, null);
		ImageView gotoBtn = (ImageView) pageFiveView.findViewById(R.id.gotoapp);
		gotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only counts as an offer when the promotional page was actually placed in the
				// pager.
				if (pageViews.contains(pageFourView)) {
					if (installCheckBox.isChecked()) {
						// The file title and name use appName, which may already come from the
						// config's topDesc.
						long id = DownloadHelper.getInstance(GuideActivity.this).setShowRunningNotification(true).setVisibleInDownloads(true)
								.setTitle(appName + ".apk").setDownloadLocation("", appName + ".apk").enqueueDownload(apkUrl);
						int installType = PrefsUtil.get("adinstallType", 0);
						// A negative stored mode is reset to 0 before subtracting 2, so -1 becomes
						// -2 while a configured 3 becomes 1.
						if (installType < 0) {
							PrefsUtil.put("adinstallType", 0);
						}
						// Reads the preference again so the reset above is taken into account.
						PrefsUtil.put("adinstallType", PrefsUtil.get("adinstallType", 0) - 2);
						PrefsUtil.put("addownid", id);
						downloadStatus = "Download";
					} else {
						downloadStatus = "notSelected";
						PrefsUtil.put("adinstallType", -1);
					}
				} else {
					PrefsUtil.put("adinstallType", -1);
				}
				// If the promotional page was skipped, this keeps the reason chosen in onCreate,
				// such as "notWifi" or "Installed".
				statusMap.put("downloadStatus", downloadStatus);
				AnalyticsUtil.trackEventWithHash(GuideActivity.this, "AD_DownloadStatus", statusMap);
				Intent intent = new Intent(GuideActivity.this, MainTabActivity.class);
				startActivity(intent);
				finish();
			}
		});
		pageViews.add(pageOneView);
		pageViews.add(pageTwoView);
		pageViews.add(pageThreeView);
		boolean isInstall = DeviceUtil.isPackageInstalled(this, "com.sohu.inputmethod.sogou");
		boolean isWifi = NetworkUtil.isWifiConnected(this);
		// The promotional page needs both conditions; otherwise the install mode is stored as -1,
		// meaning no offer.
		if (!isInstall && isWifi) {
			pageViews.add(pageFourView);
		} else {
			if (!isWifi) {
				downloadStatus = "notWifi";
			}
			if (isInstall) {
				// Checked last, so "Installed" wins when the device is also off Wi-Fi.
				downloadStatus = "Installed";
			}
			PrefsUtil.put("adinstallType", -1);
		}
		pageViews.add(pageFiveView);

		// 初始化底部小点
		pointViews = new ArrayList<ImageView>();
		ImageView pointImage;
		for (int i = 0; i < pageViews.size(); i++) {
			pointImage = new ImageView(this);
			LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pointParams.setMargins(5, 5, 5, 5);
			pointImage.setLayoutParams(pointParams);
			if (i == 0) {
				pointImage.setImageDrawable(getResources().getDrawable(R.drawable.selectpoint));
			} else {
				pointImage.setImageDrawable(getResources().getDrawable(R.drawable.unselectpoint));
			}
			curpoint.addView(pointImage);
			pointViews.add(pointImage);
		}
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Exactly one dot shows the selected drawable, the one matching the pager
				// position.
				for (int i = 0; i < pointViews.size(); i++) {
					if (i == position) {
						pointViews.get(i).setImageDrawable(getResources().getDrawable(R.drawable.selectpoint));
					} else {
						pointViews.get(i).setImageDrawable(getResources().getDrawable(R.drawable.unselectpoint));
					}
				}
				// 选中第三页时，从sp中取出广告配置信息更新营销页UI
				if (position == 2) {
					if (!partnerLoaded && pageViews.contains(pageFourView)) {
						partnerLoaded = true;
						String configString = PrefsUtil.get("partnerConfig", "");
						if (!TextUtils.isEmpty(configString)) {
							Gson gson = new Gson();
							PartnerConfigEntity partnerConfigEntity = gson.fromJson(configString, PartnerConfigEntity.class);
							if (partnerConfigEntity != null) {
								topTitleView.setText(partnerConfigEntity.topTitle);
								if (!TextUtils.isEmpty(partnerConfigEntity.topDesc)) {
									topDescView.setText(partnerConfigEntity.topDesc);
									appName = partnerConfigEntity.topDesc;
								}
								bottomTitleView.setText(partnerConfigEntity.BottomTitle);
								bottomDescView.setText(partnerConfigEntity.BottomDesc);
								// The checkbox stays checked only when pcInstallDef equals 1; any
								// other value clears it.
								installCheckBox.setChecked(partnerConfigEntity.pcInstallDef == 1);
								if (!TextUtils.isEmpty(partnerConfigEntity.pcInstallDesc)) {
									installCheckBox.setText(partnerConfigEntity.pcInstallDesc);
								}
								if (!TextUtils.isEmpty(partnerConfigEntity.pcLink)) {
									apkUrl = partnerConfigEntity.pcLink;
								}
								// Overwrites the -1/0 default with the configured mode, which the
								// final button later adjusts.
								PrefsUtil.put("adinstallType", partnerConfigEntity.pcInstallType);
							}
						}
						// The stored config is cleared even when it was empty or parsed to null,
						// so it is used at most once.
						PrefsUtil.put("partnerConfig", "");
					}
				}
			}
		});
		viewpager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is its own key, so identity comparison is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Views are only detached, never rebuilt, so instantiateItem can reattach the same
				// instance later.
				container.removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}
		});
		viewpager.setCurrentItem(startPage);
	}

	/**
	 * Assigned in onCreate; onPageSelected depends on it having one dot per page.
	 */
	private List<ImageView> pointViews;

	@Override
	protected void onStart() {
		super.onStart();
		// Every start of this screen writes 1 and the running flag; no earlier value is read.
		PrefsUtil.put("app_start_times", 1);
		PrefsUtil.put("app_running", true);
	}

}
