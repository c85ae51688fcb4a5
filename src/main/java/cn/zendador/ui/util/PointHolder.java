/*
 * Keeps one pending enter/exit animation pair in static fields shared app-wide; reset returns both
 * to 0.
 */
package cn.zendador.ui.util;

/**
 * 记下下一次页面切换要用的进入/退出动画，MainTabActivity 在 onPause 时用掉
 */
public class PointHolder {

	public static int enterAnim = 0;
	public static int exitAnim = 0;

	public static void set(int enterAnim, int exitAnim) {
		PointHolder.enterAnim = enterAnim;
		PointHolder.exitAnim = exitAnim;
	}

	public static void reset() {
		enterAnim = 0;
		exitAnim = 0;
	}
}
