/*
 * Runs the SDK's main screen; key events go to a parent activity when embedded, otherwise reported
 * unhandled.
 */
package cn.j.guang.ui.activity;

import android.view.KeyEvent;

import cn.jalranix.sdk.activity.TtgMainActivity;

public class TTGActivity extends TtgMainActivity {
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(super.getParent() != null) {
			return super.getParent().onKeyDown(keyCode, event);
		}
		return false;
	}
}
