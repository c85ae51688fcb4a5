/*
 * Serializable download link reply: ret and html strings plus an Addowninfo.
 */
package cn.j.guang.entity.ad;

import java.io.Serializable;

public class AdDownloadLinkEntity implements Serializable {

	public String ret;
	public String html;

	public Addowninfo data;

}
