/*
 * Plain data holder for one activity list item: display text, price and discount, picture size,
 * side-tag style, sold-out and ad layout flags, and how a tap opens its target. It has no
 * behaviour of its own.
 */
package cn.j.guang.entity;

public class ActivityListItemEntity extends BaseEntity {

    /**
     * String constants that can be compared with infoClass. Nothing in this class checks the field
     * against them.
     */
    public static final String INFO_NEW = "ListMixItem";
    public static final String INFO_OLD = "ListProductItem";

    public static final String OTYPE_WEB = "Webview";// 跳转到WEB URL
    public static final String OTYPE_APP = "App";// 跳转到客户端指定页面
    public static final String OTYPE_SCHEMA = "Schema";

    public String infoClass;
    public String title;
    public String typeId;
    public String typeName;
    public int freeShipping;// 是否包邮 0:不包邮 1：包邮
    public String sessionData;
    public String price;
    public String itemId;

    public String discount;
    /**
     * 图片宽度
     */
    public int picWidth;
    /**
     * 图片高度
     */
    public int picHeight;
    /**
     * 侧标样式：0-3
     */
    public int tagStyle;
    public float originalPrice;
    public int soldOut;
    public int youpin;

    /**
     * openType is a free string. The OTYPE_ constants above are the values it can be compared
     * with, and url sits beside it.
     */
    public String openType;
    public String url;
    public int highLight; // 立即购买 1,0 customUrl
    public int actionId;// 是否显示互动标签临时用
    public int adStyle; // 0为普通流，1为小横图，2为右图，3为左图
    public int adType; // 0为Imageset类型，2为视频类型

}
