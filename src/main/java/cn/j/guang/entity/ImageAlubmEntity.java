/*
 * One album image: a numeric id with thumbnail and photo paths. It is serializable without
 * BaseEntity.
 */
package cn.j.guang.entity;

import java.io.Serializable;

public class ImageAlubmEntity implements Serializable {
    public int image_id;
    public String thumbpath;
    public String photopath;
}
