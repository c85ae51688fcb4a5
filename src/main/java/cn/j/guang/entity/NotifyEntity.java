/*
 * Serializable holder for four notification strings, plus three string constants naming the open
 * types "Detail", "Dress" and "Scheme".
 */
package cn.j.guang.entity;

import java.io.Serializable;

public class NotifyEntity implements Serializable {
    public static final String OPENTYPE_DETIAL = "Detail";
    public static final String OPENTYPE_DRESS = "Dress";
    public static final String OPENTYPE_SCHEME = "Scheme";
    public String TP;
    public String ID;
    public String SC;
    public String OP;
}
