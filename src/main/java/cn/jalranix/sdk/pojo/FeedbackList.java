/*
 * Data part of getFeedback: one Page of Feedback entries plus the unread reply count.
 */
package cn.jalranix.sdk.pojo;

/**
 * 反馈列表：分页的反馈和未读回复数
 */
public class FeedbackList {
    private Page<Feedback> feedback;
    private int unRead;

    public Page<Feedback> getFeedback() {
        return feedback;
    }

    public int getUnRead() {
        return unRead;
    }
}
