/*
 * Serializable ad item: view id, image, texts, jump link, two snapshot links, app details, an
 * error, a shown flag and an attached download link.
 */
package cn.j.guang.entity.ad;

import java.io.Serializable;

public class AdResponseAdInfoEntity implements Serializable {
    public String viewid;
    public String img;
    public int btn_render;
    public String crt_type;
    public String html_snippet;
    public String acttype;
    public String targetid;
    public String desc; // 描述
    public String txt;
    public String rl; // 广告跳转链接
    public String snapshot1; // 监测连接
    public String snapshot2;
    public AdDetialExt ext; // 推扩展数据
    public String error;
    /**
     * Plain mutable boolean, false until set.
     */
    public boolean hasShown; // 是否显示
    public String is_full_screen_interstitial; // 是否是全屏插屏

    /**
     * Separate from the other fields, so it stays null until assigned.
     */
    public AdDownloadLinkEntity downloadLinkEntity; // 下载连接类

    /**
     * App name, icon, user count and score, all as strings.
     */
    public static class AdDetialExt implements Serializable {

        public String appname;
        public String iconurl; // app 图标
        public String num_app_users; // app 下载人数
        public String appscore; // app 评分
    }
}
