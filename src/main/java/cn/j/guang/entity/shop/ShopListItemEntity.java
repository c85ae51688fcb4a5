package cn.j.guang.entity.shop;

import cn.j.guang.entity.BaseEntity;

/**
 * List entry; picHeight and picWidth are strings and must be parsed before use in layout math.
 */
public class ShopListItemEntity extends BaseEntity {

    public String title; // 商品描述
    public String typeId; // 类型id
    public String typeName; // 类型名称
    public String offline; // 是否下线
    public String logoUrl; // 商家logo
    public String infoClass; // class列表
    public String itemId; // 该商品的id
    public String shopLevel; // 信用等级
    public String shopLevelDetail; // 好评率
    public String highLight; // 高亮的词汇
    public String shopLevelOriPic; // 信用等级图标
    public String picHeight; // 商品图片高度
    public String imgUrl; // 商品图片
    public String openType; // 打开展示效果
    public String picWidth; // 商品图片宽度
    public String sessionData;

}
