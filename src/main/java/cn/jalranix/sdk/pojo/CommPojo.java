/*
 * Response envelope with a single data object of type T plus the server time; code is a String
 * here, unlike the Integer code in ResultPojo.
 */
package cn.jalranix.sdk.pojo;

/**
 * 接口返回的通用结构：code、message、timestamp 和一个数据对象
 */
public class CommPojo<T> {
    private String code;
    private String message;
    /** 服务器时间（秒） */
    private long timestamp;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public T getData() {
        return data;
    }
}
