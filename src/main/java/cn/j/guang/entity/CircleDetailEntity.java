/*
 * Data holder for one circle's details. Two nested holders carry its icon URL and its newest post
 * text, and the nested Newest also inherits identity and id.
 */
package cn.j.guang.entity;

public class CircleDetailEntity extends BaseEntity {

	public String ownerIds;
	public int status;
	public String title;
	public String description;
	public GroupIcon groupIcon;
	public int nReplies;
	public String picUrl;
	public String sessionData;
	public long lastUpdateTime;
	public Newest newest;
	public int commend_type;

	/**
	 * // 0. 显示图标 // 1. 不显示图标
	 */
	public int kind;

	public boolean isSignin;

	public static class GroupIcon {
		public String url;
	}

	public static class Newest extends BaseEntity {
		public String content_without_pics;
	}

}
