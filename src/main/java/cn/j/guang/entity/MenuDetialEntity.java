/*
 * One menu entry's details. It covers lock type, icon and main image, share texts, type and menu
 * ids, layout column, picture size, open target, an attached activity and a MiscConf block of
 * extra picture and prompt texts.
 */
package cn.j.guang.entity;

public class MenuDetialEntity extends BaseEntity {

    /**
     * The values lockType can be compared with: 0, 1 and 2. Nothing here checks that lockType
     * holds one of them.
     */
    public static final int LOCK_NO = 0;
    public static final int LOCK_ONEKEY = 1;
    public static final int LOCK_SINGLE = 2;

    public int lockType;
    public String itemId;
    public String title;
    public String iconUrl;
    public String mainImgUrl;

    public String typeId;
    /**
     * canShare is a boolean here, while the home list item keeps canShare as an int.
     */
    public boolean canShare;
    public int highLight; // 立即购买 1,0 customUrl
    public int dreType;

    public String infoClass;
    public String shareTitle;
    public String shareUrl;
    public String shareDescription;
    public String shareImgUrl;
    public String imgShareTitle;
    public String imgShareDefaultText;
    public String typeName;
    public String menuId;
    public int column;
    public int localResIcon;
    public int picWidth;
    public int picHeight;
    public String sessionData;
    public String openType;
    public String url;
    public HuodongEntity dressingActivity;

    public MenuDetialEntity.MiscConf miscConf;

    /**
     * MiscConf holds two titled picture URLs and two prompt titles, and also inherits identity and
     * id.
     */
    public static class MiscConf extends BaseEntity {
        public String picTitle1;
        public String picUrl1;
        public String picTitle2;
        public String picUrl2;
        public String successTitle;
        public String promptTitle;
    }

}
