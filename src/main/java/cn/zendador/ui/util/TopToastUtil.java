/*
 * Shows a full-width banner under an activity's title bar for a PullEntity and hides it after
 * stayTime. A single PopupWindow lives in a static field: each new call dismisses the current
 * banner first. A delayed Handler message carrying the activity dismisses the banner later.
 * Tapping the banner opens its URL either as a scheme link or in WebViewActivity, depending on
 * openType.
 */
package cn.zendador.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.TermInfoEntity;
import cn.j.guang.entity.sns.PullEntity;
import cn.j.guang.ui.activity.WebViewActivity;

import com.library.util.ScreenUtil;

public class TopToastUtil {
	private static PopupWindow popupWindow;
	/**
	 * The handler reads the shared field when it fires, so it dismisses whichever banner is
	 * current at that time. If the activity in the message is finishing, the popup is left as it
	 * is.
	 */
	private static Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1 && popupWindow != null && !((Activity) (msg.obj)).isFinishing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	};

	public static void showTopToast(final Activity activity, final PullEntity pullEntity) {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.toast_tip_top, null);
		LinearLayout layout_toast_all = (LinearLayout) view.findViewById(R.id.layout_toast_all);
		// The root is set to screen width, matching the popup width set below.
		layout_toast_all.getLayoutParams().width = (int) ScreenUtil.getScreenWidth();
		ImageView img_headview = (ImageView) view.findViewById(R.id.img_toast_headview);
		TextView tv_toast_content = (TextView) view.findViewById(R.id.tv_toast_content);
		RelativeLayout layout_jiantouright = (RelativeLayout) view.findViewById(R.id.layout_jiantouright);
		// showStye 1 shows the avatar and a sentence, and 2 hides the avatar and shows plain text.
		// Any other value leaves the inflated layout unchanged.
		if (pullEntity.showStye == 1) {
			// 头像加文案
			img_headview.setVisibility(View.VISIBLE);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pullEntity.showContent.head_url, img_headview, DailyNew.imageOptions);
			String nickname = pullEntity.showContent.nick_name;
			String showText = nickname + " \u7838\u51fa " + pullEntity.showContent.text + " 金币";
			SpannableString spanString = new SpannableString(showText);
			ForegroundColorSpan span = new ForegroundColorSpan(0xff000000);
			// The black span covers the nickname plus the four-character connector (space, two
			// escaped characters, space); for nickname "ab" the range is 0..6.
			spanString.setSpan(span, 0, nickname.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_toast_content.setText(spanString);
		} else if (pullEntity.showStye == 2) {
			// 纯文案
			img_headview.setVisibility(View.GONE);
			tv_toast_content.setText("" + pullEntity.showContent.text);
		}

		// The arrow appears only when there is a URL to open.
		if (TextUtils.isEmpty(pullEntity.openUrl)) {
			layout_jiantouright.setVisibility(View.GONE);
		} else {
			layout_jiantouright.setVisibility(View.VISIBLE);
		}
		layout_toast_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.log("--pop", "onclick");
				// "Schema" opens openUrl through ACTION_VIEW, and "Webview" with a URL opens
				// WebViewActivity with a TermInfoEntity under "webview-intent". Any other type, or
				// a missing URL, makes the tap do nothing. The "" prefixes turn null into "null".
				if (!TextUtils.isEmpty(pullEntity.openType) && pullEntity.openType.equals("Schema")) {
					String schemaUrl = pullEntity.openUrl;
					if (!TextUtils.isEmpty(schemaUrl)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemaUrl));
						activity.startActivity(intent);
					}
				} else if (!TextUtils.isEmpty(pullEntity.openType) && pullEntity.openType.equals("Webview")
						&& !TextUtils.isEmpty(pullEntity.openUrl)) {
					TermInfoEntity termInfo = new TermInfoEntity();
					termInfo.url = "" + pullEntity.openUrl;
					termInfo.tagName = "" + pullEntity.openTitle;
					Intent intent = new Intent(DailyNew.appContext, WebViewActivity.class);
					intent.putExtra("webview-intent", termInfo);
					activity.startActivity(intent);
				}
			}
		});

		// The height is fixed at 70dp, converted to pixels.
		popupWindow = new PopupWindow(view, (int) ScreenUtil.getScreenWidth(), ScreenUtil.dpToPx(70.0F));

		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置好参数之后再show
		View topLayout = activity.findViewById(R.id.home_title);
		// The banner is anchored under home_title, or else under common_title_layout. With neither
		// anchor, or with a finishing activity, it is never shown and no dismiss is scheduled, but
		// it stays in the field until the next call.
		if (topLayout != null) {
			if (!activity.isFinishing()) {
				popupWindow.showAsDropDown(topLayout);
				Message message = new Message();
				message.what = 1;
				message.obj = activity;
				// stayTime is the delay in milliseconds before the message with what == 1 reaches
				// the handler.
				dismissHandler.sendMessageDelayed(message, pullEntity.stayTime);
			}
		} else {
			// common_title_layout
			topLayout = activity.findViewById(R.id.common_title_layout);
			if (topLayout != null) {
				if (!activity.isFinishing()) {
					popupWindow.showAsDropDown(topLayout);
					Message message = new Message();
					message.what = 1;
					message.obj = activity;
					dismissHandler.sendMessageDelayed(message, pullEntity.stayTime);
				}
			}
		}
	}
}
