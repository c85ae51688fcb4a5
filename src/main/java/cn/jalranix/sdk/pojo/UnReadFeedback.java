/*
 * Data of countUnreadFeedback: only the number of unread replies.
 */
package cn.jalranix.sdk.pojo;

/**
 * 未读回复数
 */
public class UnReadFeedback {
    private int unRead;

    public int getUnRead() {
        return unRead;
    }
}
