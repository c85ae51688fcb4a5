/*
 * Holds one list of circle details as groups, plus a nextPageRecord string.
 */
package cn.j.guang.entity;

import java.util.List;

public class PlazasGroupsEntity extends BaseEntity {
    public List<CircleDetailEntity> groups;
    public String nextPageRecord;
}
