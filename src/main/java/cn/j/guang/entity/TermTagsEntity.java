/*
 * Fixed menu of term tags, each pairing a Chinese label, an id string and a drawable resource from
 * R; getTermTagsEntitys builds the full list.
 */
package cn.j.guang.entity;

import cn.j.guang.R;

import java.util.ArrayList;
import java.util.List;

public class TermTagsEntity extends BaseEntity {
    public String termName;
    public String termTermId;
    public int tagsIcon;

    /**
     * The termId argument is stored in the field termTermId.
     */
    public TermTagsEntity(String termName, String termId,
                          int tagsIcon) {
        this.termName = termName;
        this.termTermId = termId;
        this.tagsIcon = tagsIcon;
    }

    /**
     * Builds a new ArrayList on each call with nine entries in fixed order, starting with id "0"
     * and ending with "-1" and "-2".
     */
    public static List<TermTagsEntity> getTermTagsEntitys() {
        List<TermTagsEntity> datas = new ArrayList<TermTagsEntity>();
        datas.add(new TermTagsEntity("热门", "0", R.drawable.adapter_home_menu_left_remen_button));
        datas.add(new TermTagsEntity("上衣", "6", R.drawable.adapter_home_menu_left_shangyi_button));
        datas.add(new TermTagsEntity("裤子", "5", R.drawable.adapter_home_menu_left_kuzi_button));
        datas.add(new TermTagsEntity("裙子", "3", R.drawable.adapter_home_menu_left_qunzi_button));
        datas.add(new TermTagsEntity("鞋子", "81", R.drawable.adapter_home_menu_left_xiezi_button));
        datas.add(new TermTagsEntity("包包", "141", R.drawable.adapter_home_menu_left_baobao_button));
        datas.add(new TermTagsEntity("配饰", "296", R.drawable.adapter_home_menu_left_peishi_button));
        // The last two entries use the negative ids "-1" and "-2", unlike the non-negative ids
        // above.
        datas.add(new TermTagsEntity("搭配", "-1", R.drawable.adapter_home_menu_left_dapei_button));
        datas.add(new TermTagsEntity("专题", "-2", R.drawable.adapter_home_menu_left_zhuanti_button));
        return datas;
    }
}
