/*
 * Data holder for one post in a circle list: counters, status flags, author name and avatar, text
 * with and without pictures, and picture URLs. It may also carry an object from the imported
 * native ad library in adResponseAdInfoEntity, plus a nested recommended group title.
 */
package cn.j.guang.entity;

import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.util.ArrayList;

public class CommListEntity extends BaseEntity {
    public int status;
    public int reply;
    public int visit;
    public int recommendStatus;
    public int level;
    public String content;
    /**
     * 推荐到具体话题页面的状态，推荐 1，不推荐 0
     */
    public int newPostStatus;
    public String dealTimeInfo;
    public long lastUpdateTime;
    public String sessionData;
    public int type;
    public String userHeadUrl;
    public String nickName;
    public String root;
    /**
     * picUrls and picUrlSeparator are kept side by side. Nothing here ties one to the other.
     */
    public ArrayList<String> picUrls;
    public String groupIds;
    public String title;
    public int essenceStatus;
    public GDTNativeAdDataRef adResponseAdInfoEntity;
    public String contentWithoutPics;
    public String picUrlSeparator;
    public int picCount; // 话题数量
    /**
     * 0.不显示图标 1，显示图标
     */
    public int showStatus;
    
    public RecommendGroup recommendGroup;

    /**
     * RecommendGroup adds only a title to the inherited identity and id.
     */
    public static class RecommendGroup extends BaseEntity {
        public String title;
    }

}
