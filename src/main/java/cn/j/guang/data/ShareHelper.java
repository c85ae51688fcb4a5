/*
 * Routes a share to one of five platforms. Code 5 opens a Weibo editor screen when a valid token
 * exists and otherwise goes to WeiboShareHelper for authorization; codes 1 to 4 go through the
 * Umeng social service in postShare. Each entry point (general content, try-on photo, face-swap
 * photo) picks the text and image. postShare then registers the platform handler, sets the shared
 * content and media, and posts. The outcome lands in the static shareStatus. On success, a
 * callback can report statistics and, for unlock shares, call the unlockDressingItem endpoint,
 * whose result is broadcast as cn.j.guang.unlock.
 */
package cn.j.guang.data;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.MenuDetialEntity;
import cn.j.guang.entity.ShareInfoEntity;
import cn.j.guang.entity.ShiyiListEntity;
import cn.j.guang.entity.TakephotoEntity;
import cn.j.guang.net.GsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.ui.activity.WeiboShareActivity;
import cn.j.guang.weibo.WeiboShareHelper;
import cn.j.guang.weibo.WeiboTokenStore;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.LogUtil;
import cn.zendador.ui.util.UrlUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.util.PrefsUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;

/**
 * 分享：shareFrom 1 微信好友，2 微信朋友圈，3 QQ，4 QQ空间，5 新浪微博
 */
public class ShareHelper {

	/**
	 * 最近一次分享的结果：1 成功，-1 失败，0 没有待处理的结果（由读取方清零）
	 */
	public static int shareStatus = 0;

	/** 解锁试衣的分享来源（LockListActivity） */
	private static final int SOURCE_UNLOCK = 2;

	/**
	 * One service instance serves every share; postShare overwrites its content and media before
	 * each post.
	 */
	private static UMSocialService umService = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * 分享一条内容
	 *
	 * @param fromMenu 作为分享统计的 isSend（带 mid）
	 * @param source   2 为解锁试衣的分享，分享成功后解锁
	 */
	public static void share(final Activity activity, final ShareInfoEntity shareInfo, final int shareFrom,
			final boolean showResult, final int shareMode, final boolean fromMenu, final int source) {
		// A null shareInfo does nothing and leaves shareStatus unchanged.
		if (shareInfo == null) {
			return;
		}
		if (shareFrom == 5) {
			// 微博：已授权时进入微博编辑页，否则先授权，授权成功后回到这里
			if (WeiboTokenStore.loadToken(activity).isSessionValid()) {
				openWeiboShare(activity, shareInfo);
				// On the authorized Weibo path, statistics are reported when the editor is opened,
				// before anything is posted.
				StatsReporter.reportShare(shareInfo, fromMenu, shareFrom);
			} else {
				WeiboShareHelper.shareInfo(activity, shareInfo, shareFrom, showResult, shareMode, fromMenu, source);
			}
			return;
		}
		// otherCopywriter is used when present; otherwise shareDesc is used, even if it is empty.
		String content = TextUtils.isEmpty(shareInfo.otherCopywriter) ? shareInfo.shareDesc : shareInfo.otherCopywriter;
		UMImage image = null;
		if (!TextUtils.isEmpty(shareInfo.shareImage)) {
			// Values starting with http are loaded as remote images, and anything else is treated
			// as a local file path; an empty shareImage posts with no image.
			if (shareInfo.shareImage.startsWith("http")) {
				image = new UMImage(activity, shareInfo.shareImage);
			} else {
				image = new UMImage(activity, new File(shareInfo.shareImage));
			}
		}
		postShare(activity, shareFrom, shareInfo.shareTitle, content, shareInfo.shareUrl, image, showResult,
				new Runnable() {
					@Override
					public void run() {
						StatsReporter.reportShare(shareInfo, fromMenu, shareFrom);
						// Unlocks only for source 2, and not when the preference
						// unlock_nomatter_sharesucc is 1.
						if (source == SOURCE_UNLOCK && PrefsUtil.get("unlock_nomatter_sharesucc", 0) != 1) {
							unlockDressingItem();
						}
					}
				});
	}

	/**
	 * 分享试衣合成图
	 */
	public static void shareTakephoto(Activity activity, int shareTp, File tempImage, TakephotoEntity tp) {
		if (shareTp == 5) {
			if (WeiboTokenStore.loadToken(activity).isSessionValid()) {
				ShareInfoEntity shareInfo = new ShareInfoEntity();
				shareInfo.shareTitle = tp.imgShareTitle;
				shareInfo.shareDesc = tp.imgShareDefaultText;
				shareInfo.weiboCopywriter = tp.weiboCopywriter;
				// shareImage holds a local file path here, not the http URL that share may
				// receive.
				shareInfo.shareImage = tempImage.getAbsolutePath();
				openWeiboShare(activity, shareInfo);
			} else {
				WeiboShareHelper.shareTakePhoto(activity, shareTp, tempImage, tp);
			}
			return;
		}
		String content = TextUtils.isEmpty(tp.otherCopywriter) ? tp.imgShareDefaultText : tp.otherCopywriter;
		// No target URL, result toast or success callback, so only shareStatus records the
		// outcome.
		postShare(activity, shareTp, tp.imgShareTitle, content, null, new UMImage(activity, tempImage), false, null);
	}

