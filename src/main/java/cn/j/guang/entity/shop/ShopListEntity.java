/*
 * One page of shop items, with refresh state and a display column count; itemList stays null until
 * assigned.
 */
package cn.j.guang.entity.shop;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

public class ShopListEntity extends BaseEntity {

    public String nearestItemTips; // 刷新时需要带上的tips
    public String freshRecord; // 控制刷新的
    public int freshResult; // 刷新结果
    public int showColumn; // 展示栏数
    public List<ShopListItemEntity> itemList; // 商品集合

}
