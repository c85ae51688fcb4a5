/*
 * One feedback entry, its reply and a creation time kept as raw text. replyContent has only a
 * getter, so an entry built by hand keeps a null reply while content, createTime and type can be
 * set.
 */
package cn.jalranix.sdk.pojo;

/**
 * 一条反馈及其回复
 */
public class Feedback {
    private String content;
    private String replyContent;
    private String createTime;
    private FeedbackType type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public FeedbackType getType() {
        return type;
    }

    public void setType(FeedbackType type) {
        this.type = type;
    }
}
