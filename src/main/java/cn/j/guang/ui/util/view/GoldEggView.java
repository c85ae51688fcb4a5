/*
 * Builds and plays the animated golden-egg reward overlay, then reports the tap to the server and
 * shows the coin result. getView inflates the layout, fills in title, text and the coin image from
 * the GoldenEgg, and schedules timed reveals with Handlers: the stage appears at 500 ms, the egg
 * drops in and the foot spot shows at 1000 ms, the hammer swings at 1500 ms, and taps are accepted
 * from 2000 ms. A tap sends one addEggCoins GET request. Success shows the coin image and arms a
 * second tap that closes the overlay. Failure closes it at once. Both paths clear the static
 * goldenEgg fields on GroupDetailActivity and CirclePostActivity.
 */
package cn.j.guang.ui.util.view;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.GroupDetailEntity;
import cn.j.guang.net.HeadersJsonRequest;
import cn.j.guang.net.PhotoUploader;
import cn.j.guang.ui.activity.CirclePostActivity;
import cn.j.guang.ui.activity.GroupDetailActivity;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.library.util.NetworkUtil;
import com.library.util.PrefsUtil;

import org.json.JSONObject;

/**
 * Self-contained overlay: all work happens in the constructor, and the caller only has to add this
 * view to the container it passed in.
 */
public class GoldEggView extends LinearLayout {

	private Activity activity;
	private GroupDetailEntity.GoldenEgg goldenEgg;
	/**
	 * Host layout for the overlay; closing empties it with removeAllViews and hides it.
	 */
	private LinearLayout container;

	/**
	 * Builds the whole overlay right away. getView creates Handlers with the no-argument
	 * constructor, so this must run on a thread with a Looper, normally the UI thread.
	 */
	public GoldEggView(Activity activity, GroupDetailEntity.GoldenEgg goldenEgg, LinearLayout container) {
		super(activity);
		this.activity = activity;
		this.goldenEgg = goldenEgg;
		this.container = container;
		getView();
	}

	/**
	 * Query string of app id and user id, filled once in getView from saved preferences and reused
	 * for the request sent on tap.
	 */
	private String urlParams = "";
	private String netType = "";
	private String appVersion = "";
	public void getView() {
		netType = NetworkUtil.getNetworkType(activity);
		appVersion = DailyNew.versionName;
		// Produces a string such as "?jcnappid=<saved value>&jcnuserid=<saved value>"; missing
		// preferences give empty values, not an omitted key.
		urlParams = "?jcnappid=" + PrefsUtil.get("Member-miei", "") + "&jcnuserid="
				+ PrefsUtil.get("Member-jcnuserid", "");
		View view  = LayoutInflater.from(getContext()).inflate(R.layout.gold_view, null);
		// LayoutParams resolves to LinearLayout.LayoutParams because this class extends
		// LinearLayout, which is why gravity can be set.
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		view.setLayoutParams(params);
		final ImageView backgroundView = (ImageView) view.findViewById(R.id.gold_background);
		final ImageView wutaiView = (ImageView) view.findViewById(R.id.gold_wutai);
		final ImageView hammerView = (ImageView) view.findViewById(R.id.hammer_img);
		final ImageView eggView = (ImageView) view.findViewById(R.id.gold_egg);
		final ImageView futureSpotView = (ImageView) view.findViewById(R.id.future_spot);
		final ImageView goldView = (ImageView) view.findViewById(R.id.gold_gold);
		final RelativeLayout resultBgLayout = (RelativeLayout) view.findViewById(R.id.add_gold_result_bg);
		final TextView titleView = (TextView) view.findViewById(R.id.title);
		final TextView contentView = (TextView) view.findViewById(R.id.content);
		final RelativeLayout layoutAll = (RelativeLayout) view.findViewById(R.id.layout_all);
		if (goldenEgg != null) {
			if (goldenEgg.title != null) {
				titleView.setText("" + goldenEgg.title);
			}
			if (goldenEgg.text != null) {
				contentView.setText("" + goldenEgg.text);
			}
			if (goldenEgg.coins != null) {
				// The coins text must parse as an int, or parseInt throws NumberFormatException.
				// Only the exact amounts listed get a matching image: "200", for example, falls to
				// default and shows the 20-coin image.
				switch (Integer.parseInt(goldenEgg.coins)) {
				case 0:
					goldView.setImageResource(R.drawable.gold_0);
					break;
				case 20:
					goldView.setImageResource(R.drawable.gold_20);
					break;
				case 50:
					goldView.setImageResource(R.drawable.gold_50);
					break;
				case 100:
					goldView.setImageResource(R.drawable.gold_100);
					break;

				case 500:
					goldView.setImageResource(R.drawable.gold_500);
					break;
				case 1000:
					goldView.setImageResource(R.drawable.gold_1000);
					break;
				case 10000:
					goldView.setImageResource(R.drawable.gold_10000);
					break;
				default:
					goldView.setImageResource(R.drawable.gold_20);
					break;
				}
			}
		}
		//背景动画
		final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.gold_rotate_bg);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		// Second rotation, played for 1000 ms right after the tap before the first rotation
		// resumes.
		final Animation animation2 = AnimationUtils.loadAnimation(activity, R.anim.gold_rotate_bg2);
		LinearInterpolator lin2 = new LinearInterpolator();
		animation2.setInterpolator(lin2);
		// Only the first rotation is started here; animation2 is held for the tap sequence.
		if (animation != null) {
			backgroundView.startAnimation(animation);
		}

