/*
 * A product record with read-only fields. The same type serves getSpecialItems, getMyPath (where
 * accessTime carries the visit time) and the goods a Special shows. Prices, sales count and the
 * today flag stay strings, with no parsing here.
 */
package cn.jalranix.sdk.pojo;

import java.util.List;

/**
 * 商品；专辑商品列表接口也用它装载专辑和商品列表
 */
public class Item {
    private String id;
    private String taobaoId;
    /** "TAOBAO" 或其它（天猫） */
    private String taobaoType;
    private String title;
    private String coverImg;
    private String finalPrice;
    private String oriPrice;
    private String badges;
    private String sellCount;
    /** "true" 表示今日上新 */
    private String todayOnline;
    /** 足迹的访问时间，也是足迹分页的游标 */
    private String accessTime;
    private int gCat;
    private int gSubCat;
    private Special special;
    private List<Item> items;

    public String getId() {
        return id;
    }

    public String getTaobaoId() {
        return taobaoId;
    }

    public String getTaobaoType() {
        return taobaoType;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public String getOriPrice() {
        return oriPrice;
    }

    public String getBadges() {
        return badges;
    }

    public String getSellCount() {
        return sellCount;
    }

    /**
     * Despite the is prefix, this returns the raw string, not a boolean, so callers compare it
     * with "true".
     */
    public String isTodayOnline() {
        return todayOnline;
    }

    public String getAccessTime() {
        return accessTime;
    }

    /**
     * Getter names keep a lowercase letter after get, mirroring the gCat and gSubCat fields.
     */
    public int getgCat() {
        return gCat;
    }

    public int getgSubCat() {
        return gSubCat;
    }

    public Special getSpecial() {
        return special;
    }

    public List<Item> getItems() {
        return items;
    }
}
