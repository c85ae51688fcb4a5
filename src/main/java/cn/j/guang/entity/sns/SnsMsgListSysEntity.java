/*
 * Holds a system message list response: status, total count, system count, picture URL and message
 * rows.
 */
package cn.j.guang.entity.sns;

import cn.j.guang.entity.BaseEntity;

import java.util.ArrayList;

public class SnsMsgListSysEntity extends BaseEntity {
	public int status_code;
	public int count;// 总节点数
	public String pic_url;
	public int sysCount;
	public ArrayList<SnsMsgSysEntity> rows;

}