		//500ms 出现舞台
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs 500 ms after getView, the first step of the reveal.
				wutaiView.setVisibility(View.VISIBLE);
			}
		}, 500);
		//1000ms 金蛋出现 出现位置动画 , 再加入点击事件运行动画
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				eggView.setVisibility(View.VISIBLE);
				// Moves the egg from 500 px above its place down to it over 1000 ms; the bounce
				// interpolator makes it land with a rebound, and a repeat count of 0 plays it
				// once.
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -500, 0);
				translateAnimation.setDuration(1000);
				translateAnimation.setRepeatMode(Animation.RESTART);
				translateAnimation.setRepeatCount(0);
				translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(activity,android.R.anim.bounce_interpolator));
				eggView.setAnimation(translateAnimation);
				translateAnimation.start();
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Posted 1000 ms after the egg appears, so at about 2000 ms overall. Taps
						// land only once the drop-in has finished.
						layoutAll.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								layoutAll.setOnClickListener(null);
								// The hammer, egg and spot are hidden first so the cracked state
								// shows while the request is in flight.
								hammerView.clearAnimation();
								hammerView.setVisibility(View.GONE);
								eggView.clearAnimation();
								eggView.setVisibility(View.GONE);
								futureSpotView.setVisibility(View.GONE);
								
								// This listener is removed on the first tap, so only one request
								// is sent. It is replaced on success.
								PhotoUploader.addRequest(new HeadersJsonRequest(Method.GET, DailyNew.baseUrl + "/api/addEggCoins"
										+ urlParams + "&eggId=" + goldenEgg.eggId + "&net=" + netType
										+ "&v=" + appVersion, null, new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										handleEggResult(response);
									}

									// Any non-null JSON counts as success; the body's fields are
									// not checked, only logged.
									public void handleEggResult(JSONObject response) {
										if (response != null) {
											
											// Grows the coin image from 20% to full size around
											// its own center over 500 ms; with a repeat count of 0
											// the REVERSE mode never takes effect.
											final ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
											scaleAnimation.setDuration(500);
											scaleAnimation.setRepeatCount(0);
											scaleAnimation.setRepeatMode(Animation.REVERSE);
											goldView.setVisibility(View.VISIBLE);
											goldView.startAnimation(scaleAnimation);
											Log.e("--addEggCoins-----apiReturn----", "" + response);
											// Replaces the null listener set on the first tap, so
											// a second tap on the result closes the overlay.
											layoutAll.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													container.removeAllViews();
													container.setVisibility(View.GONE);
													if (GroupDetailActivity.goldenEgg != null) {
														GroupDetailActivity.goldenEgg = null;
													}
													// Only when the post screen's egg was pending does
													// closing also finish the activity; the group detail
													// screen stays open.
													if (CirclePostActivity.goldenEgg != null) {
														CirclePostActivity.goldenEgg = null;
														activity.finish();
													}
												}
											});
										}

									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										// Failure skips the result step: it clears both pending
										// eggs and hides this view and the container right away,
										// without finishing the activity.
										if (GroupDetailActivity.goldenEgg != null) {
											GroupDetailActivity.goldenEgg = null;
										}
										if (CirclePostActivity.goldenEgg != null) {
											CirclePostActivity.goldenEgg = null;
										}
										container.removeAllViews();
										GoldEggView.this.setVisibility(View.GONE);
										container.setVisibility(View.GONE);
									}
								}), activity);
								
								
								// Clearing before starting animation2 stops the running rotation,
								// so the two never overlap.
								backgroundView.clearAnimation();
								backgroundView.setAnimation(null);
								backgroundView.startAnimation(animation2);
								//继续转动背景
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										// After 1000 ms the first rotation is restored, so the
										// background keeps turning behind the result.
										backgroundView.clearAnimation();
										backgroundView.setAnimation(null);
										backgroundView.startAnimation(animation);
									}
								}, 1000);
								// The result background shows as soon as the tap is handled,
								// before any response arrives.
								resultBgLayout.setVisibility(View.VISIBLE);
								
							}
						});
					}
				}, 1000);
			}
		}, 1000);
		//脚底光点出现
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Shows at 1000 ms, in step with the egg's appearance.
				futureSpotView.setVisibility(View.VISIBLE);
			}
		}, 1000);
		//锤子出现
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Hammer swing starts at 1500 ms, midway through the egg's drop.
				hammerView.setVisibility(View.VISIBLE);
				Animation hammerAnimation = AnimationUtils.loadAnimation(activity, R.anim.hammer_rotate);
				LinearInterpolator lin = new LinearInterpolator();
				hammerAnimation.setInterpolator(lin);
				hammerView.startAnimation(hammerAnimation);
			}
		}, 1500);
		
		// The inflated layout is added only after all reveals are scheduled; the Handler delays
		// count from this call, not from when the view is drawn.
		this.addView(view);
	}
}
