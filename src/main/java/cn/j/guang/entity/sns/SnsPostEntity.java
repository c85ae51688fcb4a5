/*
 * Carries a post being composed: its text, local image paths, addresses returned by the image
 * upload API, an outside image link and an optional h5 link, plus counters for upload progress.
 */
package cn.j.guang.entity.sns;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

public class SnsPostEntity extends BaseEntity {
	public String content; // 内容
	public List<String> imgListLocal; // 图片列表路径
	public List<String> imgListApiReturn; // 图片api返回地址
	public String picUrl; // 图片的外链地址
	public String postUrl; // 以此链接作为h5外链

	public int curUploadIndex; // 当前上传的第几张
	public int allUploadSize; // 上传图片数量大小

	public SnsPostEntity(String content, List<String> imgListLocal,
			List<String> imgListApiReturn, String picUrl, String postUrl) {
		this.content = content;
		this.imgListLocal = imgListLocal;
		this.imgListApiReturn = imgListApiReturn;
		this.picUrl = picUrl;
		this.postUrl = postUrl;
	}

	/**
	 * Leaves postUrl null; in both constructors the upload counters start at 0 and the lists are
	 * kept as given.
	 */
	public SnsPostEntity(String content, List<String> imgListLocal,
			List<String> imgListApiReturn, String picUrl) {
		this.content = content;
		this.imgListLocal = imgListLocal;
		this.imgListApiReturn = imgListApiReturn;
		this.picUrl = picUrl;

	}
}
