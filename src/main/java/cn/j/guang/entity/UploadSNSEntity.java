/*
 * Upload reply with an error code, an error message and a data object holding picture URLs.
 */
package cn.j.guang.entity;

public class UploadSNSEntity {
	public int errcode;
	public String errMessage;
	public UploadUrlEntity data;
}
