/*
 * Holds a user account record, with key strings named for the local account fields.
 */
package cn.j.guang.entity.userdata;

import cn.j.guang.entity.BaseEntity;

public class AccountInfoEntity extends BaseEntity {
	public static final String LOCAL_USERACCOUNT_NICKNAME = "local_useraccount_nickname";
	public static final String LOCAL_USERACCOUNT_HEADURL = "local_useraccount_headurl";
	public static final String LOCAL_USERACCOUNT_ID = "local_useraccount_id";
	public static final String LOCAL_USERACCOUNT_STATUS = "local_useraccount_status";

	public static final String LOCAL_USERACCOUNT_LOGINPLACE = "local_useraccount_loginplace";

	public String createTime;
	public String headUrl;
	public String lastUpdateTime;
	public int level;
	public String nickName;
	public String passwd;
	/**
	 * 帐号类型 1 手机
	 * */
	public int platform;

	public String platformStr;

	public String userSign;
	public int score;
	public int status;

	/**
	 * Joins id, status, nickname, head URL and platform text with dash separators, e.g.
	 * 12----1----a---b---c; id comes from BaseEntity.
	 */
	@Override
	public String toString() {
		return id + "----" + status + "----" + nickName + "---" + headUrl
				+ "---" + platformStr;
	}

}
