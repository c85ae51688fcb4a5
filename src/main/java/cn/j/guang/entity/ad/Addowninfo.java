/*
 * Download info with a dstlink and a clickid string.
 */
package cn.j.guang.entity.ad;

public class Addowninfo {
    /** 推广连接文档解释 **/
	public String dstlink;
    public String clickid;

}
