package cn.jalranix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.jalranix.sdk.activity.FeedBackActivity;
import cn.jalranix.sdk.activity.TaobaoH5Activity;
import cn.jalranix.sdk.activity.TrackListActivity;
import cn.jalranix.sdk.activity.TtgMainActivity;
import cn.jalranix.sdk.activity.TtgMineActivity;
import cn.jalranix.sdk.android.TtgConfig;
import cn.jalranix.sdk.fragment.TtgMainFragment;
import cn.jalranix.sdk.view.IUpdateViewManager;

import java.net.URLDecoder;

/**
 * 打开 SDK 内各页面的跳转方法
 */
public class NavigationHelper {

	public static void openItemDetails(Activity activity, String itemId, String taobaoId, Integer specialId, int appCat,
									   int gCat, int gSubCat, String from) {
		openTaobaoH5Plain(activity, taobaoId, 5);
		TrackingUtil.trackEvent(activity, "ITEM", taobaoId, itemId, specialId, appCat, gCat, gSubCat, from);
		TrackingUtil.reportMyPath(activity, itemId);

		IUpdateViewManager.getInstance().notifyIUpdateView("commoditydDetails", true);
	}

	public static void openMine(final Context context) {
		Intent intent = new Intent(context, TtgMineActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

	/**
	 * 打开商品列表页面
	 * 
	 * @param context
	 * @param activityId
	 * @param cateId
	 * @param title
	 */
	public static void openTrackListById(Context context, int activityId, int cateId, String title) {
		openTrackList(context, null, activityId, cateId, title);
	}
	
	/**
	 * Takes the link from the "ttgUrl" extra and passes the same intent on for reuse; a null
	 * intent does nothing.
	 */
	public static void openFromIntent(Context context, Intent intent,int sPid) {
		if (intent != null) {
			String url = intent.getStringExtra("ttgUrl");
			Log.d("OPEN-TTG", "openTtgMain: " + url);
			openUrl(context, intent, url,sPid);
		}
	}

	/**
	 * Logs an SP event first; the productId, title and cateid extras carry the activity id, title
	 * and category.
	 */
	public static void openTrackList(final Context context, Intent intent, int activityId, int cateId, String title) {
		TrackingUtil.trackEvent(context, "SP", activityId);
		if (intent == null)
			intent = new Intent(context, TrackListActivity.class);
		else
			intent.setClass(context, TrackListActivity.class);
		intent.putExtra("productId", activityId);
		intent.putExtra("title", title);
		intent.putExtra("cateid", cateId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

	public static void openUrl(final Context context, Intent intent, String url,int sPid) {

		if (!CommonUtils.isEmpty(url)) {
			String decodeUrl = null;
			decodeUrl = URLDecoder.decode(url);
			// Stored before dispatch, so even a link that matches no branch below changes
			// TtgConfig.sPid.
			TtgConfig.sPid =sPid;
			// Tests use contains in this order and the first match wins; a link matching none
			// opens nothing.
			if (decodeUrl.contains("ttg://tburl")) {
				Uri uri = Uri.parse(decodeUrl);
				String nextUrl = uri.getQueryParameter("url");
				if (intent != null)
					openTaobaoH5Titled(context, intent, nextUrl, 7, String.valueOf(sPid));
				else
					openTaobaoH5WithTitle(context, nextUrl, 7, String.valueOf(sPid));
			} else if (decodeUrl.contains("ttg://item")) {
				Uri uri = Uri.parse(decodeUrl);
				String nextUrl = uri.getQueryParameter("id");
				if (intent != null) {
					openTaobaoH5Titled(context, intent, nextUrl, 5, String.valueOf(sPid));
				} else {
					openTaobaoH5WithTitle(context, nextUrl, 5, String.valueOf(sPid));
				}
			} else if (decodeUrl.contains("ttg://home") || decodeUrl.contains("ttg://cate")) {
				int spId = 0;
				int catsId = 1;
				if (decodeUrl.contains("ttg://cate")) {
					Integer id = CommonUtils.getIntParam(decodeUrl, "id");
					catsId = (id != null) ? id : 1;
				} else {
					Integer id = CommonUtils.getIntParam(decodeUrl, "spId");
					spId = (id != null) ? id : 0;
				}
				TtgMainActivity.setShowBackIcon(true);

				if (intent != null) {
					intent.setClass(context, TtgMainActivity.class);
				} else {
					intent = new Intent(context, TtgMainActivity.class);
				}

				intent.putExtra("spId", spId);
				intent.putExtra("catsid", catsId);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				context.startActivity(intent);

			} else if (decodeUrl.contains("ttg://special")) {
				// A missing id gives activity 0 and category is always 0 here; the title comes
				// straight from the query and may be null.
				Integer id = CommonUtils.getIntParam(decodeUrl, "id");            //活动id
				int activityId = (id != null) ? id : 0;
				
				String activityTitle = Uri.parse(decodeUrl).getQueryParameter("title");

				if (intent != null) {
					openTrackList(context, intent, activityId, 0, activityTitle);
				} else {
					openTrackListById(context, activityId, 0, activityTitle);
				}
			}
		}
	}
    
	public static void openTaobaoH5Titled(Context context, Intent intent, String url, int type, String title) {
		TrackingUtil.trackEvent(context, "TTG", true, title);
		openTaobaoH5(context, intent, url, type);
	}

	public static void openUrlDefault(final Context context, String url,int sPid) {
		openUrl(context, null, url,sPid);
	}

	public static void openTaobaoH5WithTitle(final Context context, String url, int type, String title) {
		TrackingUtil.trackEvent(context, "TTG", true, title);
		openTaobaoH5(context, null, url, type);
	}
    
	public static void openTaobaoH5Tracked(final Context context, String url, int type, int activityId) {
		TrackingUtil.trackEvent(context, "SP", activityId);
		openTaobaoH5(context, null, url, type);
	}

	public static void openFeedback(final Context context) {
		final Intent intent = new Intent(context, FeedBackActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Shared launcher: params holds the URL or item id and taobaoType its kind, 5 for items and 7
	 * for URLs in this class.
	 */
	public static void openTaobaoH5(final Context context, Intent intent, String url, int type) {
		if (intent == null) {
			intent = new Intent(context, TaobaoH5Activity.class);
		} else {
			intent.setClass(context, TaobaoH5Activity.class);
		}
		intent.putExtra("params", url);
		intent.putExtra("taobaoType", type);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}
    
	/**
	 * Unlike openUrl, this starts no activity: for a home or cate link it logs a TTG event, stores
	 * the pid, hands catsId and spId to TtgMainFragment.setParams and sends "skipJX" with the raw
	 * link to update views. Other links and empty ones are ignored, and the link is not
	 * URL-decoded.
	 */
	public static void openHomeOrCate(final Context context, String attr,int sPid) {
		if (!CommonUtils.isEmpty(attr) && (attr.contains("ttg://home") || attr.contains("ttg://cate"))) {
			TrackingUtil.trackEvent(context, "TTG", true, String.valueOf(sPid));

			int spId = 0;
			int catsId = 1;
			TtgConfig.sPid = sPid;
			if (attr.contains("ttg://cate")) {
				Integer id = CommonUtils.getIntParam(attr, "id");
				catsId = (id != null) ? id : 1;
			} else {
				Integer id = CommonUtils.getIntParam(attr, "spId");
				spId = (id != null) ? id : 0;
			}

            TtgMainFragment.setParams(catsId, spId);

            IUpdateViewManager.getInstance().notifyIUpdateView("skipJX", attr);
        }

    }
	
	public static void openTaobaoH5Plain(final Context context, String url, int type) {
		openTaobaoH5(context, null, url, type);
	}
}
