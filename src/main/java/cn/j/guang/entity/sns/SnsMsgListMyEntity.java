/*
 * Holds a user's message list response: status code, picture URL, a field-less GoldenEgg holder
 * and a Messages page with counts, a next-page record and rows.
 */
package cn.j.guang.entity.sns;

import cn.j.guang.entity.BaseEntity;

import java.util.ArrayList;

public class SnsMsgListMyEntity extends BaseEntity {

	public int status_code;
	public String pic_url;
	public GoldenEgg goldenEgg;

	public Messages messages;

	public static class Messages {
		public int count;
		public int sysCount;
		public String nextPageRecord;
		public ArrayList<SnsMsgMyEntity> rows;
	}

	public static class GoldenEgg {

	}
}
