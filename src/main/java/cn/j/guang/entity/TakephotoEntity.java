/*
 * Photo result: offline flag, item and share texts, price and volume as strings, an activity, and
 * models that each carry background entries.
 */
package cn.j.guang.entity;

import java.util.List;

/**
 * 拍照购返回实体
 *
 */
public class TakephotoEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;

    public int offline;// 1为离线包下载，0走正常流程
    public int typeId;
    public String itemId;
    public String title;
    public String srcImgUrl;                  //图片链接
    public String imgShareTitle;
    public String weiboCopywriter;            //微博文案
    public String otherCopywriter;
    public String imgShareDefaultText;        //图片默认文字
    public String menuId;
    public String adType;
    public String shareTitle;
    public String price;
    public String volume;
    public HuodongEntity dressingActivity;

    public List<ModelList> modelList;

    /**
     * Pairs a model id and image URL with that model's own list of background entries.
     */
    public static class ModelList {
        public String modelId;
        public String modelImgUrl;
        public List<TakephotoModelBgEntity> bgList;
    }
}
