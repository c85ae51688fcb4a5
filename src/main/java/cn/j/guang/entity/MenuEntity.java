/*
 * A menu list: its freshRecord string and the MenuDetialEntity rows.
 */
package cn.j.guang.entity;

import java.util.List;

public class MenuEntity extends BaseEntity {

    public String freshRecord;
    public List<MenuDetialEntity> myMenuList;

}
