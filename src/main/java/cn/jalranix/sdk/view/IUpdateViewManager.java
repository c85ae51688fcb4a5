/*
 * Keeps a key-to-IUpdateView map under its own lock. Register and unregister change the map, and
 * notify looks up the key at delivery time on the main thread.
 */
package cn.jalranix.sdk.view;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 key 把数据发给注册的 IUpdateView；每个 key 只保留最后注册的一个。
 * 每个页面可以 new 一个自己的，getInstance 是跨页面的全局实例。
 * 数据总在主线程交给 IUpdateView，从其它线程发来的先转到主线程。
 */
public class IUpdateViewManager {

    private static IUpdateViewManager sInstance;

    private final Map<String, IUpdateView> views = new HashMap<>();

    /**
     * Bound to the main looper, so an instance built on any thread still delivers on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized IUpdateViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new IUpdateViewManager();
        }
        return sInstance;
    }

    public void registIUpdateView(UpdateView updateView) {
        synchronized (views) {
            // Registering a key again replaces the earlier view; key and view are read straight
            // from the UpdateView.
            views.put(updateView.key, updateView.view);
        }
    }

    public void unRegistIUpdateView(String key) {
        synchronized (views) {
            views.remove(key);
        }
    }

    /**
     * 没有注册该 key 时什么也不做
     */
    public void notifyIUpdateView(final String key, final Object data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(key, data);
        } else {
            // The lookup happens only when the posted task runs, so unregistering in between drops
            // the data.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(key, data);
                }
            });
        }
    }

    private void deliver(String key, Object data) {
        IUpdateView view;
        synchronized (views) {
            view = views.get(key);
        }
        // updateView runs outside the lock, so a slow view does not hold up other threads that
        // register or unregister.
        if (view != null) {
            view.updateView(data);
        }
    }
}
