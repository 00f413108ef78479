/*
 * Base of frame-stepped animations. start records the start time, runs onStart and the start
 * listeners, then posts a step that divides the elapsed time by the duration, eases it and calls
 * apply until the fraction reaches 1. cancel stops without a final apply and sends cancel, then
 * end; end applies 1 and sends end, as finishing by time does. Listeners are copied before each
 * notification, so a listener may add or remove listeners while it is called.
 */
package rs.lib.animator;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * A timed animation stepped about every 16 ms on the thread that starts it. Subclasses apply the
 * eased fraction in {@link #apply(float)}.
 */
public abstract class Animator {
    public interface Listener {
        void onAnimationStart(Animator animator);
        void onAnimationEnd(Animator animator);
        void onAnimationCancel(Animator animator);
        void onAnimationRepeat(Animator animator);
    }

    private final ArrayList<Listener> listeners = new ArrayList<>();
    private long duration = 300;
    private long startTime;
    private boolean running;
    private Handler handler;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            // A zero or negative duration jumps straight to 1; otherwise 150 ms into 300 gives
            // 0.5, which eases to 0.75.
            float f = duration <= 0 ? 1 : Math.min(1, (SystemClock.uptimeMillis() - startTime) / (float) duration);
            apply(ease(f));
            if (f >= 1) finish();
            else handler.postDelayed(this, 16);
        }
    };

    public Animator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public long getDuration() { return duration; }

    public void addListener(Listener listener) { listeners.add(listener); }
    public void removeListener(Listener listener) { listeners.remove(listener); }
    public void removeAllListeners() { listeners.clear(); }

    public boolean isRunning() { return running; }

    public void start() {
        // Restarting a running animation cancels it first, so its listeners see cancel and end
        // before the new start.
        if (running) cancel();
        Looper looper = Looper.myLooper();
        // Steps run on the calling thread's looper; a thread without one falls back to the main
        // looper.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        running = true;
        startTime = SystemClock.uptimeMillis();
        onStart();
        for (Listener l : new ArrayList<>(listeners)) l.onAnimationStart(this);
        // Posted rather than run directly, so the first apply comes after start returns.
        handler.post(step);
    }

    /** Stops where it is. */
    public void cancel() {
        if (!running) return;
        // Cleared before the listeners run, as in finish.
        running = false;
        handler.removeCallbacks(step);
        for (Listener l : new ArrayList<>(listeners)) l.onAnimationCancel(this);
        for (Listener l : new ArrayList<>(listeners)) l.onAnimationEnd(this);
    }

    /** Jumps to the end. */
    public void end() {
        if (!running) return;
        handler.removeCallbacks(step);
        // Applies 1 directly; the default ease(1) is 1 anyway.
        apply(1);
        finish();
    }

    private void finish() {
        // Cleared before the end listeners run, so isRunning is false inside them and they may
        // start the animation again.
        running = false;
        for (Listener l : new ArrayList<>(listeners)) l.onAnimationEnd(this);
    }

    protected float ease(float f) {
        // Quadratic ease-out, fast at first and slow at the end: 0 maps to 0, 0.5 to 0.75 and 1 to
        // 1.
        return f * (2 - f);
    }

    protected void onStart() {
    }

    protected abstract void apply(float fraction);
}
