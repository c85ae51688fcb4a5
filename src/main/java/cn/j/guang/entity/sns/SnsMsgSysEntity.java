/*
 * Describes one system message row with its content, group, post ids, sender, type and pictures;
 * the constructor fills only the display fields.
 */
package cn.j.guang.entity.sns;

import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.GroupDetailEntity;
import cn.j.guang.entity.ItemGroupDetailEntity;

import java.util.ArrayList;

public class SnsMsgSysEntity extends BaseEntity {
	public String content;
	public String groupName;
	public GroupDetailEntity.Group group;
	public String main_post_id;
	public String replay_post_id;
	public String titles;

	public int typeClass; // UI type, normal or contains image in Json
							// newPicUrls;
	public ArrayList<ItemGroupDetailEntity.NewPicUrlsEntity> newPicUrls;

	public String typeName;
	public ItemGroupDetailEntity.User user;
	public String user_id;
	public String contentWithoutPics; // 动态信息
	public String dealTimeInfo;

	// ******私信******//
	public long lastUpdateTime;

	/**
	 * The top argument is stored in titles; group, user, post ids, pictures and lastUpdateTime
	 * keep their defaults.
	 */
	public SnsMsgSysEntity(String content, String typeName, String groupName,
			String dealTimeInfo, String top, int typeClass) {
		this.content = content;
		this.typeName = typeName;
		this.groupName = groupName;
		this.dealTimeInfo = dealTimeInfo;
		this.titles = top;
		this.typeClass = typeClass;
	}
}
