/*
 * Outcome of sendFeedback and flushMyPath: an Integer code that can be null, a message and the
 * server time in seconds, with no data payload.
 */
package cn.jalranix.sdk.pojo;

/**
 * 提交类接口的返回结果
 */
public class ResultPojo {
    private Integer code;
    private String message;
    /** 服务器时间（秒） */
    private long timestamp;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
