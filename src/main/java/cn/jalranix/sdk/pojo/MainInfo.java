/*
 * Data of getCatSpecials, split into three Special lists by where each is shown: the banner
 * carousel, the category columns and the ordinary specials.
 */
package cn.jalranix.sdk.pojo;

import java.util.List;

/**
 * 分类页数据：轮播专辑、栏目专辑和普通专辑
 */
public class MainInfo {
    private List<Special> bannerSpecialList;
    private List<Special> cateSpecialList;
    private List<Special> normalSpecialList;

    public List<Special> getBannerSpecialList() {
        return bannerSpecialList;
    }

    public List<Special> getCateSpecialList() {
        return cateSpecialList;
    }

    public List<Special> getNormalSpecialList() {
        return normalSpecialList;
    }
}
