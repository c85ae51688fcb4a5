/*
 * Adds a content string and an integer status to the fields inherited from BaseEntity.
 */
package cn.j.guang.entity;

public class ReasonListEntity extends BaseEntity{
	public String content;
	public int status;
}
