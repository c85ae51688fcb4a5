/*
 * Disables swiping on a ViewPager: it never intercepts or consumes touches, so pages change only
 * through setCurrentItem.
 */
package cn.j.guang.ui.util.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的ViewPager，只由顶部的tab调用setCurrentItem切换页面。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// 不拦截，触摸事件全部交给当前页面
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the whole gesture to children and parents, so no drag ever
		// starts.
		return false;
	}
}
