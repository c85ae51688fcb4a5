/*
 * Pairs a list of visited circles with a recommended page of circles.
 */
package cn.j.guang.entity;

import java.util.List;

public class CircleRecommendEntity extends BaseEntity {

    public List<CircleDetailEntity> visited;
    public CircleEntity recommend;

}
