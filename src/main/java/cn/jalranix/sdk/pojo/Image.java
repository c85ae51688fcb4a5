/*
 * Holds the image URL string that getMainAd delivers.
 */
package cn.jalranix.sdk.pojo;

/**
 * 首页公告图
 */
public class Image {
    private String img;

    public String getImg() {
        return img;
    }
}
