/*
 * One tag on an item: int tag id and name, plus its top-level category.
 */
package cn.j.guang.entity.detail;

import cn.j.guang.entity.BaseEntity;

public class DetailTagsEntity extends BaseEntity {

    public int topCategoryId; // 顶级分类id
    public String topCategoryName; // 顶级分类名称
    public String weight; // 权重
    public int tagId; // 标签id
    public String tagName; // 标签名称

}
