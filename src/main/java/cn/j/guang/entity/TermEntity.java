/*
 * A term's name and id with its list of categories.
 */
package cn.j.guang.entity;

import java.util.List;

public class TermEntity extends BaseEntity {
    public String termName;
    public String termId;
    public List<TermCategrayEntity> categrayInfos;
}
