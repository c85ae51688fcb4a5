/*
 * A single comment on an item: author, text, reply result and numeric timestamp.
 */
package cn.j.guang.entity.detail;

import cn.j.guang.entity.BaseEntity;

public class DetailCommentsEntity extends BaseEntity {

    public String result; // 回复结果
    public long time; // 回复时间戳
    public String user;
    public String content;  // 内容

}
