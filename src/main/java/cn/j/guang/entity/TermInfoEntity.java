/*
 * One tag: name, id, URL, open type and a 0 or 1 checked flag.
 */
package cn.j.guang.entity;

public class TermInfoEntity extends BaseEntity {
    public String url;
    public String openType;
    public String tagID;
    public String tagName;
    public int flag;//1为勾选，0为非勾选
}
