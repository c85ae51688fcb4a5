/*
 * Data holder for one item on a group detail page: post text with and without pictures, status and
 * level flags, counters, the author (User), an optional parent record, pictures with sizes, the
 * opening post and an optional native ad object. The three nested types all extend BaseEntity.
 */
package cn.j.guang.entity;

import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.util.ArrayList;

public class ItemGroupDetailEntity extends BaseEntity {

    public String sessionData; // 分享圈子后的添加文本框显示所用
    public String dealTimeInfo;
    public int status;
    public int type;
    public User user;
    public long lastUpdateTime;
    public String contentWithoutPics;
    public Parent parent;
    public int essenceStatus;
    public int recommendStatus;
    public String title;
    public int level;
    public int curPageNo;
    public String content;

    public String groupIds;
    public GDTNativeAdDataRef adResponseAdInfoEntity;
    public int reply;

    public String picUrlSeparator;
    /**
     * NewPicUrlsEntity keeps height and width as Strings, while list items elsewhere keep picture
     * sizes as ints.
     */
    public ArrayList<NewPicUrlsEntity> newPicUrls;
    public int visit;

    public GroupDetailEntity.Root root;

    /**
     * Parent repeats a subset of this class's fields: time text, pictures, plain text, user and
     * update time.
     */
    public static class Parent extends BaseEntity {
        public String dealTimeInfo;
        public ArrayList<NewPicUrlsEntity> newPicUrls;
        public String contentWithoutPics;
        public User user;
        public long lastUpdateTime;
    }

    /**
     * User holds avatar, nickname, level and several int flags, plus a list of identityUrl
     * strings.
     */
    public static class User extends BaseEntity {
        public String headUrl;
        public ArrayList<String> identityUrl;
        public String nickName;
        public int level;
        public int vestAccount;
        public int specifical;
        public int admin;
    }

    public static class NewPicUrlsEntity extends BaseEntity {
        public String height;
        public String width;
        public String pic_url;

    }
}
