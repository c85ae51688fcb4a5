/*
 * Startup configuration: an update flag and VersionUpadte, a list of red-corner tips, tab and
 * unlock switches, a user id, and feed ad settings.
 */
package cn.j.guang.entity;

import java.util.List;

/**
 * 启动时获取的配置信息
 *
 */
public class StartConfigEntity extends BaseEntity {
    public int forceUpdate;//1升级 2强制升级
    public List<StartConfigRedCornerEntity> redTipsList;
    public VersionUpadte verUpdate;
    public int isForumTab; // 是否显示话题tab, 0-默认隐藏; 1-显示；
    public int isClickUnlock; // 当ios在审核中时，该字段为1则表示展示实名举报认证, 0-不显示
    public String jcnuserid;//当前用户对应的userid
    public FeedAd feedAD;

    /**
     * Calls size() directly, so a null redTipsList throws NullPointerException here.
     */
    @Override
    public String toString() {
        return redTipsList.size() + "--redcorner";
    }

    /**
     * Update details; the three constants define updateType values 0, 1 and 2.
     */
    public static class VersionUpadte {
        public static final int UPDATE_TYPE_NOT_UPDATE = 0;
        public static final int UPDATE_TYPE_COMMON_UPDATE = 1;
        public static final int UPDATE_TYPE_FORCEUPDATE = 2;

        public int updateType;
        public String describe;
        public String downUrl;
    }

    /**
     * Int switches for feed ads overall and per platform, with the first ad position and the
     * interval between ads.
     */
    public static class FeedAd {
        public int isFeedAD; // 是否打开信息流广告
        public int isFeedADAndroid; // 是否打开安卓信息流广告
        public int isFeedADiPhone; // 是否打开iPhone信息流广告
        public int posFirst; // 第一条出广告的位置
        public int posInterval; // 广告间隔多少
    }
}
