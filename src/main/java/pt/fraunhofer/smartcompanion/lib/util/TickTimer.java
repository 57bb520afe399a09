/*
 * Counts down a fixed duration, calling onTick every interval and onFinish once the time is up.
 * Callbacks arrive on the main thread through a Handler bound to the main looper. start fixes the
 * stop time and schedules the first tick one interval ahead; each message then either finishes or
 * ticks and schedules the next. Ticks stay on a grid of start time plus whole intervals, and start
 * and the message handler share the object's lock.
 */
package pt.fraunhofer.smartcompanion.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public abstract class TickTimer {

    private final long millisInFuture;

    private final long countdownInterval;

    private long nextTickTime;

    private long stopTimeInFuture;

    private boolean cancelled = false;

    public TickTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    public final void cancel() {
        // Drops the pending message and marks the timer cancelled. A later start() recomputes the
        // stop time and the tick grid from scratch.
        cancelled = true;
        handler.removeMessages(1);
    }

    public synchronized final TickTimer start() {
        cancelled = false;
        // A duration of zero or less finishes at once on the calling thread without posting a
        // message.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        nextTickTime = SystemClock.uptimeMillis();
        stopTimeInFuture = nextTickTime + millisInFuture;

        nextTickTime += countdownInterval;
        handler.sendMessageAtTime(handler.obtainMessage(1), nextTickTime);
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            synchronized (TickTimer.this) {
                final long millisLeft = stopTimeInFuture - SystemClock.uptimeMillis();
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    onTick(millisLeft);
                    // Checked after onTick, so calling cancel inside onTick stops the next message
                    // from being scheduled.
                    if (cancelled) {
                        return;
                    }
                    long lastTickStart = SystemClock.uptimeMillis();
                    // Skips grid points missed by a slow onTick. With ticks every 300 ms from 0, a
                    // tick at 300 whose onTick returns at 650 schedules the next tick at 900, not
                    // 950.
                    do {
                        nextTickTime += countdownInterval;
                    } while (lastTickStart > nextTickTime);
                    // The last message lands exactly on the stop time. A 1000 ms timer with a 300
                    // ms interval ticks at 300, 600 and 900, then finishes at 1000 instead of
                    // ticking at 1200.
                    if (nextTickTime < stopTimeInFuture) {
                        sendMessageAtTime(obtainMessage(1), nextTickTime);
                    } else {
                        sendMessageAtTime(obtainMessage(1), stopTimeInFuture);
                    }
                }
            }
        }
    };
}
