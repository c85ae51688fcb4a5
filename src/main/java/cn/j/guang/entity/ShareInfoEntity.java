/*
 * Share payload extending BaseEntity: title, description, URL and image, per-channel copy, an
 * ActionFrom value, and several item and type ids.
 */
package cn.j.guang.entity;

public class ShareInfoEntity extends BaseEntity {
    public String shareTitle;
    public String shareDesc;
    public String shareUrl;
    public String itemId;
    public String activityId;
    public String result;
    public String shareImage;

    public ActionFrom actionFrom;

    // 微博和其他渠道分享文案
    public String weiboCopywriter;
    public String otherCopywriter;

    public String infoClass;
    public String menuId; // 爆款id号
    public String typeName;
    public String typeId;

    public String issue;

    /**
     * Only title, description, image and URL are printed, each followed by a dash separator, so
     * the text always ends with "----".
     */
    @Override
    public String toString() {
        return shareTitle + "---" + shareDesc + "----" + shareImage + "---" + shareUrl + "----";
    }

}
