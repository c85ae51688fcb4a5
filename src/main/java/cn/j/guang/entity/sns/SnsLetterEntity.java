/*
 * Wraps a system message list response in one listInfo field.
 */
package cn.j.guang.entity.sns;

import cn.j.guang.entity.BaseEntity;

public class SnsLetterEntity extends BaseEntity {
	public SnsMsgListSysEntity listInfo;
}
