/*
 * Holds two lists of circle details, plazas and recommend, plus a nextPageRecord string.
 */
package cn.j.guang.entity;

import java.util.List;

public class PlazasEntity extends BaseEntity {
    public List<CircleDetailEntity> plazas;
    public List<CircleDetailEntity> recommend;
    public String nextPageRecord;
}
