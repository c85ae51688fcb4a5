/*
 * Wraps Handler posting so a task is queued at most once, and a null handler or task is ignored.
 */
package cn.jalranix.sdk.util;

import android.os.Handler;

public class HandlerUtils {

    /**
     * 延时执行任务；同一任务先移除，只保留一个
     */
    public static void postTask(Handler handler, Runnable task, int delayMillis) {
        if (handler != null && task != null) {
            // Removing first restarts the delay: posting at 0 ms and again at 300 ms with 500 ms
            // runs once, at 800 ms.
            handler.removeCallbacks(task);
            handler.postDelayed(task, delayMillis);
        }
    }

    /**
     * 移除未执行的任务
     */
    public static void removeTask(Handler handler, Runnable task) {
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
    }
}
