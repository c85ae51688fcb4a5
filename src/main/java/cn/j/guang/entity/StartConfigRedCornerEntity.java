/*
 * Red-corner tip: a location string, a clicked flag and an expiry time as a long.
 */
package cn.j.guang.entity;

public class StartConfigRedCornerEntity extends BaseEntity {
    public String location;//1为诊断tab，2为分析tab 4为拍照购爆款 5为collocation animator
    public boolean isClicked;
    public long expiretTime;

}
