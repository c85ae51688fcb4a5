/*
 * Serializable group record: description, owners, reply and attention counts, online count,
 * status, title, picture and newest post text.
 */
package cn.j.guang.entity;

import java.io.Serializable;

public class GroupEntity extends BaseEntity {
    public int detailSort; // 是否精华话题置顶,1:置顶。0:如注释（注释：CQ号显示0,详情页按1 处理）
    public String description; // 描述
    public long lastUpdateTime; // 时间
    public String ownerIds; // 广主 10:20:30（userid用：分割）
    public int nReplies; // 回复数（不包含根楼的回复数）
    public int status;
    public String title; // 标题
    public String picUrl;
    public int onlineCnt; // 在线人数（可能用不上）
    public int attention; // 关注数(加群组前显示)
    public Newest newest;

    /**
     * Newest implements Serializable directly instead of extending BaseEntity. It carries only the
     * text field, with no identity or id.
     */
    public static class Newest implements Serializable {

        public String content_without_pics;

    }

}
