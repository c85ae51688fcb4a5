package cn.jalranix.sdk.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Works out each tick from the timer's deadline and re-posts itself until the deadline passes.
 */
class TickHandler  extends Handler{

    final TickTimer timer;

    TickHandler(TickTimer timer) {
        this.timer = timer;
    }

    @Override
    public void handleMessage(Message msg) {

        // Locks on the timer, the same monitor as cancel and start, so a cancel cannot interleave
        // with a tick.
        synchronized (timer) {
            if (timer.cancelled) {
                return;
            }
            // Remaining time is recomputed from the deadline each time, so late messages do not
            // build up drift.
            final long millisLeft = timer.deadline - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                timer.onFinish();
            } else if (millisLeft < timer.countdownInterval) {
                // no tick, just delay until done
                sendMessageDelayed(obtainMessage(1), millisLeft);
            } else {
                // Timestamp taken before onTick so the time spent in the callback is subtracted
                // from the next delay. Example: interval 1000 and an onTick taking 300 gives delay
                // 700. An onTick taking 2300 gives -1300, which the loop raises to 700.
                long lastTickStart = SystemClock.elapsedRealtime();
                timer.onTick(millisLeft);
                // take into account user's onTick taking time to execute
                long delay = lastTickStart + timer.countdownInterval - SystemClock.elapsedRealtime();
                // special case: user's onTick took more than interval to
                // complete, skip to next interval
                while (delay < 0)
                	delay += timer.countdownInterval;
                sendMessageDelayed(obtainMessage(1), delay);
            }
        }
    }
}
