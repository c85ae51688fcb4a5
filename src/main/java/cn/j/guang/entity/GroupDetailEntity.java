/*
 * Detail page of a group. It holds post items, other groups, reason entries and per-page counts,
 * along with the opening post (Root), the group header, hot posts and a GoldenEgg block. The
 * nested types are plain public-field holders filled together with the parent.
 */
package cn.j.guang.entity;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailEntity extends BaseEntity {
	/**
	 * The four lists start as empty ArrayLists, so they are non-null until something assigns null.
	 * The other object fields start as null and the numbers as zero.
	 */
	public List<ItemGroupDetailEntity> listInfo = new ArrayList<ItemGroupDetailEntity>();
	public List<GroupListEntity> groupList = new ArrayList<GroupDetailEntity.GroupListEntity>();
	public List<ReasonListEntity> reasonList = new ArrayList<ReasonListEntity>();
	public List<PagesLen> pagesLen = new ArrayList<GroupDetailEntity.PagesLen>();
	public Root root;
	public int page_no;
	public String pic_url;
	public int status_code;
	public Group group;
	public CircleListEntity.HotPosts hotPosts;
	public GoldenEgg goldenEgg;

	public static class Group extends BaseEntity {
		public String ownerIds; // 广主 10:20:30（userid用：分割）
		public int status;
		public String title; // 标题
		public String description; // 描述
		public int nReplies; // 回复数（不包含根楼的回复数）
		public long lastUpdateTime; // 更新时间
		public String picUrl; // 广主头像
		public String sessionData; // session
	}

	public static class GroupListEntity extends BaseEntity {
		public String sessionData; // 分享圈子后的添加文本框显示所用
		public String title;

	}

	/**
	 * Root's explicit empty constructor behaves the same as the implicit default one.
	 */
	public static class Root extends BaseEntity {
		public Root() {
		}

		public int reply;
		public int recommendStatus;
		public String parent;
		public int level;
		public String content;
		public long lastUpdateTime;
		public ItemGroupDetailEntity.User user;
		public int essenceStatus;
		public String title;
		public int status;
		public int type;
		public int curPageNo; //根楼页显示的当前页
	}

	/**
	 * PagesLen and GoldenEgg do not extend BaseEntity. Unlike the other nested types, they have no
	 * identity, no id and no Serializable marker.
	 */
	public static class PagesLen {
		public int pageNo;
		public int count;
	}

	public static class GoldenEgg {
		public String title;
		public String text;
		/**
		 * coins is kept as a String, not a number.
		 */
		public String coins;
		public String eggId;
	}
}
