/*
 * Abstract serializable base that gives every entity extending it a numeric identity and id.
 */
package cn.j.guang.entity;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {
    /**
     * 唯一标示
     */
    public long identity;

    public long id;

    /**
     * duid检测
     */
    public static final String ID = "drawRoundId";
}
