/*
 * Serializable subset of the account fields: head URL, id, nickname, platform text and status.
 */
package cn.j.guang.entity.userdata;

import java.io.Serializable;

public class UserLocalInfo implements Serializable {
	public String headUrl;
	public int id;
	public String nickName;
	public String platformStr;
	public int status;
}
