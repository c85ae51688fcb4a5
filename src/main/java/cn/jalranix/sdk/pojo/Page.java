/*
 * One page of results: the current and last page numbers plus that page's items, as nested in
 * FeedbackList.
 */
package cn.jalranix.sdk.pojo;

import java.util.List;

/**
 * 分页数据
 */
public class Page<T> {
    private int current_page;
    private int last_page;
    private List<T> data;

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }

    public List<T> getData() {
        return data;
    }
}
