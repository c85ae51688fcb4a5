/*
 * Countdown timer: start fixes a deadline on the elapsed-realtime clock and posts to a
 * TickHandler, which calls onTick each interval and onFinish at the end; cancel stops further
 * calls.
 */
package cn.jalranix.sdk.util;

import android.os.Handler;
import android.os.SystemClock;

public abstract class TickTimer {

    private final long millisInFuture;

    final long countdownInterval;
    boolean cancelled = false;
    long deadline;

    private Handler handler = new TickHandler(this);

    public TickTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture     = millisInFuture;
        this.countdownInterval  = countDownInterval;
    }

    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(1);
    }

    public final synchronized TickTimer start() {
        cancelled = false;
        // A zero or negative length finishes at once, on the caller's thread, with no tick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        deadline = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }
}
