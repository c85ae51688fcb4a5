/*
 * Startup ad configuration: a list of area strings and first-position and step settings for list,
 * detail and stream ads.
 */
package cn.j.guang.entity.ad;

import cn.j.guang.entity.BaseEntity;

import java.util.List;

/**
 * 启动广告配置
 *
 */
public class StartConfigAdEntity extends BaseEntity {
    public static final int TYPE_LIST = 0;
    public static final int TYPE_BOTTOM = 1;

    public List<String> area;
    public AdConfigDetial list;
    public AdConfigDetial detail;
    public AdConfigDetial stream;

    /**
     * First ad position and how many items lie between ads.
     */
    public static class AdConfigDetial {
        public int first; // 第一条广告位置
        public int step; // 间隔多少条
    }
}
