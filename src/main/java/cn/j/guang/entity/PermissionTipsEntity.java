/*
 * Serializable title and URL pair with a fixed serialVersionUID.
 */
package cn.j.guang.entity;

import java.io.Serializable;

/**
 * 授权WebView链接实体类
 *
 */
public class PermissionTipsEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String title;
	public String url;
}
