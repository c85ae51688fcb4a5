/*
 * Data holder for one home list item. It covers product, mixed or activity entries with price and
 * picture data, share texts and URLs, display toggles, ad layout fields and an optional native ad
 * object. It also holds web content fields used by the three-argument constructor.
 */
package cn.j.guang.entity;

import com.qq.e.gdtnativead.GDTNativeAdDataRef;

public class HomeListItemEntity extends BaseEntity {

    /**
     * String constants for comparison with infoClass. This class has one more constant,
     * INFO_ACTIVITY, than the activity list item.
     */
    public static final String INFO_NEW = "ListMixItem";
    public static final String INFO_OLD = "ListProductItem";
    public static final String INFO_ACTIVITY = "ListActivityItem";

    /**
     * Four constants for comparison with openType, one more than the activity list item defines.
     */
    public static final String OTYPE_WEB = "Webview";// 跳转到WEB URL
    public static final String OTYPE_APP = "App";// 跳转到客户端指定页面
    public static final String OTYPE_TAOBAO = "Taobao";
    public static final String OTYPE_SCHEMA = "Schema";

    public String infoClass;
    public String title;
    public String typeId;
    public String typeName;
    public int freeShipping;// 是否包邮 0:不包邮 1：包邮
    public String sessionData;
    public String price;
    public String itemId;
    public String otherCopywriter; // 分享旁白
    public String shareTitle;
    public String shareDescription; // 分享描述
    public String weiboCopywriter;
    public long timeStamp; // 发布时间戳
    public String discount; // 折扣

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

    public String openType;
    public String url;
    public int highLight; // 立即购买 1,0 customUrl
    public int actionId;// 是否显示互动标签临时用
    public int adStyle; // 0为普通流，1为小横图，2为右图，3为左图
    public int adType; // 0为Imageset类型，2为视频类型
    public GDTNativeAdDataRef adResponseAdInfoEntity;

    public String detailMainImg;
    public int showFavBtn;
    public int showShareBtn;
    public int showTitle;
    public String issue;// 期数
    public String shareUrl;

    public String tagImgUrl;// 侧标图片地址

    public long dressingId; // 标识首页列表和搭配走同一个页面
    /**
     * 分享图片地址
     */
    public String imgUrl;

    /**
     * 详情图片地址
     */
    public String detailId;

    /**
     * 侧标id
     */
    public long showAt;

    public int offline; // 主要用于我的收藏 标识下架

    public String description;
    public String contentUrl;
    public int canShare; //和H5交互0: 分享不可用，1：分享可用
    /**
     * Sets only typeName, contentUrl and canShare. Every other field keeps its default, so ("x",
     * url, 1) leaves price null and picWidth 0.
     */
    public HomeListItemEntity(String typeName, String contentUrl, int canShare){
        this.typeName = typeName;
        this.contentUrl = contentUrl;
        this.canShare = canShare;
    }
    /**
     * A no-argument constructor has to be declared, because declaring the three-argument one
     * removes the implicit default.
     */
    public HomeListItemEntity() {
    }

    /**
     * Returns only shareDescription. Concatenating with "" turns a null description into the text
     * "null".
     */
    public String toString() {
        return shareDescription + "";
    }
}
