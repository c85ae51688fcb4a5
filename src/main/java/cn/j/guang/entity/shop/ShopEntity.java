package cn.j.guang.entity.shop;

import cn.j.guang.entity.BaseEntity;

/**
 * Shop item summary; offline is a string flag, not a boolean.
 */
public class ShopEntity extends BaseEntity {

    public String offline; // 是否下线
    public String title; // 商品描述
    public String itemId; // 该商品的id
    public String mainImgUrl; // 商品主图
    public String shopLevelDetail; // 好评率
    public String shopLevel; // 信用等级
    public String logoUrl; // 商家logo
    public String shopLevelOriPic; // 信用等级图标

}
