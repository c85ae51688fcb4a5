/*
 * A feedback category's id and label, listed by feedbackType and attached to each Feedback.
 */
package cn.jalranix.sdk.pojo;

/**
 * 反馈类型
 */
public class FeedbackType {
    private int id;
    private String type;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
