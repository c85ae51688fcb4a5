/*
 * Receives a URI-launched intent, forwards it to the screen matching the parsed request host, then
 * finishes itself. getSchemeInfo turns the scheme and data string into a SchemeInfoEntity, and its
 * requestHost picks the target activity. Hosts that match none of the branches fall through to
 * TimelineListActivity.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.j.guang.DailyNew;
import cn.j.guang.entity.SchemeInfoEntity;

public class SchemeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String scheme = this.getIntent().getScheme();
		String schemeUrl = this.getIntent().getDataString();
		// Both the scheme and the full data string must be present. Otherwise the activity closes
		// without launching anything.
		if (!TextUtils.isEmpty(scheme)
				&& !TextUtils.isEmpty(schemeUrl)) {
			SchemeInfoEntity schemeInfoEntity = getSchemeInfo(scheme,
					schemeUrl);
			Intent intent = new Intent();
			// Hosts are checked in order with exact, case-sensitive equals. For example, message
			// and forum open the same activity, and message also adds ismsg=true.
			if (schemeInfoEntity.requestHost.equals("detail_product")) {
				intent.setClass(this.getApplicationContext(),
						DetailActivity.class);
			} else if (schemeInfoEntity.requestHost.equals("detail_mix")) {
				intent.setClass(this.getApplicationContext(),
						WebViewActivity.class);
			} else if (schemeInfoEntity.requestHost.equals("dressing_list")) {
				intent.setClass(this.getApplicationContext(),
						LockListActivity.class);
			} else if (schemeInfoEntity.requestHost.equals("dressing_menu")) {
				intent.setClass(this.getApplicationContext(),
						ShiyiMenuActivity.class);
			} else if (schemeInfoEntity.requestHost.equals("list_post")) {
				intent.setClass(this.getApplicationContext(),
						CircleListActivity.class);
			} else if (schemeInfoEntity.requestHost.equals("detail_post")) {
				intent.setClass(this.getApplicationContext(),
						GroupDetailActivity.class);
			} else if (schemeInfoEntity.requestHost.equals("message")) {
				intent.setClass(this.getApplicationContext(),
						TabCircleSchemeActivity.class);
				intent.putExtra("ismsg", true);
			} else if (schemeInfoEntity.requestHost.equals("forum")) {
				intent.setClass(this.getApplicationContext(),
						TabCircleSchemeActivity.class);
			} else if (schemeInfoEntity.requestHost.equals("stream")) {
				intent.setClass(this.getApplicationContext(), TabDailyNewActivity.class);
			}else if (schemeInfoEntity.requestHost.equals("sdk_ttg")) {
				// sdk_ttg launches no screen. It broadcasts the tabsearch action with the URI's
				// type parameter, calls clearAllActivities and finishes, returning before the
				// extras below are added.
				intent.setAction("cn.j.guang.tabsearch");
				intent.putExtra("type",	getUrlParam(schemeInfoEntity.requestUri, "type"));
				DailyNew.appContext.sendBroadcast(intent);
				clearAllActivities();
				finish();
				return;
				
			} else {
				// 时间流
				intent.setClass(this.getApplicationContext(),
						TimelineListActivity.class);
			}
			// Every launched screen receives the parsed entity, the caller's
			// scheme-activity-main-url extra and this activity's requestFrom value.
			intent.putExtra("scheme-intent", schemeInfoEntity);
			intent.putExtra("scheme-activity-main-url", this
					.getIntent().getStringExtra("scheme-activity-main-url"));
			intent.putExtra("request_from", this.requestFrom);
			this.startActivity(intent);
			finish();
		}else{
			finish();
		}

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {

	}
}
