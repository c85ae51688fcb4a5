/*
 * One page of a circle's post list. It has ordinary and top posts, a hot posts block with its own
 * nested list, the circle itself, and an untyped littleGroups value.
 */
package cn.j.guang.entity;

import java.util.ArrayList;

public class CircleListEntity extends BaseEntity {
	public long status_code;
	public String pic_url;
	public String nextPageRecord;

	public ArrayList<CommListEntity> commList;
	public ArrayList<CommListEntity> topList;
	public HotPosts hotPosts;
	public GroupEntity group;
	public Object littleGroups;

	/**
	 * Both lists must be non-null, because size() is called on each. For example, 3 and 1 items
	 * give "commList----3--topList---1--nextPageRecord--" followed by the record.
	 */
	@Override
	public String toString() {
		return  "commList----" + commList.size() + "--topList---" + topList.size() + "--nextPageRecord--" + nextPageRecord;
		 
	}

	public static class HotPostsEntity extends BaseEntity {
		public String schemaUri; // 跳转的schemaUri
		public String contentWithoutPics;
		public ArrayList<String> picUrls;

		public String sessionData;
	}

	/**
	 * HotPosts pairs a position number and a list of hot post entries with the group they belong
	 * to.
	 */
	public static class HotPosts extends BaseEntity {
		public int postion;
		public ArrayList<HotPostsEntity> list;
		public GroupDetailEntity.Group group;
	}

}
