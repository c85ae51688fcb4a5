/*
 * A page of list items with an unlock prompt, an unlockedAll int and a freshRecord string.
 */
package cn.j.guang.entity;

import java.util.List;

public class ShiyiListEntity extends BaseEntity {

    public List<ShiyiListItemEntity> itemList;
    public String unlockPrompt;
    public int unlockedAll;
    public String freshRecord;

}
