/*
 * Plain field holder for partner configuration: install type, description and default, top and
 * bottom texts, and a link.
 */
package cn.j.guang.entity;

/**
 * 合作方配置信息
 *
 */
public class PartnerConfigEntity {
    public int pcInstallType;
    public String pcInstallDesc;
    public String topTitle;
    public String topDesc;
    public String BottomTitle;
    public String BottomDesc;
    public String pcLink;
    public int pcInstallDef;//0为默认状态选中，1为默认状态不选中
}
