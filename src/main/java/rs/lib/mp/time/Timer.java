/*
 * Runs a repeating tick on a Handler bound to the creating thread's looper, or to the main looper
 * when that thread has none. start posts the first tick after the delay, and each tick reposts
 * itself until the count is reached, then dispatches onTick.
 */
package rs.lib.mp.time;

import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * Ticks after each delay on the thread that created it, repeatCount times (0 means without end).
 */
public class Timer {
    private final Signal<Event> onTick = new Signal<>();
    private final Handler handler;
    private long delay;
    private final int repeatCount;
    private int count;
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            count++;
            // The count is checked before the dispatch, so with repeatCount 3 the third tick
            // clears running and its listeners already see isRunning false.
            if (repeatCount != 0 && count >= repeatCount) running = false;
            else handler.postDelayed(this, delay);
            onTick.dispatch(new Event("tick"));
        }
    };

    public Timer(long delay, int repeatCount) {
        this.delay = delay;
        this.repeatCount = repeatCount;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public Signal<Event> getOnTick() {
        return onTick;
    }

    /**
     * A new delay takes effect from the next repost, not for a tick already queued.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }

    public void start() {
        if (running) return;
        running = true;
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Stops and clears the tick count. */
    public void reset() {
        // The delay is kept, so a later start counts from zero with the same delay.
        stop();
        count = 0;
    }

    public boolean isRunning() {
        return running;
    }
}
