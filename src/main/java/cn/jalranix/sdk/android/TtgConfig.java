package cn.jalranix.sdk.android;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * 这里为暴露给用户设置接口定义成静态
 *
 */
public class TtgConfig {
	/** 标题颜色 */
	public static int sTitleColor = Color.parseColor("#FF2C5AA9");
	/** 标题 */
	public static String sTitle = "她他精选";
	/** 标题字体 */
	public static Typeface sTitleType;
	/** 标题高度 */
	public static int sTitleHeight = 0;
	/** 标题字体大小 */
	public static int sTitleSize;
	/** 标题是否居中 */
	public static boolean sIsTitleCenter;
	/** 自定义 pid */
	public static int sPid = 0;
}
