/*
 * Pairs a key with the IUpdateView listening for it; both fields are final.
 */
package cn.jalranix.sdk.view;

/**
 * 一个 key 和收听它的 IUpdateView
 */
public class UpdateView {
    final String key;
    final IUpdateView view;

    public UpdateView(String key, IUpdateView view) {
        this.key = key;
        this.view = view;
    }
}
