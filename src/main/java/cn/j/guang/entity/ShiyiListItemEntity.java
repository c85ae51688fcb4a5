/*
 * One list item: ids, title, image and its size, price, volume, a lock flag, timestamp, share
 * fields, open type and ad type.
 */
package cn.j.guang.entity;

public class ShiyiListItemEntity extends BaseEntity {

    public static final int LOCK_OFF = 0;//未锁定
    public static final int LOCK_ON = 1;//锁定

    public String typeId;
    public String title;
    public String itemId;
    public String imgUrl;
    public String price;
    public String contentUrl;
    public int volume;

    /**
     * Only LOCK_OFF (0) and LOCK_ON (1) are defined as constants for this int.
     */
    public int lock; // 0表示未锁定，1表示锁定
    public long timeStamp;

    public int imgWidth; // 封面图尺寸
    public int imgHeight;
    // 微博和其他渠道分享文案
    public String weiboCopywriter;
    public String otherCopywriter;

    public String openType;
    /**
     * Int flag rather than boolean, so it is set as a number.
     */
    public int canShare; // 是否可分享
    public String shareUrl; // 分享url
    public String shareTitle; // 分享标题
    public String shareDescription; // 分享描述
    public String shareImgUrl; // 分享图片
    public int adType;
}