	/**
	 * 分享换脸合成图
	 */
	public static void shareMenuDetail(Activity activity, int shareMd, File tempImage, MenuDetialEntity md) {
		if (shareMd == 5) {
			if (WeiboTokenStore.loadToken(activity).isSessionValid()) {
				ShareInfoEntity shareInfo = new ShareInfoEntity();
				shareInfo.shareTitle = md.imgShareTitle;
				shareInfo.shareDesc = md.imgShareDefaultText;
				shareInfo.shareImage = tempImage.getAbsolutePath();
				openWeiboShare(activity, shareInfo);
			} else {
				WeiboShareHelper.shareMenuDetail(activity, shareMd, tempImage, md);
			}
			return;
		}
		// Uses the default text directly, with no otherCopywriter fallback, and the Weibo copy
		// above sets no weiboCopywriter.
		postShare(activity, shareMd, md.imgShareTitle, md.imgShareDefaultText, null, new UMImage(activity, tempImage),
				false, null);
	}

	private static void openWeiboShare(Activity activity, ShareInfoEntity shareInfo) {
		Intent intent = new Intent(activity, WeiboShareActivity.class);
		intent.putExtra("weiboinfo", shareInfo);
		activity.startActivity(intent);
	}

	/**
	 * 通过友盟分享到微信好友、朋友圈、QQ、QQ空间；结果写入 shareStatus，成功时执行 onSuccess
	 */
	private static void postShare(final Activity activity, int shareFrom, String title, String content,
			String targetUrl, UMImage image, final boolean showResult, final Runnable onSuccess) {
		SHARE_MEDIA platform;
		// Codes outside 1 to 4 return before posting and leave shareStatus untouched.
		switch (shareFrom) {
		case 1:
		case 2: {
			platform = shareFrom == 1 ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE;
			UMWXHandler wxHandler = new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			// Both WeChat targets use the same handler class; setToCircle chooses friends (1) or
			// moments (2).
			wxHandler.setToCircle(shareFrom == 2);
			wxHandler.setTitle(title);
			wxHandler.setTargetUrl(targetUrl);
			// Handlers are rebuilt and registered again on every share, so the title and target
			// URL match the current call.
			wxHandler.addToSocialSDK();
			break;
		}
		case 3: {
			platform = SHARE_MEDIA.QQ;
			UMQQSsoHandler qqHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqHandler.setTitle(title);
			qqHandler.setTargetUrl(targetUrl);
			qqHandler.addToSocialSDK();
			break;
		}
		case 4: {
			platform = SHARE_MEDIA.QZONE;
			QZoneSsoHandler qzoneHandler = new QZoneSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qzoneHandler.setTargetUrl(targetUrl);
			qzoneHandler.addToSocialSDK();
			break;
		}
		default:
			return;
		}
		umService.setShareContent(content);
		umService.setShareMedia(image);
		umService.postShare(activity, platform, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				LogUtil.log("share", platform + " " + eCode);
				// 200 为分享成功
				if (eCode == 200) {
					shareStatus = 1;
					if (showResult) {
						DialogUtil.showToast(activity.getString(R.string.sharesuccess));
					}
					if (onSuccess != null) {
						onSuccess.run();
					}
				} else {
					shareStatus = -1;
					if (showResult) {
						DialogUtil.showToast(activity.getString(R.string.sharefailed, String.valueOf(eCode)));
					}
				}
			}
		});
	}

	/**
	 * 解锁分享前 LockListActivity 记下的试衣条目，结果以 cn.j.guang.unlock 广播交给它
	 */
	private static void unlockDressingItem() {
		// uid comes from the stored device id and dreId from key-trynew-unlock-id, both read at
		// request time, with empty strings when missing; the URL then passes through
		// UrlUtil.appendVersion.
		String url = UrlUtil.appendVersion(String.format("%s/?method=unlockDressingItem&uid=%s&dreId=%s",
				DailyNew.apiHost, PrefsUtil.get("Member-miei", ""), PrefsUtil.get("key-trynew-unlock-id", "")));
		PhotoUploader.addRequest(new GsonRequest<ShiyiListEntity>(url, ShiyiListEntity.class,
				new Response.Listener<ShiyiListEntity>() {
					@Override
					public void onResponse(ShiyiListEntity entity) {
						// Only a non-empty item list is broadcast; a null or empty result, like a
						// network error, ends here without notifying anyone.
						if (entity != null && entity.itemList != null && entity.itemList.size() != 0) {
							Intent intent = new Intent("cn.j.guang.unlock");
							intent.putExtra("unlock_return_bean", entity);
							DailyNew.appContext.sendBroadcast(intent);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.log("unlock", "" + error);
					}
				}), DailyNew.appContext);
	}
}
