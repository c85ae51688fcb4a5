/*
 * Subclasses the SDK's tab strip under this package without changes: every constructor passes
 * straight to the parent, so all behaviour and attributes come from it.
 */
package cn.j.guang.ui.util.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewPager 上方的文字tab条：与商城 SDK 的 PagerSlidingTabStrip 相同（同一组 styleable 属性），
 * 每页一个tab，当前页下面画指示条，点击tab切换页面。
 */
public class PagerSlidingTabStrip extends cn.jalranix.sdk.view.PagerSlidingTabStrip {

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
