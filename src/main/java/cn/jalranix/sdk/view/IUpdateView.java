package cn.jalranix.sdk.view;

/**
 * 收到 IUpdateViewManager 按 key 发来的数据后更新界面
 */
public interface IUpdateView {

    /**
     * @param data 发送方给出的数据，可能为 null
     */
    void updateView(Object data);
}
