/*
 * A promotional special, used in MainInfo and inside an Item. Its flags are strings compared with
 * fixed values. Both times stay in yyyy-MM-dd HH:mm:ss text form, so any countdown must parse them
 * first.
 */
package cn.jalranix.sdk.pojo;

/**
 * 专辑
 */
public class Special {
    /**
     * A numeric id, unlike Item, whose id is a string.
     */
    private int id;
    private String title;
    private String coverImg;
    private String url;
    /** "BANNER"、"URL" 或 "TBURL" */
    private String isBanner;
    /** "Y" 表示显示倒计时 */
    private String isCountDown;
    /** 服务器时间，格式 yyyy-MM-dd HH:mm:ss */
    private String serverTime;
    /** 下线时间，格式 yyyy-MM-dd HH:mm:ss */
    private String offlineTime;
    private int specialCateId;
    /** 专辑展示的商品 */
    private Item item;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getUrl() {
        return url;
    }

    public String getIsBanner() {
        return isBanner;
    }

    public String getIsCountDown() {
        return isCountDown;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getOfflineTime() {
        return offlineTime;
    }

    public int getSpecialCateId() {
        return specialCateId;
    }

    public Item getItem() {
        return item;
    }
}
