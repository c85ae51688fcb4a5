/*
 * One thumbnail image: URL, float height and width, and a text compressed flag.
 */
package cn.j.guang.entity.detail;

import cn.j.guang.entity.BaseEntity;

public class DetailThumbnailsEntity extends BaseEntity {

    public String compressed; // 是否压缩
    public float height; // 图片高
    public float width; // 图片宽
    public String imgUrl; // 图片url

}
