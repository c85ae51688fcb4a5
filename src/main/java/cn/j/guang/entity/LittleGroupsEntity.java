/*
 * Small group record: a title and an int little_group_id besides the inherited ids.
 */
package cn.j.guang.entity;

public class LittleGroupsEntity extends BaseEntity {

	public String title;
	public int little_group_id;
}
