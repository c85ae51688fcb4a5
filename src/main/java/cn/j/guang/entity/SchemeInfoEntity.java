/*
 * Serializable record of a request host and URI, with a string list for the segments of a
 * multi-level path.
 */
package cn.j.guang.entity;

import java.io.Serializable;
import java.util.List;

public class SchemeInfoEntity implements Serializable {

    public String requestHost;
    public String requestUri;
    public List<String> list; // 对于多级，存入uri segment path

    /**
     * Joins host and URI with one space; a null field prints as the text "null".
     */
    @Override
    public String toString() {
        return requestHost + " " + requestUri;
    }
}
