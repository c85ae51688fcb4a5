package cn.j.guang.entity.sns;

import cn.j.guang.entity.BaseEntity;

import java.io.Serializable;

/** 用于首页设置中接收推拉开关,以及动态图片回复处理 使用shared_preference存储 **/
public class PullEntity extends BaseEntity {
	/**
	 * Nested types implement Serializable so that a PullEntity holding them can be serialized. A
	 * field of a non-serializable type would make that fail.
	 */
	private static final long serialVersionUID = -7248769904639024842L;

	/**
	 * 1 本地显示拉 2本地隐藏拉(只能看本地的) 3 远程使用拉 same key, 本地 /强制（远程）
	 * */
	public int showStye;
	/**
	 * 1 当前账号 2 全平台
	 * */
	public int showScope;
	/**
	 * long
	 * */
	public long stayTime;

	/**
	 * Pull动作点击对应的信息文字
	 */
	public PullShowContent showContent;

	public PullShowCondition showCondition;
	/**
	 * 1 ios 2 android 3 all
	 */
	public int sysType;
	/**
	 * 1 客户端启动 2 PULL显示方式
	 */
	public int cueWay;

	/**
	 * Pull动作点击对应的分类标题
	 */
	public String openTitle;

	/**
	 * Pull动作点击对应的点击type
	 */
	public String openType;

	/**
	 * Pull动作点击对应的点击URL(网址，接口等)
	 */
	public String openUrl;

	public static class PullShowContent implements Serializable {
		public String nick_name;
		public String head_url;
		public int level;
		public String text;
	}

	public static class PullShowCondition implements Serializable {
		public String condition;
		/**
		 * long
		 * */
		public long conditonValue;
		/**
		 * Stays 0 unless it is set.
		 */
		public int initCompare = 0;
		public int isLocalCache; //是否缓存 1 是缓存
	}
}
