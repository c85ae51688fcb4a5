/*
 * One recommended item shown with a detail page: ids, image and price as text.
 */
package cn.j.guang.entity.detail;

import cn.j.guang.entity.BaseEntity;

public class DetailRecommendItemsEntity extends BaseEntity {

    public String shopId; // 店铺id
    public String localUrl;
    public String itemId; // 商品id
    public String imgUrl;
    public String price; // 商品价格

}
