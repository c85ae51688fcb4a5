/*
 * A named, numbered category holding tag entries.
 */
package cn.j.guang.entity;

import java.util.ArrayList;
import java.util.List;

public class TermCategrayEntity extends BaseEntity {
    public String cateName;
    public int cateId;
    /**
     * Starts as an empty ArrayList, so a new instance has no null list.
     */
    public List<TermInfoEntity> tagInfos = new ArrayList<TermInfoEntity>();
}
