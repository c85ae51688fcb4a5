/*
 * Base record for a saved item: its itemId and a date kept as a long.
 */
package cn.j.guang.entity;

public class CollectionEntity extends BaseEntity {
    public String itemId;
    public long date;

}
