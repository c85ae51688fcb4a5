/*
 * Full detail of one item as public mutable fields: item, shop, price and sharing text, plus lists
 * of tags, recommended items, image URLs, thumbnails and comments made of the other detail
 * entities. Values that look numeric, such as price, volume and the ids, are kept as Strings. The
 * four constants hold fixed type names as text.
 */
package cn.j.guang.entity.detail;

import cn.j.guang.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class DetailEntity extends BaseEntity {

    public static final String NORMAL = "Normal"; // 普通的商品链接
    public static final String OPENBROWSER = "OpenBrowser"; // 需要外链
    public static final String CHECKPAGE = "CheckPage";
    public static final String ADDBUTTON = "AddButton";
    public String adType; // 广告展示类型
    public String openType; // 点击商品展示效果
    public String bidUrl; // 接口涉及的url
    public String title; // 商品标题
    public String numId;
    /**
     * Held as text like the other counts, so any arithmetic needs the caller to parse it first.
     */
    public String volume; // 销量
    public String infoClass; // 店铺class列表
    public String otherCopywriter; // 商品文案
    public String shopLevelDetail;
    public String shopLevel; // 淘宝信用等级
    public String shopLevelOriPic; // 淘宝信用图片
    public String price; // 商品价格
    public String shopName; // 店铺名称
    public String issue;
    public String shopId;
    public String itemId;
    public String mainPic; // 商品主图
    public String sessionData;
    public String buyUrl; // 购买链接
    public String typeName; // 类型名称
    public String typeId; // 类型id
    public String xksId; // 小鹅栈id
    public String xksName; // 小鹅栈name
    public String shareTitle; // 分享标题
    public String shareDescription; // 分享内容
    public String shareUrl; // 分享的url
    public String weiboCopywriter;
    public String imgUrl; // 商品图片
    public List<DetailTagsEntity> tags; // 标签
    public List<DetailRecommendItemsEntity> recommendItems; // 看了又看
    public List<String> imgUrls; // 该商品图集
    public List<DetailThumbnailsEntity> thumbnails; // 缩略图
    public List<DetailCommentsEntity> comments; // 评论

    /**
     * Every list starts empty rather than null, so a new instance can be iterated or added to at
     * once; assigning null to one of these public fields later would undo that.
     */
    public DetailEntity() {
        tags = new ArrayList<DetailTagsEntity>();
        recommendItems = new ArrayList<DetailRecommendItemsEntity>();
        imgUrls = new ArrayList<String>();
        thumbnails = new ArrayList<DetailThumbnailsEntity>();
        comments = new ArrayList<DetailCommentsEntity>();
    }

}
