/*
 * Wraps a list of picture URL strings.
 */
package cn.j.guang.entity;

import java.util.List;

public class UploadUrlEntity {
	public List<String> picList;
}
