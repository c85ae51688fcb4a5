package cn.zendador.ui.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ActivityUtil {

	/**
	 * 顶部条的出现/消失动画
	 * 
	 * @param view
	 * @param outAnim
	 *            消失时的动画
	 * @param inAnim
	 *            出现时的动画
	 * @param show
	 *            true 出现，false 消失
	 */
	public static void playTopAnimation(View view, int outAnim, int inAnim, boolean show) {
		// show picks inAnim, otherwise outAnim. Both are anim resource ids.
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), show ? inAnim : outAnim);
		view.startAnimation(animation);
		// Visibility changes right after the animation starts, so the view's layout space changes
		// at once.
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
