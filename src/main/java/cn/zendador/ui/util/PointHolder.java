package cn.zendador.ui.util;

/**
 * 记下下一次页面切换要用的进入/退出动画，MainTabActivity 在 onPause 时用掉
 */
public class PointHolder {

	public static int posX = 0;
	public static int posY = 0;

	public static void set(int enterAnim, int exitAnim) {
		posX = enterAnim;
		posY = exitAnim;
	}

	public static void reset() {
		posX = 0;
		posY = 0;
	}
}
