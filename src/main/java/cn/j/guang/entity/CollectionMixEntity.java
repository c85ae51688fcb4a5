/*
 * Collection record that adds a typeId to tell goods from shops.
 */
package cn.j.guang.entity;

public class CollectionMixEntity extends CollectionEntity {
    public String typeId; // -1为商品，-4为小店

    public static final String TYPE_GOOD = "-1";
    public static final String TYPE_SHOP = "-4";

    /**
     * With typeId "-1" and itemId "42" this returns "typeid:-1----itemid---42".
     */
    public String toString() {
        return "typeid:" + typeId + "----itemid---" + itemId;
    }
}
