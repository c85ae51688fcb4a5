/*
 * Base class for activities hosted inside tabs. Back and other key presses are handled here only
 * while isTabActive reports true; otherwise they go to the parent activity. Instance state is
 * never saved. Every resume except in TabCircleActivity broadcasts
 * "cn.j.guang.maintabvisible"-style intent asking for the main tab bar to be shown.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.zendador.ui.util.LogUtil;

/**
 * 包含tab的activity 基类
 * 
 */
public abstract class BaseTabActivity extends BaseActivity {

	@Override
	@SuppressWarnings("deprecation")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the default isTabActive returning false, every key goes to the parent activity, or
		// is reported unhandled when there is none.
		if (isTabActive()) {
			return super.onKeyDown(keyCode, event);
		} else {
			if (super.getParent() != null) {
				return super.getParent().onKeyDown(keyCode, event);
			} else {
				return false;
			}
		}
	}

	/**
	 * 返回当前Tab是否激活状态,默认返回false
	 */
	protected boolean isTabActive() {
		return false;
	}

	/**
	 * Leaving out the super call skips the framework's default saving of the view hierarchy state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}



	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.log("-----basetabonresume", "-------------------");
		// TabCircleActivity is the one subclass that does not send the tab-visibility broadcast on
		// resume.
		if (this instanceof TabCircleActivity) {
			LogUtil.log("-----basetabonresume", "return");
		} else {
			LogUtil.log("-----basetabonresume", "sendbro");
			Intent intent = new Intent();
			intent.setAction("cn.j.guang.maintabhidden");
			intent.putExtra("maintabvisible", true);
			sendBroadcast(intent);

		}
	}

}
