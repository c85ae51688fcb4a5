/*
 * Response envelope whose data is a list of T, used by getAppCats, feedbackType and getMyPath; it
 * has only getters.
 */
package cn.jalranix.sdk.pojo;

import java.util.List;

/**
 * 接口返回的通用结构，数据为列表
 */
public class CommListPojo<T> {
    private String code;
    private String message;
    private List<T> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }
}
