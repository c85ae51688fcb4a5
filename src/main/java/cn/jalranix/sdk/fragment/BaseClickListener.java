/*
 * Routes clicks on the shared title bar to BaseFragment hooks by view id: the back button or the
 * title text go back, the right icon runs titleRightOperate, the bar itself titleTopOperate; other
 * ids are ignored.
 */
package cn.jalranix.sdk.fragment;

import android.view.View;

import cn.jalranix.sdk.R;

class BaseClickListener implements View.OnClickListener {
	final BaseFragment fragment;

	BaseClickListener(BaseFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ttg_tv_backup || id == R.id.ttg_tv_title) { // 顶部标题栏返回按钮
			fragment.backupOperate();
		} else if (id == R.id.ttg_tv_right_icon) { // 顶部标题栏右侧按钮
			fragment.titleRightOperate();
		} else if (id == R.id.ttg_tb_bar) { // 顶部标题栏
			fragment.titleTopOperate();
		}
	}
}
