/*
 * Activity result: picture URL and size, a goto link, type name, share flag and status.
 */
package cn.j.guang.entity;

public class HuodongResultEntity extends BaseEntity {
	public String fullPicUrl;
	public String gotoUrl;
	public String typeName;
	public int canShare;
	public int height;
	public int width;
	public int status;
}
